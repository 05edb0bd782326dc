/*
 * Routes the engine callbacks of one NuwaWebview into that web view and its hosting screen.
 * Progress callbacks fire a first-data event once per load, mark the page loaded at 100 and
 * forward every value. resetLoadState rearms both flags for the next load. File choosers store the
 * pending callback and an optional camera output URI on the web view, where the screen's result
 * handling picks them up.
 */
package com.baidu.sumeru.nuwa;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.webkit.sdk.BJsPromptResult;
import com.baidu.webkit.sdk.BValueCallback;
import com.baidu.webkit.sdk.BWebChromeClient;
import com.baidu.webkit.sdk.BWebView;

import java.io.File;

import org.json.JSONArray;

/**
 * Browser-side callbacks of a NuwaWebview: load progress and title go to the screen through
 * postMessage, file inputs open a chooser whose result comes back in
 * RuntimeWebPlayerActivityBase.onActivityResult, full-screen video uses the screen's custom view,
 * and prompt() carries the JS calls of the injected objects when the object bridge is off.
 */
public class BlendWebChromeClient extends BWebChromeClient {
    private static final String TAG = "BlendWebChromeClient";

    private final NuwaWebview webView;
    /**
     * volatile so that a write from a callback thread is seen by readers on other threads.
     */
    private volatile boolean pageLoaded = false;

    /**
     * Pauses and resumes the engine work of this web view with the screen.
     */
    final class TimerController {
        void pause() {
            // Pauses the whole web view through onPause, not only its timers.
            webView.onPause();
        }

        void resume() {
            webView.onResume();
        }
    }

    final TimerController timerController = new TimerController();

    public BlendWebChromeClient(NuwaWebview webView) {
        this.webView = webView;
    }

    void resetLoadState() {
        // Must run before each new load; otherwise the first-data event would not fire again and
        // isPageLoaded would still report the previous page.
        pageLoaded = false;
        webView.setFirstDataReceived(false);
    }

    boolean isPageLoaded() {
        return pageLoaded;
    }

    @Override
    public void onProgressChanged(BWebView view, int newProgress) {
        // The first progress callback after resetLoadState counts as first data received; later
        // callbacks skip this branch.
        if (!webView.isFirstDataReceived()) {
            webView.setFirstDataReceived(true);
            webView.postMessage("onFirstDataReceived", null);
        }
        // Any value of 100 or more counts as loaded. pageLoaded is never cleared here, only by
        // resetLoadState.
        if (newProgress >= 100) {
            pageLoaded = true;
        }
        webView.postMessage("onProgressChanged", Integer.valueOf(newProgress));
    }

    @Override
    public void onReceivedTitle(BWebView view, String title) {
        // The title argument is dropped; only the fact that it changed is signalled.
        webView.notifyTitleChanged();
    }

    @Override
    public void openFileChooser(BValueCallback<Uri> uploadFile) {
        openFileChooser(uploadFile, "");
    }

    @Override
    public void openFileChooser(BValueCallback<Uri> uploadFile, String acceptType, String capture) {
        // The capture hint is ignored; only the accepted type shapes the chooser.
        openFileChooser(uploadFile, acceptType);
    }

    /**
     * Opens a chooser for the file; for images a camera picture, saved to mUploadFileUri, is
     * offered as well.
     */
    @Override
    public void openFileChooser(BValueCallback<Uri> uploadFile, String acceptType) {
        // A chooser that is still pending is answered with null first, so the page is not left
        // waiting on a callback that is about to be replaced.
        if (webView.mUploadCallback != null) {
            webView.mUploadCallback.onReceiveValue(null);
        }
        webView.mUploadCallback = uploadFile;
        // Cleared so that a camera URI from an earlier request is not taken as this request's
        // result.
        webView.mUploadFileUri = null;

        Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.addCategory(Intent.CATEGORY_OPENABLE);
        content.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        Intent chooser = Intent.createChooser(content, null);

        if (acceptType != null && acceptType.startsWith("image/")) {
            File dir = webView.nuwa.getActivity().getExternalCacheDir();
            if (dir != null) {
                // The millisecond timestamp gives each capture file a different name from earlier
                // requests.
                webView.mUploadFileUri = Uri.fromFile(new File(dir, "upload_" + System.currentTimeMillis() + ".jpg"));
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, webView.mUploadFileUri);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {camera});
            }
        }
        try {
            webView.nuwa.getActivity().startActivityForResult(chooser, NuwaWebview.FILECHOOSER_REQUESTCODE);
        } catch (Exception e) {
            LogUtils.e(TAG, "no file chooser", e);
            webView.mUploadCallback = null;
            uploadFile.onReceiveValue(null);
        }
    }

    @Override
    public void onShowCustomView(View view, BCustomViewCallback callback) {
        // Only RuntimeWebPlayerActivityBase can show a full-screen view; any other host hides it
        // at once so the engine is not left waiting.
        if (webView.nuwa instanceof RuntimeWebPlayerActivityBase) {
            ((RuntimeWebPlayerActivityBase) webView.nuwa).showCustomView(view, callback);
        } else {
            callback.onCustomViewHidden();
        }
    }

    @Override
    public void onHideCustomView() {
        if (webView.nuwa instanceof RuntimeWebPlayerActivityBase) {
            ((RuntimeWebPlayerActivityBase) webView.nuwa).hideCustomView();
        }
    }

    /**
     * A prompt whose default value is "injekt:[object, method]" is a call of an injected object
     * (NuwaWebview.injektObject): the message holds its arguments and the answer its result.
     */
    @Override
    public boolean onJsPrompt(BWebView view, String url, String message, String defaultValue,
            BJsPromptResult result) {
        // The text after the tag must be a JSON array whose first two entries name the object and
        // the method. For example, ["bridge","call"] calls method call of object bridge, with
        // message passed as its arguments.
        if (defaultValue != null && defaultValue.startsWith(NuwaWebview.INJEKT_TAG)) {
            String ret = "";
            try {
                JSONArray target = new JSONArray(defaultValue.substring(NuwaWebview.INJEKT_TAG.length()));
                ret = webView.invokeInjektmethod(target.getString(0), target.getString(1), message);
            } catch (Exception e) {
                // On a parse or call failure ret stays "", so the page receives an empty answer
                // rather than an error.
                LogUtils.e(TAG, "bad injekt call: " + defaultValue, e);
            }
            if (result != null) {
                result.confirm(ret);
            }
            // Returning true marks the prompt as handled, so the engine shows no prompt dialog.
            return true;
        }
        // Prompts without the tag fall through to the engine's default handling.
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
