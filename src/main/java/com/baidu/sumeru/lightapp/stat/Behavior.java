/*
 * Abstract base for recorded statistic events. Its public fields hold the action, request time,
 * network status, error code, app id and ak, and each subclass reports its kind through getType.
 */
package com.baidu.sumeru.lightapp.stat;

public abstract class Behavior {
    public int actionId;
    public String actionName;
    public long timeStamp;//请求时间
    public String networkStatus;
    public int errorCode;
    public String appId = "0";
    public String ak = "0";
    
    public Behavior(){
        
    }
    
    
    public Behavior(String actionName,long timeStamp,String networkStatus,int errorCode,String appId,String ak){
        this.actionName=actionName;
        this.timeStamp=timeStamp;
        this.networkStatus = networkStatus;
        this.errorCode = errorCode;
        this.appId=appId;
        this.ak=ak;
    }
    
    /**
     * Copies only actionName, timeStamp, errorCode and networkStatus, so actionId stays 0 and
     * appId and ak keep their default "0".
     */
    public Behavior(Behavior oldBehavior){
        this.actionName=oldBehavior.actionName;
        this.timeStamp=oldBehavior.timeStamp;
        this.errorCode = oldBehavior.errorCode;
        this.networkStatus = oldBehavior.networkStatus;
    }
    
    public abstract int getType();
}
