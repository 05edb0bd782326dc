package com.baidu.sumeru.nuwa.utils;

/**
 * 帐户接口
 */
public interface IFrontiaAccountImpl {
    
    /**
     * 帐户类型
     *
     */
    public enum Type {
        /**
         * 用户帐户
         */
        USER,
        /**
         * 角色帐户
         */
        ROLE,
        /**
         * 未知类型
         */
        UNKNOWN
    }
    
    /**
     * 获取帐户id
     * 
     * @return String 用户id
     */
    public String getId();

    /**
     * 判断帐户是否合法
     * 
     * @return boolean 若合法则返回true，否则返回false
     */
    public boolean isValid();
    
    /**
     * 获取帐户类型
     * 
     * @return Type 帐户类型
     */
    public Type getType();


    /**
     * 获取帐户昵称
     * 
     * @return String 帐户昵称
     */
    public String getName();
    

    /**
     * 获取权限控制的ACL名称
     * 
     * @return String 权限控制的ACL名称
     */
    public String getACLName();
    
    /**
     * 获取请求方标识
     * 
     * @return String 请求方标识
     */
    public String getRequester();
    
}
