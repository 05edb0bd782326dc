/*
 * Keeps one shared registry of web-view layers and sub-layers keyed by id, a stack of layer ids
 * that records navigation order, and the container view the layers are shown in. Creation goes
 * through createLayer. Under memory pressure it lends an already-built layer from deep in the
 * history to the new id instead of building another. loadLayer then pushes a layer and animates it
 * in over the current top, while handleBack, backToPreviousLayer and destroyLayer pop it again
 * with the matching exit animation. Most other public methods look a layer up by id and forward
 * the call, doing nothing or returning a default when the id is unknown. Native events are
 * broadcast through NativeToJSBridge to every web view of every distinct layer, usually tagged
 * with the id on top of the history. All registries are static and are shared by every caller of
 * getInstance, and setLayerContainer must run before the first layer is pushed.
 */
package com.baidu.sumeru.nuwa;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.sumeru.blend.AnimationFactory;
import com.baidu.sumeru.blend.AnimationFactory.AnimationOccasion;
import com.baidu.sumeru.blend.AnimationFactory.Parameter;
import com.baidu.sumeru.blend.IMessageBus;
import com.baidu.sumeru.blend.utils.TaskRepeater;
import com.baidu.sumeru.lightapp.gui.api.ILightAppGUICallback;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.sumeru.nuwa.api.NuwaInterface;
import com.baidu.webkit.sdk.internal.VersionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBlendWebView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class LayerManager implements IMessageBus {

    private static final int REUSE_FLAG = 1;
    private static final String TAG = LayerManager.class.getSimpleName();
    /**
     * View id that onLayerReset keeps when it finds it at child index 1 of a layer; any other view
     * in that slot is removed.
     */
    public static final int LAYER_SUBPAGE_INDEX = 2;
    private static LayerManager instance = null;
    /**
     * Fraction of the heap limit (process PSS divided by the memory class in KB) at or above which
     * a new id borrows an existing layer; e.g. a 64 MB class gives 65536 KB, so a PSS of 52429 KB
     * or more triggers reuse.
     */
    private static final float MEMORY_USAGE_THRESHOLD = 0.80f;

    // layer容器(canvas)内存在的layer
    static Map<String, Boolean> layerAddFlags = new ConcurrentHashMap<String, Boolean>();

    /**
     * Top-level layers by id. After reuse, the same Layer instance stays under the id it was built
     * for and is also put under the new id, which is why code that walks the values skips
     * duplicates with an IdentityHashMap.
     */
    private static Map<String, Layer> layers = new ConcurrentHashMap<String, Layer>();
    /**
     * Sub-layers by id. They are attached inside a parent layer through addSubLayer rather than
     * pushed onto the history, and loadLayer rejects an id that is present here and in layers at
     * once.
     */
    private static Map<String, Layer> subLayers = new ConcurrentHashMap<String, Layer>();
    /**
     * Ids whose Layer instance has been handed to another id. Only presence is checked, by
     * loadLayer and popLayer, to restore that id's saved properties before it is shown again.
     */
    private static Map<String, Boolean> reusedFlags = new ConcurrentHashMap<String, Boolean>();
    /**
     * Properties saved per id at the moment its instance was handed over; resue reads them back
     * when that id is shown again.
     */
    private static Map<String, Layer.LayerProperties> layerProperties = new ConcurrentHashMap<String, Layer.LayerProperties>();
    /**
     * Layer ids in navigation order, with the visible one on top. pushLayer moves an id that is
     * already present to the top, so ids pushed through it appear at most once.
     */
    static Stack<String> layerHistory = new Stack<String>();
    /**
     * Replaced by every getInstance call that passes a non-null activity, and used for system
     * services and to build layers, so getInstance must have received one before any layer is
     * created.
     */
    private static Activity activity = null;
    static RelativeLayout layerContainer = null;
    private static ILightAppGUICallback lightAppGuiCallback = null;
    private static Bitmap layerDefaultLoadingBitmap = null;
    /**
     * Group web-view maps registered by setLayerGroupLayers; in this class only layerStopRefresh
     * reads them, to find ids that are not top-level layers.
     */
    private ArrayList<LinkedHashMap<String, PullToRefreshBlendWebView>> layerGroupLayers = new ArrayList<LinkedHashMap<String, PullToRefreshBlendWebView>>();

    /**
     * Set and cleared by the keyboard callbacks; popLayer reads it to close the soft keyboard
     * before animating a layer away.
     */
    private boolean softKeyboardShown = false;
    private NuwaInterface nuwaInterface = null;

    private LayerManager() {
    }

    /**
     * Creates the singleton under a class lock on the first call with a non-null activity, and
     * reads the screen size for AnimationFactory only then; a first call with null returns null.
     * Later non-null calls replace the stored activity but keep the screen size taken the first
     * time.
     */
    public static LayerManager getInstance(Activity act) {
        if (instance == null) {
            synchronized (LayerManager.class) {
                if (instance == null) {
                    if (act != null) {
                        instance = new LayerManager();
                        initScreenSize(act);
                    }
                }
            }
        }
        if (act != null) {
            activity = act;
        }
        return instance;
    }

    public void setLayerDefaultLoadingBitmap(Bitmap bitmap) {
        // The field is static, so every layer that reads it through getLayerDefaultLoadingBitmap
        // shares this bitmap, whichever instance set it.
        this.layerDefaultLoadingBitmap = bitmap;
    }

    static Bitmap getLayerDefaultLoadingBitmap() {
        return layerDefaultLoadingBitmap;
    }

    public void setLayerContainer(ViewGroup viewGroup) {
        // The cast requires a RelativeLayout; any other ViewGroup fails with ClassCastException.
        // It must be set before pushLayer adds the first layer to it.
        layerContainer = (RelativeLayout) viewGroup;
    }

    public ViewGroup getLayerContainer() {
        return layerContainer;
    }

    public void setNuwaInterface(NuwaInterface nuwaInterface) {
        this.nuwaInterface = nuwaInterface;
    }

    public NuwaInterface getNuwaInterface() {
        return nuwaInterface;
    }

    public Layer prepareLayer(String layerId, String uri) {
        // Short form: top-level, not fixed, no slider menu, an empty http url and isPrepare false,
        // unlike the long form, which always passes isPrepare true.
        return createLayer(layerId, uri, "", null, null, null, false, false, false, false);
    }

    public Layer prepareLayer(String layerId, String uri, String httpUrl, String data, String env,
            String layerConfig, boolean isSubLayer, boolean fixed,
            boolean hasSilderMenu) {
        Layer layer = createLayer(layerId, uri, httpUrl, data, env, layerConfig,
                isSubLayer, fixed, hasSilderMenu, true);
        return layer;
    }

    /**
     * 左向右或者右向左滑动功能 注释：创建滑动页面
     */
    public void createSliderLayer(String layerId, String componentId, String url,
            String layerConfig, boolean gravityLeft) {
        // Top-level layers are searched before sub-layers, so an id in both resolves to the
        // top-level one; an unknown id is ignored. showSlider and hideSlider use the same lookup.
        Layer layer = layers.get(layerId);
        if (layer == null) {
            layer = subLayers.get(layerId);
        }
        if (layer != null) {
            layer.createSliderLayer(layerId, componentId, url, layerConfig, gravityLeft);
        }
    }

    /**
     * 左向右或者右向左滑动功能 注释：显示滑动页面
     */
    public void showSlider(String layerId) {
        Layer layer = layers.get(layerId);
        if (layer == null) {
            layer = subLayers.get(layerId);
        }
        if (layer != null) {
            layer.showSlider();
        }
    }

    /**
     * 左向右或者右向左滑动功能 注释：滑动页面隐藏
     */
    public void hideSlider(String layerId) {
        Layer layer = layers.get(layerId);
        if (layer == null) {
            layer = subLayers.get(layerId);
        }
        if (layer != null) {
            layer.hideSlider();
        }
    }

    private Layer createLayer(String layerId, String uri, String httpUrl, String data, String env,
            String layerConfig, boolean isSubLayer, boolean fixed,
            boolean hasSilderMenu, boolean isPrepare) {

        // Top-level layers and sub-layers live in separate maps, so the same id can be created in
        // each; loadLayer later refuses that pairing.
        Map<String, Layer> layerMap = isSubLayer ? subLayers : layers;
        Layer layer = layerMap.get(layerId);
        // For an existing id nothing below runs: the layer is returned as is, with only its fixed
        // and sub-layer flags updated.
        if (layer == null) {
            long availMem = 0;
            long totalMem = 0;
            long threshold = 0;

            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);

            // The memory class is in MB, so multiplying by 1024 puts heapLimit in KB like pss,
            // availMem and threshold; e.g. a class of 128 gives 131072 KB.
            long heapLimit = am.getMemoryClass() * 1024;
            long pss = getProcessPss(am);
            availMem = outInfo.availMem / 1024;
            totalMem = getTotalMemory(outInfo);
            threshold = outInfo.threshold / 1024;
            // Float division; with pss 110000 KB and heapLimit 131072 KB this is about 0.84, which
            // passes the 0.80 threshold.
            float usagePercent = (float) pss / heapLimit;
            LogUtils.d(TAG,
                    "system memory info(KB) availMem: %s, totalMem: %s, threshold: %s, runtime memory info(KB) heapLimit: %s, pss: %s, usedPercent: %s",
                    availMem, totalMem, threshold, heapLimit, pss,
                    usagePercent);
            boolean isReused = false;
            // Reuse is wanted when the process is near its own heap limit or the device is at or
            // below its low-memory threshold.
            if (usagePercent >= MEMORY_USAGE_THRESHOLD || availMem <= threshold) {
                LogUtils.d(TAG, "we should resue layer now");
                isReused = true;
            }
            if (isReused) {
                // This can still be null, e.g. with two or fewer ids in history or no reusable
                // candidate, and then a new layer is built after all.
                layer = findReusableLayer();
            }
            if (layer == null) {
                // A visible slider menu on the current top is closed before a new layer is built.
                // The lookup uses layers, so the top id must be a top-level layer.
                if (layerHistory.size() > 0) {
                    Layer top = layers.get(layerHistory.peek());
                    if (top.mHasSilderMenu && top.isMenuVisible) {
                        top.hideSlider();
                    }
                }
                layer = new Layer(activity, layerId, uri, httpUrl, data, env, layerConfig,
                        hasSilderMenu, isPrepare, this);
            } else {//reuse layer
                // The id is read before reuse is called with the new id. It is marked as lent and
                // its properties are saved so that loadLayer or popLayer can restore them when
                // that id is shown again.
                String releaseLayerId = layer.getLayerId();
                reusedFlags.put(releaseLayerId, true);
                layerProperties.put(releaseLayerId, layer.getLayerProperties());
                layer.reuse(activity, layerId, uri, httpUrl, data, env, layerConfig,
                        hasSilderMenu, isPrepare, this);
                // Marking the new id as added sends pushLayer down its showLayer path, as for a
                // layer that has been in the container before, instead of adding the view again.
                layerAddFlags.put(layerId, true);
            }
            layerMap.put(layerId, layer);
        }
        // Applied on every call, so calling again for an existing id updates these two flags.
        layer.setFixed(fixed);
        layer.setSubLayer(isSubLayer);
        return layer;
    }

    public void loadLayer(String layerId, Parameter parameter) {
        // With an empty current id, a sub-layer id finds no parent and nothing happens; only
        // top-level ids get pushed.
        loadLayer("", layerId, parameter);
    }

    public void loadLayer(String currentLayerId, String newLayerId, Parameter parameter) {
        // An id in both maps would be ambiguous, so the call fails at once with a
        // RuntimeException.
        if (layers.containsKey(newLayerId) && subLayers.containsKey(newLayerId)) {
        	throw new RuntimeException("A sublayer and a layer have the same id "+newLayerId);
        }

        Layer newLayer = layers.get(newLayerId);
        if (newLayer != null) {
            if (parameter != null) {
                newLayer.setEnterAnimationParameter(parameter);
            }
            // The instance under this id was lent out. The id the instance reports now, and its
            // properties, are saved in turn, and then the properties saved for newLayerId are
            // restored so that the layer shows this id's content again.
            if (reusedFlags.get(newLayerId) != null) {
                String releaseLayerId = newLayer.getLayerId();
                reusedFlags.put(releaseLayerId, true);
                layerProperties.put(releaseLayerId, newLayer.getLayerProperties());
                newLayer.resue(layerProperties.get(newLayerId));
            }
            // Pushing animates the switch from the current top and moves the id to the top of the
            // history.
            pushLayer(newLayer);
        } else {
            Layer currentLayer = layers.get(currentLayerId);
            Layer subLayer = subLayers.get(newLayerId);
            // The id is a sub-layer: it is attached to the given current layer instead of being
            // pushed, and only when both exist.
            if (currentLayer != null && subLayer != null) {
                currentLayer.addSubLayer(subLayer);
            }
        }
    }

    public void setSubLayerLayout(String layerId, String subLayerId, int left, int top, int width,
            int height) {
        Layer subLayer = subLayers.get(subLayerId);
        if (subLayer != null) {
            subLayer.setLayout(left, top, width, height);
        }
    }

    public void hideSubLayer(String subLayerId) {
        Layer subLayer = subLayers.get(subLayerId);
        if (subLayer != null) {
            // GONE hides the sub-layer but leaves it registered and attached to its parent.
            subLayer.setVisibility(View.GONE);
        }
    }

    public void loadDataWithBaseURL(String layerName, String url, String data, String mimeType,
            String encoding, String historyUrl) {
        Layer layer = layers.get(layerName);
        if (layer != null) {
            layer.loadDataWithBaseURL(url, data, mimeType, encoding, historyUrl);
        }
    }

    public void setLayerGroupLayers(
            LinkedHashMap<String, PullToRefreshBlendWebView> layerGroupLayers) {
        // Each call appends another map, and the list keeps every map registered so far.
        this.layerGroupLayers.add(layerGroupLayers);
    }

    public void layerStopRefresh(String layerId) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.stopRefresh();
        } else {
            // Falls back to the registered group maps for ids that are not top-level layers; every
            // group holding the id gets onRefreshComplete.
            for (LinkedHashMap<String, PullToRefreshBlendWebView> groupLayers : layerGroupLayers) {
                PullToRefreshBlendWebView webview = groupLayers.get(layerId);
                if (webview != null)
                    webview.onRefreshComplete();
            }
        }
    }

    public void layerSetPullRefresh(String layerId, boolean enable, String refreshText,
            String releaseText, String loadingText, String iconName) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.setPullToRefresh(enable, refreshText, releaseText, loadingText, iconName);
        }
    }

    public void destroyLayer(String currentLayerId, String layerNameStr) {
        LogUtils.d(TAG, "destroyLayer layerId: %s, layerHistory: %s, layers: %s, layerAddFlag: %s",
                layerNameStr, layerHistory.toString(), layers.keySet().toString(),
                layerAddFlags.keySet().toString());
        // A top-level id is unregistered only after popLayer has run, because popLayer looks the
        // layer up in layers to animate it out.
        if (layers.containsKey(layerNameStr)) {
            Layer currentLayer = layers.get(layerNameStr);
            if (layerHistory.contains(layerNameStr)) {
                // Destroying the top layer first removes it from history and then animates back to
                // the new top. When no entry remains below it, there is nothing to animate back
                // to.
                if (layerHistory.peek().equals(layerNameStr)) {
                    layerHistory.remove(layerNameStr);
                    if (!layerHistory.isEmpty()) {
                        popLayer(layerNameStr, layerHistory.peek());
                    }
                } else {
                    // A layer lower in the history just leaves the stack; nothing is shown or
                    // animated.
                    layerHistory.remove(layerNameStr);
                }
            }
            layers.remove(layerNameStr);
            layerAddFlags.remove(layerNameStr);
            // destory runs last, after the id is gone from the history and both maps.
            currentLayer.destory();
        }
        // Sub-layers are detached from the layer named by currentLayerId, then unregistered even
        // when that parent is missing.
        if (subLayers.containsKey(layerNameStr)) {            
            Layer currentLayer = layers.get(currentLayerId);
            Layer subLayer = subLayers.get(layerNameStr);
            if (currentLayer != null && subLayer != null) {
                currentLayer.removeSubLayer(subLayer);
            }
            subLayers.remove(layerNameStr);
        }
    }

    public String layerGetUrl(String layerId) {
        Layer layer = layers.get(layerId);
        // Unknown ids yield an empty string rather than null; the other string getters below
        // behave the same way.
        return layer != null ? layer.getUrl() : "";
    }

    public String layerGetOriginalUrl(String layerId) {
        Layer layer = layers.get(layerId);
        return layer != null ? layer.getOriginalUrl() : "";
    }

    public void setLayerOptions(String layerId, String options) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.setLayerOptions(options);
        }
    }

    public void setEnvUrl(String layerId, String envUrl) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.setEnvUrl(envUrl);
        }
    }

    public String getEnv(String layerId) {
        Layer layer = layers.get(layerId);
        return layer != null ? layer.getEnv() : "";
    }

    public String getLayerConfig(String layerId) {
        Layer layer = layers.get(layerId);
        return layer != null ? layer.getLayerConfig() : "";
    }

    public void layerClearHistory(String layerId) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.clearHistory();
        }
    }

    public boolean layerCanGoBack(String layerId) {
        Layer layer = layers.get(layerId);
        // An unknown id counts as unable to go back.
        return layer != null ? layer.canWebViewGoBack() : false;
    }

    public boolean layerCanGoBackOrForward(String layerId, int item) {
        Layer layer = layers.get(layerId);
        return layer != null ? layer.canGoBackOrForward(item) : false;
    }

    public boolean isLayerAvailable(String layerId) {
        return layers.get(layerId) != null;
    }

    public boolean isLayerActive(String layerId) {
        // Stack.peek throws EmptyStackException on an empty history, so a layer must have been
        // pushed first.
        return layerId.equals(layerHistory.peek());
    }

    public void layerExecute(String code, String layerId, String callbackId) {
        // An empty id broadcasts the code to every web view of every distinct top-level layer;
        // otherwise only the named layer runs it, and an unknown id is ignored.
        if (TextUtils.isEmpty(layerId)) {
            Collection<PullToRefreshBlendWebView> webviews = getAllWebView();
            Iterator<PullToRefreshBlendWebView> iterator = webviews.iterator();
            while (iterator.hasNext()) {
                NativeToJSBridge.onLayerExecute(iterator.next(), code, layerId, callbackId);
            }

        } else {
            Layer layer = layers.get(layerId);
            if (layer != null) {
                layer.executeJsStatement(code, layerId, callbackId);
            }
        }
    }

    public void layerPostMessage(String type, String key, String value, String scope) {
        // There are three routes: an empty key goes to every web view, a key naming a top-level
        // layer goes to that layer, and any other key is offered to the groups of each distinct
        // layer.
        if (TextUtils.isEmpty(key)) {
            Collection<PullToRefreshBlendWebView> webviews = getAllWebView();
            Iterator<PullToRefreshBlendWebView> iterator = webviews.iterator();
            while (iterator.hasNext()) {
                NativeToJSBridge.onLayerPostMessage(iterator.next(), type, key, value, scope);
            }
        } else {
            Layer layer = layers.get(key);
            if (layer != null) {
                layer.postMessage(type, key, value, scope);
            } else {
                Collection<Layer> layersValue = layers.values();
                // An identity set, so that a layer lent to a second id receives the message only
                // once.
                Map<Layer, Boolean> seenLayers = new IdentityHashMap<Layer, Boolean>();
                Iterator<Layer> iterator = layersValue.iterator();
                while (iterator.hasNext()) {
                    Layer l = iterator.next();
                    if (seenLayers.put(l, Boolean.TRUE) == null) {
                        l.tryPostMessageInLayerGroup(type, key, value, scope);
                    }
                }
            }
        }

    }

    /**
     * Shares the instance lock with pushLayer and popLayer. Returns false when nothing could go
     * back, leaving the key event to the caller.
     */
    public synchronized boolean onBackPressed(KeyEvent event) {
        return handleBack();
    }

    public void onMenuPressed() {
        new TaskRepeater<PullToRefreshBlendWebView>(new TaskRepeater.Task<PullToRefreshBlendWebView>() {
            @Override
            public void todo(PullToRefreshBlendWebView t) {
                // Every web view gets the event tagged with the current top id, so the history
                // must not be empty; the same holds for the keyboard and exit callbacks below.
                NativeToJSBridge.onMenuPressed(t, layerHistory.peek());
            }
        }).run(getAllWebView());
    }

    public void onBackPressedBeforeExit() {
        new TaskRepeater<PullToRefreshBlendWebView>(new TaskRepeater.Task<PullToRefreshBlendWebView>() {
            @Override
            public void todo(PullToRefreshBlendWebView t) {
                NativeToJSBridge.onBackPressedBeforeExit(t, layerHistory.peek());
            }
        }).run(getAllWebView());
    }
    
    public void onSoftKeyboardShow(final int height) {
        // Recorded before the broadcast so that a later popLayer knows to close the keyboard.
        softKeyboardShown = true;
        new TaskRepeater<PullToRefreshBlendWebView>(new TaskRepeater.Task<PullToRefreshBlendWebView>() {
            @Override
            public void todo(PullToRefreshBlendWebView t) {
                NativeToJSBridge.onSoftKeyboardShow(t, layerHistory.peek(), height);
            }
        }).run(getAllWebView());
    }

    public void onSoftKeyboardHide() {
        softKeyboardShown = false;
        new TaskRepeater<PullToRefreshBlendWebView>(new TaskRepeater.Task<PullToRefreshBlendWebView>() {
            @Override
            public void todo(PullToRefreshBlendWebView t) {
                NativeToJSBridge.onSoftKeyboardHide(t, layerHistory.peek());
            }
        }).run(getAllWebView());
    }

    public boolean canGoBack() {
        // With more than one layer, popping is possible. With exactly one, only that layer's own
        // canGoBack counts. An empty history gives false.
        if (layerHistory.size() > 1) {
            return true;
        } else if (layerHistory.size() == 1) {
            Layer topLayer = layers.get(layerHistory.peek());
            return topLayer.canGoBack();
        }
        return false;
    }

    public void goBack() {
        handleBack();
    }

    /**
     * The top layer first gets to go back within itself, and only then is a layer popped; the
     * bottom layer is never popped, so false means nothing was done.
     */
    private boolean handleBack() {
        boolean result = false;
        if (layerHistory.size() > 0) {
            Layer topLayer = layers.get(layerHistory.peek());
            if (topLayer.canGoBack()) {
                topLayer.goBack(null);
                return true;
            }
        }
        if (layerHistory.size() > 1) {
            // Example: history [A, B], where B cannot go back, pops B and calls popLayer(B, ""),
            // which animates A in as the new top.
            String currentLayerId = layerHistory.pop();
            popLayer(currentLayerId, "");
            result = true;
        }
        return result;
    }

    public void loadUrl(String layerId, String url) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.load(url);
        }
    }

    public void reload() {
        if (layerHistory.size() > 0) {
            // Only the top layer is reloaded; an empty history does nothing.
            Layer topLayer = layers.get(layerHistory.peek());
            topLayer.reload();
        }
    }

    public String currentLayerUrl(String layerId) {
        Layer layer = layers.get(layerId);
        return layer != null ? layer.currentLayerUrl() : "";
    }

    public void addComponent(String layerId, String componentId, String componentType, String url,
            int left, int top, int width, int height, boolean fixed) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.addComponent(componentId, componentType, url, left, top, width, height, fixed);
        }
    }

    public void removeComponent(String layerId, String componentId, String componentType) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.removeComponent(componentId, componentType);
        }
    }

    public String componentExecuteNative(String layerId, String componentId, String componentType,
            String callback) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.componentExecuteNative(componentId, componentType, callback);
        }
        // Always an empty string, whether or not the layer exists.
        return "";
    }

    public void addLayerGroup(String layerId, String groupId, Map<String, String> urls,
            Map<String, Boolean> visibles, Map<String, Boolean> selectables,
            Map<String, String> titles, Map<String, String> icon, Map<String, String> label,
            Map<String, String> style, String type, boolean order, int left, int top, int width,
            int height) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            // Passes this manager, which implements IMessageBus, on to the layer group.
            layer.addLayerGroup(groupId, urls, visibles, selectables, titles, icon, label, style,
                    type, order, left, top, width, height, this);
        }
    }

    public void showPagerChild(String layerId, String groupId, String id) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.showChildInGroup(groupId, id);
        }
    }

    public void addLayerInGroup(String layerId, String groupId, String id, String url,
            boolean visible, boolean selectable, String title, String icon, String label,
            String style) {

        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.addChildInGroup(groupId, id, url, visible, selectable, title, icon, label, style);
        }
    }

    public void removeLayerInGroup(String layerId, String groupId, String layerNameStr, String type) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.removeChildInGroup(groupId, layerNameStr, type);
        }
    }

    public void updateLayerInGroup(String layerId, String groupId, String id, String value) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.updateChildInGroup(groupId, id, value);
        }
    }

    public void removeLayerGroup(String layerId, String groupId) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.removeLayerGroup(groupId);
        }
    }

    public void showLayerGroup(String layerId, String groupId) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.showLayerGroup(groupId);
        }
    }

    public void hideLayerGroup(String layerId, String groupId) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.hideLayerGroup(groupId);
        }
    }

    public void setLayerGroupLayout(String layerId, String groupId, int left, int top, int width,
            int height) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.setLayerGroupLayout(groupId, left, top, width, height);
        }
    }

    public void backToPreviousLayer(String layerId) {
        // Acts only when layerId is not already on top and more than one layer exists. The top is
        // popped here, and popLayer pops further until layerId is on top, so layerId must be in
        // the history; e.g. [A, B, C] with A pops C, then B, and animates from C to A.
        if (!layerHistory.peek().equals(layerId) && layerHistory.size() > 1) {
            String pop = layerHistory.pop();
            popLayer(pop, layerId);
        }

    }

    public void layerStartLoading(String layerId, int timeout) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.startLoading(timeout);
        }
    }

    public void layerStopLoading(String layerId) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.stopLoading();
        }
    }

    public void layerInGroupStartLoading(String layerId, String groupId, String inGroupId,
            int timeout) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.childStartLoading(groupId, inGroupId, timeout);
        }
    }

    public void layerInGroupStopLoading(String layerId, String groupId, String inGroupId) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.childStopLoading(groupId, inGroupId);
        }
    }

    public void setCanLayerGroupScroll(String layerId, String groupId, boolean scroll) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.setCanLayerGroupScroll(groupId, scroll);
        }
    }

    public boolean canLayerGroupScroll(String layerId, String groupId) {
        Layer layer = layers.get(layerId);
        // Defaults to true for an unknown layer, unlike the boolean getters above.
        return layer != null ? layer.canLayerGroupScroll(groupId) : true;
    }

    public void showAlert(String layerId, String title, String message, String okButtonText,
            String okCallback) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.showAlert(layerId, title, message, okButtonText, okCallback);
        }
    }

    public void showPrompt(String layerId, String title, String message, String defaultMessage,
            JSONArray buttons, String callback) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.showPrompt(layerId, title, message, defaultMessage, buttons, callback);
        }
    }

    public void showConfirm(String layerId, String title, String message, String titles,
            JSONArray conformCallback) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.showConfirm(layerId, title, message, titles, conformCallback);
        }
    }

    public void showToast(String layerId, String message, String fontSize, int textColor) {
        Layer layer = layers.get(layerId);
        if (layer != null) {
            layer.showToast(message, fontSize, textColor);
        }
    }

    @Override
    public void onGroupStateChanged(final String layerId, final String groupId,
            final String currentLayerId, final int state) {
        // IMessageBus callbacks are rebroadcast to every web view, with numeric values passed to
        // the bridge as strings; the other callbacks below follow the same pattern.
        new TaskRepeater<PullToRefreshBlendWebView>(new TaskRepeater.Task<PullToRefreshBlendWebView>() {
            @Override
            public void todo(PullToRefreshBlendWebView t) {
                NativeToJSBridge.onGroupStateChanged(t, layerId, groupId, currentLayerId,
                        String.valueOf(state));
            }
        }).run(getAllWebView());
    }

    @Override
    public void onGroupScrolled(final String layerId, final String firstGroupStr,
            final String secondGroupStr, final float percentOffset, final int position) {
        new TaskRepeater<PullToRefreshBlendWebView>(new TaskRepeater.Task<PullToRefreshBlendWebView>() {
            @Override
            public void todo(PullToRefreshBlendWebView t) {
                NativeToJSBridge.onGroupScrolled(t, layerId, firstGroupStr, secondGroupStr,
                        String.valueOf(percentOffset), String.valueOf(position));
            }
        }).run(getAllWebView());
    }

    @Override
    public void onGroupSelected(final String layerId, final String groupId, final String selectedLayerId) {
        new TaskRepeater<PullToRefreshBlendWebView>(new TaskRepeater.Task<PullToRefreshBlendWebView>() {
            @Override
            public void todo(PullToRefreshBlendWebView t) {
                NativeToJSBridge.onGroupSelected(t, layerId, groupId, selectedLayerId);
            }
        }).run(getAllWebView());
    }

    @Override
    public void onLayerLoadFinish(final String layerId, final String currentUrl) {
        new TaskRepeater<PullToRefreshBlendWebView>(new TaskRepeater.Task<PullToRefreshBlendWebView>() {
            @Override
            public void todo(PullToRefreshBlendWebView t) {
                NativeToJSBridge.onLayerLoadFinish(t, layerId, currentUrl);
            }
        }).run(getAllWebView());
    }

    @Override
    public void onLayerCreateSuccess(final String layerId) {
        new TaskRepeater<PullToRefreshBlendWebView>(new TaskRepeater.Task<PullToRefreshBlendWebView>() {
            @Override
            public void todo(PullToRefreshBlendWebView t) {
                NativeToJSBridge.onLayerCreateSuccess(t, layerId);
            }
        }).run(getAllWebView());
    }

    @Override
    public void onLayerPullDown(final String layerId) {
        new TaskRepeater<PullToRefreshBlendWebView>(new TaskRepeater.Task<PullToRefreshBlendWebView>() {
            @Override
            public void todo(PullToRefreshBlendWebView t) {
                NativeToJSBridge.onLayerPullDown(t, layerId);

            }
        }).run(getAllWebView());
    }

    @Override
    public void onLayerGoBack(final String layerId) {
        new TaskRepeater<PullToRefreshBlendWebView>(new TaskRepeater.Task<PullToRefreshBlendWebView>() {
            @Override
            public void todo(PullToRefreshBlendWebView t) {
                NativeToJSBridge.onLayerGoBack(t, layerId);
            }
        }).run(getAllWebView());
    }

    public BlendWebView getTopWebView() {
        // This returns null only when the history is empty.
        return layerHistory.size() > 0 ? layers.get(layerHistory.peek())
                .getWebView().getRefreshableView() : null;
    }

    public String getTopBlendId() {
        return layerHistory.size() > 0 ? layerHistory.peek() : "";
    }

    public void setLightAppGuiCallback(ILightAppGUICallback lightAppGuiCallback) {
        this.lightAppGuiCallback = lightAppGuiCallback;
    }

    public ILightAppGUICallback getLightAppGuiCallback() {
        return lightAppGuiCallback;
    }

    /**
     * Walks only the top-level map and collects web views once per distinct Layer instance,
     * skipping extra ids that point at a lent instance.
     */
    public Collection<PullToRefreshBlendWebView> getAllWebView() {
        Collection<PullToRefreshBlendWebView> allWebView = new ArrayList<PullToRefreshBlendWebView>();
        Map<Layer, Boolean> seenLayers = new IdentityHashMap<Layer, Boolean>();
        Iterator<Layer> iterator = layers.values().iterator();
        while (iterator.hasNext()) {
            Layer layer = iterator.next();
            if (seenLayers.put(layer, Boolean.TRUE) == null) {
                allWebView.addAll(layer.getAllWebViews());
            }
        }
        return allWebView;
    }

    /**
     * Forgets the id without destroying the layer or removing its view from the container, unlike
     * destroyLayer.
     */
    public void clearLayer(String layerId) {
        layers.remove(layerId);
        layerAddFlags.remove(layerId);
        layerHistory.remove(layerId);
    }

    public void onLayerLoadTimeout(String layerid, View timeoutView, Button refreshButton) {
        final Layer layer = layers.get(layerid);
        if (layer != null) {
            layer.onLoadTimeoutOrFail();
            // Child index 1 of a layer is the error-view slot; whatever sits there is replaced by
            // the timeout view.
            View oldErrorView = layer.getChildAt(1);
            if (oldErrorView != null) {
                layer.removeView(oldErrorView);
            }
            layer.addView(timeoutView, 1);
            // The listener reloads the Layer instance captured here, whatever the id maps to
            // later.
            refreshButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    layer.reload();
                }
            });
        }
    }

    public void onLayerLoadFailure(String layerid, View failView) {
        Layer layer = layers.get(layerid);
        if (layer != null) {
            layer.onLoadTimeoutOrFail();
            View oldErrorView = layer.getChildAt(1);
            if (oldErrorView != null) {
                layer.removeView(oldErrorView);
            }
            // Same slot handling as the timeout case, but with no refresh button to wire up.
            layer.addView(failView, 1);
        }
    }

    public void onLayerReset(String layerid) {
        Layer layer = layers.get(layerid);
        if (layer != null) {
            View oldView = layer.getChildAt(1);
            // The view whose id equals LAYER_SUBPAGE_INDEX is kept in slot 1; any other view there
            // is removed.
            if (oldView != null && oldView.getId() != LAYER_SUBPAGE_INDEX) {
                layer.removeView(oldView);
            }
        }
    }

    /**
     * Pushes a layer onto the history and shows it, animating the switch from
     * the current top layer.
     */
    private synchronized void pushLayer(final Layer layer) {
        final String newLayerId = layer.getLayerId();
        final Parameter parameter = layer.getAnimationParameter();
        // A cover animation leaves the old layer visible under the new one; otherwise the old
        // layer is hidden when the animation ends.
        final boolean cover = parameter == null ? false : parameter.getCover();

        LogUtils.d(TAG, "loadLayer layerId: %s, layerHistory: %s, layers: %s, layerAddFlag: %s",
                layer.getLayerId(), layerHistory.toString(), layers.keySet().toString(),
                layerAddFlags.keySet().toString());

        AnimatorSet mergedAnimatorSet = null;
        if (layerHistory.size() > 0) {
            Layer currentLayerTmp = layers.get(layerHistory.peek());
            final String currentLayerId = currentLayerTmp.getLayerId();
            // A missing or "none" type gets zero duration, so the switch is immediate. This
            // changes the parameter stored on the layer being pushed.
            if (parameter != null
                    && (parameter.getType() == null || parameter.getType().equals("none"))) {
                parameter.setDuration(0);
            }
            // Despite the names, oldAnimator holds the enter animation of the layer being pushed
            // and newAnimator the exit animation of the current top; both play together.
            Collection<ObjectAnimator> oldAnimator = AnimationFactory.getAnimation(layer,
                    parameter, AnimationOccasion.Enter);
            Collection<ObjectAnimator> newAnimator = AnimationFactory.getAnimation(currentLayerTmp,
                    parameter, AnimationOccasion.Exit);
            mergedAnimatorSet = mergeAnimators(oldAnimator, newAnimator);
            mergedAnimatorSet.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    new TaskRepeater<PullToRefreshBlendWebView>(new TaskRepeater.Task<PullToRefreshBlendWebView>() {
                        @Override
                        public void todo(PullToRefreshBlendWebView t) {
                            NativeToJSBridge.onLayerHideStart(t, currentLayerId);
                            NativeToJSBridge.onLayerShowStart(t, newLayerId);
                        }
                    }).run(getAllWebView());
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Another push or pop may have changed the top before this animation ended,
                    // and in that case nothing is hidden.
                    if (!layerHistory.isEmpty() && layerHistory.peek().equals(newLayerId)) {
                        // Only switch away from the previous layer once the new layer is born.
                        if (layer.isBorn()) {
                            // When the replacement is the same instance, as when the top id is
                            // pushed again, hiding is skipped so the layer stays visible.
                            if (currentLayerTmp != layer) {
                                hideLayer(currentLayerTmp, layer, cover);
                            }
                            layer.notifyTitleChanged();
                        }
                    }
                    new TaskRepeater<PullToRefreshBlendWebView>(new TaskRepeater.Task<PullToRefreshBlendWebView>() {
                        @Override
                        public void todo(PullToRefreshBlendWebView t) {
                            NativeToJSBridge.onLayerHideEnd(t, currentLayerId);
                            NativeToJSBridge.onLayerShowEnd(t, newLayerId);
                        }
                    }).run(getAllWebView());
                }
            });
        }
        // There are three cases: an id new to the history and never added goes into the container
        // at full size; one new to the history but already added, such as a borrowed layer, is
        // shown; one already in the history is taken from its old position and shown.
        if (!layerHistory.contains(newLayerId)) {
            if (layerAddFlags.get(newLayerId) == null) {
                layerAddFlags.put(newLayerId, true);
                layerContainer.addView(layer, new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else {
                showLayer(layer, cover);
            }
        } else {
            layerHistory.remove(newLayerId);
            showLayer(layer, cover);
        }
        // Pushed before the animation starts, so onAnimationEnd finds newLayerId on top unless
        // something else has moved it.
        layerHistory.push(newLayerId);

        // With an empty history there is no animation, and the first layer just appears.
        if (mergedAnimatorSet != null) {
            mergedAnimatorSet.start();
        }
    }

    /**
     * Bind sub layers to parent one.
     */
    private static void bindSubLayer(String currentLayerId, String layerId) {
        // Same attach step as the sub-layer branch of loadLayer.
        Layer currentLayer = layers.get(currentLayerId);
        Layer subLayer = subLayers.get(layerId);
        if (currentLayer != null && subLayer != null) {
            currentLayer.addSubLayer(subLayer);
        }
    }

    /**
     * Creates or reuses a layer and puts it in the given map.
     */
    private Layer createLayerInMap(String layerId, String uri, String orginalUrl, String data,
            String option, String layerConfig, boolean horizontalGesture, boolean preload,
            Map<String, Layer> layersTmp) {
        // Same memory test and reuse path as createLayer, but the result goes into the map passed
        // in, and the fixed and sub-layer flags are left alone.
        Layer layer = layersTmp.get(layerId);
        if (layer == null) {
            long availMem = 0;
            long totalMem = 0;
            long threshold = 0;

            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);

            long heapLimit = am.getMemoryClass() * 1024;
            long pss = getProcessPss(am);
            availMem = outInfo.availMem / 1024;
            totalMem = getTotalMemory(outInfo);
            threshold = outInfo.threshold / 1024;
            float usagePercent = (float) pss / heapLimit;
            LogUtils.d(TAG,
                    "system memory info(KB) availMem: %s, totalMem: %s, threshold: %s, runtime memory info(KB) heapLimit: %s, pss: %s, usedPercent: %s",
                    availMem, totalMem, threshold, heapLimit, pss,
                    usagePercent);
            boolean isReused = false;
            if (usagePercent >= MEMORY_USAGE_THRESHOLD || availMem <= threshold) {
                LogUtils.d(TAG, "we should resue layer now");
                isReused = true;
            }
            if (isReused) {
                layer = findReusableLayer();
            }
            if (layer == null) {
                if (layerHistory.size() > 0) {
                    Layer top = layers.get(layerHistory.peek());
                    if (top.mHasSilderMenu && top.isMenuVisible) {
                        top.hideSlider();
                    }
                }
                layer = new Layer(activity, layerId, uri, orginalUrl, data, option, layerConfig,
                        horizontalGesture, preload, this);
            } else {//reused layer
                String releaseLayerId = layer.getLayerId();
                reusedFlags.put(releaseLayerId, true);
                layerProperties.put(releaseLayerId, layer.getLayerProperties());
                layer.reuse(activity, layerId, uri, orginalUrl, data, option, layerConfig,
                        horizontalGesture, preload, this);
                layerAddFlags.put(layerId, true);
            }
            layersTmp.put(layerId, layer);
        }
        return layer;
    }

    private static Layer findReusableLayer() {
        Layer reuseLayer = null;
        // Scans from just below the top down to index 1, so neither the visible top nor the bottom
        // layer is lent; e.g. with 5 entries it checks 3, 2, 1 and takes the first reusable one,
        // the nearest to the top. With 2 or fewer entries it returns null.
        for (int i = layerHistory.size() - 2; i > 0; i--) {
            Layer layer = layers.get(layerHistory.get(i));
            if (layer.isReusable()) {
                reuseLayer = layer;
                break;
            }
        }
        return reuseLayer;
    }

    /**
     * Pop current Layer and load next Layer as current one.
     * 
     * @param currentLayerId current layer's id
     * @param newLayerId id of next layer
     */
    private synchronized void popLayer(final String currentLayerId, String newLayerId) {
        LogUtils.d(
                TAG,
                "popLayer layerId: %s, newLayerId: %s, layerHistory: %s, layers: %s, layerAddFlag: %s",
                currentLayerId, newLayerId, layerHistory.toString(), layers.keySet().toString(),
                layerAddFlags.keySet().toString());

        final Layer currentLayer = layers.get(currentLayerId);
        if (currentLayer != null) {
            // An empty target means the caller has already popped the current id, so the new top
            // is the target. Otherwise entries are popped until the target is on top; the target
            // must be in the history or peek eventually throws.
            if (TextUtils.isEmpty(newLayerId)) {
                newLayerId = layerHistory.peek();
            } else {
                while (true) {
                    String tmp = layerHistory.peek();
                    if (tmp.equals(newLayerId)) {
                        break;
                    }
                    layerHistory.pop();
                }
            }
            final String newLayerIdTmp = newLayerId;
            // The keyboard is closed against the leaving layer's window, only when a show event
            // was the last keyboard event.
            if (softKeyboardShown && activity != null && currentLayer != null) {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentLayer.getWindowToken(), 0);
            }

            // The exit uses the parameter stored on the leaving layer, so a layer pushed with
            // cover is also popped with cover.
            Parameter parameter = currentLayer.getAnimationParameter();
            final boolean cover = parameter == null ? false : parameter.getCover();

            Layer newLayer = layers.get(newLayerIdTmp);
            // Restores the target's own properties if its instance was lent out, as loadLayer
            // does.
            if (reusedFlags.get(newLayerIdTmp) != null) {
                String releaseLayerId = newLayer.getLayerId();
                reusedFlags.put(releaseLayerId, true);
                layerProperties.put(releaseLayerId, newLayer.getLayerProperties());
                newLayer.resue(layerProperties.get(newLayerIdTmp));
            }

            if (currentLayer.getAnimationParameter() != null
                    && (currentLayer.getAnimationParameter().getType() == null || "none"
                            .equals(currentLayer.getAnimationParameter().getType()))) {
                currentLayer.getAnimationParameter().setDuration(0);
            }
            // The target plays the pop-enter animation and the leaving layer the pop-exit one,
            // both driven by the leaving layer's parameter.
            Collection<ObjectAnimator> animatorsForNew = AnimationFactory.getAnimation(newLayer,
                    currentLayer.getAnimationParameter(), AnimationOccasion.PopEnter);
            Collection<ObjectAnimator> animatorsForCur = AnimationFactory.getAnimation(
                    currentLayer, currentLayer.getAnimationParameter(), AnimationOccasion.PopExit);
            AnimatorSet mergedAnimatorSet = mergeAnimators(animatorsForNew, animatorsForCur);
            mergedAnimatorSet.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    new TaskRepeater<PullToRefreshBlendWebView>(new TaskRepeater.Task<PullToRefreshBlendWebView>() {
                        @Override
                        public void todo(PullToRefreshBlendWebView t) {
                            NativeToJSBridge.onLayerHideStart(t, currentLayerId);
                            NativeToJSBridge.onLayerShowStart(t, newLayerIdTmp);
                        }

                    }).run(getAllWebView());
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs unconditionally, unlike pushLayer's end handler. With cover, the
                    // revealed layer is brought to front; otherwise the leaving layer is hidden,
                    // or removed below version 14.
                    hideLayer(currentLayer, newLayer, cover);
                    newLayer.notifyTitleChanged();
                    new TaskRepeater<PullToRefreshBlendWebView>(new TaskRepeater.Task<PullToRefreshBlendWebView>() {
                        @Override
                        public void todo(PullToRefreshBlendWebView t) {
                            NativeToJSBridge.onLayerHideEnd(t, currentLayerId);
                            NativeToJSBridge.onLayerShowEnd(t, newLayerIdTmp);
                        }
                    }).run(getAllWebView());
                }
            });
            mergedAnimatorSet.start();
            // Without cover the target is shown at once, so it is visible under the leaving layer
            // during the animation; with cover it stayed visible underneath when the current layer
            // was pushed over it.
            if (!cover) {
                showLayer(newLayer, cover);
            }
        }
        // Sent even when the current id is not a registered layer.
        new TaskRepeater<PullToRefreshBlendWebView>(new TaskRepeater.Task<PullToRefreshBlendWebView>() {
            @Override
            public void todo(PullToRefreshBlendWebView t) {
                NativeToJSBridge.onLayerPoped(t, currentLayerId);
            }

        }).run(getAllWebView());
    }

    private static void showLayer(Layer newLayer, boolean cover) {
        // Below version 14, hideLayer removes layers from the container, so showing re-adds the
        // view, appended last, and marks it added. From 14 the view is made visible and brought to
        // front, and with cover it is only brought to front.
        if (!cover) {
            if (VersionUtils.getCurrentVersion() < 14) {
                layerContainer.addView(newLayer);
                layerAddFlags.put(newLayer.getLayerId(), true);
                return;
            } else {
                newLayer.setVisibility(View.VISIBLE);
            }
        }
        layerContainer.bringChildToFront(newLayer);
    }

    private static void hideLayer(Layer currentLayer, Layer newLayer, boolean cover) {
        // With cover nothing is hidden: the new layer is brought in front of the old one.
        // Otherwise the old layer becomes INVISIBLE from version 14, staying in the container, or
        // is removed and unmarked below 14.
        if (cover) {
            layerContainer.bringChildToFront(newLayer);
        } else {
            if (VersionUtils.getCurrentVersion() >= 14) {
                currentLayer.setVisibility(View.INVISIBLE);
            } else {
                layerContainer.removeView(currentLayer);
                layerAddFlags.remove(currentLayer.getLayerId());
            }
        }
    }

    /**
     * To determine whetehr available memory of device is low.
     * 
     * @return {@code true} if the process PSS reaches the usage threshold of
     *         the heap limit or available memory(KB) of device is equal to or
     *         less than the system {@code threshold}, {@code false} otherwise.
     */
    private static boolean isMemoryLow() {
        // Same test as in createLayer, but the result is returned instead of acted on.
        long availMem = 0;
        long totalMem = 0;
        long threshold = 0;

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);

        long heapLimit = am.getMemoryClass() * 1024;
        long pss = getProcessPss(am);
        availMem = outInfo.availMem / 1024;
        totalMem = getTotalMemory(outInfo);
        threshold = outInfo.threshold / 1024;
        float usagePercent = (float) pss / heapLimit;
        LogUtils.d(TAG,
                "system memory info(KB) availMem: %s, totalMem: %s, threshold: %s, runtime memory info(KB) heapLimit: %s, pss: %s, usedPercent: %s",
                availMem, totalMem, threshold, heapLimit, pss,
                usagePercent);
        boolean isReused = false;
        if (usagePercent >= MEMORY_USAGE_THRESHOLD || availMem <= threshold) {
            LogUtils.d(TAG, "we should resue layer now");
            isReused = true;
        }
        return isReused;
    }

    private static long getProcessPss(ActivityManager am) {
        // getTotalPss reports kilobytes, matching the other KB values; the array holds a single
        // entry, for this process.
        return am.getProcessMemoryInfo(new int[] {
            android.os.Process.myPid()
        })[0].getTotalPss();
    }

    /**
     * To get current total memory of device in kB.
     */
    private static long getTotalMemory(ActivityManager.MemoryInfo outInfo) {
        // Below API 16, the total is read from the first line of /proc/meminfo.
        long totalMemory = 0L;
        if (VersionUtils.getCurrentVersion() >= 16) {
            // totalMem is in bytes, so dividing by 1024 gives KB; e.g. 2147483648 bytes gives
            // 2097152 KB.
            totalMemory = outInfo.totalMem / 1024;
        } else {
            try {
                FileReader readerStream = new FileReader("/proc/meminfo");
                BufferedReader buffReader = new BufferedReader(readerStream, 8192);
                String line = buffReader.readLine();
                buffReader.close();
                // A line such as "MemTotal:  1024000 kB" splits into "MemTotal:", "1024000" and
                // "kB", so index 1 is the KB figure. If the read fails with IOException, the
                // result stays 0.
                String[] memInfo = line.split("\\s+");
                totalMemory = Long.valueOf(memInfo[1]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return totalMemory;
    }

    private static void initScreenSize(Activity act) {
        // Pixel width and height go to AnimationFactory; this runs only when the singleton is
        // first created.
        DisplayMetrics displaymetrics = act.getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        AnimationFactory.setScreenWidth(width);
        AnimationFactory.setScreenHeight(height);
    }

    /**
     * Null collections are skipped and all remaining animators play together; with none, the
     * returned set has no children.
     */
    private static AnimatorSet mergeAnimators(Collection<ObjectAnimator>... animatorList) {
        Collection<ObjectAnimator> animators = new ArrayList<ObjectAnimator>();
        for (Collection<ObjectAnimator> a : animatorList) {
            if (a != null) {
                animators.addAll(a);
            }
        }
        AnimatorSet mergedAnimatorSet = new AnimatorSet();
        if (animators.size() > 0) {
            mergedAnimatorSet.playTogether(animators.toArray(new ObjectAnimator[0]));
        }
        return mergedAnimatorSet;
    }

    /**
     * A no-op AnimatorListener, so the anonymous listeners in pushLayer and popLayer override only
     * start and end.
     */
    class EmptyAnimatorListener implements AnimatorListener {

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

    }

}
