/*
 * Each build returns a fresh empty concurrent map, so callers never share one map.
 */
package com.baidu.sumeru.nuwa;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the plugin manager's map of plugin suites by plugin id; suites are added on first use.
 */
final class PluginInfoMapBuilder {
    ConcurrentHashMap<String, PluginInfo> build() {
        return new ConcurrentHashMap<String, PluginInfo>();
    }
}
