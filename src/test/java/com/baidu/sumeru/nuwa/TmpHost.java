package com.baidu.sumeru.nuwa;

import android.os.Bundle;

import com.baidu.sumeru.lightapp.gui.api.ILAErrorPageHandler;
import com.baidu.sumeru.lightapp.gui.api.ILightAppGUICallback;
import com.baidu.sumeru.lightapp.gui.api.PluginCenter;

/** TEMPORARY debugging host until LappHostActivity compiles; to be deleted. */
public class TmpHost extends RuntimeWebPlayerActivityBase implements ILAErrorPageHandler {
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        com.baidu.sumeru.lightapp.RuntimeFramework.setHostPackageName(getActivity().getPackageName());
        getActivity().setContentView(getLightAppView());
        PluginCenter.getInstance(getActivity()).setErrorPageHandler(this);
        setLACallback(new ILightAppGUICallback() {
            public void onPageStarted(String url) {}
            public void onPageFinished(String url) {}
            public void onFirstDataReceived() {}
            public void onProgressChanged(int progress) {}
            public void onInitFinished() { loadLightApp(getActivity().getIntent().getStringExtra("_lightapp_url")); }
            public void onReceivedTitle(String title) {}
        });
        initAsync(null);
    }
    public void onLoadTimeout(String l) {}
    public void onLoadFailure(String l) {}
    public void onPageReset(String l) {}
    public void onWebViewScrollChanged(int l, int t, int ol, int ot) {}
    public void leaveFullScreen() {}
    public void enterFullScreen() {}
    public String getRuntimePkgName() { return getActivity().getPackageName(); }
}
