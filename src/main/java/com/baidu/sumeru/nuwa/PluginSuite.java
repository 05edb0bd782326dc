/*
 * Loads and keeps the plugin objects for one named, versioned suite. loadPlugin resolves a class
 * name, first through the default class loader and then through a dynamic plugin class loader
 * created lazily for the suite. If the class is a Plugin or IPlugin, it is instantiated and given
 * the suite's name, version, shared context wrapper, web view, extras and NuwaInterface. The
 * instance is then stored in loadedPlugins under the plugin name for getPlugin. Loading runs on a
 * thread pool, and the caller waits at most five seconds.
 */
package com.baidu.sumeru.nuwa;

import android.content.Context;

import com.baidu.sumeru.lightapp.plugin.Locator;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.sumeru.nuwa.api.INuwaWebView;
import com.baidu.sumeru.nuwa.api.IPlugin;
import com.baidu.sumeru.nuwa.api.NuwaInterface;
import com.baidu.sumeru.nuwa.api.Plugin;
import com.baidu.sumeru.nuwa.utils.ClassLoaderUtils;
import com.baidu.sumeru.nuwa.utils.FileUtils;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 插件实例集合, 描述插件加载相关的信息, 包括已加载的插件对象, 插件名和插件版本.
 */
class PluginSuite {
    /**
     * 日志Tag.
     */
    private static final String LOG_TAG = PluginSuite.class.getSimpleName();
    /**
     * 插件上下文.
     */
    private Context pluginContext;

    /**
     * 类加载器.
     */
    private ClassLoader pluginClassLoader = null;
    private INuwaWebView webView;
    private NuwaInterface nuwaInterface;
    private ExecutorService loaderExecutor = null;
    /**
     * 插件集合, 加载过的插件对象.
     */
    public ConcurrentHashMap<String, IPlugin> loadedPlugins = new ConcurrentHashMap<String, IPlugin>();
    /**
     * 插件名.
     */
    public String suiteName;
    /**
     * 插件版本.
     */
    public String suiteVersion;

    public PluginSuite(String suiteName, String suiteVersion, NuwaInterface nuwaInterface, INuwaWebView webView) {
        this.suiteName = suiteName;
        this.suiteVersion = suiteVersion;
        this.webView = webView;
        this.nuwaInterface = nuwaInterface;
        // One wrapper per suite, shared by all of its plugins, with resources resolved by the
        // suite name.
        this.pluginContext = new PluginContextWrapper(this.nuwaInterface.getContext(), this.suiteName);
        loaderExecutor = Executors.newCachedThreadPool();
    }

    public final IPlugin getPlugin(String name) {
        return loadedPlugins.get(name);
    }

    private Context getPluginContext() {
        return pluginContext;
    }

    public final void loadPlugin(final String pluginName, final String className, final String extras) throws Exception {
        FutureTask<String> loadTask = (FutureTask<String>) loaderExecutor.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return loadPluginInBackground();
            }

            private String loadPluginInBackground() throws ClassNotFoundException, InstantiationException, IllegalAccessException,
                InterruptedException {
                // A null className yields a null class, which isPluginClass rejects, so that case
                // is only logged.
                Class<?> clazz = loadClass(className);
                if (isPluginClass(clazz)) {
                    // newInstance requires an accessible no-argument constructor; otherwise the
                    // task fails with an exception.
                    IPlugin plugin = (IPlugin) clazz.newInstance();
                    plugin.setSuiteName(suiteName);
                    plugin.setName(pluginName);
                    plugin.setVersion(suiteVersion);
                    plugin.setPluginContext(pluginContext);
                    plugin.setView(webView);
                    plugin.setExtras(new Plugin.Extras(extras));
                    plugin.setContext(nuwaInterface);
                    loadedPlugins.put(pluginName, plugin);
                } else {
                    LogUtils.e(PluginSuite.LOG_TAG, "fail to load plugin %s", pluginName);
                }
                // The string is ignored; the caller only waits for the task to complete.
                return "";
            }
        });
        try {
            // Only the timeout is caught, so failures inside the task reach the caller wrapped in
            // ExecutionException; on timeout the task is not cancelled and may still register the
            // plugin later.
            loadTask.get(5000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            e.printStackTrace();
            // 载入的dex删除掉.
            String odexFilePath = Locator.getOdexFilePath(pluginContext, new Locator.Meta(suiteName));
            File dexFile = new File(odexFilePath);
            if (dexFile.exists()) {
                FileUtils.deleteDirectory(odexFilePath);
            }
            LogUtils.d(LOG_TAG, "load plugin %s time out and delete dex file in /data/data", pluginName);
            throw e;
        }
    }

    public final void resetClassLoader() {
        // The next lookup that misses the default loader builds a new plugin class loader.
        pluginClassLoader = null;
    }

    private Class loadClass(String className) throws ClassNotFoundException {
        Class clazz = null;
        if (className != null) {
            try {
                // The default loader is tried first, so a host class with the same name wins over
                // a plugin class.
                clazz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                if (pluginClassLoader == null) {
                    // Created once per suite and reused until resetClassLoader clears it; forName
                    // with true also runs the class's static initializers.
                    pluginClassLoader = ClassLoaderUtils.getDynamicPluginClassLoader(nuwaInterface.getContext(), new Locator.Meta(suiteName));
                }
                clazz = Class.forName(className, true, pluginClassLoader);
            }
        }
        return clazz;
    }

    private ClassLoader createPluginClassLoader() {
        // Builds a new loader on each call without caching it in pluginClassLoader.
        return ClassLoaderUtils.getDynamicPluginClassLoader(nuwaInterface.getContext(), new Locator.Meta(suiteName));
    }

    private static boolean isPluginClass(Class pluginClass) {
        // Accepts subclasses or implementers of Plugin or IPlugin; null counts as not a plugin.
        return pluginClass != null && (Plugin.class.isAssignableFrom(pluginClass) || IPlugin.class.isAssignableFrom(pluginClass));
    }
}
