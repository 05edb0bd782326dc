/*
 * Makes dex class loaders through ReflectUtilsZeus and merges a new loader's dex elements into the
 * app loader's path list, so the app loader finds classes from both. The merge reflects on the
 * pathList and dexElements fields, and every failure returns false.
 */
package com.baidu.android.silentloader;

import android.content.Context;
import android.content.ContextWrapper;

import com.baidu.webkit.sdk.internal.zeus.ReflectUtilsZeus;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * Creates class loaders for dumped libraries and chains them into the app's loader by joining the
 * dex elements of two BaseDexClassLoaders. Reports false when either loader is of another kind.
 */
public class SilentClassloader {

    public static ClassLoader loadFile(String dexPath, String optDir, String libPath, Context context) {
        return ReflectUtilsZeus.loadFile(dexPath, optDir, libPath, context);
    }

    public static boolean insertHead(ClassLoader newLoader, ClassLoader appLoader) {
        return join(newLoader, appLoader, true);
    }

    public static boolean insertEnd(ClassLoader newLoader, ClassLoader appLoader) {
        return join(newLoader, appLoader, false);
    }

    public static boolean appendLast(ContextWrapper context, ClassLoader loader) {
        return insertEnd(loader, context.getClassLoader());
    }

    /**
     * head decides the order of the two arrays. Only appLoader's list gets the joined array;
     * newLoader keeps its own elements.
     */
    private static boolean join(ClassLoader newLoader, ClassLoader appLoader, boolean head) {
        try {
            Class<?> base = Class.forName("dalvik.system.BaseDexClassLoader");
            // Checked before any reflection, because these fields exist only on
            // BaseDexClassLoader.
            if (!base.isInstance(newLoader) || !base.isInstance(appLoader)) {
                return false;
            }
            Field pathListField = base.getDeclaredField("pathList");
            pathListField.setAccessible(true);
            Object newList = pathListField.get(newLoader);
            Object appList = pathListField.get(appLoader);
            // Looked up on the path list's runtime class, since dexElements lives there and not on
            // the loader.
            Field elementsField = appList.getClass().getDeclaredField("dexElements");
            elementsField.setAccessible(true);
            // Lookup walks the elements in order, so the first array wins for a class present in
            // both. With 2 app elements and 1 new element, head gives [new, app0, app1] and end
            // gives [app0, app1, new].
            Object first = elementsField.get(head ? newList : appList);
            Object second = elementsField.get(head ? appList : newList);
            int firstLength = Array.getLength(first);
            int secondLength = Array.getLength(second);
            // The component type comes from the existing array, so the joined array fits the field
            // when it is set.
            Object joined = Array.newInstance(first.getClass().getComponentType(), firstLength + secondLength);
            System.arraycopy(first, 0, joined, 0, firstLength);
            System.arraycopy(second, 0, joined, firstLength, secondLength);
            elementsField.set(appList, joined);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
