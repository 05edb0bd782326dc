/*
 * Holds a component's id, context, container and view; ComponentManager calls attach and then
 * createView, and the subclass supplies the view through onCreateView. Touches on the container go
 * to the registered listeners in registration order, and scripts go to the nearest enclosing
 * BWebView, or to the container itself when it is a WebView.
 */
package com.baidu.sumeru.blend.component.api;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.baidu.webkit.sdk.BWebView;

import java.util.ArrayList;

/**
 * A native view a page places over or into its web view (lc_bridge.addComponent). ComponentManager
 * creates it, gives it its id, context and container, and asks it for its view.
 */
public abstract class ComponentBase {

    public interface onContainerTouchListener {
        void onTouch(View v, MotionEvent event);
    }

    /**
     * These four are set only by attach and are null until it runs.
     */
    private String id;
    private Context context;
    private AbsoluteLayout container;
    private boolean fixed;
    /**
     * Null until createView runs.
     */
    private View view;
    /**
     * Listeners are never removed; one added twice is called twice.
     */
    private final ArrayList<onContainerTouchListener> containerTouchListeners = new ArrayList<onContainerTouchListener>();

    public abstract View onCreateView(Context context);

    /**
     * Called when the component is removed from its layer.
     */
    public void onDestroy() {
    }

    /**
     * Runs a method the page names on this component; the result goes back to the page.
     */
    public String executeNative(String method, String param) {
        return null;
    }

    public View getView() {
        return view;
    }

    public boolean isFixed() {
        return fixed;
    }

    public String getId() {
        return id;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Iterates the live list, so a listener that adds another listener during onTouch causes
     * ConcurrentModificationException.
     */
    public void onContainerTouch(View v, MotionEvent event) {
        for (onContainerTouchListener listener : containerTouchListeners) {
            listener.onTouch(v, event);
        }
    }

    public void addOnContainerClickListener(onContainerTouchListener listener) {
        // Null listeners are dropped so onContainerTouch never meets one.
        if (listener != null) {
            containerTouchListeners.add(listener);
        }
    }

    /**
     * Runs the script in the page of the web view holding this component.
     */
    public void executeJavascript(String script) {
        // Walks up from the container through its view parents; the first BWebView found runs the
        // script as a javascript: URL.
        View owner = container;
        while (owner != null) {
            if (owner instanceof BWebView) {
                ((BWebView) owner).loadUrl("javascript:" + script);
                return;
            }
            ViewParent parent = owner.getParent();
            owner = parent instanceof View ? (View) parent : null;
        }
        // Reached only when no ancestor is a BWebView, including when container is null.
        if (container instanceof WebView) {
            ((WebView) container).loadUrl("javascript:" + script);
        }
    }

    public void parentWebviewRequrestFocus() {
        if (container != null) {
            container.requestFocus();
        }
    }

    /**
     * final, so no subclass can skip storing the fields that getId, getContext and createView rely
     * on.
     */
    public final void attach(String id, Context context, AbsoluteLayout container, boolean fixed) {
        this.id = id;
        this.context = context;
        this.container = container;
        this.fixed = fixed;
    }

    public final void createView() {
        // Calling it again replaces the stored view with a new one.
        view = onCreateView(context);
    }
}
