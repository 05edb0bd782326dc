/*
 * Shows a simulated loading bar. start() resets it to 0 and posts a step every 100 ms on the main
 * looper. Each step adds a tenth of the distance left to 90, and at least 1, so the bar goes 0, 9,
 * 17, 24, 30 and so on until it halts at 90. hide() cancels the steps, fills the bar to 100 and
 * hides it.
 */
package com.baidu.lappgui.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Page-load progress bar that creeps forward on its own (slower as it nears the end) from start()
 * until hide() fills and hides it. It starts hidden; the layout gives it the horizontal style.
 */
public class FakeProgressBar extends ProgressBar {
    private static final int MAX = 100;
    private static final int STEP_DELAY = 100;
    private static final int LIMIT = 90;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mCreep = new Runnable() {
        @Override
        public void run() {
            int progress = getProgress();
            if (progress < LIMIT) {
                setProgress(progress + Math.max(1, (LIMIT - progress) / 10));
                mHandler.postDelayed(this, STEP_DELAY);
            }
        }
    };

    public FakeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(MAX);
        setVisibility(View.GONE);
    }

    public void start() {
        // Removing the pending step first keeps a restarted bar from running two step chains at
        // once.
        mHandler.removeCallbacks(mCreep);
        setProgress(0);
        setVisibility(View.VISIBLE);
        mHandler.post(mCreep);
    }

    public void hide() {
        mHandler.removeCallbacks(mCreep);
        setProgress(MAX);
        setVisibility(View.GONE);
    }
}
