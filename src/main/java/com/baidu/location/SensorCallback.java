package com.baidu.location;

/**
 * Marks a receiver of sensor callbacks, as {@link MotionSensor} is.
 */
public interface SensorCallback {
}
