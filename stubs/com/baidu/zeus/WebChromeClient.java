/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.WebChromeClient. That engine
 * is an outside renderer downloaded and loaded at run time; it never installs here, so the app
 * stays on the original engine and no code runs this. A plain base class: each callback the app's
 * WebChromeClientProxy overrides, doing nothing by default (false/null/0 where it answers).
 */
package com.baidu.zeus;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

/**
 * Holds no state and calls nothing, so a subclass that overrides none of these methods never
 * answers any prompt: a GeolocationPermissions.Callback, FeaturePermissions.Callback, JsResult or
 * ValueCallback passed in is never invoked. The overloads of onConsoleMessage, onShowCustomView
 * and openFileChooser do not forward to one another, so each one must be overridden separately.
 */
public class WebChromeClient {
    public interface CustomViewCallback {
        void onCustomViewHidden();
    }

    public Bitmap getDefaultVideoPoster() {
        return null;
    }

    public View getVideoLoadingProgressView() {
        return null;
    }

    public void getVisitedHistory(ValueCallback<String[]> callback) {
    }

    public void onCloseWindow(WebView window) {
    }

    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
    }

    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
            Message resultMsg) {
        return false;
    }

    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
            long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
    }

    public void onGeolocationPermissionsHidePrompt() {
    }

    public void onGeolocationPermissionsShowPrompt(String origin,
            GeolocationPermissions.Callback callback) {
    }

    public void onHideCustomView() {
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
            JsPromptResult result) {
        return false;
    }

    public boolean onJsTimeout() {
        return false;
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
            WebStorage.QuotaUpdater quotaUpdater) {
    }

    public void onReceivedIcon(WebView view, Bitmap icon) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
    }

    public void onRequestFocus(WebView view) {
    }

    public void onShowCustomView(View view, CustomViewCallback callback) {
    }

    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
    }

    public void onSetLoadURL(WebView webView, String url) {
    }

    public void PerformLongClick(WebView webView, int type, String extra, String extra2, int x,
            int y) {
    }

    public void showMagnifier(WebView webView, int x, int y, int mx, int my) {
    }

    public void moveMagnifier(WebView webView, int x, int y, int mx, int my) {
    }

    public void hideMagnifier(WebView webview, int x, int y) {
    }

    public void copyText(WebView webView, String text) {
    }

    public void HideSelectionActionDialog(WebView webView) {
    }

    public void ShowSelectionActionDialog(WebView webView, int top, int bottom, int left, int right,
            String text) {
    }

    public boolean needNotifyNativeExitFullScreen() {
        return false;
    }

    public void notifyClickWhenLoad() {
    }

    public void notifyClientStatus(WebView view, int status) {
    }

    public void onFeaturePermissionsHidePrompt() {
    }

    public void onFeaturePermissionsShowPrompt(String origin, String feature,
            FeaturePermissions.Callback callback) {
    }

    public void onNativeElementEnterFullScreen() {
    }

    public void onNativeElementExitFullScreen() {
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile) {
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
    }

    public void doTextSearch(WebView webView, String text) {
    }

    public void doTextTranslate(WebView webView, String text) {
    }

    public void setupAutoFill(Message msg) {
    }

    public void setInstallableWebApp() {
    }

    public void onCustomViewHidden() {
    }
}
