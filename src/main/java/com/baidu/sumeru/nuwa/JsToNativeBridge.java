/*
 * Exposes native layer, layer-group, component and dialog operations to JavaScript running in a
 * web view, with one bridge instance per layer, identified by layerId. Most entry points capture
 * their arguments in a Runnable posted through runOnUiThread. There they parse an optional JSON
 * options string, fill in defaults, check URLs with URLUtils and forward the call to the
 * LayerManager singleton for the shared activity. Query methods and a few setters instead call
 * LayerManager directly on whatever thread invoked them. The static activity is shared by all
 * instances, and attach must set it before any bridge method runs.
 */
package com.baidu.sumeru.nuwa;

import static com.baidu.sumeru.blend.utils.BlendCommonUtils.JsonElementGetter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.baidu.sumeru.blend.AnimationFactory;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.sumeru.nuwa.utils.URLUtils;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsToNativeBridge {

  public static final int MSG_PREPARE = 1;
  public static final int MSG_RESUME = 2;

  private static final String LOG_TAG = "JNBridge";

  public static final String JS_OBJECT_NAME = "lc_bridge";

  /**
   * Shared by every bridge instance, so a later attach redirects all bridges, including ones
   * created earlier, to the new activity. It is null until attach is called, and every bridge
   * method dereferences it.
   */
  private static Activity activity = null;

  /**
   * The layer whose page owns this bridge. Methods pass it to LayerManager as the owner or source
   * layer, while targetLayerId parameters name the layer being acted on.
   */
  private String layerId = null;

  public JsToNativeBridge(String layerId) {
    this.layerId = layerId;
  }

  public static void attach(Activity activity) {
    JsToNativeBridge.activity = activity;
  }

  /**
   * The options are parsed on the UI thread, not on the calling thread. If the string is
   * malformed, only a stack trace is printed, json stays null and the getter calls below still run
   * with their defaults.
   */
  @JavascriptInterface
  public void prepareLayer(final String targetLayerId, final String jsonOption) {
    LogUtils.d(LOG_TAG, "JSToNative.prepareLayer.layerId: %s, option: %s", targetLayerId, jsonOption);
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        JSONObject json = null;
        try {
          json = new JSONObject(jsonOption);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        boolean sliderLayer = JsonElementGetter(json, "sliderLayer", false);
        String url = JsonElementGetter(json, "url", "");
        String dom = JsonElementGetter(json, "dom", "");

        // A layer is created only when url passes isLoadingUrlValid, or when the layer is not a
        // slider and dom is non-empty. For example, sliderLayer true with an invalid url and a
        // non-empty dom is rejected and only logged.
        if (URLUtils.isLoadingUrlValid(url) || (!sliderLayer && !TextUtils.isEmpty(dom))) {
          if(sliderLayer){
            // Slider layers use only url, width, bgColor and opacity. Width stays a string,
            // defaulting to "700", and is forwarded unparsed.
            String width = JsonElementGetter(json, "width", "700");
            String sliderBgColor = JsonElementGetter(json, "bgColor", "white");
            boolean hasOpacity = JsonElementGetter(json, "opacity", false);
            LayerManager.getInstance(activity).createSliderLayer(targetLayerId, url, width, sliderBgColor, hasOpacity);
          }else{
            String loadingIcon = JsonElementGetter(json, "loadingIcon", null);
            String loadingColor = JsonElementGetter(json, "loadingColor", "white");
            String backgroundColor = JsonElementGetter(json, "backgroundColor", "white");
            boolean isSubLayer = JsonElementGetter(json, "subLayer", false);
            boolean fixed = JsonElementGetter(json, "fixed", false);
            // Non-slider layers are reusable unless the options say otherwise, while subLayer and
            // fixed default to false.
            boolean reusable = JsonElementGetter(json, "reusable", true);
            LayerManager.getInstance(activity).prepareLayer(targetLayerId, url, dom, loadingIcon, loadingColor, backgroundColor, isSubLayer, fixed, reusable);
          }
        } else {
          LogUtils.e(LOG_TAG, "bad url: %s or dom: %s", url, dom);
        }
      }
    });
  }

  /**
   * Switches from this bridge's layer to targetLayerId with an animation. The JSON key "cover"
   * feeds deleteNeed and "fx" feeds the mode. With empty options the Parameter is built as
   * ("slide", 300, false, false), in constructor order.
   */
  @JavascriptInterface
  public void resumeLayer(final String targetLayerId, final String jsonOption) {
    LogUtils.d(LOG_TAG, "JSToNative.resumeLayer.layerId: %s, jsonOption: %s", targetLayerId, jsonOption);
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        JSONObject json = null;
        try {
          json = new JSONObject(jsonOption);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        boolean reverse = JsonElementGetter(json, "reverse", false);
        boolean deleteNeed = JsonElementGetter(json, "cover", false);
        String animationMode = JsonElementGetter(json, "fx", "slide");
        int duration = JsonElementGetter(json, "duration", 300);
        AnimationFactory.Parameter parameter = new AnimationFactory.Parameter(animationMode, duration, reverse, deleteNeed);
        // The first argument is this bridge's layerId, the layer being left, and the second is the
        // layer to show.
        LayerManager.getInstance(activity).loadLayer(layerId, targetLayerId, parameter);
      }
    });
  }

  /**
   * Passes this bridge's layerId alongside the target, so LayerManager receives both the
   * requesting layer and the one to destroy.
   */
  @JavascriptInterface
  public void destroyLayer(final String targetLayerId) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LayerManager.getInstance(activity).destroyLayer(layerId, targetLayerId);
      }
    });
  }

  @JavascriptInterface
  public void layerSetLayout(final String targetLayerId, final String jsonOption) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        JSONObject json = null;
        try {
          json = new JSONObject(jsonOption);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // Each of left, top, width and height falls back to 0 when missing or when the options
        // failed to parse.
        int left = JsonElementGetter(json, "left", 0, true);
        int top = JsonElementGetter(json, "top", 0, true);
        int width = JsonElementGetter(json, "width", 0, true);
        int height = JsonElementGetter(json, "height", 0, true);
        LayerManager.getInstance(activity).setSubLayerLayout(layerId, targetLayerId, left, top, width, height);
      }
    });
  }

  /**
   * Unlike layerSetLayout, only targetLayerId is passed, with no owning layer.
   */
  @JavascriptInterface
  public void hideSubLayer(final String targetLayerId) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LayerManager.getInstance(activity).hideSubLayer(targetLayerId);
      }
    });
  }

  @JavascriptInterface
  public void layerLoadUrl(final String targetLayerId, final String url) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // A rejected URL is only logged. Since the check runs inside the posted Runnable, nothing
        // is reported back to JavaScript.
        if (URLUtils.isLoadingUrlValid(url)) {
          LayerManager.getInstance(activity).loadUrl(targetLayerId, url);
        } else {
          LogUtils.e(LOG_TAG, "bad url: " + url);
        }
      }
    });
  }

  @JavascriptInterface
  public void layerLoadHtml(final String targetLayerId, final String baseUrl, final String data, final String mimeType,
      final String encoding, final String historyUrl) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Both baseUrl and historyUrl must pass isLoadingUrlValid. data, mimeType and encoding are
        // forwarded unchecked.
        if (URLUtils.isLoadingUrlValid(baseUrl) && URLUtils.isLoadingUrlValid(historyUrl)) {
          LayerManager.getInstance(activity).loadDataWithBaseURL(targetLayerId, baseUrl, data, mimeType, encoding,
              historyUrl);
        } else {
          LogUtils.e(LOG_TAG, "bad url %s, %s: ", baseUrl, historyUrl);
        }
      }
    });
  }

  /**
   * isNeed comes as a separate argument. The JSON supplies only the icon and the three texts, each
   * defaulting to the empty string.
   */
  @JavascriptInterface
  public void layerSetPullRefresh(final String targetLayerId, final boolean isNeed, final String jsonOption) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        JSONObject json = null;
        try {
          json = new JSONObject(jsonOption);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        String pullIcon = JsonElementGetter(json, "pullIcon", "");
        String pullText = JsonElementGetter(json, "pullText", "");
        String releaseText = JsonElementGetter(json, "releaseText", "");
        String loadingText = JsonElementGetter(json, "loadingText", "");
        LayerManager.getInstance(activity).layerSetPullRefresh(targetLayerId, isNeed, pullIcon, pullText, releaseText,
            loadingText);
      }
    });
  }

  @JavascriptInterface
  public void layerStopRefresh(final String targetLayerId) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LayerManager.getInstance(activity).layerStopRefresh(targetLayerId);
      }
    });
  }

  /**
   * Not posted to the UI thread, because the value must be returned synchronously to JavaScript.
   * The same holds for the other query methods that follow.
   */
  @JavascriptInterface
  public String layerGetUrl(String targetLayerId) {
    return LayerManager.getInstance(activity).layerGetUrl(targetLayerId);
  }

  @JavascriptInterface
  public String layerGetOriginalUrl(String targetLayerId) {
    return LayerManager.getInstance(activity).layerGetOriginalUrl(targetLayerId);
  }

  /**
   * Also runs directly on the calling thread, unlike most methods that change layer state, which
   * go through runOnUiThread.
   */
  @JavascriptInterface
  public void layerClearHistory(String targetLayerId) {
    LayerManager.getInstance(activity).layerClearHistory(targetLayerId);
  }

  @JavascriptInterface
  public boolean layerCanGoBack(String targetLayerId) {
    return LayerManager.getInstance(activity).layerCanGoBack(targetLayerId);
  }

  @JavascriptInterface
  public boolean layerCanGoBackOrForward(String targetLayerId, int steps) {
    return LayerManager.getInstance(activity).layerCanGoBackOrForward(targetLayerId, steps);
  }

  @JavascriptInterface
  public boolean isLayerAvailable(String targetLayerId) {
    return LayerManager.getInstance(activity).isLayerAvailable(targetLayerId);
  }

  @JavascriptInterface
  public boolean isLayerActive(String targetLayerId) {
    return LayerManager.getInstance(activity).isLayerActive(targetLayerId);
  }

  @JavascriptInterface
  public String currentLayerId() {
    // Answered from this bridge's own field, without consulting LayerManager.
    return layerId;
  }

  @JavascriptInterface
  public String currentLayerUrl() {
    return LayerManager.getInstance(activity).currentLayerUrl(layerId);
  }

  @JavascriptInterface
  public String getEnv() {
    // Always passes the constant "0" to getEnv, regardless of which layer the bridge belongs to.
    return LayerManager.getInstance(activity).getEnv("0");
  }

  @JavascriptInterface
  public String getLayerConfig(String id) {
    return LayerManager.getInstance(activity).getLayerConfig(id);
  }

  /**
   * registrantOrToLayer is forwarded as given. Unlike most methods here, this bridge's layerId is
   * not added.
   */
  @JavascriptInterface
  public void layerPostMessage(final String event, final String data, final String origin,
      final String registrantOrToLayer) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LayerManager.getInstance(activity).layerPostMessage(event, data, origin, registrantOrToLayer);
      }
    });
  }

  /**
   * Components always go into this bridge's layer. attr stays a raw string, while geometry
   * (default 0) and fixed (default false) come from jsonOption.
   */
  @JavascriptInterface
  public void addComponent(final String componentId, final String type, final String attr, final String jsonOption) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        JSONObject json = null;
        try {
          json = new JSONObject(jsonOption);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        int left = JsonElementGetter(json, "left", 0, true);
        int top = JsonElementGetter(json, "top", 0, true);
        int width = JsonElementGetter(json, "width", 0, true);
        int height = JsonElementGetter(json, "height", 0, true);
        boolean isFixed = JsonElementGetter(json, "fixed", false);
        LayerManager.getInstance(activity).addComponent(layerId, componentId, type, attr, left, top, width, height, isFixed);
      }
    });
  }

  @JavascriptInterface
  public void removeComponent(final String componentId, final String type) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LayerManager.getInstance(activity).removeComponent(layerId, componentId, type);
      }
    });
  }

  @JavascriptInterface
  public String componentExecuteNative(final String componentId, final String method, final String argsStr) {
    // result is never reassigned. The native call is only posted to the UI thread, so this method
    // returns "" without waiting for componentExecuteNative.
    String result = "";
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LayerManager.getInstance(activity).componentExecuteNative(layerId, componentId, method, argsStr);
      }
    });
    return result;
  }

  /**
   * Takes two JSON strings. jsonOption gives geometry and scrollEnabled (default true), and
   * layergroupdata gives the group id, the active child and an "infos" array with one entry per
   * child.
   */
  @JavascriptInterface
  public void addLayerGroup(final String layergroupdata, final String jsonOption) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        JSONObject json = null;
        try {
          json = new JSONObject(jsonOption);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        int left = JsonElementGetter(json, "left", 0, true);
        int top = JsonElementGetter(json, "top", 0, true);
        int width = JsonElementGetter(json, "width", 0, true);
        int height = JsonElementGetter(json, "height", 0, true);
        boolean enableScroll = JsonElementGetter(json, "scrollEnabled", true);
        // Seven parallel LinkedHashMaps keyed by child id keep the children in the order of the
        // infos array when handed to LayerManager.
        LinkedHashMap<String, String> childUrls = new LinkedHashMap<String, String>();
        LinkedHashMap<String, Boolean> childAutoloads = new LinkedHashMap<String, Boolean>();
        LinkedHashMap<String, Boolean> childPullFresh = new LinkedHashMap<String, Boolean>();
        LinkedHashMap<String, String> childPullFreshPullText = new LinkedHashMap<String, String>();
        LinkedHashMap<String, String> childPullFreshRefreshingText = new LinkedHashMap<String, String>();
        LinkedHashMap<String, String> childPullFreshReleaseText = new LinkedHashMap<String, String>();
        LinkedHashMap<String, String> childPullFreshIcons = new LinkedHashMap<String, String>();
        String childClientUniqId = "";
        String activeId = "";
        try {
          // json is reused here. If this parse throws, json still refers to the parsed jsonOption,
          // and the group id and active child below are read from that object instead.
          json = new JSONObject(layergroupdata);
          JSONArray array = json.getJSONArray("infos");
          // A repeated id overwrites earlier values but keeps its first position. For example,
          // infos a→u1, b→u3, a→u2 yields order a, b with a mapped to u2. If an entry is not an
          // object, the exception ends the loop, but children already added are still passed on.
          for (int i = 0; i < array.length(); ++i) {
            JSONObject info = array.getJSONObject(i);
            String id = JsonElementGetter(info, "id", "");
            String url = JsonElementGetter(info, "url", "");
            boolean autoload = JsonElementGetter(info, "autoload", false);
            boolean pullFresh = JsonElementGetter(info, "pullToRefresh", false);
            String pullText = JsonElementGetter(info, "pullText", "");
            String refreshingText = JsonElementGetter(info, "loadingText", "");
            String releaseText = JsonElementGetter(info, "releaseText", "");
            String pullIcons = JsonElementGetter(info, "pullIcon", "");
            // A child with an invalid URL is left out of all seven maps together, so every map
            // always holds the same set of keys.
            if (URLUtils.isLoadingUrlValid(url)) {
              childUrls.put(id, url);
              childAutoloads.put(id, autoload);
              childPullFresh.put(id, pullFresh);
              childPullFreshPullText.put(id, pullText);
              childPullFreshRefreshingText.put(id, refreshingText);
              childPullFreshReleaseText.put(id, releaseText);
              childPullFreshIcons.put(id, pullIcons);
            } else {
              LogUtils.e(LOG_TAG, "bad url: " + url);
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // Read outside the try block, so a missing "infos" array still yields the group id and
        // active child, and the group is then created with empty maps.
        childClientUniqId = JsonElementGetter(json, "id", "");
        activeId = JsonElementGetter(json, "active", "");
        LayerManager.getInstance(activity).addLayerGroup(layerId, childClientUniqId, childUrls, childAutoloads,
            childPullFresh, childPullFreshPullText, childPullFreshRefreshingText, childPullFreshReleaseText,
            childPullFreshIcons, activeId, enableScroll, left, top, width, height);
      }
    });
  }

  @JavascriptInterface
  public void showLayerInGroup(final String id, final String child) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Showing a child of a group is forwarded as showPagerChild, with this bridge's layer as
        // owner.
        LayerManager.getInstance(activity).showPagerChild(layerId, id, child);
      }
    });
  }

  /**
   * The child id arrives as an argument, and jsonOption describes one child using the same keys
   * and defaults as an infos entry of addLayerGroup.
   */
  @JavascriptInterface
  public void addLayerInGroup(final String id, final String child, final String jsonOption) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        JSONObject json = null;
        try {
          json = new JSONObject(jsonOption);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        String url = JsonElementGetter(json, "url", "");
        boolean autoload = JsonElementGetter(json, "autoload", false);
        boolean pullFresh = JsonElementGetter(json, "pullToRefresh", false);
        String pullText = JsonElementGetter(json, "pullText", "");
        String refreshingText = JsonElementGetter(json, "loadingText", "");
        String releaseText = JsonElementGetter(json, "releaseText", "");
        String pullIcons = JsonElementGetter(json, "pullIcon", "");
        // With an invalid url the child is not added and the call is only logged.
        if (URLUtils.isLoadingUrlValid(url)) {
          LayerManager.getInstance(activity).addLayerInGroup(layerId, id, child, url, autoload, pullFresh, pullText,
              refreshingText, releaseText, pullIcons);
        } else {
          LogUtils.e(LOG_TAG, "bad url: " + url);
        }
      }
    });
  }

  @JavascriptInterface
  public void removeLayerInGroup(final String id, final String child, final String index) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // index is forwarded as the string received, without parsing.
        LayerManager.getInstance(activity).removeLayerInGroup(layerId, id, child, index);
      }
    });
  }

  @JavascriptInterface
  public void updateLayerInGroup(final String id, final String child, final String url) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The replacement URL goes through the same validity check as when adding a child, and a
        // rejected URL is only logged.
        if (URLUtils.isLoadingUrlValid(url)) {
          LayerManager.getInstance(activity).updateLayerInGroup(layerId, id, child, url);
        } else {
          LogUtils.e(LOG_TAG, "bad url: " + url);
        }
      }
    });
  }

  /**
   * Like hideLayerGroup and showLayerGroup, this pairs this bridge's layerId with the group id, so
   * a page addresses groups under its own layer.
   */
  @JavascriptInterface
  public void removeLayerGroup(final String id) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LayerManager.getInstance(activity).removeLayerGroup(layerId, id);
      }
    });
  }

  @JavascriptInterface
  public void hideLayerGroup(final String id) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LayerManager.getInstance(activity).hideLayerGroup(layerId, id);
      }
    });
  }

  @JavascriptInterface
  public void showLayerGroup(final String id) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LayerManager.getInstance(activity).showLayerGroup(layerId, id);
      }
    });
  }

  @JavascriptInterface
  public void layerGroupSetLayout(final String id, final String jsonOption) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        JSONObject json = null;
        try {
          json = new JSONObject(jsonOption);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // Same keys and zero defaults as layerSetLayout, but applied to a group owned by this
        // bridge's layer.
        int left = JsonElementGetter(json, "left", 0, true);
        int top = JsonElementGetter(json, "top", 0, true);
        int width = JsonElementGetter(json, "width", 0, true);
        int height = JsonElementGetter(json, "height", 0, true);
        LayerManager.getInstance(activity).setLayerGroupLayout(layerId, id, left, top, width, height);
      }
    });
  }

  /**
   * Unlike resumeLayer, no animation options and no owning layer are passed, only the target.
   */
  @JavascriptInterface
  public void backToPreviousLayer(final String targetLayerId) {
    LogUtils.d(LOG_TAG, "JSToNative.backToPreviousLayer.layerId: %s", targetLayerId);
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LayerManager.getInstance(activity).backToPreviousLayer(targetLayerId);
      }
    });
  }

  @JavascriptInterface
  public void layerStartLoading(final String targetLayerId, final String jsonOption) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        JSONObject json = null;
        try {
          json = new JSONObject(jsonOption);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // Components default to 0, so empty options give opaque black. Color.rgb packs 0xff000000
        // | r<<16 | g<<8 | b; for example r=255, g=128, b=0 gives 0xffff8000.
        int r = JsonElementGetter(json, "r", 0, true);
        int g = JsonElementGetter(json, "g", 0, true);
        int b = JsonElementGetter(json, "b", 0, true);
        int color = Color.rgb(r, g, b);
        LayerManager.getInstance(activity).layerStartLoading(targetLayerId, color);
      }
    });
  }

  @JavascriptInterface
  public void layerStopLoading(final String targetLayerId) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LayerManager.getInstance(activity).layerStopLoading(targetLayerId);
      }
    });
  }

  @JavascriptInterface
  public void layerInGroupStartLoading(final String groupId, final String itemId, final String jsonOption) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        JSONObject json = null;
        try {
          json = new JSONObject(jsonOption);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // Here the defaults are 255, so empty options produce opaque white, 0xffffffff, instead of
        // the black used by layerStartLoading.
        int r = JsonElementGetter(json, "r", 255, true);
        int g = JsonElementGetter(json, "g", 255, true);
        int b = JsonElementGetter(json, "b", 255, true);
        int color = Color.rgb(r, g, b);
        LayerManager.getInstance(activity).layerInGroupStartLoading(layerId, groupId, itemId, color);
      }
    });
  }

  @JavascriptInterface
  public void layerInGroupStopLoading(final String groupId, final String itemId) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LayerManager.getInstance(activity).layerInGroupStopLoading(layerId, groupId, itemId);
      }
    });
  }

  /**
   * Runs on the calling thread and takes an explicit targetLayerId rather than using this bridge's
   * layerId.
   */
  @JavascriptInterface
  public void setCanLayerGroupScroll(String targetLayerId, String groupId, boolean scrollEnabled) {
    LayerManager.getInstance(activity).setCanLayerGroupScroll(targetLayerId, groupId, scrollEnabled);
  }

  @JavascriptInterface
  public boolean canLayerGroupScroll(String targetLayerId, String groupId) {
    return LayerManager.getInstance(activity).canLayerGroupScroll(targetLayerId, groupId);
  }

  @JavascriptInterface
  public void showAlert(final String title, final String msg, final String okTxt, final String jsonBtns,
      final String callbackId) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // jsonBtns is forwarded as a raw string, while showPrompt and showConfirmDialog parse
        // theirs into a JSONArray first.
        LayerManager.getInstance(activity).showAlert(title, msg, okTxt, jsonBtns, callbackId);
      }
    });
  }

  @JavascriptInterface
  public void showPrompt(final String title, final String text, final String value, final String placeholder,
      final String buttons, final String callbackId) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The prompt is shown only when buttons is non-null and not blank. If the string fails to
        // parse, the prompt is still shown, with a null array.
        if (buttons != null && !"".equals(buttons.trim())) {
          JSONArray buttonsArray = null;
          try {
            buttonsArray = new JSONArray(buttons);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          LayerManager.getInstance(activity).showPrompt(title, text, value, placeholder, buttonsArray, callbackId);
        }
      }
    });
  }

  @JavascriptInterface
  public void showConfirmDialog(final String title, final String msg, final String okBtn, final String cancelBtn,
      final String jsonBtns) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The same non-blank rule applies here. Unlike showPrompt, there is no callbackId to
        // forward.
        if (jsonBtns != null && !"".equals(jsonBtns.trim())) {
          JSONArray buttonsArray = null;
          try {
            buttonsArray = new JSONArray(jsonBtns);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          LayerManager.getInstance(activity).showConfirm(title, msg, okBtn, cancelBtn, buttonsArray);
        }
      }
    });
  }

  @JavascriptInterface
  public void showToast(final String payload, final String type, final String str, final int duration) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // All four arguments, including duration, are forwarded unchanged.
        LayerManager.getInstance(activity).showToast(payload, type, str, duration);
      }
    });
  }

  @JavascriptInterface
  public void showSlider(final String slideUrl){
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The slider is addressed only by its URL. Neither this bridge's layerId nor a target
        // layer is passed, and hideSlider below follows the same pattern.
        LayerManager.getInstance(activity).showSlider(slideUrl);
      }
    });
  }

  @JavascriptInterface
  public void hideSlider(final String slideUrl){
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LayerManager.getInstance(activity).hideSlider(slideUrl);
      }
    });
  }

}
