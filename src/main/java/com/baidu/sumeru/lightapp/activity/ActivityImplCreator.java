/*
 * Turns the launching intent of a host activity into a reflectively created implementation object,
 * paired with the APK path its class came from. createActivity reads the host-type extra. Plugin
 * launches go to loadPluginActivityImpl, and every other type, including a missing one, goes to
 * loadActivityImpl. loadActivityImpl uses either the app's own class loader or the runtime class
 * loader, depending on the scheme. Any failure leaves the result null, and then the activity is
 * finished and the package's launcher activity is started instead, carrying the light-app URL
 * forward.
 */
package com.baidu.sumeru.lightapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.lightapp.internel.LightAppRuntimeEnvironment;
import com.baidu.lightapp.internel.support.RuntimeFrameworkReflect;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.sumeru.lightapp.sdk.SdkGlobalConstants;

final class ActivityImplCreator {

    private static final String ACTIVITY_IMPL_KEY = "activity_impl";
    private static final String URL_KEY = "url";
    private static final String LOG_TAG = "ActivityCreateUtils";

    /**
     * Pairs the created implementation with the APK path of the class loader that produced it; the
     * path is null when the class came from the app's own loader.
     */
    public static class ActivityImplLoader<T> {
        T impl;
        String apkPath;

        public ActivityImplLoader(T impl, String apkPath) {
            this.impl = impl;
            this.apkPath = apkPath;
        }
    }

    public static <T> ActivityImplLoader<T> createActivity(Activity mActivity) {
        ActivityImplLoader<T> impl = null;
        try {
            Intent i = mActivity.getIntent();
            if (i != null) {
                int actType = i.getIntExtra(GeneralActivityBridge.EXTRA_ACTIVITY_HOST_TYPE, GeneralActivityBridge.ACTIVITY_IN_UNKNOWN);
                // The global flag is only ever raised here, never cleared, so a single launch with
                // the extra set keeps it true for the rest of the process.
                boolean hideToolbar = i.getBooleanExtra("_enable_hide_toolbar", false);
                if (hideToolbar) {
                    SdkGlobalConstants.ENABLE_HIDE_TOOLBAR = hideToolbar;
                }
                switch (actType) {
                    case GeneralActivityBridge.ACTIVITY_IN_RUNTIME_GUI:
                        impl = loadActivityImpl(mActivity, i);
                        break;
                    case GeneralActivityBridge.ACTIVITY_IN_PLUGIN:
                        impl = loadPluginActivityImpl(mActivity, i);
                        break;
                    // Any unrecognised type takes the same runtime path as type 0, including
                    // ACTIVITY_IN_UNKNOWN (-1), which is what a missing extra yields.
                    default:
                        impl = loadActivityImpl(mActivity, i);
                        break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (impl == null) {
            // Fall back to relaunching the host app's launcher activity
            mActivity.finish();
            Intent intent = null;
            try {
                // The URL is read under the same literal key as EXTRA_LIGHTAPP_URL and copied
                // onward only when non-empty. Any failure while building or starting the launcher
                // intent is printed, and the method still returns null.
                String url = mActivity.getIntent().getStringExtra("_lightapp_url");
                LogUtils.e(LOG_TAG, "Failed to create activity  " + "& url=" + url);
                intent = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("_lightapp_url", url);
                }
                mActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return impl;
    }

    /**
     * The cast to T is unchecked, so a class of the wrong type is not detected here but only where
     * the caller first uses impl as T.
     */
    private static <T> ActivityImplLoader<T> loadActivityImpl(Activity mActivity, Intent i) {
        String implClsName = i.getStringExtra(GeneralActivityBridge.EXTRA_ACTIVITY_IMPLIMENTATION);
        if (TextUtils.isEmpty(implClsName)) {
            implClsName = "com.baidu.lappgui.LappHostActivity";
        }
        ActivityImplLoader<T> impl = null;
        // Under the static scheme the class is resolved by the app's own loader and no APK path is
        // recorded. Otherwise a null runtime class loader leaves impl null without any attempt to
        // load.
        if (LightAppRuntimeEnvironment.isStaticScheme(mActivity.getApplicationContext())) {
            try {
                Class<?> cls = Class.forName(implClsName);
                impl = new ActivityImplLoader<>((T) cls.newInstance(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ClassLoader classLoader = RuntimeFrameworkReflect.getRuntimeClassLoader(mActivity);
            if (classLoader != null) {
                try {
                    Class<?> cls = Class.forName(implClsName, true, classLoader);
                    impl = new ActivityImplLoader<>((T) cls.newInstance(), LightAppRuntimeEnvironment.getRuntimeApkPath(mActivity));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return impl;
    }

    private static <T> ActivityImplLoader<T> loadPluginActivityImpl(Activity mActivity, Intent i) {
        String implClsName = i.getStringExtra(GeneralActivityBridge.EXTRA_ACTIVITY_IMPLIMENTATION);
        String pluginName = i.getStringExtra(GeneralActivityBridge.EXTRA_PLUGIN_NAME);
        String pluginVersion = i.getStringExtra(GeneralActivityBridge.EXTRA_PLUGIN_VERSION);
        ActivityImplLoader<T> impl = null;
        // Both the class name and the plugin name are required, while the version is passed
        // through even when null.
        if (implClsName != null && pluginName != null) {
            try {
                ClassLoader classLoader = RuntimeFrameworkReflect.getPluginClassLoader(mActivity, pluginName, pluginVersion);
                Class<?> cls = Class.forName(implClsName, true, classLoader);
                impl = new ActivityImplLoader<>((T) cls.newInstance(), RuntimeFrameworkReflect.getPluginApkPath(mActivity, pluginName, pluginVersion));
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        } else {
            LogUtils.e(LOG_TAG, "Activity name or plugin name is not specified");
        }
        return impl;
    }
}
