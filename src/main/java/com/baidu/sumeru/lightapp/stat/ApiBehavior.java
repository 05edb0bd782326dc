/*
 * Behavior record for an API call that adds request and response parameters and a response
 * timestamp, and reports its kind as StatisticConstants.API_TYPE.
 */
package com.baidu.sumeru.lightapp.stat;

public class ApiBehavior extends Behavior {
    public String requestParam;
    public String responseParam;
    public long resTimestamp;
    
    public ApiBehavior(){
        
    }
    
    public ApiBehavior(Behavior oldBehavior){
        super(oldBehavior);
    }
    
    @Override
    public int getType(){
        return StatisticConstants.API_TYPE;
    }
}
