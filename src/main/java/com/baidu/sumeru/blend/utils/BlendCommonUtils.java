/*
 * Static helpers shared by Blend code: process-wide unique view ids, the first line of the startup
 * URL file, tolerant JSON lookups, Base64 conversion of PNG bitmaps, and color parsing that never
 * throws for a bad color string. The only shared state is the view-id counter, which is
 * thread-safe. getStartupUrlFromConf depends on BlendConstants.URL_CONF_PATH.
 */
package com.baidu.sumeru.blend.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.baidu.sumeru.lightapp.sdk.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blend中的工具方法集
 * 
 */
public class BlendCommonUtils {
    /** 日志TAG */
    private static final String TAG = BlendCommonUtils.class.getSimpleName();

    /**
     * Holds the next id to hand out. It starts at 1 and stays within 1..0xffffff, so 0 is never
     * returned.
     */
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    /**
     * 自动生成viewId
     * 
     * @return int
     */
    public static int generateViewId() {
        // Compare-and-set loop: if another thread changes the counter between get and
        // compareAndSet, the update fails and the loop retries with the fresh value.
        while (true) {
            int result = viewIdCounter.get();
            // 上限为0xffffff，超出后从1重新开始
            int newValue = result + 1;
            // Wraps after the maximum. For example, with the counter at 0xffffff the call returns
            // 0xffffff and stores 1, so later ids repeat from 1.
            if (newValue > 0xffffff) {
                newValue = 1;
            }
            if (viewIdCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * 读取url.conf中的配置url
     * 
     * @return String
     */
    public static String getStartupUrlFromConf() {
        // Stays "" when the file does not exist or the open or read fails. An existing but empty
        // file makes readLine return null, so null is returned in that case.
        String line = "";
        File file = new File(BlendConstants.URL_CONF_PATH);
        if (file.exists()) {
            LineNumberReader reader = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                reader = new LineNumberReader(new InputStreamReader(fis));
                // Only the first line is read; anything after it is ignored.
                line = reader.readLine();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return line;
    }

    /**
     * 安全的解析Json数据
     * 
     * @param json
     * @param key
     * @param defaultValueIfNotExist
     * @return <T> T
     */
    public static <T> T JsonElementGetter(JSONObject json, String key,
            T defaultValueIfNotExist) {
        return JsonElementGetter(json, key, defaultValueIfNotExist, false);
    }

    /**
     * 安全的解析Json数据
     * 
     * @param json
     * @param key
     * @param defaultValueIfNotExist
     * @param isKeyNumber 返回的值是否是个Integer类型的值，支持"34.33"形式的String
     * @return <T> T
     */
    @SuppressWarnings("unchecked")
    public static <T> T JsonElementGetter(JSONObject json, String key,
            T defaultValueIfNotExist, boolean isKeyNumber) {
        // A null JSONObject yields the default without any lookup.
        if (json != null) {
            Object result = null;
            try {
                if (isKeyNumber) {
                    // The raw value is stringified so numbers and numeric strings are handled
                    // alike. For example, 34.33 or "34.33" becomes "34", then Integer 34, and
                    // "-2.7" becomes -2. Truncation happens on the text, not by rounding.
                    String value = String.valueOf(json.get(key));
                    int point = value.indexOf(".");
                    if (point != -1) {
                        value = value.substring(0, point);
                    }
                    // Text that still is not a plain integer, such as "abc" or "1e5", throws
                    // NumberFormatException. That exception is swallowed, so the default is
                    // returned.
                    result = Integer.valueOf(value);
                } else {
                    // JSONObject.get throws JSONException for a missing key, which leaves result
                    // null and yields the default.
                    result = json.get(key);
                }
            } catch (JSONException e) {
            } catch (NumberFormatException e) {
            }
            // The cast is unchecked, so a stored value of another type than T surfaces as a
            // ClassCastException only where the caller uses it.
            return result == null ? defaultValueIfNotExist: (T) result;
        }
        return defaultValueIfNotExist;
    }

    /**
     * Bitmap转Base64字符串
     * 
     * @param bitmap
     * @return String
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bitmapBytes = baos.toByteArray();
        // Base64.DEFAULT wraps long output with line breaks. base64ToBitmap decodes with the same
        // flag.
        return Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
    }

    /**
     * Base64字符串转Bitmap
     * 
     * @param base64Str
     * @return Bitmap
     */
    public static Bitmap base64ToBitmap(String base64Str) {
        Bitmap bitmap = null;
        try {
            byte[] bytes = Base64.decode(base64Str, Base64.DEFAULT);
            // Returns null when the bytes are not a decodable image. Malformed Base64 throws, is
            // caught below, and also yields null.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /** 安全地解析颜色字符串，解析失败时返回Color.BLACK */
    public static int parseColorSafely(String color) {
        int result = -1;
        try {
            // "transparent" (any case) is not accepted by Color.parseColor, so it is mapped to 0,
            // fully transparent black.
            if (color.equalsIgnoreCase("transparent")) {
                result = 0;
            } else {
                result = Color.parseColor(color);
            }
        } catch (IllegalArgumentException e) {
            result = Color.BLACK;
            LogUtils.e(TAG, "bad color %s, replaced by default Color.BLACK.");
        }
        return result;
    }
}
