package com.baidu.sumeru.nuwa;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import com.baidu.sumeru.nuwa.utils.ResUtils;

/**
 * Gives a plugin a Context whose resources, assets and theme come from the plugin's own package
 * instead of the host's. The constructor builds an inner ResourceContext, which loads resources
 * through ResUtils for the plugin name, falls back to the application's resources, and creates a
 * theme. It then attaches that ResourceContext as the base context, and the three getters delegate
 * to it.
 */
class PluginContextWrapper extends ContextThemeWrapper {
    private ResourceContext resourceContext;

    public PluginContextWrapper(Context base, String pluginName) {
        attachResources(base, pluginName);
    }

    /**
     * Holds the resources loaded for one plugin name and a theme built from those same resources,
     * so the theme and the assets always match the resources returned.
     */
    private final class ResourceContext extends ContextWrapper {
        private Context baseContext;
        private String resourcePath;
        private Resources.Theme theme;
        private Resources resources;

        public ResourceContext(Context base, String pluginName) {
            super(base);
            this.baseContext = base;
            this.resourcePath = pluginName;
            // ResUtils.getRes may return null; the application resources then replace it, so
            // getResources and getAssets never return null.
            resources = ResUtils.getRes(baseContext.getResources(), resourcePath);
            if (resources == null) {
                resources = baseContext.getApplicationContext().getResources();
            }
            // The theme is always rebuilt from the chosen resources and styled with force set to
            // true, so the default style's values replace any already present.
            theme = resources.newTheme();
            theme.applyStyle(ResUtils.selectDefaultTheme2(baseContext.getApplicationContext()), true);
        }

        @Override
        public final Resources getResources() {
            return resources;
        }

        @Override
        public final AssetManager getAssets() {
            return resources.getAssets();
        }

        @Override
        public final Resources.Theme getTheme() {
            return theme;
        }
        
        /**
         * Repeats the constructor's loading steps, replacing both the resources and the theme
         * together.
         */
        private void reloadResources() {
            resources = ResUtils.getRes(baseContext.getResources(), resourcePath);
            if (resources == null) {
                resources = baseContext.getApplicationContext().getResources();
            }
            theme = resources.newTheme();
            theme.applyStyle(ResUtils.selectDefaultTheme2(baseContext.getApplicationContext()), true);
        }
    }

    protected void attachResources(Context base, String pluginName) {
        resourceContext = new ResourceContext(base, pluginName);
        // ContextWrapper lets a base context be attached only once, so calling attachResources
        // again on the same wrapper throws instead of switching plugins.
        super.attachBaseContext(resourceContext);
    }

    @Override
    public Resources getResources() {
        // The null check covers calls made before attachResources has assigned the field.
        return resourceContext != null ? resourceContext.getResources() : super.getResources();
    }

    @Override
    public AssetManager getAssets() {
        return resourceContext != null ? resourceContext.getAssets() : super.getAssets();
    }

    @Override
    public Resources.Theme getTheme() {
        return resourceContext != null ? resourceContext.getTheme() : super.getTheme();
    }
}
