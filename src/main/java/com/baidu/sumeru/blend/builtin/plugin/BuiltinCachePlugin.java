/*
 * Dispatches a device.database call by action name to the shared BuiltinCacheWrapper, scoping
 * every entry to the calling page's domain and passing the JSON argument through unparsed; an
 * unknown action gives INVALID_ACTION.
 */
package com.baidu.sumeru.blend.builtin.plugin;

import android.content.Context;

import com.baidu.sumeru.blend.builtin.db.BuiltinCacheWrapper;
import com.baidu.sumeru.nuwa.api.PluginResult;
import com.baidu.sumeru.nuwa.api.PluginResult.Status;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * "device.database": a key/value store per page domain. Actions set, get, remove, removeAll,
 * each with one JSON argument such as {"key":"k","value":"v","fileData":"0"}.
 */
public class BuiltinCachePlugin extends BuiltinPlugin {

    public BuiltinCachePlugin(Context context) {
        super(context, "device.database");
    }

    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId) throws JSONException {
        BuiltinCacheWrapper cache = BuiltinCacheWrapper.getInstance(context);
        String domain = getDomain();
        // getString(0) throws JSONException when the array is empty, before any action is checked,
        // so even an unknown action without arguments fails this way.
        String json = args.getString(0);
        if ("set".equals(action)) {
            // set's result is cast to int for the PluginResult it returns.
            return new PluginResult(Status.OK, (int) cache.set(domain, json));
        } else if ("get".equals(action)) {
            return new PluginResult(Status.OK, cache.get(domain, json));
        } else if ("remove".equals(action)) {
            return new PluginResult(Status.OK, cache.remove(domain, json));
        } else if ("removeAll".equals(action)) {
            return new PluginResult(Status.OK, cache.removeAll(domain, json));
        }
        return new PluginResult(Status.INVALID_ACTION);
    }
}
