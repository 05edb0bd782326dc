/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.MockGeolocation. That engine
 * is an outside renderer downloaded and loaded at run time; it never installs here, so the app
 * stays on the original engine and no code runs this. MockGeolocationZeus looks it up by name and
 * takes its shared instance.
 */
package com.baidu.zeus;

public class MockGeolocation {
    private static MockGeolocation sMockGeolocation;

    public static synchronized MockGeolocation getInstance() {
        if (sMockGeolocation == null) {
            sMockGeolocation = new MockGeolocation();
        }
        return sMockGeolocation;
    }
}
