/*
 * Subclasses supply the engine object and its Class, which reflective callers need together.
 */
package com.baidu.webkit.sdk;

/**
 * The current engine's mock location source, reached by reflection on its own object.
 */
public abstract class BMockGeolocation {
    public BMockGeolocation() {
    }

    protected abstract Object getWebKitObj();

    protected abstract Class getWebKitClass();
}
