/*
 * Keeps one row per domain in the interceptor_data table, recording whether interception is on,
 * through a single shared instance of the reflective DAO. set parses a JSON body, takes its status
 * key, and normalises it to an integer string; it then updates the domain's row or inserts a new
 * one. isInterceptorOn reduces a URL to its domain and reports whether that row's status equals
 * "1". For example, set with domain d and {"status":"01"} stores "1", and a later isInterceptorOn
 * for a URL whose domain is d returns true.
 */
package com.baidu.sumeru.blend.builtin.db;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.sumeru.lightapp.sdk.LogUtils;

public class BuiltinInterceptorWrapper extends
        BuiltinDbDao<BuiltinInterceptorWrapper.BuiltinInterceptorDataItem> {
    private static final String logTag = BuiltinInterceptorWrapper.class
            .getSimpleName();
    private static BuiltinInterceptorWrapper instance = null;

    private BuiltinInterceptorWrapper(Context context) {
        super(context, BuiltinInterceptorDataItem.class);
    }

    /**
     * Creates the instance on first use, and the context of that first call is the one kept; later
     * contexts are ignored.
     */
    public static BuiltinInterceptorWrapper getInstance(Context context) {
        if (instance == null) {
            synchronized (BuiltinInterceptorWrapper.class) {
                if (instance == null) {
                    instance = new BuiltinInterceptorWrapper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns false for an empty URL, a URL that yields no domain, or a domain with no row;
     * otherwise the stored status must equal "1", ignoring case. The row is found by the domain
     * that BuiltinCacheWrapper.getDomainFromUrl extracts, so set must be given the domain in that
     * same form for the rows to match.
     */
    public synchronized boolean isInterceptorOn(String doaminUrl) {
        boolean result = false;
        if (!TextUtils.isEmpty(doaminUrl)) {
            String domain = BuiltinCacheWrapper
                    .getDomainFromUrl(doaminUrl);
            if (!TextUtils.isEmpty(domain)) {
                BuiltinInterceptorDataItem entity = findByDomain(domain);
                if (entity != null) {
                    result = VALUE_ON.equalsIgnoreCase(entity.interceptorStatus);
                }
            }
        }
        LogUtils.d(logTag, "isInterceptorOn: doaminUrl=" + doaminUrl
                + ",result=" + result);
        return result;
    }

    /**
     * If one domain has duplicate rows, get returns whichever row the query yields first.
     */
    private BuiltinInterceptorDataItem findByDomain(String domain) {
        String where = TABLE_FIELD_NAME_INTERCEPTOR_DOMAIN + "=?";
        String[] whereValue = new String[] {
                domain
        };
        return get(where, whereValue);
    }

    /**
     * Returns -1 for empty arguments or JSON that cannot be parsed; otherwise it returns the
     * number of rows updated or the new row id from insert. The instance lock keeps the lookup and
     * the following write of one set call from interleaving with another synchronized call on this
     * singleton.
     */
    public synchronized long set(String domain, String json) {
        long result = -1;
        if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(json)) {
            BuiltinInterceptorDataItem entity = transformJsonToEntity(json);
            if (entity != null) {
                entity.interceptorDomain = domain;
                entity.timestamp = String.valueOf(System.currentTimeMillis());
                // This normalises the status to its integer form, e.g. "01" or "1" is stored as
                // "1". A missing or non-numeric status makes set return -1, after nothing has
                // been written.
                try {
                    entity.interceptorStatus = String.valueOf(Integer.parseInt(entity.interceptorStatus));
                } catch (NumberFormatException e) {
                    LogUtils.d(logTag, "set: domain=" + domain + ",json=" + json
                            + ",result=" + result);
                    return result;
                }
                // Works as an upsert by domain: an existing row is overwritten with the new status
                // and timestamp, and otherwise a row is added.
                BuiltinInterceptorDataItem entityInDb = findByDomain(domain);
                if (entityInDb != null) {
                    String where = TABLE_FIELD_NAME_INTERCEPTOR_DOMAIN
                            + "=?";
                    String[] whereValue = new String[] {
                            domain
                    };
                    result = update(entity, where, whereValue);
                } else {
                    result = insert(entity);
                }
            }
        }
        LogUtils.d(logTag, "set: domain=" + domain + ",json=" + json
                + ",result=" + result);
        return result;
    }

    @BuiltinTable(name = TABLE_NAME_INTERCEPTOR_DATA)
    public static final class BuiltinInterceptorDataItem {
        /**
         * Declared with type integer but held as a String; it is filled from the cursor through
         * getString and, being the id, is never written.
         */
        @BuiltinColumn(name = TABLE_FIELD_NAME_ID, isId = true, type = "integer")
        public String _id;
        @BuiltinColumn(name = TABLE_FIELD_NAME_INTERCEPTOR_DOMAIN)
        public String interceptorDomain;
        @BuiltinColumn(name = TABLE_FIELD_NAME_TIMESTAMP, type = "bigint")
        public String timestamp;
        /**
         * Only this field maps to JSON, so the status key is the only part of the set body that is
         * read.
         */
        @BuiltinColumn(name = TABLE_FIELD_NAME_INTERCEPTOR_STATUS, jsonField = JSON_FIELD_NAME_INTERCEPTOR_STATUS)
        public String interceptorStatus;
    }

    public static final String TABLE_NAME_INTERCEPTOR_DATA = "interceptor_data";
    public static final String TABLE_FIELD_NAME_ID = "_id";
    public static final String TABLE_FIELD_NAME_INTERCEPTOR_DOMAIN = "interceptor_domain";
    public static final String TABLE_FIELD_NAME_TIMESTAMP = "timestamp";
    public static final String TABLE_FIELD_NAME_INTERCEPTOR_STATUS = "interceptor_status";

    public static final String JSON_FIELD_NAME_INTERCEPTOR_STATUS = "status";

    private static final String VALUE_ON = "1";
    private static final String VALUE_OFF = "0";
}
