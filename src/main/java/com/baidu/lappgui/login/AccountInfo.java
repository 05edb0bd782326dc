/*
 * Holds a read-only copy of a signed-in user's account fields, taken from the login channel's own
 * account record. LoginManager builds it when asked for account info and when it notifies
 * listeners of a successful login. After construction nothing changes its private fields, because
 * only getters are exposed.
 */
package com.baidu.lappgui.login;

import com.baidu.sumeru.lightapp.channel.IRuntimeChannel;

/**
 * 账号信息类。此类为 com.baidu.sumeru.lightapp.channel.IRuntimeChannel.AccountInfo 的镜像类，
 * 是对该类的拷贝，没有列出该类中的所有属性，如有需要，请自行添加。
 */
public class AccountInfo {
    // bduss
    private String bduss;
    // 用户名
    private String userName;
    // 唯一标识
    private String uid;
    // 可以展示在界面的用户名
    private String displayName;
    // 邮箱地址
    private String email;
    // 电话
    private String phone;
    // 应用id
    private String app;
    // passport token
    private String ptoken;
    // stoken
    private String stoken;
    // 设备token
    private String devicetoken;
    // 预留字段
    private String extra;
    // 用户头像
    private String portrait;

    /**
     * @param info {@link com.baidu.sumeru.lightapp.channel.IRuntimeChannel.AccountInfo 账号信息类}
     */
    AccountInfo(IRuntimeChannel.AccountInfo info) {
        // A null source does not throw. It yields an object whose getters all return null, which
        // is what getAccountInfo hands back when the channel reports a login but no account
        // record.
        if (info != null) {
            // Values are read once here, so later changes to the source object's fields are not
            // seen through this instance.
            this.bduss = info.bduss;
            this.userName = info.userName;
            this.uid = info.uid;
            this.displayName = info.displayName;
            this.email = info.email;
            this.phone = info.phone;
            this.app = info.app;
            this.ptoken = info.ptoken;
            this.stoken = info.stoken;
            this.devicetoken = info.devicetoken;
            this.extra = info.extra;
            this.portrait = info.portrait;
        }
    }

    /**
     * 获取bduss
     * @return
     */
    public String getBduss() {
        return bduss;
    }

    /**
     * 没有userName不代表未登录，只是有的登录没有userName
     * 获取用户名。
     *
     * @return
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 获取用户id
     *
     * @return
     */
    public String getUid() {
        return uid;
    }

    /**
     * 获取用户显示名称
     * @return
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * 获取邮箱
     * @return
     */
    public String getEmail() {
        return email;
    }

    /**
     * 获取手机号
     * @return
     */
    public String getPhone() {
        return phone;
    }

    /**
     * 获取appid
     * @return
     */
    public String getApp() {
        return app;
    }

    public String getPtoken() {
        return ptoken;
    }

    public String getStoken() {
        return stoken;
    }

    public String getDevicetoken() {
        return devicetoken;
    }

    public String getExtra() {
        return extra;
    }

    public String getPortrait() {
        return portrait;
    }
}
