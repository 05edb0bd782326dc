package com.baidu.webkit.sdk;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

/**
 * BWebChromeClient class.
 * This class is called when something that might impact a browser UI happens,
 * for instance, progress updates and JavaScript alerts.
 */
public class BWebChromeClient {
    /**
     * Tell the client to show a custom view.
     * 
     * @param view View is the view the client should show.
     * @param callback Callback is the callback the client should execute if it
     *            has any.
     */
    /**
     * set callback for custom view container
     * @param view view for event to set callback
     * @param callback  target target to be set
     */
    public void onShowCustomView(View view, BCustomViewCallback callback) {
    }

    /**
     * The Callback interface is used to tell the BWebView that the custom view has been dismissed.
     */
    /**
     * 全屏后的一下go back应该有的隐藏后的回调函数
     */
    public interface BCustomViewCallback {
        /**
         * 恢复原来的普通界面
         */
        public void onCustomViewHidden();
    }

    /**
     * Tell the client to show a custom view.
     * @param view View is the view the client should show.
     * @param requestedOrientation The requested orientation.
     * @param callback Callback is the callback the client should
     *            execute if it has any.
     */
    /**
     * 设置在全屏模式下，横竖屏切换按钮方向
     * @param view view
     * @param requestedOrientation 竖屏横屏方向
     * @param callback 回调
     */
    public void onShowCustomView(
            View view, 
            int requestedOrientation, 
            BCustomViewCallback callback) {
    }

    /**
     * onHideCustomView is called to indicate that the custom view has been hidden
     */
    /**
     * 将全屏模式恢复为未全屏的普通界面
     */
    public void onHideCustomView() {
    }

    /**
     * Called when the window of this WebView should be closed. 
     * @param window The WebView that should be closed.
     */
    public void onCloseWindow(BWebView window) {
    }

    /**
     * 发生长按事件时回调
     * @param view 发生长按的BWebView
     * @param type 长按到的元素的类型
     * @param mLinkUrl 链接地址
     * @param mExtra 其他信息
     * @param mScreenX 横坐标
     * @param mScreenY 纵坐标
     */
    public void performLongClick(BWebView view, int type, String mLinkUrl, String mExtra, int mScreenX, int mScreenY) {
        // do nothing
    }

    /**
     * 显示放大镜，用于文本区域
     * @param view 发生放大操作的View
     * @param mSelCornerLeftTopX 左上横坐标
     * @param mSelCornerLeftTopY 左上纵坐标
     * @param mSelCornerRightBottomX 右下横坐标
     * @param mSelCornerRightBottomY 右下纵坐标
     */
    public void showMagnifier(BWebView view, int mSelCornerLeftTopX, int mSelCornerLeftTopY,
            int mSelCornerRightBottomX, int mSelCornerRightBottomY) {
        // do nothing
    }

    /**
     * 移动放大镜，用于文本区域
     * @param view 发生放大操作的View
     * @param mSelCornerLeftTopX 左上横坐标
     * @param mSelCornerLeftTopY 左上纵坐标
     * @param mSelCornerRightBottomX 右下横坐标
     * @param mSelCornerRightBottomY 右下纵坐标
     */
    public void moveMagnifier(BWebView view, int mSelCornerLeftTopX, int mSelCornerLeftTopY,
            int mSelCornerRightBottomX, int mSelCornerRightBottomY) {
        // do nothing
    }

    /**
     * 隐藏放大镜，用于文本区域
     * @param view 发生放大操作的View
     * @param mSelCornerLeftTopX 左上横坐标
     * @param mSelCornerLeftTopY 左上纵坐标
     */
    public void hideMagnifier(BWebView view, int mSelCornerLeftTopX, int mSelCornerLeftTopY) {
        // do nothing
    }

    /**
     * 在文本区域选择后显示操作Dialog
     * @param view 发生该动作的View
     * @param mSelCornerLeftTopX 左上X坐标
     * @param mSelCornerLeftBottomX 左下X坐标
     * @param mSelCornerLeftTopY 左上Y坐标
     * @param mSelCornerLeftBottomY 左下Y坐标
     * @param mSelectedText 选中的文本
     */
    public void showSelectionActionDialog(BWebView view, int mSelCornerLeftTopX, int mSelCornerLeftBottomX,
            int mSelCornerLeftTopY, int mSelCornerLeftBottomY, String mSelectedText) {
        // do nothing
    }

