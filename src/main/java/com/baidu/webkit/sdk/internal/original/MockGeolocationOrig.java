/*
 * Finds the platform's mock location class by name and calls its static getInstance by reflection.
 * It keeps the class and the object so the SDK base type can call into them through getWebKitObj
 * and getWebKitClass.
 */
package com.baidu.webkit.sdk.internal.original;

import com.baidu.webkit.sdk.BMockGeolocation;
import com.baidu.webkit.sdk.internal.ReflectUtils;

/**
 * The platform's hidden mock location source, reached by name. Platforms without it (newer
 * ones) get no instance: getInstance answers null.
 */
public class MockGeolocationOrig extends BMockGeolocation {
    private static final String MOCK_GEOLOCATION_NAME = "android.webkit.MockGeolocation";

    private static BMockGeolocation sInstance = null;

    private final Class mClass;
    private final Object mMockGeolocation;

    private MockGeolocationOrig(Class cls, Object obj) {
        mClass = cls;
        mMockGeolocation = obj;
    }

    public static synchronized BMockGeolocation getInstance() {
        if (sInstance == null) {
            Class cls = null;
            try {
                cls = Class.forName(MOCK_GEOLOCATION_NAME);
            } catch (Throwable t) {
                // A failed lookup returns null without caching anything, so every later call
                // searches again.
                return null;
            }
            Object obj = ReflectUtils.invokeStaticWithResult(cls, "getInstance", null, null, null);
            // A null from the reflective getInstance also leaves sInstance null; only a found
            // object is cached.
            if (obj != null) {
                sInstance = new MockGeolocationOrig(cls, obj);
            }
        }
        return sInstance;
    }

    @Override
    protected Object getWebKitObj() {
        return mMockGeolocation;
    }

    @Override
    protected Class getWebKitClass() {
        return mClass;
    }
}
