/*
 * share hands the JSON to the GUI's share manager with a callback. Success, a reported error, a
 * refused start or an exception each end in emitResult, which builds one script line and sends it
 * through the web view.
 */
package com.baidu.sumeru.nuwa;

import com.baidu.sumeru.lightapp.gui.api.ILAShareManager;
import com.baidu.sumeru.lightapp.gui.api.LAGUIProxyHub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS object "_nuwaShareManager": shares through the GUI's share manager and reports the result to
 * the page as nuwa.sm._emit(callbackId, status, data).
 */
class ShareManager {
    private static final String SUCCESS = "success";
    private static final String ERROR = "error";

    private final NuwaWebview webView;

    ShareManager(NuwaWebview webView) {
        this.webView = webView;
    }

    final void share(final int callbackId, String json) {
        try {
            boolean started = LAGUIProxyHub.getInstance().getLAShareManager()
                    .share(new ILAShareManager.ShareCallback() {
                        @Override
                        public void onSuccess() {
                            emitResult(callbackId, SUCCESS, "");
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            JSONObject error = new JSONObject();
                            try {
                                error.put("error_code", errorCode);
                                error.put("error_message", msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The error object is sent as its JSON text, so the page receives a
                            // string such as {"error_code":2,"error_message":"x"} to parse.
                            emitResult(callbackId, ERROR, error.toString());
                        }
                    }, json);
            if (!started) {
                // A refused start reports "share failed" as plain text, unlike the JSON from
                // onError.
                emitResult(callbackId, ERROR, "share failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A null exception message becomes the text "null".
            emitResult(callbackId, ERROR, String.valueOf(e.getMessage()));
        }
    }

    private void emitResult(int callbackId, String status, String data) {
        // quote turns both values into JS string literals, escaping quotes and newlines.
        // callbackId 3 with success yields try{nuwa.sm._emit(3, "success", "");}catch…, and the
        // try reduces a missing nuwa.sm to a console line.
        webView.sendJavascript("try{nuwa.sm._emit(" + callbackId + ", " + JSONObject.quote(status) + ", "
                + JSONObject.quote(data) + ");}catch(e){console.log('exception in nuwa.sm: ' + e);}");
    }
}
