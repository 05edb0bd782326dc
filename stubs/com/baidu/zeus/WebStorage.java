/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.WebStorage. That engine is
 * an outside renderer downloaded and loaded at run time; it never installs here, so the app stays
 * on the original engine and no code runs this. A plain in-memory table of origins and their
 * quotas; queries answer at once through the callback.
 */
package com.baidu.zeus;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps every origin in one process-wide map; setQuotaForOrigin creates an entry on first use, the
 * getters call back at once on the caller's thread with a copy of the map or 0 for an unknown
 * origin, and usage stays 0 because nothing sets it.
 */
public class WebStorage {
    private static WebStorage sWebStorage;

    private final Map<String, Origin> mOrigins = new HashMap<String, Origin>();
    private long mAppCacheMaximumSize = Long.MAX_VALUE;

    public interface QuotaUpdater {
        void updateQuota(long newQuota);
    }

    /**
     * One origin with its storage quota and usage.
     */
    public static class Origin {
        private final String mOrigin;
        private long mQuota;
        private long mUsage;

        private Origin(String origin) {
            mOrigin = origin;
        }

        public String getOrigin() {
            return mOrigin;
        }

        public long getQuota() {
            return mQuota;
        }

        public long getUsage() {
            return mUsage;
        }
    }

    public static synchronized WebStorage getInstance() {
        if (sWebStorage == null) {
            sWebStorage = new WebStorage();
        }
        return sWebStorage;
    }

    public synchronized void getOrigins(ValueCallback<Map> callback) {
        if (callback != null) {
            callback.onReceiveValue(new HashMap<String, Origin>(mOrigins));
        }
    }

    public synchronized void getUsageForOrigin(String origin, ValueCallback<Long> callback) {
        if (callback != null) {
            Origin o = mOrigins.get(origin);
            callback.onReceiveValue(o != null ? o.mUsage : 0L);
        }
    }

    public synchronized void getQuotaForOrigin(String origin, ValueCallback<Long> callback) {
        if (callback != null) {
            Origin o = mOrigins.get(origin);
            callback.onReceiveValue(o != null ? o.mQuota : 0L);
        }
    }

    public synchronized void setQuotaForOrigin(String origin, long quota) {
        Origin o = mOrigins.get(origin);
        if (o == null) {
            o = new Origin(origin);
            mOrigins.put(origin, o);
        }
        o.mQuota = quota;
    }

    public synchronized void deleteOrigin(String origin) {
        mOrigins.remove(origin);
    }

    public synchronized void deleteAllData() {
        mOrigins.clear();
    }

    public synchronized void setAppCacheMaximumSize(long size) {
        mAppCacheMaximumSize = size;
    }
}
