/*
 * Wraps the engine's MockGeolocation singleton, reached by reflection through ReflectUtilsZeus, as
 * a BMockGeolocation; the superclass gets the target object and class through getWebKitObj and
 * getWebKitClass.
 */
package com.baidu.webkit.sdk.internal.zeus;

import android.content.Context;

import com.baidu.webkit.sdk.BMockGeolocation;
import com.baidu.webkit.sdk.internal.ReflectUtils;

public class MockGeolocationZeus extends BMockGeolocation {

    private final static String ZEUS_MOCK_GEOLOCATION_NAME = "com.baidu.zeus.MockGeolocation";

    /**
     * All three statics are cleared together by reset, so after an engine reload the class and
     * instance are fetched again.
     */
    private static Object sMockGeolocation = null;

    private static BMockGeolocation sInstance = null;

    private static Class sClass = null;

    static void reset() {
        // function:
        //    to reset this object
        // params:
        // return:

        sMockGeolocation = null;
        sInstance = null;
        sClass = null;
    }

    private MockGeolocationZeus(Context context) {
        super();

        // The class is loaded once and kept between constructions; if loading fails, sClass stays
        // null and loading is tried again on the next construction.
        if (sClass == null) {
            sClass = ReflectUtilsZeus.loadClass(ZEUS_MOCK_GEOLOCATION_NAME);
        }

        // call class mock geolocation's static method "getInstance"
        sMockGeolocation = ReflectUtils.invokeWithResult(sClass, null,
                "getInstance", null, null, null);
    }

    @Override
    protected Object getWebKitObj() {
        // function:
        //    to return the engine's mock geolocation object
        // params:
        // return:

        return sMockGeolocation;
    }

    @Override
    protected Class getWebKitClass() {
        // function:
        //    to return the engine's mock geolocation class
        // params:
        // return:

        return sClass;
    }

    public static BMockGeolocation getInstance(Context context) {
        // function:
        //    to return sInstance
        // params:
        // return:

        if (sInstance == null) {
            // If the reflective getInstance yields null, the new wrapper is discarded, so the
            // caller gets null and the next call tries again.
            sInstance = new MockGeolocationZeus(context);
            if (sMockGeolocation == null) {
                // zeus initialize failed
                sInstance = null;
            }
        }
        return sInstance;
    }

}
