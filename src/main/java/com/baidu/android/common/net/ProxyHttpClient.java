/*
 * Exposes FrontiaHttpClient under the common package without adding anything, so every call goes
 * to the parent built from the given context.
 */
package com.baidu.android.common.net;

import android.content.Context;

import com.baidu.sumeru.nuwa.utils.FrontiaHttpClient;

/**
 * The common HTTP client; it is the developer-cloud client under this name.
 */
public class ProxyHttpClient extends FrontiaHttpClient {
    public ProxyHttpClient(Context context) {
        super(context);
    }
}
