/*
 * Keeps the application context and the caller's page URL given through setDomainUrl, and derives
 * the storage domain from that URL on each call.
 */
package com.baidu.sumeru.blend.builtin.plugin;

import android.content.Context;

import com.baidu.sumeru.blend.builtin.db.BuiltinCacheWrapper;
import com.baidu.sumeru.nuwa.api.Plugin;

/**
 * A plugin that ships with the runtime (no package to install). Its data belongs to the domain
 * of the page calling it, which the plugin manager sets before each call. Its actions answer at
 * once.
 */
public abstract class BuiltinPlugin extends Plugin {

    protected final Context context;
    protected String domainUrl = null;

    public BuiltinPlugin(Context context, String name) {
        // Only the application context is kept, so a plugin that outlives an activity holds no
        // reference to it.
        this.context = context.getApplicationContext();
        setName(name);
    }

    public void setDomainUrl(String url) {
        this.domainUrl = url;
    }

    /** host of the calling page */
    protected String getDomain() {
        return BuiltinCacheWrapper.getDomainFromUrl(domainUrl);
    }

    @Override
    public boolean isSynch(String action) {
        // Every action is reported synchronous.
        return true;
    }
}
