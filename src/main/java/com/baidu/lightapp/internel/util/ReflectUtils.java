/*
 * Wraps Java reflection to load classes, call declared methods and run declared constructors, with
 * access checks turned off through setAccessible. Every Throwable is caught and printed, so
 * callers get null or their supplied default instead of an exception.
 */
package com.baidu.lightapp.internel.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ReflectUtils {
    @SuppressWarnings("unchecked")
    private static synchronized Class loadClass(String className, ClassLoader classLoader) {
        Class cls = null;
        try {
            cls = Class.forName(className, true, classLoader);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return cls;
    }

    @SuppressWarnings("unchecked")
    private static synchronized Class loadClass(String className) {
        Class ret = null;
        try {
            ret = Class.forName(className);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return ret;
    }

    /**
     * getDeclaredMethod finds only methods declared on cls itself, not inherited ones; obj may be
     * null for a static method. Being static synchronized, calls serialise on ReflectUtils.class.
     */
    public static synchronized void invoke(Class cls, Object obj, String methodName,
            Class<?>[] paramTypes, Object[] args) {
        try {
            Method method = cls.getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            method.invoke(obj, args);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * defT comes back only when lookup or invocation throws; a method that returns null yields
     * null. The cast to T is unchecked, so a wrong type fails later at the caller's assignment.
     */
    public static synchronized <T> T invokeWithResult(Class cls, Object obj, String methodName,
            Class<?>[] paramTypes, Object[] args, T defT) {
        T result = defT;
        try {
            Method method = cls.getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            result = (T) method.invoke(obj, args);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return result;
    }

    /**
     * An exception thrown inside the constructor arrives wrapped in InvocationTargetException and
     * ends as a null return; unlike invoke, this is not synchronized.
     */
    public static Object newInstance(Class<?> clazz, Class<?>[] paramTypes, Object[] argvs) {
        Object object = null;
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor(paramTypes);
            constructor.setAccessible(true);
            object = constructor.newInstance(argvs);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return object;
    }

    public static Object newInstance(Class<?> clazz) {
        Object object = null;
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return object;
    }
}
