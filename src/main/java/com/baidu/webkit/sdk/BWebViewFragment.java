/*
 * Fragment that hands view creation and lifecycle events to an IWebViewFragmentBridge. Each
 * hand-off is guarded against a null bridge, so without one the fragment falls back to plain
 * Fragment behaviour.
 */
package com.baidu.webkit.sdk;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.webkit.sdk.internal.IWebViewFragmentBridge;
import com.baidu.webkit.sdk.internal.VersionUtils;

class BWebViewFragment extends Fragment {
    
    private IWebViewFragmentBridge mWebViewFragment = null;

    /**
     * Below version 11 the constructor reports the lack of support but still completes, leaving
     * the bridge null.
     */
    public BWebViewFragment(Context context) {
        if (isWebKitVersionNotSupport()) {
            VersionUtils.reportlassNotSupport();
        }
    }

    protected IWebViewFragmentBridge getWebKitClient() {
        return mWebViewFragment;
    }

    private boolean isWebKitVersionNotSupport() {
        return VersionUtils.getCurrentVersion() < 11;
    }
    
    public BWebView getWebView() {
        return (mWebViewFragment != null ? mWebViewFragment.getWebView() : null);
    }
    
    /**
     * With no bridge this returns null, which gives the fragment no view of its own.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (mWebViewFragment != null ? mWebViewFragment.onCreateView(inflater, container, savedInstanceState) : null);
    }

    /**
     * Destroy, destroy-view and pause forward to the bridge before calling super, whereas onResume
     * calls super first and resumes the bridge afterwards.
     */
    @Override
    public void onDestroy() {
        if (mWebViewFragment != null) {
            mWebViewFragment.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (mWebViewFragment != null) {
            mWebViewFragment.onDestroyView();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (mWebViewFragment != null) {
            mWebViewFragment.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebViewFragment != null) {
            mWebViewFragment.onResume();
        }
    }
}
