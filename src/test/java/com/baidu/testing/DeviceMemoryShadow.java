/*
 * Replaces three ActivityManager memory queries with fixed, device-like answers, so code that
 * reads memory figures gets usable numbers under Robolectric instead of null or zero.
 */
package com.baidu.testing;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Memory figures as a device gives them, for every test (robolectric.properties): Robolectric
 * answers getProcessMemoryInfo with null and reports no free memory, which the layer manager
 * reads whenever it creates a layer.
 */
@Implements(ActivityManager.class)
public class DeviceMemoryShadow extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        // Each pid gets one blank Debug.MemoryInfo, so callers that index the result by pid
        // position never meet null; an empty pid array gives an empty array.
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
        }
        return infos;
    }

    @Implementation
    protected void getMemoryInfo(ActivityManager.MemoryInfo outInfo) {
        // Shifting by 20 turns megabytes into bytes: 512 MB free, a 64 MB threshold and 1 GB
        // total, so free memory stays well above the threshold.
        outInfo.availMem = 512L << 20;
        outInfo.threshold = 64L << 20;
        outInfo.totalMem = 1024L << 20;
    }

    @Implementation
    protected int getMemoryClass() {
        // This is the per-app heap limit in megabytes, fixed at 64.
        return 64;
    }
}
