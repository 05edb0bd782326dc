/*
 * Immutable snapshot: all three fields are final and set only by the constructor.
 */
package com.baidu.sumeru.nuwa;

/**
 * Download progress an installer hands to its installer switch: bytes done, bytes in all, speed.
 */
public class InstallerProgress {
    private final int currentProgress;
    private final int maxProgress;
    private final float progressValue;

    /**
     * Values are stored as given with no check, so maxProgress may be zero and callers that divide
     * must guard.
     */
    public InstallerProgress(int currentProgress, int maxProgress, float progressValue) {
        this.currentProgress = currentProgress;
        this.maxProgress = maxProgress;
        this.progressValue = progressValue;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public float getProgressValue() {
        return progressValue;
    }
}
