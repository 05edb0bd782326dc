/*
 * Tracks whether the device is still or moving from accelerometer samples, along two paths that
 * share state. The sensor listener stores each raw sample in lastAccel and drives state with
 * hysteresis on a high-pass-filtered reading. A Timer, first firing 500 ms after start() and then
 * every 30 ms, fills a 31-slot window with raw magnitudes. On each full window it sets state from
 * the variance and ORs a bit into stateFlags. getState reports those flags and reset clears them.
 */
package com.baidu.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Timer;
import java.util.TimerTask;

public class MotionSensor implements MotionListener, SensorCallback {

    /**
     * Both thresholds apply to the squared length of filtered acceleration. Above 4.0 (2 m/s²)
     * switches state to moving and below 0.01 (0.1 m/s²) back to still; the gap between them keeps
     * state from flickering.
     */
    public static final float HIGH_THRESHOLD = 4.0f;
    public static final float LOW_THRESHOLD = 0.01f;

    private static final float LOW_PASS_ALPHA = 0.8f;
    /**
     * Samples skipped while the gravity estimate, which moves 20% toward each reading, converges.
     * A steady 9.8 reading starting from zero still leaves 9.8 × 0.8^20 ≈ 0.11 m/s² of residual
     * after 20 samples.
     */
    private static final int SETTLE_COUNT = 20;

    private boolean running;
    private final long updateIntervalMs = 30;
    Timer updateTimer;
    private Sensor accelSensor;
    volatile int state = 0;
    /**
     * Bits are only ever ORed in until reset clears them; the initial 1 makes getState report
     * moving until the first reset.
     */
    private int stateFlags = 0x1;
    private float[] gravity = new float[3];
    float[] lastAccel = new float[] { 0, 0, 0 };
    int sampleCount;
    private SensorManager sensorManager;
    private int samplingRate;

    private int windowSize = 31;
    private double[] window = new double[windowSize];
    private int windowIndex = 0;

    public MotionSensor(Context context) {
        this(context, 0);
    }

    /**
     * Rate 0 is SensorManager.SENSOR_DELAY_FASTEST. A failure here leaves accelSensor null, so
     * start then does nothing.
     */
    private MotionSensor(Context cxt, int sRate) {
        try {
            sensorManager = (SensorManager) cxt.getSystemService(Context.SENSOR_SERVICE);
            this.samplingRate = sRate;
            this.accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        } catch (Exception e) {
        }

    }

    final void updateState() {
        float[] samp = new float[3];

        System.arraycopy(lastAccel, 0, samp, 0, 3);

        double accel = Math.sqrt(samp[0] * samp[0] + samp[1] * samp[1] + samp[2]
                * samp[2]);

        window[windowIndex] = accel;
        windowIndex++;

        // A full window covers 31 ticks, about 0.93 s. Only an already-still state with variance
        // under 0.3 stays still; once state is 1 this path keeps it at 1, and only the listener's
        // low threshold can bring it back to 0. Flag 0 adds no bit.
        if (windowIndex == windowSize) {
            windowIndex = 0;
            double var = variance(window);
            if (state == 0 && var < 0.3) {
                addStateFlag(0);
                state = 0;
            } else {
                addStateFlag(1);
                state = 1;
            }
        }

    }

    private double variance(double[] a) {
        // 计算平均值
        double sum = 0;
        double aver = 0;
        int len = a.length;
        for (double anA : a) {
            sum += anA;
        }
        aver = sum / len;
        // end 计算平均值
        double ans = 0;
        for (double anA : a) {
            ans += (anA - aver) * (anA - aver);
        }
        // Divides by n - 1, here 30; gravity in the raw magnitude is a constant offset and cancels
        // out of the variance.
        ans = ans / (len - 1);
        return ans;
    }

    public SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent e) {

            float[] filteredLinearAcceleration = null;
            switch (e.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    float[] rawAcceleration = e.values.clone();
                    lastAccel = rawAcceleration.clone();
                    filteredLinearAcceleration = highPassFilter(rawAcceleration[0],
                            rawAcceleration[1], rawAcceleration[2]);
                    sampleCount++;
                    if (sampleCount < SETTLE_COUNT) {
                        return;
                    }

                    // Despite the name this is the squared magnitude; no square root is taken.
                    double var = filteredLinearAcceleration[0] * filteredLinearAcceleration[0] +
                            filteredLinearAcceleration[1] * filteredLinearAcceleration[1] +
                            filteredLinearAcceleration[2] * filteredLinearAcceleration[2];

                    if (state == 0) {
                        if (var > HIGH_THRESHOLD) {
                            state = 1;
                        }
                    } else if (var < LOW_THRESHOLD) {
                        state = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    final float[] highPassFilter(float x, float y, float z) {
        float[] filteredLinearAcceleration = new float[3];

        gravity[0] = LOW_PASS_ALPHA * gravity[0] + (1 - LOW_PASS_ALPHA) * x;
        gravity[1] = LOW_PASS_ALPHA * gravity[1] + (1 - LOW_PASS_ALPHA) * y;
        gravity[2] = LOW_PASS_ALPHA * gravity[2] + (1 - LOW_PASS_ALPHA) * z;

        filteredLinearAcceleration[0] = x - gravity[0];
        filteredLinearAcceleration[1] = y - gravity[1];
        filteredLinearAcceleration[2] = z - gravity[2];

        return filteredLinearAcceleration;
    }

    private synchronized void addStateFlag(int newState) {
        stateFlags |= newState;
    }

    public void start() {

        if (running) {
            return;
        }

        if (accelSensor == null) {
            return;
        }

        try {
            sensorManager.registerListener(sensorListener, accelSensor, samplingRate);
        } catch (Exception e) {
        }
        // Runs on a non-daemon thread with a fixed-delay schedule and a 500 ms initial delay.
        this.updateTimer = new Timer("UpdateData", false);

        TimerTask updateTask = new TimerTask() {

            @Override
            public void run() {
                updateState();
            }
        };
        updateTimer.schedule(updateTask, 500, updateIntervalMs);

        running = true;
    }

    public void stop() {

        if (!running) {
            return;
        }

        try {
            sensorManager.unregisterListener(sensorListener);
        } catch (Exception e) {
        }

        updateTimer.cancel();
        updateTimer.purge();
        // A later start builds a new timer, but sampleCount, gravity and the window carry over, so
        // a restart skips the settle period.
        updateTimer = null;

        running = false;
    }

    public synchronized void reset() {
        stateFlags = 0;
    }

    public synchronized int getState() {
        // Before 20 samples this reports 1 whatever the flags hold.
        if (sampleCount < SETTLE_COUNT) {
            return (1); // moving
        }
        return stateFlags;
    }
}
