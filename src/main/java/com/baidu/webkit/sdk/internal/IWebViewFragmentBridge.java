/*
 * Follows the fragment lifecycle for an engine fragment: onCreateView builds the view, and onPause
 * and onResume track the host. onDestroyView and then onDestroy tear it down, and getWebView
 * returns the BWebView it holds.
 */
package com.baidu.webkit.sdk.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.webkit.sdk.BWebView;

/**
 * An engine's web view fragment, behind BWebViewFragment.
 */
public interface IWebViewFragmentBridge {
    BWebView getWebView();

    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void onDestroy();

    void onDestroyView();

    void onPause();

    void onResume();
}
