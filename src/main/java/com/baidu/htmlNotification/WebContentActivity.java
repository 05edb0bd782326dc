/*
 * Single-screen activity whose whole content is a WebView created in code.
 */
package com.baidu.htmlNotification;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page of a clicked web notification: loads the "com.android.notification.Url" extra.
 */
public class WebContentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("com.android.notification.Url");
        // Without the extra the view stays empty and nothing is loaded.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
