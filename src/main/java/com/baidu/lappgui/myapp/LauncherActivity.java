/*
 * Hosts the launcher screen: it creates a DataController, finds the LauncherView in its layout,
 * registers itself as that view's UiController and gives it the data builder, then loads data off
 * the main thread with DelayedInitializer. When loading finishes the merged list is stored in the
 * controller and items built from it are pushed into the view. View callbacks come back here:
 * launching an app or finishing an edit writes the cache, and a deletion unsubscribes through the
 * push service, then updates the view and cache on the UI thread. mHasChanged records the latest
 * deletion result and decides on exit whether the last page is launched again.
 */
package com.baidu.lappgui.myapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.baidu.sumeru.lightapp.stat.LightEnum;
import com.baidu.sumeru.lightapp.stat.StatUtils;
import com.baidu.lappgui.Constants;
import com.baidu.lappgui.LightAppManager;
import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.data.LightAppInfo;
import com.baidu.lappgui.toolbar.ToolbarEventController;
import com.baidu.lappgui.util.GuiLog;
import com.baidu.lappgui.util.ShortcutUtils;
import com.baidu.sumeru.lightapp.RuntimeFramework;
import com.baidu.sumeru.lightapp.activity.RuntimeActivityBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Main Activity for loading launcher. */
public class LauncherActivity extends RuntimeActivityBase implements UiController {

    private DataController mDataController;
    private LauncherView mLauncherView;
    /**
     * Overwritten by each deletion result, so a failed deletion after a successful one resets it
     * to false.
     */
    private boolean mHasChanged;
    /**
     * When true, onResume rebuilds the view's items from the controller's current list.
     */
    private boolean mIsRecreatedInstance;
    /**
     * Created on the first failed deletion and reused for later failures.
     */
    private Toast mToast;

    /**
     * Each build calls getSubscribeList, which filters, sorts and renumbers the controller's
     * entries, then wraps each non-null one in an ItemInfo.
     */
    private LauncherView.DataBuilder mBuilder = new LauncherView.DataBuilder() {

        @Override
        public List<ItemInfo> build() {
            List<LightAppInfo> dataList = mDataController.getSubscribeList();
            List<ItemInfo> result = new ArrayList<ItemInfo>();
            int count = dataList != null ? dataList.size() : 0;

            for (int i = 0; i < count; i++) {
                LightAppInfo data = dataList.get(i);
                if (data != null) {
                    ItemInfo info = new ItemInfo(data);
                    result.add(info);
                }
            }

            return result;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before the content view is set.
        getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(ResHelper.getLayoutByName("runtime_launcher_main_layout"));

        this.mIsRecreatedInstance = savedInstanceState != null;
        this.mDataController = new DataController(getActivity());
        
        View view =  getActivity().findViewById(ResHelper.getIdByName("runtime_launcher_view"));
        GuiLog.d("LauncherActivity", "view=" + view);
        // Throws a ClassCastException if the view with that id is not a LauncherView.
        mLauncherView = (LauncherView) view;
        
        mLauncherView.setUiController(this);
        mLauncherView.setBuilder(mBuilder);

        // Loading reads the cache file and queries the push service, so it runs in an AsyncTask
        // instead of blocking onCreate.
        new DelayedInitializer().execute();
    }

    @Override
    public void onBackPressedRequest() {
        exit(mHasChanged);
    }

    @Override
    public void onInfoClickRequest(LightAppInfo info) {
        LightAppManager.getInstance(getActivity().getApplicationContext()).startLightApp(info,
                false);
        ToolbarEventController.setAppCallFrom(1);
        // Saves the current list, including any new flags and order, after the launch.
        mDataController.writeToStorage();
    }

    @Override
    public void onEditDoneRequest() {
        mDataController.writeToStorage();
    }

    @Override
    public void onDeletionRequest(final LightAppInfo info) {
        DataController.unSubscribe(getActivity(), info,
                new DataController.OnUnSubscribeListener() {

                    @Override
                    public void onUnSubscribe(final LightAppInfo info,
                            final boolean succussed) {
                        // Posts to the UI thread before touching the view or toast, whatever
                        // thread the push service calls back on.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mLauncherView.updateSubscribed(info, succussed);
                                mHasChanged = succussed;
                                if (succussed) {
                                    ShortcutUtils.delShortcut(getActivity(), info);
                                    // 退订应用
                                    StatUtils.insertSlaveAppAction(getActivity()
                                                    .getApplicationContext(),
                                                    RuntimeFramework.getHostAPIKey(),
                                                    info.getAppid(),
                                                    info.getTitle(),
                                                    Calendar.getInstance().getTimeInMillis(), 0,
                                                    LightEnum.ActionType.UNSUBSCRIBE);
                                    // Persists the list only after a successful unsubscribe; a
                                    // failure shows the toast and leaves the cache unchanged.
                                    mDataController.writeToStorage();
                                } else {
                                    if (mToast == null) {
                                        mToast = Toast.makeText(
                                                getActivity(),
                                                getResources().getString(
                                                                ResHelper.getStringByName("runtime_lightapp_delete_failed")
                                                        ),
                                                Toast.LENGTH_SHORT);
                                    }
                                    mToast.show();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The view is paused before the superclass and resumed in onResume before it too.
        mLauncherView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mLauncherView.onResume();

        if (mIsRecreatedInstance) {
            mLauncherView.changeData(mBuilder.build());
        }

        super.onResume();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is offered to the view first; the activity exits only when the view does not
            // consume it, and true is returned without calling super.
            if (!mLauncherView.handleKeyEvent(keyCode, event)) {
                exit(mHasChanged);
            }
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Finishes the activity first, then may relaunch the last page from
     * ToolbarEventController.lastUrl.
     */
    private void exit( boolean hasChanged) {
        // 退出启动器
        getActivity().finish();

        // With an empty lastUrl the launch is made with that empty address; a store URL without
        // "appid" is relaunched as is; any other URL is left alone.
        if (hasChanged) {
            // 1. lastUrl为空，以空地址拉起
            // 2. lastUrl是小应用商店的地址且不包含appid，直接拉起小应用商店
            // 3. lastUrl是小应用详情页的地址，不做处理
            if (TextUtils.isEmpty(ToolbarEventController.lastUrl)
                    || ((ToolbarEventController.lastUrl.startsWith(Constants.LIGHT_APP_STORE) && !ToolbarEventController.lastUrl
                            .contains("appid"))))
                LightAppManager.getInstance(getActivity().getApplicationContext()).startLightApp(
                        ToolbarEventController.lastUrl, false);
        }
    }

    /**
     * Runs loadData in the background and applies the result on the main thread.
     */
    private class DelayedInitializer extends AsyncTask<Void, Void, List<LightAppInfo>> {

        @Override
        public List<LightAppInfo> doInBackground(Void... params) {
            return mDataController.loadData();
        }

        @Override
        public void onPostExecute(List<LightAppInfo> result) {
            // The loaded list is stored even if the activity is finishing; only the view update is
            // skipped.
            mDataController.setDataList(result);
            
            if (getActivity() != null && !getActivity().isFinishing()) {
                mLauncherView.changeData(mBuilder.build());
            }
        }
    }
}
