/*
 * Compile-time constants that gate the runtime's performance timing and name its log tag.
 */
package com.baidu.sumeru.lightapp.sdk;

/**
 * Switch and log tag of the runtime's performance timing (see RQPUtils).
 */
public class RuntimeTest {
    /**
     * Because this is a static final false, javac can drop the code guarded by checks on it.
     */
    public static final boolean ENABLE = false;
    public static final String TAG = "RuntimeTest";
}
