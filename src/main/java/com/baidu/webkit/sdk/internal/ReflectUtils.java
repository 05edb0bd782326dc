/*
 * Wraps Java reflection so that a failed lookup, access or call gives the caller a default value
 * instead of an exception. Every public method catches Throwable and sends it to onError. onError
 * stores the message in one shared field that getReflectErrorDetailAndReset later hands out and
 * clears. Callers that want the cause should read it right after the call in question.
 */
package com.baidu.webkit.sdk.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers of the engine layer. The plain forms look members up among the public ones
 * (inherited included); the Declared forms look them up among the members the class itself
 * declares and make them accessible. None of them throws: on any failure the default comes back
 * and the failure is kept for getReflectErrorDetailAndReset().
 */
public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    /**
     * Keeps only the latest failure text. A later failure overwrites an earlier one that was never
     * read, and null means no failure since the last read.
     */
    private static String sErrorDetail = null;

    /**
     * Every catch block routes here, so each failure shows up both in the debug log and in
     * sErrorDetail.
     */
    private static void onError(Throwable t) {
        sErrorDetail = t.toString();
        LogUtils.d(TAG, sErrorDetail);
    }

    /**
     * Reading clears the text, so two calls in a row give the failure and then null.
     */
    public static synchronized String getReflectErrorDetailAndReset() {
        String ret = sErrorDetail;
        sErrorDetail = null;
        return ret;
    }

    /**
     * Pass an empty types array for a no-argument method. A method that is not public gives null
     * here.
     */
    public static Method getMethod(Class cls, String name, Class... types) {
        try {
            return cls.getMethod(name, types);
        } catch (Throwable t) {
            onError(t);
            return null;
        }
    }

    public static Field getField(Class cls, String name) {
        try {
            return cls.getField(name);
        } catch (Throwable t) {
            onError(t);
            return null;
        }
    }

    /**
     * A null field, an unsuitable obj or a non-boolean field type all end in the catch and return
     * def.
     */
    public static boolean getFieldValueBoolean(Field field, Object obj, boolean def) {
        try {
            return field.getBoolean(obj);
        } catch (Throwable t) {
            onError(t);
            return def;
        }
    }

    /**
     * Throws instead of catching, so each public caller's own catch records the failure and
     * returns that caller's default.
     */
    private static Field getDeclaredField(Class cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * For a static field obj is ignored and may be null. For an instance field a null obj fails
     * and returns def.
     */
    public static Object getDeclaredFieldObject(Class cls, Object obj, String name, Object def) {
        try {
            return getDeclaredField(cls, name).get(obj);
        } catch (Throwable t) {
            onError(t);
            return def;
        }
    }

    public static boolean getDeclaredFieldBoolean(Class cls, Object obj, String name, boolean def) {
        try {
            return getDeclaredField(cls, name).getBoolean(obj);
        } catch (Throwable t) {
            onError(t);
            return def;
        }
    }

    /**
     * getInt also widens byte, short and char fields, while a long field fails and returns def.
     */
    public static int getDeclaredFieldInt(Class cls, Object obj, String name, int def) {
        try {
            return getDeclaredField(cls, name).getInt(obj);
        } catch (Throwable t) {
            onError(t);
            return def;
        }
    }

    /**
     * false means the lookup, access or type check failed, and the cause is in the error detail.
     */
    public static boolean setDeclaredFieldBoolean(Class cls, Object obj, String name, boolean value) {
        try {
            getDeclaredField(cls, name).setBoolean(obj, value);
            return true;
        } catch (Throwable t) {
            onError(t);
            return false;
        }
    }

    public static boolean setDeclaredFieldInt(Class cls, Object obj, String name, int value) {
        try {
            getDeclaredField(cls, name).setInt(obj, value);
            return true;
        } catch (Throwable t) {
            onError(t);
            return false;
        }
    }

    /**
     * The method's return value is dropped. A method that throws also gives false, because invoke
     * wraps its exception in InvocationTargetException.
     */
    public static boolean invoke(Class cls, Object obj, String name, Class[] types, Object[] args) {
        try {
            cls.getMethod(name, types).invoke(obj, args);
            return true;
        } catch (Throwable t) {
            onError(t);
            return false;
        }
    }

    /**
     * Reuses a Method found earlier to skip the lookup on repeated calls. A null method gives
     * false.
     */
    public static boolean invoke(Method method, Object obj, Object... args) {
        try {
            method.invoke(obj, args);
            return true;
        } catch (Throwable t) {
            onError(t);
            return false;
        }
    }

    /**
     * Reaches private methods of cls itself, but methods it only inherits are not found.
     */
    public static boolean invokeDeclared(Class cls, Object obj, String name, Class[] types, Object[] args) {
        try {
            Method method = cls.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(obj, args);
            return true;
        } catch (Throwable t) {
            onError(t);
            return false;
        }
    }

    /**
     * Primitive results come back boxed, and a void method gives null rather than def, since only
     * a thrown failure selects def.
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeWithResult(Class cls, Object obj, String name, Class[] types, Object[] args, T def) {
        try {
            return (T) cls.getMethod(name, types).invoke(obj, args);
        } catch (Throwable t) {
            onError(t);
            return def;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeDeclaredWithResult(Class cls, Object obj, String name, Class[] types, Object[] args, T def) {
        try {
            Method method = cls.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return (T) method.invoke(obj, args);
        } catch (Throwable t) {
            onError(t);
            return def;
        }
    }

    /**
     * Passes a null receiver, which Method.invoke ignores for a static method. An instance method
     * fails on the null receiver and returns def.
     */
    public static <T> T invokeStaticWithResult(Class cls, String name, Class[] types, Object[] args, T def) {
        return invokeWithResult(cls, null, name, types, args, def);
    }
}
