/*
 * Keeps one shared adapter around the engine's WebStorage, created only once the engine supplies
 * one. Queries wrap the client's callback: quota and usage use ValueCallbackProxyImpl, while
 * getOrigins uses ValueCallbackProxyOrigins, which rebuilds the engine's origin map into
 * OriginProxy wrappers before the client sees it. Writes and deletes go straight to the engine
 * storage.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.BValueCallback;
import com.baidu.webkit.sdk.BWebStorage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Adapts the engine's WebStorage to the BWebStorage interface, turning B* callbacks into engine
 * callbacks and back.
 */
public class WebStorageProxy extends BWebStorage {
    /**
     * Set only by getInstance, and only to a proxy whose mWebStorage is non-null, so a returned
     * instance can always call the engine.
     */
    private static WebStorageProxy sInstance = null;
    private WebStorage mWebStorage = null;

    private WebStorageProxy() {
        mWebStorage = WebStorage.getInstance();
    }

    /**
     * Returns null when the engine gives no WebStorage; the next call then tries again.
     */
    public static WebStorageProxy getInstance() {
        if (sInstance == null) {
            sInstance = new WebStorageProxy();
            // A proxy around a missing engine storage is dropped instead of cached, so each call
            // builds and tests a new one until the engine supplies storage.
            if (sInstance.mWebStorage == null) {
                sInstance = null;
            }
        }
        return sInstance;
    }

    /**
     * A null callback is passed on as null, so the engine request still runs but nothing is
     * delivered back.
     */
    @Override
    public void getOrigins(BValueCallback<Map> callback) {
        ValueCallbackProxyOrigins cb = null;
        if (callback != null) {
            cb = new ValueCallbackProxyOrigins(callback);
        }
        mWebStorage.getOrigins(cb);
    }

    @Override
    public void getQuotaForOrigin(String origin, BValueCallback<Long> callback) {
        ValueCallbackProxyImpl<Long> cb = null;
        if (callback != null) {
            cb = new ValueCallbackProxyImpl<Long>(callback);
        }
        // A null callback stays null, as in getOrigins; the Long answer reaches the client
        // unchanged.
        mWebStorage.getQuotaForOrigin(origin, cb);
    }

    @Override
    public void getUsageForOrigin(String origin, BValueCallback<Long> callback) {
        ValueCallbackProxyImpl<Long> cb = null;
        if (callback != null) {
            cb = new ValueCallbackProxyImpl<Long>(callback);
        }
        mWebStorage.getUsageForOrigin(origin, cb);
    }

    @Override
    public void setQuotaForOrigin(String origin, long quota) {
        mWebStorage.setQuotaForOrigin(origin, quota);
    }

    @Override
    public void deleteOrigin(String origin) {
        mWebStorage.deleteOrigin(origin);
    }

    @Override
    public void deleteAllData() {
        mWebStorage.deleteAllData();
    }

    @Override
    protected void setAppCacheMaximumSize(long size) {
        mWebStorage.setAppCacheMaximumSize(size);
    }

    /**
     * Rebuilds the engine's origin map as a map of BOrigin wrappers. Null keys and values are
     * dropped, and a null map reaches the client as null.
     */
    private static class ValueCallbackProxyOrigins extends ValueCallbackProxyImpl<Map> {
        public ValueCallbackProxyOrigins(BValueCallback<Map> clientValueCallback) {
            super(clientValueCallback);
        }

        @Override
        public void onReceiveValue(Map value) {
            // For example, the engine map {"a": o1, null: o2, "b": null} becomes {"a":
            // OriginProxy(o1)}.
            Map<String, BOrigin> result = null;
            if (value != null) {
                result = new HashMap<String, BOrigin>();
                Set<String> keySet = value.keySet();
                Iterator<String> keyIterator = keySet.iterator();
                while (keyIterator.hasNext()) {
                    // The map is raw, so a non-String key fails here with a ClassCastException,
                    // and a value that is not a WebStorage.Origin fails the cast below.
                    String key = keyIterator.next();
                    if (key != null) {
                        Object data = value.get(key);
                        if (data != null) {
                            result.put(key, new OriginProxy((WebStorage.Origin) data));
                        }
                    }
                }
            }
            // The parent delivers the rebuilt map, or null, to the client callback.
            super.onReceiveValue(result);
        }
    }

    /**
     * Forwards the client's quota answer to the engine's updater, which must not be null.
     */
    static class QuotaUpdaterProxyWrapper implements BQuotaUpdater {
        private WebStorage.QuotaUpdater mWebkitUpdater = null;

        public QuotaUpdaterProxyWrapper(WebStorage.QuotaUpdater webkitUpdater) {
            mWebkitUpdater = webkitUpdater;
        }

        @Override
        public void updateQuota(long newQuota) {
            // The new quota is passed on unchanged.
            mWebkitUpdater.updateQuota(newQuota);
        }
    }

    /**
     * A read-only view of one engine origin: each getter asks the wrapped origin on every call,
     * and nothing but the reference is stored here.
     */
    static class OriginProxy extends BOrigin {
        private WebStorage.Origin mOrigin;

        public OriginProxy(WebStorage.Origin origin) {
            mOrigin = origin;
        }

        @Override
        public String getOrigin() {
            return mOrigin.getOrigin();
        }

        @Override
        public long getQuota() {
            return mOrigin.getQuota();
        }

        @Override
        public long getUsage() {
            return mOrigin.getUsage();
        }
    }
}