    /**
     * 为文本区域选中时隐藏操作弹出的Dialog
     * @param view 发生动作的View
     */
    public void hideSelectionActionDialog(BWebView view) {
        // do nothing
    }

    /**
     * 为剪切板复用选中的文本
     * @param view 发生复制动作的View
     * @param mSelectedText 选中的文本
     */
    public void copyText(BWebView view, String mSelectedText) {
        // do nothing
    }

    /**
     * Tell the client to display a JavaScript alert dialog.
     * If the client returns true, WebView will assume that the client will
     * handle the dialog. If the client returns false, it will continue execution.
     *
     * @param view The WebView that initiated the callback.
     * @param url The url of the page requesting the dialog.
     * @param message Message to be displayed in the window.
     * @param result A BJsResult to confirm that the user hit enter.
     * @return boolean Whether the client will handle the alert dialog.
     */
    public boolean onJsAlert(BWebView view, String url, String message,
            BJsResult result) {
        // Returning false tells the engine the client is not handling the alert, so the engine
        // carries on with its own behaviour.
        return false;
    }

    /**
     * Tell the client to display a confirm dialog to the user. 
     * If the client returns true, WebView will assume that the client will 
     * handle the confirm dialog and call the appropriate JsResult method. 
     * If the client returns false, a default value of false will be returned 
     * to javascript. The default behavior is to return false.
     * @param view The WebView that initiated the callback.
     * @param url The url of the page requesting the dialog.
     * @param message Message to be displayed in the window.
     * @param result A JsResult used to send the user's response to 
     * javascript.
     * @return boolean Whether the client will handle the confirm dialog.
     */
    /**
     * 显示js确认对话框
     * @param view 发生onJsConfirm的BWebview
     * @param url 当前html的URL地址
     * @param message 对话框中显示的消息
     * @param result 用于返回用户选择的结果
     * @return 是否由客户端处理该对话框
     */
    public boolean onJsConfirm(BWebView view, String url, String message,
            BJsResult result) {
        // The default returns false, so javascript receives false for the confirm.
        return false;
    }

    /**
     * Tell the client to display a prompt dialog to the user. 
     * If the client returns true, BWebView will assume that the client will 
     * handle the prompt dialog and call the appropriate JsPromptResult method. 
     * If the client returns false, a default value of false will be returned 
     * to javascript. The default behavior is to return false.
     *
     * @param view The BWebView that initiated the callback.
     * @param url The url of the page requesting the dialog.
     * @param message Message to be displayed in the window.
     * @param defaultValue The default value displayed in the prompt dialog.
     * @param result A JsPromptResult used to send the user's reponse to 
     * javascript.
     * @return boolean Whether the client will handle the prompt dialog.
     */
    /**
     * 显示js输入对话框
     * @param view 发生onJsPrompt的BWebview
     * @param url 当前html的URL地址
     * @param message 对话框中显示的消息
     * @param result 用于返回用户输入的结果
     * @param defaultValue 默认字符串
     * @return 是否由客户端处理该对话框
     */
    public boolean onJsPrompt(BWebView view, String url, String message,
            String defaultValue, BJsPromptResult result) {
        // The default returns false, so javascript receives the default false value for the
        // prompt.
        return false;
    }
    
    /**
     * Notify the client that a message has been added to the web console. 
     * Returning true indicates that the client has handled the message.
     * By default false is returned.
     * @param consoleMessage BConsoleMessage object containing details of the 
     * console message.
     * @return boolean Whether the client handled the console message.
     */
    /**
     * 控制页面输出log的函数
     * @param consoleMessage 控制台消息
     * @return 是否由客户端处理该消息
     */
    public boolean onConsoleMessage(BConsoleMessage consoleMessage) {
        // False marks the message as not handled by the client.
        return false;
    }

