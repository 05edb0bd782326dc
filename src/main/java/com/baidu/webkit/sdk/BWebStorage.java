package com.baidu.webkit.sdk;

import java.util.Map;

/**
 * Engine-specific implementations come from BWebKitFactory. Queries answer through BValueCallback
 * rather than through return values.
 */
public abstract class BWebStorage {
    
    /**
     * BQuotaUpdater is a functional interface. An instance of this class is
     * provided as a parameter in the
     * {@link BWebChromeClient#onExceededDatabaseQuota} and
     * {@link BWebChromeClient#onReachedMaxAppCacheSize} callbacks.
     */
    public interface BQuotaUpdater {
        /**
         * BWebChromeClient's default callbacks always answer through this interface: 0 for app
         * cache and the current quota for databases. Overrides are expected to call it themselves.
         */
        public void updateQuota(long quota);
    }
    
    /**
     * BOrigin represents an origin and the origin's storage quota and
     * storage usage.
     */
    public static abstract class BOrigin {
        /**
         * Gets the origin.
         */
        public abstract String getOrigin();
        
        /**
         * Gets the quota associated with origin.
         */
        public abstract long  getQuota();
        
        /**
         * Gets the storage usage associated with origin.
         */
        public abstract long  getUsage();
    }
    
    /**
     * Protected, so only subclasses and same-package code can change the app cache maximum size.
     */
    protected abstract void setAppCacheMaximumSize(long size);
    
    /**
     * Used to enumerate all BOrigins in an Application.
     * 
     * @param callback Get the BOrigins through an async interface.
     */
    public abstract void getOrigins(BValueCallback<Map> callback);
    
    /**
     * Used to get the current quota of an BOrigin.
     * 
     * @param origin Specify which origin is used.
     * @param callback Get the quota through an async interface.
     */
    public abstract void getQuotaForOrigin(String origin, BValueCallback<Long> callback);

    /**
     * Used to get the storage usage of an BOrigin.
     * 
     * @param origin Specify which origin is used.
     * @param callback Get the usage through an async interface.
     */
    public abstract void getUsageForOrigin(String origin, BValueCallback<Long> callback);
    
    /**
     * Used to provide an new quota size for the origin.
     * 
     * @param origin Specify which origin is used.
     * @param quota Provide an new quota for the origin.
     */
    public abstract void setQuotaForOrigin(String origin, long quota);
    
    /**
     * Used to clear all storage data of an BOrigin.
     * 
     * @param origin Specify which origin is used.
     */
    public abstract void deleteOrigin(String origin);
    
    /**
     * Used to clear all storage data of an Application.
     */
    public abstract void deleteAllData();

    /**
     * Nothing is cached here; every call asks the factory, which decides whether the same instance
     * is returned.
     */
    public static BWebStorage getInstance() {
        return BWebKitFactory.getWebStorageInstance();
    }
}
