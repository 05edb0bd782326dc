/*
 * Handles device.interceptor calls through the shared BuiltinInterceptorWrapper: set stores the
 * switch for the page's domain from the JSON argument, get reports whether interception is on.
 */
package com.baidu.sumeru.blend.builtin.plugin;

import android.content.Context;

import com.baidu.sumeru.blend.builtin.db.BuiltinInterceptorWrapper;
import com.baidu.sumeru.nuwa.api.PluginResult;
import com.baidu.sumeru.nuwa.api.PluginResult.Status;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * "device.interceptor": switches the cache interception of the page domain's requests. Action
 * set with {"status":"1"} (on) or {"status":"0"} (off); action get tells whether it is on.
 */
public class BuiltinInterceptorPlugin extends BuiltinPlugin {

    public BuiltinInterceptorPlugin(Context context) {
        super(context, "device.interceptor");
    }

    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId) throws JSONException {
        BuiltinInterceptorWrapper interceptor = BuiltinInterceptorWrapper.getInstance(context);
        if ("set".equals(action)) {
            // The argument is read only for set, so get also works with an empty args array.
            return new PluginResult(Status.OK, (int) interceptor.set(getDomain(), args.getString(0)));
        } else if ("get".equals(action)) {
            // get hands the wrapper the full URL the plugin manager set, not the host getDomain
            // derives from it.
            return new PluginResult(Status.OK, interceptor.isInterceptorOn(domainUrl));
        }
        return new PluginResult(Status.INVALID_ACTION);
    }
}