    /**
     * Report a JavaScript console message to the host application.
     * Use onConsoleMessage(BConsoleMessage) instead.
     *
     * @param message The message from the JavaScript console.
     * @param lineNumber One based index into sourceId indicating the line 
     * where this console message was sent.
     * @param sourceID String identifying the resource where this console message
     * originated.
     */
    @Deprecated
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
    }

    /**
     * Tell the client to display a dialog to confirm navigation away from the
     * current page. If the client returns true, BWebView will not show a dialog.
     *
     * @param view The WebView that initiated the callback.
     * @param url The url of the page requesting the dialog.
     * @param message Message to be displayed in the window.
     * @param result A BJsResult used to send the user's response to 
     * javascript.
     * @return boolean Whether the client will handle the confirm dialog.
     */
    /**
     * 当页面处于OnBeforeUnload状态时显示对话框让用户选择离开或者维持当前页面
     * @param view 发生onJsBeforeUnload的BWebview
     * @param url 当前html的URL地址
     * @param message 对话框中显示的消息
     * @param result 用于返回用户选择的结果
     * @return 是否由客户端处理该对话框
     */
    public boolean onJsBeforeUnload(BWebView view, String url, String message,
            BJsResult result) {
        // False means the client does not take over the leave-page dialog.
        return false;
    }

    /**
     * Tell the client to set the document title
     *
     * @param view The BWebView that initiated the callback.
     * @param title A String containing the new title of the document.
     */
    /**
     * 更新页面title标签指向的值
     * @param view 发生onReceivedTitle的BWebview
     * @param title title标签指向的值
     */
    public void onReceivedTitle(BWebView view, String title) {
    }

    /**
     * Notify the client of a new favicon for the current page.
     * 
     * @param view The BWebView that initiated the callback.
     * @param icon The icon being received.
     */
    public void onReceivedIcon(BWebView view, Bitmap icon) {
    }

    /**
     * Tell the client the touch icon url.
     * 
     * @param view The WebView that touch icon url belong to .
     * @param url Touch icon url.
     * @param precomposed If true indicate touch icon is precomposed.
     */
    public void onReceivedTouchIconUrl(BWebView view, String url,
            boolean precomposed) {
    }

    /**
     * Notify BWebView to change the progress bar status.
     * 
     * @param view The WebView that initiated the callback.
     * @param newProgress Current page loading progress, represented by 
     *        an integer between 0 and 100.
     */
    /**
     * 当网页加载进度改变时回调。
     * @param view 发生onProgressChanged的BWebview
     * @param newProgress 加载进度
     */
    public void onProgressChanged(BWebView view, int newProgress) {   
    }

    /**
     * Request display and focus for this BWebView.
     * @param view The BWebView requesting focus.
     */
    public void onRequestFocus(BWebView view) {
    }

    /**
     * 获取访问过的历史记录。
     * @param callback  用于返回填充website的string数组
     */
    public void getVisitedHistory(BValueCallback<String[]> callback) {
    }
    
    /**
     * Tell the client to show a file chooser.
     * @param uploadFile A BValueCallback to set the URI of the file to upload.
     *     null is passed to onReceiveValue by default.
     */
    public void openFileChooser(BValueCallback<Uri> uploadFile) {
        // The callback is answered right away with null, so the page's file request ends with no
        // file instead of waiting. An override that skips super must call onReceiveValue itself. A
        // null uploadFile throws NullPointerException here.
        uploadFile.onReceiveValue(null);
    }
    
    /**
     * Tell the client to show a file chooser.
     * @param uploadFile A BValueCallback to set the URI of the file to upload.
     *     null is passed to onReceiveValue by default.
     * @param acceptType The value of the 'accept' attribute of the 
     *     input tag associated with this file picker.
     */
    public void openFileChooser(BValueCallback<Uri> uploadFile, String acceptType) {
        // Same default as the one-argument overload: acceptType is ignored and the request is
        // answered with null at once.
        uploadFile.onReceiveValue(null);
    }
    
    /**
     * Tell the client to show a file chooser.
     * @param uploadFile A BValueCallback to set the URI of the file to upload.
     *     null is passed to onReceiveValue by default.
     * @param acceptType The value of the 'accept' attribute of the 
     *     input tag associated with this file picker.
     * @param capture The value of the 'capture' attribute of the 
     *     input tag associated with this file picker.
     */
    public void openFileChooser(
            BValueCallback<Uri> uploadFile, String acceptType, String capture) {
        // acceptType and capture are both ignored; the request is answered with null at once, as
        // in the other overloads.
        uploadFile.onReceiveValue(null);
    }

    /**
     * Tell the client to show a auto-fill setting dialog. 
     * @param message A Message to send the selected information to.
     */
    public void setupAutoFill(Message message) {
    }

    /**
     * 设置appcache数据库大小的回调接口，默认更新为0
     */
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
            BWebStorage.BQuotaUpdater quotaUpdater) {
        // The updater is always answered, with a quota of 0 for the app cache, whatever
        // requiredStorage and quota are. An override must call updateQuota itself.
        quotaUpdater.updateQuota(0);
    }

    /**
     * 数据库超出配额时回调，默认保持当前配额。
     * @param url 当前html的URL地址
     * @param databaseIdentifier 数据库标识
     * @param currentQuota 指定当前数据库的缓存大小
     * @param estimatedSize 指定预计缓存大小
     * @param totalUsedQuota 已使用的总配额
     * @param quotaUpdater 用于更新缓存大小
     */
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
            long currentQuota, long estimatedSize, long totalUsedQuota,
            BWebStorage.BQuotaUpdater quotaUpdater) {
        // Keeps the current quota unchanged. For example, currentQuota 5 MB with estimatedSize 8
        // MB still answers 5 MB, and estimatedSize is ignored.
        quotaUpdater.updateQuota(currentQuota);
    }

    /**
     * Empty hook; the base class does nothing.
     */
    public void setInstallableWebApp() {
    }

    /**
     * 获取视频默认海报，默认为null
     */
    public Bitmap getDefaultVideoPoster() {
        // Null means the client supplies no poster image.
        return null;
    }

    /**
     * 获取视频加载时显示的进度View，默认为null
     */
    public View getVideoLoadingProgressView() {
        // Null means the client supplies no loading view.
        return null;
    }

    /**
     * 获取geolocation的permission
     * @param origin The origin for the Web content attempting to use the 
     *               Geolocation API.
     * @param callback The callback indicating whether to grant permission to 
     *                 the Geolocation API.
     */
    public void onGeolocationPermissionsShowPrompt(
                String origin, BGeolocationPermissions.BCallback callback) {
    }
    
    /**
     * Notify the host application that a request for Geolocation permissions, 
     * made with a previous call to 
     * onGeolocationPermissionsShowPrompt() has been canceled. 
     * Any related UI should therefore be hidden.
     */
    public void onGeolocationPermissionsHidePrompt() {
    }
    
    /**
     * js执行超时时回调
     * @return true in case the embedder handles the error event,
     *         false otherwise
     */
    public boolean onJsTimeout() {
        // False reports that the embedder did not handle the timeout.
        return false;
    }

    /* 
     * Returns whether to notify on native exit fullscreen.
     */
    public boolean needNotifyNativeExitFullScreen() {
        // The default asks not to be notified when native fullscreen exits.
        return false;
    }

    /**
     * Empty hook; notifyId is not interpreted here.
     */
    public void notifyClientStatus(BWebView view, int notifyId) {
    }

    /**
     * Empty hook with no arguments and no result.
     */
    public void notifyClickWhenLoad() {
    }

    /* 
     * Enter native FullScreen.
     */
    public void onNativeElementEnterFullScreen() {
    }

    /* 
     * Exit native FullScreen.
     */
    public void onNativeElementExitFullScreen() {
    }

    /**
     * 当界面引擎检测到弹窗请求时调用该回调接口,主要用于控制拦截弹窗
     * @param view 请求弹窗的BWebView
     * @param isDialog 是否为对话框
     * @param isUserGesture 是否由用户手势触发
     * @param resultMsg 处理结果
     * @return 是否由客户端创建新窗口
     */
    public boolean onCreateWindow(BWebView view, boolean isDialog,
            boolean isUserGesture, Message resultMsg) {
        // False means the client creates no new window, and resultMsg is left untouched.
        return false;
    }

    /**
     * 动态查询单词
     * @param view : The BWebView to receive the search url
     * @param text : The String to be searched
     */
    public void doTextSearch(BWebView view, String text) {
    }

    /**
     * 动态翻译文本
     * @param view : The BWebView to receive the translate url
     * @param text : The String to be translated
     */
    public void doTextTranslate(BWebView view, String text) {
    }

    /**
     * Empty default: the callback is never called, so a permission request reaching here gets no
     * answer unless a subclass overrides this. The geolocation prompt behaves the same way.
     */
    public void onFeaturePermissionsShowPrompt(String origin,String feature,
                BFeaturePermissions.BCallback callback) {
    }

    /**
     * Notify the host application that a request for Feature Permissions, 
     * made with a previous call to 
     * onFeaturePermissionsShowPrompt() has been canceled. 
     * Any related UI should therefore be hidden.
     */
    public void onFeaturePermissionsHidePrompt() {
    }

    /**
     * Tells the client the URL the view is about to load; empty by default.
     */
    public void onSetLoadURL(BWebView view, String url) {
    }
}
