package com.baidu.lappgui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.sumeru.lightapp.activity.LightAppPlayerActivity;
import com.baidu.sumeru.lightapp.sdk.LightAppRuntime;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test helper: starts the host screen as the start chain does behind the licence check
 * (LightAppRuntime.launchLightApp's intent into LightAppPlayerActivity) and finds its parts.
 */
public final class HostScreen {
    public final LightAppPlayerActivity activity;
    public final LappHostActivity host;
    public final WebView webView;

    private HostScreen(LightAppPlayerActivity activity) {
        this.activity = activity;
        this.host = LightAppManager.getInstance(activity.getApplicationContext()).getPlayerHost();
        this.webView = findWebView(activity.getWindow().getDecorView());
    }

    public static HostScreen start(String url, boolean hideToolbar) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        LightAppRuntime.hideToolbar(hideToolbar);
        LightAppRuntime.launchLightApp(app, url);
        Intent intent = shadowOf(app).getNextStartedActivity();
        LightAppPlayerActivity activity = Robolectric.buildActivity(LightAppPlayerActivity.class, intent)
                .setup().get();
        idle();
        return new HostScreen(activity);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public View view(String idName) {
        return activity.findViewById(ResHelper.getIdByName(idName));
    }

    static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
