/*
 * Thin subclass that builds the base proxy HTTP client from a Context.
 */
package com.baidu.lappgui.net;

import android.content.Context;

public class ProxyHttpClient extends com.baidu.android.common.net.ProxyHttpClient {
    public ProxyHttpClient(Context context) {
        super(context);
    }
}
