package com.baidu.location;

/**
 * Marks a receiver of device motion, as {@link MotionSensor} is.
 */
public interface MotionListener {
}
