/*
 * Builds an object of a given class from JSON text by recursion. toValue dispatches on the target
 * type: scalars are converted, arrays are filled element by element, and other classes get a new
 * instance whose public fields are set from keys of the same name. Collections and maps are always
 * left null, and fields with no key keep their defaults.
 */
package com.baidu.cards.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.TypeChecks;

/**
 * Maps JSON onto the public fields of a class (field name = JSON key), nested objects and arrays
 * included. Malformed JSON or a value of the wrong kind throws.
 */
public final class JsonUtil {

    /**
     * The root must be a JSON object; text holding an array makes the JSONObject constructor
     * throw.
     */
    public static Object fromJson(String json, Class<?> cls) throws Exception {
        return toValue(new JSONObject(json), cls);
    }

    private static Object toValue(Object value, Class<?> type) throws Exception {
        if (TypeChecks.isNullValue(value) || JSONObject.NULL.equals(value)) {
            return null;
        }
        if (TypeChecks.isPrimitiveLike(type)) {
            return toPrimitive(value, type);
        }
        if (TypeChecks.isArrayClass(type)) {
            // A value that is not a JSONArray fails this cast with ClassCastException.
            JSONArray array = (JSONArray) value;
            Object result = Array.newInstance(type.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(result, i, toValue(array.get(i), type.getComponentType()));
            }
            return result;
        }
        if (TypeChecks.isCollectionClass(type) || TypeChecks.isMapClass(type)) {
            return null;
        }
        JSONObject object = (JSONObject) value;
        // The type needs a public no-argument constructor; static and final fields are skipped
        // below.
        Object result = type.newInstance();
        for (Field field : type.getFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !object.has(field.getName())) {
                continue;
            }
            field.set(result, toValue(object.get(field.getName()), field.getType()));
        }
        return result;
    }

    private static Object toPrimitive(Object value, Class<?> type) {
        String text = String.valueOf(value);
        if (TypeChecks.isBooleanClass(type)) {
            // Text goes through Boolean.valueOf, so "TRUE" gives true and any other text gives
            // false.
            return value instanceof Boolean ? value : Boolean.valueOf(text);
        }
        if (type == String.class) {
            return text;
        }
        if (type == char.class || type == Character.class) {
            // Empty text gives '\0'; otherwise only the first character is kept.
            return text.length() > 0 ? text.charAt(0) : '\0';
        }
        // Numeric targets go through a double first, and the casts truncate toward zero: 3.9 gives
        // int 3 and "-2.5" gives -2.
        double d = value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text);
        if (type == int.class || type == Integer.class) {
            return (int) d;
        } else if (type == long.class || type == Long.class) {
            // A long is read directly rather than from the double, so values beyond 2^53 keep
            // every digit.
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text);
        } else if (type == short.class || type == Short.class) {
            return (short) d;
        } else if (type == byte.class || type == Byte.class) {
            return (byte) d;
        } else if (type == float.class || type == Float.class) {
            return (float) d;
        }
        return d;
    }
}
