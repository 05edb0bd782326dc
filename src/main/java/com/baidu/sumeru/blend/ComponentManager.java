/*
 * Maps a page's component type name to a class in a fixed package, loads it by reflection, then
 * attaches and builds it. Every failure is logged and becomes null, so callers test for null
 * instead of catching.
 */
package com.baidu.sumeru.blend;

import android.app.Activity;
import android.widget.AbsoluteLayout;

import com.baidu.sumeru.blend.component.api.ComponentBase;
import com.baidu.sumeru.lightapp.sdk.LogUtils;

import java.util.HashMap;

/**
 * Creates the native components a page asks for by type name.
 */
public class ComponentManager {
    private static final String TAG = "ComponentManager";
    private static final String COMPONENT_PACKAGE = "com.baidu.lappgui.blend.component.";
    /**
     * Keys are case sensitive; each class must extend ComponentBase and have a public no-argument
     * constructor for newInstance.
     */
    private static final HashMap<String, String> COMPONENT_CLASSES = new HashMap<String, String>();

    static {
        COMPONENT_CLASSES.put("toolbar", COMPONENT_PACKAGE + "toolbar.Toolbar");
        COMPONENT_CLASSES.put("slider", COMPONENT_PACKAGE + "slider.Slider");
        COMPONENT_CLASSES.put("cascadingMenu", COMPONENT_PACKAGE + "cascadingMenu.CascadingMenu");
        COMPONENT_CLASSES.put("keyboard", COMPONENT_PACKAGE + "keyboard.KeyboardHelper");
    }

    /**
     * @param componentId the id the page gives the component (the origin of its events)
     * @param type the component type: toolbar, slider, cascadingMenu or keyboard
     * @param attr the page's attributes for the component (not read here)
     * @return the component with its view created, or null when the type is unknown or it fails
     */
    public static ComponentBase addComponent(String componentId, String type, String attr, Activity activity,
            AbsoluteLayout container, boolean fixed) {
        String className = COMPONENT_CLASSES.get(type);
        if (className == null) {
            LogUtils.e(TAG, "unknown component type: " + type);
            return null;
        }
        try {
            // Class-loading, instantiation and cast failures, and any exception from attach or
            // createView, all land in the catch below.
            ComponentBase component = (ComponentBase) Class.forName(className).newInstance();
            // attach must come first because createView hands onCreateView the context that attach
            // stores.
            component.attach(componentId, activity, container, fixed);
            component.createView();
            return component;
        } catch (Exception e) {
            LogUtils.e(TAG, "failed to create component " + type, e);
            return null;
        }
    }
}
