/*
 * Adapts the platform WebStorage singleton to the BWebStorage interface, forwarding each call to
 * the system object. Result callbacks from the app are wrapped before being handed to WebStorage,
 * and a null app callback is passed on as null. The origins query also rebuilds the returned map
 * so that each non-null entry becomes a BOrigin wrapper. From API 11 (HONEYCOMB) on it uses a
 * typed wrapper, and below that a reflective one.
 */
package com.baidu.webkit.sdk.internal.original;

import android.webkit.WebStorage;

import com.baidu.webkit.sdk.BValueCallback;
import com.baidu.webkit.sdk.BWebStorage;
import com.baidu.webkit.sdk.internal.LogUtils;
import com.baidu.webkit.sdk.internal.ReflectUtils;
import com.baidu.webkit.sdk.internal.VersionUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WebStorageOrig extends BWebStorage {
    /**
     * Lazily created shared adapter; it stays null while the platform returns no WebStorage.
     */
    private static WebStorageOrig sInstance = null;
    private WebStorage mWebStorage = null;

    public static BWebStorage getInstance() {
        if (sInstance == null) {
            sInstance = new WebStorageOrig();
            // If the system gave no WebStorage, the half-built adapter is dropped, so this call
            // returns null and the next call tries again.
            if (sInstance.mWebStorage == null) {
                sInstance = null;
            }
        }

        return sInstance;
    }

    private WebStorageOrig() {
        mWebStorage = WebStorage.getInstance();
    }

    public void getOrigins(BValueCallback<Map> callback) {
        ValueCallbackOrigOrigins cb = null;

        if (callback != null) {
            cb = new ValueCallbackOrigOrigins(callback);
        }

        mWebStorage.getOrigins(cb);
    }

    public void getQuotaForOrigin(String origin, BValueCallback<Long> callback) {
        ValueCallbackOrigImpl<Long> cb = null;

        if (callback != null) {
            cb = new ValueCallbackOrigImpl<Long>(callback);
        }

        mWebStorage.getQuotaForOrigin(origin, cb);
    }

    public void setQuotaForOrigin(String origin, long quota) {
        mWebStorage.setQuotaForOrigin(origin, quota);
    }

    public void getUsageForOrigin(String origin, BValueCallback<Long> callback) {
        ValueCallbackOrigImpl<Long> cb = null;

        if (callback != null) {
            cb = new ValueCallbackOrigImpl<Long>(callback);
        }

        mWebStorage.getUsageForOrigin(origin, cb);
    }

    public void deleteAllData() {
        mWebStorage.deleteAllData();
    }

    public void deleteOrigin(String origin) {
        mWebStorage.deleteOrigin(origin);
    }

    @Override protected void setAppCacheMaximumSize(long size) {
        // Invoked through reflection; any failure is only logged.
        try {
            Class cls = Class.forName("android.webkit.WebStorage");
            ReflectUtils.invoke(cls, mWebStorage, "setAppCacheMaximumSize",
                    new Class[] {long.class}, new Object[] {size});
        } catch (Throwable t) {
            LogUtils.dumpException(t);
        }
    }

    /**
     * Converts the map that WebStorage delivers, keyed by origin string, into a map of BOrigin
     * wrappers before passing it to the base callback.
     */
    private static class ValueCallbackOrigOrigins extends
            ValueCallbackOrigImpl<Map> {
        public ValueCallbackOrigOrigins(
                BValueCallback<Map> clientValueCallback) {
            super(clientValueCallback);
        }

        @Override public void onReceiveValue(Map value) {
            // Stays null when the system delivers null, so the app then receives null rather than
            // an empty map.
            Map<String, BOrigin> result = null;
            if (value != null) {
                result = new HashMap<String, BOrigin>();
                Set<String> keySet = value.keySet();
                if (keySet != null) {
                    Iterator<String> keyIterator = keySet.iterator();
                    while (keyIterator.hasNext()) {
                        String key = keyIterator.next();
                        // Entries with a null key or a null value are skipped, so the result can
                        // have fewer entries than the input.
                        if (key != null) {
                            Object data = value.get(key);
                            if (data != null) {
                                BOrigin origin = null;
                                // From API 11 the value is cast to WebStorage.Origin; below that
                                // its class is only reached by reflection.
                                if (VersionUtils.getCurrentVersion() >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                    origin = new OriginOrig_New((WebStorage.Origin) data);
                                } else {
                                    origin = new OriginOrig_Old(data);
                                }

                                result.put(key, origin);
                            }
                        }
                    }
                }
            }

            super.onReceiveValue(result);
        }
    }

    /**
     * Exposes a system QuotaUpdater as BQuotaUpdater; updateQuota forwards to it, so the updater
     * given to the constructor must be non-null by the time updateQuota is called.
     */
    static class QuotaUpdaterOrigWrapper implements BQuotaUpdater {
        private WebStorage.QuotaUpdater mWebkitUpdater = null;

        public QuotaUpdaterOrigWrapper(WebStorage.QuotaUpdater webkitUpdater) {
            mWebkitUpdater = webkitUpdater;
        }

        public void updateQuota(long newQuota) {
            mWebkitUpdater.updateQuota(newQuota);
        }
    }

    // Accesses the origin object through reflection on versions below 11.
    static class OriginOrig_Old extends BOrigin {
        protected Object mOrigin;
        /**
         * Holds the runtime class of the wrapped object, read once in the constructor while the
         * class lock is held; it stays null when that object is null.
         */
        private Class sClass = null;

        public OriginOrig_Old(Object webkitObj) {
            mOrigin = webkitObj;
            synchronized (OriginOrig_Old.class) {
                if (null == sClass && null != mOrigin) {
                    try {
                        sClass = mOrigin.getClass();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }

        public String getOrigin() {
            // Calls the declared no-argument getOrigin on the wrapped object by name; "" is the
            // fallback value handed to ReflectUtils.
            return ReflectUtils.invokeDeclaredWithResult(sClass, mOrigin,
                    "getOrigin", null, null, "");
        }

        public long getQuota() {
            // Same reflective lookup for getQuota, and below it for getUsage, with 0L as the
            // fallback value.
            return ReflectUtils.invokeDeclaredWithResult(sClass, mOrigin,
                    "getQuota", null, null, 0L);
        }

        public long getUsage() {
            return ReflectUtils.invokeDeclaredWithResult(sClass, mOrigin,
                    "getUsage", null, null, 0L);
        }

    }

    // This class is only used on 11 and upper version.
    static class OriginOrig_New extends BOrigin {
        /**
         * Typed wrapper: each getter calls the matching WebStorage.Origin method directly.
         */
        protected WebStorage.Origin mOrigin;

        public OriginOrig_New(WebStorage.Origin webkitObj) {
            mOrigin = webkitObj;
        }

        public String getOrigin() {
            return mOrigin.getOrigin();
        }

        public long getQuota() {
            return mOrigin.getQuota();
        }

        public long getUsage() {
            return mOrigin.getUsage();
        }
    }
}
