/*
 * A set of static helpers used during runtime startup. They read manifest meta-data, report
 * network state, send one HTTP request with fixed timeouts, compare dotted version numbers, delete
 * directory trees and copy files. Most of them swallow failures: meta-data lookup and the version
 * check return null or false, and file copying only prints the error.
 */
package com.baidu.lightapp.internel.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.sumeru.nuwa.utils.NetworkCheck;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Helpers of the runtime init: manifest meta-data, network state, HTTP, versions and files.
 */
public class CommonUtils {

    /**
     * The application's meta-data value for key, or null when there is none.
     */
    public static String getMetaDataFromApplicationNode(Context context, String key) {
        try {
            // GET_META_DATA is required; without it metaData would not be filled in.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(key);
                // toString is used because meta-data values may come back as numbers or booleans
                // rather than strings.
                return value == null ? null : value.toString();
            }
        } catch (Exception e) {
            // A missing package or any other failure is printed and yields null, the same as a
            // missing key.
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkCheck.isNetworkAvailable(context);
    }

    public static boolean isWIFIConnected(Context context) {
        return NetworkCheck.isWifi(context);
    }

    /**
     * GET url, or POST params as a form when params is not null.
     */
    public static HttpResponse connect(String url, List<NameValuePair> params) throws IOException {
        HttpParams httpParams = new BasicHttpParams();
        // Both the connect timeout and the read timeout are 10 seconds.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        HttpUriRequest request;
        if (params != null) {
            HttpPost post = new HttpPost(url);
            // The form is URL-encoded as UTF-8; an empty list still results in a POST.
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            request = post;
        } else {
            request = new HttpGet(url);
        }
        // A new client is made for each call, and the caller must consume the response entity.
        return new DefaultHttpClient(httpParams).execute(request);
    }

    /**
     * True when the dotted number actual is at least required.
     */
    public static boolean checkVersionCode(String required, String actual) {
        try {
            // The dot is escaped because split takes a regular expression.
            String[] req = required.split("\\.");
            String[] act = actual.split("\\.");
            for (int i = 0; i < Math.max(req.length, act.length); i++) {
                // Missing parts count as 0, so "1.2" equals "1.2.0"; parts compare as numbers, so
                // "1.10" beats "1.9".
                long r = i < req.length ? Long.parseLong(req[i]) : 0;
                long a = i < act.length ? Long.parseLong(act[i]) : 0;
                if (a != r) {
                    return a > r;
                }
            }
            // All parts are equal, which counts as at least the required version.
            return true;
        } catch (Exception e) {
            // A null argument or a non-numeric part makes the result false.
            return false;
        }
    }

    public static boolean checkVersionName(String required, String actual) {
        // Version names follow the same dotted numeric rule as codes.
        return checkVersionCode(required, actual);
    }

    public static void deleteAllFilesOfDir(File path) {
        // listFiles returns null for a plain file, so only that file is deleted.
        File[] files = path.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteAllFilesOfDir(f);
            }
        }
        // Children are removed first because a non-empty directory cannot be deleted; the result
        // is ignored.
        path.delete();
    }

    public static void copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            // An I/O failure is only printed and can leave a partial copy at the destination.
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
