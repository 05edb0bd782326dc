/*
 * Contract between a plugin installer and the plugin manager. The manager creates installers, and
 * an installer reports back to it when installation ends, asks it for permission checks and
 * releases the lock it holds on a module.
 */
package com.baidu.sumeru.nuwa;

import org.json.JSONObject;

/**
 * 插件安装的回调接口
 *
 */
public interface IPluginManager {
	
    /**
     * 插件安装流程结束之后，需要调用此方法，通知插件管理
     *
     * @param filePathFromInstaller 插件的具体绝对路径
     * @param moduleId              插件对应的module id
     * @return 如果filePathFromInstaller可用且记录对应的插件信息成功，则返回true，否则返回false
     */
    boolean finishInstall(final String filePathFromInstaller, String moduleId);
    
    /**
     * 安装器中的checkpermission需要通知
     *
     * @param pluginName 插件名称，用于提示
     * @param permission 需要判断权限的名称
     * @param useAnyKey  true表示通过时需要用户确认或用户默认记录，false表示通过时需要询问，但是用户可以关闭询问，即用户可以不必确认
     **/
    void checkPermission(String pluginName, String permission, boolean useAnyKey);

    /**
     * 移除掉的当前插件安装正在执行的列表，因为安装器中执行了某个需要确认的操作时会锁定
     * 当确认次操作实际停止时，需要通过此方法释放
     *
     * @param moduleId 插件名称
     */
    void removeInstallingExecList(String moduleId);

    /**
     * Takes the manager the new installer reports back to, the plugin name, and install parameters
     * as JSON.
     */
    IPluginInstaller createInstaller(IPluginManager pluginManager,
                                     String pluginName,
                                     JSONObject params);
}
