/*
 * String constants for the origin, type and data keys of an event and for an event receiver name.
 */
package com.baidu.lappgui.blend.component.common;

public class EventConfig {
    public static final String KEY_EVENT_ORIGIN = "origin";
    public static final String KEY_EVENT_TYPE = "type";
    public static final String KEY_EVENT_DATA = "data";
    public static final String EVENT_RECEIVER = "EventReceiver";
}
