/*
 * Robolectric tests of BWebView on the original engine. setUp builds the view in a live activity,
 * keeps the platform WebView behind it, and installs a BWebViewClient that appends each callback
 * to events as text. The tests call the platform WebViewClient that the wrapper registered, as the
 * engine would, then compare the events list or read the platform settings back.
 */
package com.baidu.webkit.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.webkit.sdk.internal.original.WebViewOrig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BWebViewTest {
    private static final String URL = "http://localhost/index.html";

    /**
     * Page and error entries begin with whether the callback's view was this BWebView, so "true"
     * shows the wrapper passes itself rather than the platform view; security-check entries carry
     * no such flag.
     */
    private final List<String> events = new ArrayList<String>();
    private BWebView view;
    private WebView engineView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BWebKitFactory.init(activity, activity.getPackageName());
        view = new BWebView(activity);
        // This is the platform view behind the wrapper; its shadow holds the client the wrapper
        // installed and the last URL it was asked to load.
        engineView = (WebView) view.getWebView();
        view.setWebViewClient(new BWebViewClient() {
            @Override
            public void onPageStarted(BWebView v, String url, android.graphics.Bitmap favicon) {
                events.add((v == view) + " started " + url);
            }

            @Override
            public void onPageFinished(BWebView v, String url) {
                events.add((v == view) + " finished " + url);
            }

            @Override
            public void onReceivedError(BWebView v, int errorCode, String description, String failingUrl) {
                events.add((v == view) + " error " + errorCode + " " + description + " " + failingUrl);
            }

            @Override
            public void onSecurityCheckResult(BWebView v, String url, BSecurityInfo info) {
                events.add("checked " + url);
            }
        });
    }

    /** A view from the factory loads on the original engine, and page events reach the app. */
    @Test
    public void loadsUrlAndPassesPageCallbacks() {
        assertTrue(view.getWebViewWrapper() instanceof WebViewOrig);
        view.getSettings().setUrlSecurityCheckEnabled(true);
        view.loadUrl(URL);
        // The URL reaches the platform view unchanged.
        assertEquals(URL, shadowOf(engineView).getLastLoadedUrl());

        // What the engine would fire during the load; the security check has no server offline.
        WebViewClient engineClient = shadowOf(engineView).getWebViewClient();
        engineClient.onPageStarted(engineView, URL, null);
        engineClient.onPageFinished(engineView, URL);
        // This runs anything queued on the main looper before events is read.
        ShadowLooper.idleMainLooper();

        // The list holds exactly the two page events, so onSecurityCheckResult was not called
        // during this load.
        assertEquals("[true started " + URL + ", true finished " + URL + "]", events.toString());
    }

    /** Platform error codes reach the app as the SDK's generic codes; unknown ones as -1. */
    @Test
    public void errorCodesAreMapped() {
        WebViewClient engineClient = shadowOf(engineView).getWebViewClient();
        engineClient.onReceivedError(engineView, WebViewClient.ERROR_TIMEOUT, "timeout", URL);
        engineClient.onReceivedError(engineView, WebViewClient.ERROR_HOST_LOOKUP, "dns", URL);
        // -100 matches none of the platform's ERROR_ constants, so it must arrive as -1.
        engineClient.onReceivedError(engineView, -100, "other", URL);

        // ERROR_TIMEOUT is -8 and ERROR_HOST_LOOKUP is -2 on the platform too, so those two codes
        // pass through with the same numbers.
        assertEquals("[true error -8 timeout " + URL + ", true error -2 dns " + URL
                + ", true error -1 other " + URL + "]", events.toString());
    }

    /** Settings set through the wrapper reach the platform settings and read back the same. */
    @Test
    public void settingsRoundTrip() {
        BWebSettings settings = view.getSettings();
        WebSettings platform = engineView.getSettings();

        settings.setCacheMode(1);
        // Wrapper cache mode 1 becomes LOAD_CACHE_ELSE_NETWORK, which is also 1 on the platform,
        // and it reads back as 1.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, platform.getCacheMode());
        assertEquals(1, settings.getCacheMode());

        settings.setLayoutAlgorithm(BWebSettings.BLayoutAlgorithm.NARROW_COLUMNS);
        assertEquals(WebSettings.LayoutAlgorithm.NARROW_COLUMNS, platform.getLayoutAlgorithm());

        // Settings the wrapper reaches by reflection go to the platform object, not the wrapper.
        settings.setNavDump(true);
        // Both sides are checked: the platform value shows the write landed there, and the wrapper
        // value shows the read goes there too.
        assertTrue(platform.getNavDump());
        assertTrue(settings.getNavDump());

        // Appending keeps the default agent; endsWith confirms the platform received the whole new
        // string.
        settings.setUserAgentString(settings.getUserAgentString() + " BlendUI");
        assertTrue(platform.getUserAgentString().endsWith(" BlendUI"));
        // getSettings returns the same wrapper object on every call, not a new one each time.
        assertSame(settings, view.getSettings());
    }
}
