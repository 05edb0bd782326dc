/*
 * Hosts one page of a web app as a RelativeLayout: a pull-to-refresh web view at the bottom, with
 * native components, sub-layers and layer groups above it, all keyed in the children map, plus a
 * default loading overlay and an optional left slider menu in its own web view. The constructor
 * builds a layer and reuse recycles one; both run initFields to reset per-use state and then
 * setupRefreshView, whose bindWebView attaches the JS bridges and loads the initial URL or HTML.
 * The web view client then calls onPageStarted and onPageFinished. These report to the message
 * bus, drop children when the URL changes, and show or hide the loading overlay, which stays up
 * for at least loadingTimeoutMs. dispatchTouchEvent drags and snaps the slider before passing each
 * touch on, and the dialogs report button choices back to the page through NativeToJSBridge.
 */
package com.baidu.sumeru.nuwa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.sumeru.blend.AnimationFactory;
import com.baidu.sumeru.blend.ComponentManager;
import com.baidu.sumeru.blend.IMessageBus;
import com.baidu.sumeru.blend.SharedStorage;
import com.baidu.sumeru.blend.component.api.ComponentBase;
import com.baidu.sumeru.blend.utils.BlendCommonUtils;
import com.baidu.sumeru.blend.utils.FpsMeter;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.webkit.sdk.BWebKitFactory;
import com.baidu.webkit.sdk.BWebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBlendWebView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Layer extends RelativeLayout implements IBlendWebviewClientCallback{

	private static String LOG_TAG = Layer.class.getSimpleName();
	/**
	 * When true, the constructor and createView switch on FpsMeter for the activity.
	 */
	private static boolean fpsEnabled = false;
	/**
	 * Minimum time in milliseconds the default loading overlay stays visible: LoadingTimeoutTask
	 * waits this long before setting loadingTimedOut, and stopDefaultLoading does nothing until
	 * then.
	 */
	private static int loadingTimeoutMs = 600;

	private PullToRefreshBlendWebView pullToRefreshWebView = null;
	private BlendWebView webView = null;

	private String loadingImage = null;

	private RelativeLayout loadingLayout = null;
	private ImageView loadingImageView = null;

	private Activity activity = null;
	/**
	 * Holds every child of the current page, keyed by component type, sub-layer id or layer group
	 * id; values are ComponentBase, Layer or LayerGroup. All kinds share one key space, so a key
	 * already used by one kind blocks the others. LinkedHashMap keeps insertion order, which
	 * decides which group tryGoBackInGroups finds first.
	 */
	private LinkedHashMap<String, Object> children = new LinkedHashMap<String, Object>();

	String layerId = null;
	private String initialUrl = null;
	private String currentUrl = null;
	/**
	 * Guards currentUrl between setCurrentUrl and currentLayerUrl.
	 */
	private Object urlLock = new Object();
	private String htmlData = null;
	private String envUrl = null;
	/**
	 * Written only by setLayerOptions and returned by getLayerConfig; nothing else here reads it.
	 */
	private String layerConfig = null;//创建layer时传递过来的webview参数

	IMessageBus messageBus = null;
	private AnimationFactory.Parameter animationParameter = null;

	private boolean layerCreated = false;
	/**
	 * Set by reuse so that the first onPageFinished after reuse clears the web view history once,
	 * and back cannot return to pages of the previous use.
	 */
	private boolean clearHistoryPending = false;
	private String pullLoadingImage = "";
	private String pullLabel = "";
	private String releaseLabel = "";

	private boolean isLoading = false;
	private String refreshingLabel = "";

	private String loadingColor = null;

	/**
	 * Set to true by initFields and setLoadingImage; every loading start and stop method checks
	 * it.
	 */
	private boolean needLoading = false;
	private boolean enableDefaultLoading = false;

	private boolean subLayer = false;
	private boolean fixed = false;
	private boolean reusable = false;

	// default background color 
	private String backgroundColor = null;

	/**
	 * Becomes true only after LoadingTimeoutTask has waited loadingTimeoutMs; startDefaultLoading
	 * resets it to false for each new overlay.
	 */
	private boolean loadingTimedOut = false;

	/**
	 * Set to minus the slider width in createSliderLayer; this left margin puts the menu fully off
	 * screen. sliderMaxMargin of 0 is fully open.
	 */
	private int sliderMinMargin ;
	private int sliderMaxMargin = 0;

	/**
	 * Horizontal fling speed in pixels per second (getAbsXVelocity computes over 1000 ms) above
	 * which a release opens or closes the menu whatever the drag distance.
	 */
	public static final int SNAP_VELOCITY = 200;

	/**
	 * Raw screen x of the last down, move and up events, used to track the slider gesture.
	 */
	private float downX;
	private float moveX;
	private float upX;
	private VelocityTracker velocityTracker;

	private int screenWidth;
	/**
	 * Screen width minus slider width. It is the step added per animation tick in SliderAnimTask
	 * and the offset used in shouldCloseSlider; e.g. a screen 1080 wide with a 600 slider gives
	 * 480.
	 */
	private int openDistance;
	/**
	 * Zero means no loading color was set; closeSlider restores this color when it is nonzero.
	 */
	private int loadingBackgroundColor = 0;

	/**
	 * Placeholder until createSliderLayer parses the requested width.
	 */
	private int sliderWidth = 600;

	private BlendWebView sliderWebView = null; 

	private RelativeLayout.LayoutParams sliderLayoutParams;

	/**
	 * True when the down event of a gesture landed to the right of the open menu, on the page; an
	 * up event also there then closes the menu as a tap.
	 */
	private boolean menuTouchedOnDown = false;
	/**
	 * A drag opens the closed menu only if it starts within this many pixels of the left edge.
	 */
	private int edgeThreshold = 50;
	public boolean mHasSilderMenu = false;
	public boolean isMenuVisible = false;

	public String getLayerId() {
		return layerId;
	}

	public PullToRefreshBlendWebView getWebView() {
		return pullToRefreshWebView;
	}

	/**
	 * Snapshot of this layer's configuration taken when the object is built; resue feeds it back
	 * into reuse, so a layer can be reset to these values after they have changed.
	 */
	final class LayerProperties {
		private Activity activity = null;
		private String layerId = null;
		private String initialUrl = null;
		private String currentUrl = null;
		private String htmlData = null;

		private IMessageBus messageBus = null;
		private AnimationFactory.Parameter animationParameter = null;

		private String pullLoadingImage = null;
		private String pullLabel = null;
		private String releaseLabel = null;
		private String refreshingLabel = null;

		private boolean reusable = false;

		private String loadingImage = null;
		private String loadingColor = null;
		private String backgroundColor = null;

		private boolean enableDefaultLoading = false;

		private LayerProperties() {
			activity = Layer.this.activity;
			layerId = Layer.this.layerId;
			initialUrl = Layer.this.initialUrl;
			currentUrl = Layer.this.currentUrl;
			htmlData = Layer.this.htmlData;

			messageBus = Layer.this.messageBus;
			animationParameter = Layer.this.animationParameter;

			pullLoadingImage = Layer.this.pullLoadingImage;
			pullLabel = Layer.this.pullLabel;
			releaseLabel = Layer.this.releaseLabel;
			refreshingLabel = Layer.this.refreshingLabel;

			reusable = Layer.this.reusable;

			loadingImage = Layer.this.loadingImage;
			loadingColor = Layer.this.loadingColor;
			backgroundColor = Layer.this.backgroundColor;

			enableDefaultLoading = Layer.this.enableDefaultLoading;
		}
	}

	/**
	 * Builds a fresh snapshot on each call, so later changes to the layer do not alter a snapshot
	 * already returned.
	 */
	public LayerProperties getLayerProperties() {
		return new LayerProperties();
	}

	/**
	 * initFields must run first because it creates loadingImageView, which is laid out a few lines
	 * below. The view setup is the same as createView, followed by a full bind and load through
	 * setupRefreshView(false).
	 */
	public Layer(Activity act, String layerId, String initialUrl,  String htmlData, String loadingImage, String loadingColor, String backgroundColor, boolean reusable, boolean enableDefaultLoading, IMessageBus messageBus) {
		super(act);

		initFields(act, layerId, initialUrl,htmlData, loadingImage, loadingColor, backgroundColor, reusable, enableDefaultLoading, messageBus);

		setBackgroundColor(0xffffffff);

		pullToRefreshWebView = new PullToRefreshBlendWebView(act, Mode.DISABLED);
		webView = pullToRefreshWebView.getRefreshableView();

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pullToRefreshWebView.setLayoutParams(layoutParams);
		// Index 0 keeps the web view beneath everything added later: the loading overlay, the
		// slider, and fixed components and groups.
		addView(pullToRefreshWebView, 0, layoutParams);

	
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingImageView.setLayoutParams(lp);
		loadingLayout = new RelativeLayout(act);
		loadingLayout.setLayoutParams(layoutParams);
		loadingLayout.addView(loadingImageView);

		// loadingColor only tints the overlay; parseColorSafely turns the string into an int
		// color.
		if(!TextUtils.isEmpty(this.loadingColor)){
			int bgColor = BlendCommonUtils.parseColorSafely(this.loadingColor);
			loadingLayout.setBackgroundColor(bgColor);
		}
		LogUtils.d(LOG_TAG, "layer createView loadingColor: " + this.loadingColor);
		// FPS measurer
		if(fpsEnabled)
			FpsMeter.enable(act);

		// false asks bindWebView for a full bind: runtime, web view client, chrome client and
		// bridges, then the initial load.
		setupRefreshView(false);
	}

	/**
	 * Builds the same view tree as the constructor without binding or loading; loadingImageView
	 * must already exist, as initFields creates it.
	 */
	private void createView() {
		setBackgroundColor(0xffffffff);
		pullToRefreshWebView = new PullToRefreshBlendWebView(activity, Mode.DISABLED);
		webView = pullToRefreshWebView.getRefreshableView();

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pullToRefreshWebView.setLayoutParams(layoutParams);
		addView(pullToRefreshWebView, 0, layoutParams);

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingImageView.setLayoutParams(lp);
		loadingLayout = new RelativeLayout(activity);
		loadingLayout.setLayoutParams(layoutParams);
		loadingLayout.addView(loadingImageView);

		if(!TextUtils.isEmpty(loadingColor)){
			int bgColor = BlendCommonUtils.parseColorSafely(loadingColor);
			loadingLayout.setBackgroundColor(bgColor);
		}
		LogUtils.d(LOG_TAG, "layer createView loadingColor: " + loadingColor);
		// FPS measurer
		if(fpsEnabled)
			FpsMeter.enable(activity);
	}

	/**
	 * width is parsed as whole pixels. Any exception, such as a non-numeric width or a color
	 * string Color.parseColor rejects, is caught and printed; mHasSilderMenu is already true by
	 * then.
	 */
	public void createSliderLayer(String sliderName, String sliderUrl,String width,String bgColor,boolean isOpacity){
		try{
			LogUtils.d(LOG_TAG, "create slidermenu sliderurl: " + sliderUrl + ",width :"+ width+",bgColor:" + bgColor+",isOpacity:"+isOpacity);   
			this.mHasSilderMenu = true;

			this.sliderWidth = Integer.parseInt(width);
			//get screeenWidth
			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			this.screenWidth = wm.getDefaultDisplay().getWidth();

			// All zeros give MATCH_PARENT in both directions, anchored top-left; the width is
			// replaced by sliderWidth just below, while the height stays matched to the parent.
			LayoutParams sliderRelativeParams = createLayoutParams(0, 0, 0, 0); 
			this.sliderWebView = new BlendWebView(activity);

			// sliderWebView is assigned first so bindWebView sees its parameter equal to the field
			// and gives the slider's client a null callback, keeping slider pages out of this
			// layer's page events.
			bindWebView(this.sliderWebView, false);    

			// bindWebView has already started loading the layer's initialUrl or htmlData into the
			// slider; this call replaces it with the slider's own page.
			this.sliderWebView.loadUrl(sliderUrl); 
			this.sliderWebView.setLayoutParams(sliderRelativeParams);

			this.sliderLayoutParams = (RelativeLayout.LayoutParams) sliderWebView.getLayoutParams();
			this.sliderLayoutParams.width = this.sliderWidth;  
			// Example: screen 1080 and width 600 give openDistance 480 and sliderMinMargin -600,
			// so the menu starts fully off screen to the left.
			this.openDistance = this.screenWidth - this.sliderWidth;
			this.sliderMinMargin = - this.sliderLayoutParams.width;					
			this.sliderLayoutParams.leftMargin = this.sliderMinMargin;
			if(isOpacity)
				this.sliderWebView.setBackgroundColor(0x00000000);
			else
				this.sliderWebView.setBackgroundColor(Color.parseColor(bgColor));
			this.sliderWebView.setVisibility(View.VISIBLE);
			// notifyTitleChanged compares the main web view's id against this same value.
			this.sliderWebView.setId(2);

			addView(this.sliderWebView);

			LogUtils.d(LOG_TAG, "slidermenu created ");   
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public boolean isSubLayer() {
		return subLayer;
	}

	public void setSubLayer(boolean subLayer) {
		this.subLayer = subLayer;
	}

	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public boolean isReusable() {
		return reusable;
	}
	public boolean isBorn() {
		// Reads the flag straight from the main web view.
		return webView.isBorn;
	}
	public void reload() {
		// Components, sub-layers and groups belong to the page, so they are dropped before it
		// reloads.
		removeAllChildren();
		webView.reload();
	}
	public void onLoadTimeoutOrFail(){
		// The overlay is still kept until the minimum loading time has passed; stopDefaultLoading
		// checks loadingTimedOut.
		stopDefaultLoading();
	}
	public boolean canGoBack() {
		// A child layer group that can go back takes priority over the main web view's history.
		if(tryGoBackInGroups(false))
			return true;

		return webView.canGoBack();
	}

	public void goBack(KeyEvent event) {
		// An open menu consumes back first; the event argument is not read.
		if(isMenuVisible==true){
			closeSlider();
		}else{
			if (tryGoBackInGroups(true))
				return;

			webView.backHistory();
			// The bus hears of a go-back only when the main history moves, not when a group or the
			// menu handled it.
			messageBus.onLayerGoBack(layerId);
		}
	}

	final boolean canWebViewGoBack() {
		return webView.canGoBack();
	}

	// returns true if a child layer group can go back; goes back in it when doGoBack is set
	private boolean tryGoBackInGroups(boolean doGoBack) {
		// Goes in insertion order and stops at the first group that can go back; children that are
		// not groups are skipped.
		for (String key : children.keySet()) {
			Object child = children.get(key);
			if (child instanceof LayerGroup) {
				LayerGroup group = (LayerGroup) child;
				if (group.canGoBack()) {
					if (doGoBack)
						group.goBack();
					return true;
				}
			}
		}
		return false;
	}

	public void reuse(Activity act, String layerId, String initialUrl,  String htmlData, String loadingImage, String loadingColor,String backgroundColor, boolean reusable, boolean enableDefaultLoading, IMessageBus messageBus) {
		// Passes a null animation parameter, which clears any enter animation from the previous
		// use.
		reuse(act, layerId, initialUrl, htmlData, loadingImage, loadingColor , backgroundColor, reusable, enableDefaultLoading, messageBus, null);
	}

	public void resue(LayerProperties lp){
		// Takes the snapshot's currentUrl as the initial URL, so the layer reloads the page it was
		// showing when the snapshot was taken.
		reuse(lp.activity, lp.layerId, lp.currentUrl, lp.htmlData, lp.loadingImage, lp.loadingColor, lp.backgroundColor, lp.reusable, lp.enableDefaultLoading, lp.messageBus, lp.animationParameter);
	}

	private void reuse(Activity act, String layerId, String initialUrl,  String htmlData, String loadingImage, String loadingColor, String backgroundColor, boolean reusable, boolean enableDefaultLoading, IMessageBus messageBus, AnimationFactory.Parameter enterAnimationParameter) {
		// Set before anything loads so that the next onPageFinished drops the previous use's
		// history.
		clearHistoryPending = true;

		initFields(act, layerId, initialUrl, htmlData, loadingImage, loadingColor , backgroundColor, reusable, enableDefaultLoading, messageBus);
		setEnterAnimationParameter(enterAnimationParameter);

		// clean
		removeAllChildren();
		// setup refresh view
		setupRefreshView(true);
	}

	public void load(String openUrl) {
		// With the menu open, the margin is forced to 0 so the closing animation starts from the
		// fully open spot and steps left by openDistance.
		if(this.mHasSilderMenu){
			if(this.sliderLayoutParams!=null && isMenuVisible==true){
				this.sliderLayoutParams.leftMargin = 0;
				closeSlider();
				menuTouchedOnDown = false;
			}
		}
		// Children belong to the old page and are dropped before the new one loads.
		removeAllChildren();
		// An empty or null URL reloads the layer's initial URL.
		if(TextUtils.isEmpty(openUrl))
			webView.loadUrl(initialUrl);
		else	
			webView.loadUrl(openUrl);
	}


	public void loadDataWithBaseURL(String baseUrl, String date, String mimeType, String encoding, String historyUrl) {
		webView.loadDataWithBaseURL(baseUrl, date, mimeType, encoding, historyUrl);
	}
	
	public void executeJsStatement(final String moduleName, final String callback, final String para) {
		// Runs the script through the bridge on the main web view only, not on sub-layers or
		// groups.
		NativeToJSBridge.onLayerExecute(pullToRefreshWebView, moduleName, callback, para);
	}

	public void postMessage(final String message, final String sentLayerId,
			final String sentAppId, final String receivedLayerId) {
		NativeToJSBridge.onLayerPostMessage(pullToRefreshWebView, message, sentLayerId, sentAppId, receivedLayerId);
	}

	public void tryPostMessageInLayerGroup(final String message,
			final String sentLayerId, final String sentAppId,
			final String receivedLayerId) {
		// Every layer group gets the message; each is passed receivedLayerId to pick its target.
		for (Iterator<Object> iterator = children.values().iterator(); iterator.hasNext();) {
			Object child = iterator.next();
			if(child instanceof LayerGroup)
				((LayerGroup)child).tryPostMessageToChild(message, sentLayerId, sentAppId, receivedLayerId);
		}		
	}

	public void addComponent(String type, String layerId, String args, int x, int y, int width, int height, boolean fixed) {
		// One component per type: a second add with the same type is ignored.
		if (children.containsKey(type)) {
			return;
		}
		try {

			AbsoluteLayout arb = null ;
			// The Zeus engine takes the BlendWebView itself as the AbsoluteLayout parent; other
			// engines use the inner web view.
			if(BWebKitFactory.getCurEngine() == BWebKitFactory.ENGINE_ZEUS){
				arb = webView;
			}else{
				arb = webView.getWebView();
			}

			ComponentBase component = ComponentManager.addComponent(type, layerId, args, activity, arb, fixed);
			if (null != component) {
				View view = component.getView();
				// A width or height of 0 means fill the parent.
				if(width == 0 )
					width = LayoutParams.MATCH_PARENT;
				if(height == 0 )
					height = LayoutParams.MATCH_PARENT;
				// Fixed components go into this layout and stay put on screen; others go into the
				// web view at page coordinates and scroll with it.
				if(fixed)
					addViewWithLayout(view, x, y, width, height);
				else
					addWebViewWithLayout(view, x, y, width, height);
				// Stored only on success; any Throwable from creation or placement is printed, and
				// nothing is recorded.
				children.put(type, component);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void removeComponent(String type, String layerId) {
		// The key must map to a component or be absent; another kind of child under that type
		// would fail the cast.
		ComponentBase component = (ComponentBase)children.get(type);
		if (null != component) {
			component.onDestroy();
			// Detaches from the same parent addComponent chose, using the component's own fixed
			// flag.
			if (component.isFixed()) {
				removeView(component.getView());
			} else {	
				webView.getWebView().removeView(component.getView());
			}
			children.remove(type);			
		}
	}

	public String componentExecuteNative(String type, final String action, final String value) {
		final ComponentBase component = (ComponentBase)children.get(type);
		if (null != component) {
			// The action is posted to the UI thread and the method returns "" at once, before it
			// runs; an unknown type does nothing.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					component.executeNative(action, value);

				}
			});

		}

		return "";
	}

	public void addSubLayer(Layer layer) {
		// A layer already among the children is just made visible again, whatever its fixed flag.
		if (children.values().contains(layer)) {
			layer.setVisibility(View.VISIBLE);
		} else {
			// fixed must be set before this call, since removeSubLayer uses the same flag to find
			// the parent.
			if (layer.isFixed()){
				addView(layer);
			} else {
				webView.getWebView().addView(layer);
			}
			
			children.put(layer.getLayerId(), layer);
		}
		
	}

	public void removeSubLayer(Layer layer) {
		if (layer.isFixed()){
			removeView(layer);
		} else {
			webView.getWebView().removeView(layer);
		}
		children.remove(layer.getLayerId());
	}

	public void setLayout(int x, int y, int width, int height) {
		// Only sub-layers can be placed. The params class must match the parent: RelativeLayout
		// params when fixed (a child of a layer), AbsoluteLayout params when inside a web view.
		// Only the fixed branch turns a 0 size into MATCH_PARENT.
		if (isSubLayer()) {
			if (this.isFixed()){
				LayoutParams params = createLayoutParams(x, y, width, height);
				setLayoutParams(params);
			} else {
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, x, y);
				setLayoutParams(params);
			}
		} else {
			LogUtils.e(LOG_TAG, "non-subLayer cannot setLayout");
		}
	}

	/**
	 * Resets every per-use flag so a reused layer acts as if new: subLayer and fixed are false,
	 * pull settings are empty, the animation is cleared and layerCreated is false so creation is
	 * reported again. The ImageView is kept across uses; only its bitmap changes.
	 */
	private void initFields(Activity act, String layerId, String initialUrl,  String htmlData, String loadingImage, String loadingColor, String backgroundColor, boolean reusable, boolean enableDefaultLoading, IMessageBus messageBus) {
		activity = act;
		this.layerId = layerId;		
		this.initialUrl = initialUrl;
		this.currentUrl = initialUrl;
		this.htmlData = htmlData;
		this.loadingColor = loadingColor;
		this.backgroundColor = backgroundColor;

		this.loadingImage = loadingImage;
		if (loadingImageView == null) {
			loadingImageView = new ImageView(activity);
		}
		needLoading = true;
		// A non-empty loadingImage is decoded as base64; otherwise the manager's shared default
		// bitmap is used.
		if (!TextUtils.isEmpty(loadingImage)) {
			loadingImageView.setImageBitmap(BlendCommonUtils.base64ToBitmap(loadingImage));
		} else {
			loadingImageView.setImageBitmap(LayerManager.getInstance(activity).getLayerDefaultLoadingBitmap());
		}

		this.messageBus = messageBus;

		this.reusable = reusable;
		animationParameter = null;
		layerCreated = false;
		pullLoadingImage = "";
		pullLabel = "";
		releaseLabel = "";
		isLoading = false;
		refreshingLabel = "";
		subLayer = false;
		fixed = false;	
		this.enableDefaultLoading = enableDefaultLoading;
	}

	public String getLayerConfig() {
		return layerConfig;
	}

	private void addViewWithLayout(View view, int x, int y, int width, int height) {
		LayoutParams params = createLayoutParams(x, y, width, height);		
		addView(view, params);
	}

	private void addWebViewWithLayout(View view, int x, int y, int width, int height) {
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, x, y);		
		webView.getWebView().addView(view, params);
	}

	public void addLayerGroup(String layerGroupId, 
			Map<String, String> urls, 
			Map<String, Boolean> reloads, 
			Map<String, Boolean> refreshes, 
			Map<String, String> pullLabels, 
			Map<String, String> refreshingLabels, 
			Map<String, String> releaseLabels, 
			Map<String, String> pullLoadingImages, 
			String currentItem, 
			boolean canScroll,
			int x, int y, int width, int height, 
			IMessageBus messageBus) {
		// A group is created once per id and always pinned in this layout; calling again with an
		// existing id only makes it visible and ignores the other arguments.
		if (!children.containsKey(layerGroupId)) {
			LayerGroup layerGroup = new LayerGroup(activity, layerId, layerGroupId,
					urls, reloads, refreshes, pullLabels, refreshingLabels, releaseLabels, pullLoadingImages, currentItem, canScroll, messageBus);
			LayoutParams params = createLayoutParams(x, y, width, height);
			addView(layerGroup, params);
			children.put(layerGroupId, layerGroup);
		} else {
			Object object = children.get(layerGroupId);
			if (object instanceof LayerGroup)
				((LayerGroup)object).setVisibility(View.VISIBLE);
		}
	}

	public void removeLayerGroup(String layerGroupId) {
		// Ids that are missing or map to a non-group child are ignored.
		Object object = children.get(layerGroupId);
		if (object instanceof LayerGroup) {			
			removeView((LayerGroup)object);	
			children.remove(layerGroupId);			
		}
	}

	public void hideLayerGroup(String layerGroupId) {
		Object object = children.get(layerGroupId);
		if (object instanceof LayerGroup) {			
			((LayerGroup)object).setVisibility(View.GONE);
		}
	}

	public void showLayerGroup(String layerGroupId) {
		Object object = children.get(layerGroupId);
		if (object instanceof LayerGroup) {			
			((LayerGroup)object).setVisibility(View.VISIBLE);
		}
	}

	public void setLayerGroupLayout(String layerGroupId, int x, int y, int width, int height) {
		Object object = children.get(layerGroupId);
		if (object instanceof LayerGroup) {
			LayoutParams params = createLayoutParams(x, y, width, height);
			((LayerGroup)object).setLayoutParams(params);			
		}
	}

	public void showChildInGroup(String groupId, String url) {
		// Unlike the hide and show methods, this cast is unchecked: the id must map to a layer
		// group or be absent.
		LayerGroup group = (LayerGroup)children.get(groupId);
		if (group != null) {
			group.setCurrentItem(url);
		}		
	}

	public void addChildInGroup(String groupId, String currentItem, String url, boolean reload, boolean refresh, String pullLabels, String refreshingLabels, String releaseLabels, String pullLoadingImages) {
		// Same precondition: the id must map to a layer group or be absent.
		LayerGroup group = (LayerGroup)children.get(groupId);
		if (group != null) {
			group.addItem(currentItem, url, reload, refresh, pullLabels, refreshingLabels, releaseLabels, pullLoadingImages);
		}				
	}

	public void removeChildInGroup(String groupId, String url, String nextUrl) {
		LayerGroup group = (LayerGroup)children.get(groupId);
		if (group != null) {
			group.removeItem(url, nextUrl);
		}				
	}

	public void updateChildInGroup(String groupId, String fromUrl, String toUrl) {
		LayerGroup group = (LayerGroup)children.get(groupId);
		if (group != null) {
			group.updateItem(fromUrl, toUrl);
		}			
	}

	public void stopRefresh() {
		pullToRefreshWebView.onRefreshComplete();
	}

	public void setPullToRefresh(boolean refresh, String pullLoadingImage, String pullLabel, String releaseLabel, String refreshingLabel) {
		// Turns on pull-from-start mode; each empty string leaves the library's default label or
		// drawable in place.
		if (refresh) {			
			pullToRefreshWebView.setMode(Mode.PULL_FROM_START);			
			this.pullLoadingImage = pullLoadingImage;
			this.pullLabel = pullLabel;
			this.releaseLabel = releaseLabel;
			this.refreshingLabel = refreshingLabel;		
			if (!TextUtils.isEmpty(this.pullLoadingImage)){
				BitmapDrawable loadingDrawable = new BitmapDrawable(BlendCommonUtils.base64ToBitmap(this.pullLoadingImage));
				pullToRefreshWebView.setLoadingDrawable(loadingDrawable);
			}
			if (!TextUtils.isEmpty(this.pullLabel))
				pullToRefreshWebView.setPullLabel(this.pullLabel);
			if (!TextUtils.isEmpty(this.releaseLabel))
				pullToRefreshWebView.setReleaseLabel(this.releaseLabel);
			if (!TextUtils.isEmpty(this.refreshingLabel))
				pullToRefreshWebView.setRefreshingLabel(this.refreshingLabel);
		} else {
			// Disabling only changes the mode; stored labels stay for a later enable.
			pullToRefreshWebView.setMode(Mode.DISABLED);
		}		
	}

	public void childStartLoading(String groupId, String url, int color){
		// The id must map to a layer group or be absent; loading is shown inside the group's child
		// for that URL.
		LayerGroup group = (LayerGroup)children.get(groupId);
		if (group != null) {
			group.childStartLoading(url, color);
		}		
	}

	public void childStopLoading(String groupId, String url){
		LayerGroup group = (LayerGroup)children.get(groupId);
		if (group != null) {
			group.childStopLoading(url);
		}				
	}

	public void setCanLayerGroupScroll(String groupId, boolean canScroll) {
		Object object = children.get(groupId);
		if (object instanceof LayerGroup) {			
			(( LayerGroup)object).setCanChildScroll(canScroll);
		}
	}

	public boolean canLayerGroupScroll(String groupId) {
		Object object = children.get(groupId);
		if (object instanceof LayerGroup) {			
			return (( LayerGroup)object).canChildScroll();
		}
		// An unknown id or a non-group child reports true.
		return true;
	}

	public String getUrl() {
		return webView.getUrl();
	}

	public String getOriginalUrl() {
		return webView.getOriginalUrl();
	}

	public void setLayerOptions(String options) {		
		layerConfig=options;
	}

	public void setEnvUrl(String envUrl){
		this.envUrl = envUrl;
	}
	
	public String getEnv(){
		// Builds {"APP_URL": envUrl}; JSONObject.put with a null value removes the key, so a null
		// envUrl gives "{}".
		JSONObject parm = null;
	     
		try {
			parm = new JSONObject();
 
			parm.put("APP_URL", this.envUrl);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return parm.toString();
	}
	
	public void clearHistory() {
		webView.clearHistory();
	}
	public boolean canGoBackOrForward(int steps) {
		return webView.canGoBackOrForward(steps);
	}

	/**
	 * Back and search keys are consumed and the dialog is not cancelable, so it closes only
	 * through its one button. Both the button and the cancel listener report "ok" to the page.
	 */
	public void showAlert(final String idKey, final String url,final String msg,String title, String btnName){
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setCancelable(false);
		builder.setPositiveButton(btnName, new AlertDialog.OnClickListener(){
			public void onClick(DialogInterface dia, int which) {
				dia.dismiss();
				NativeToJSBridge.onShowAlert(pullToRefreshWebView, idKey, url, "ok");					
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface arg0) 
			{
				NativeToJSBridge.onShowAlert(pullToRefreshWebView, idKey, url, "ok");
			}           
		}
		);
		builder.setOnKeyListener( new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int i, KeyEvent keyevent)
			{
				if (i ==KeyEvent.KEYCODE_SEARCH|| i == KeyEvent.KEYCODE_BACK)
				{
					return true;
				}
				return false;
			}
		}
		);
	 
		builder.create();
		builder.show();		
	}
	
	/**
	 * Names at index 0, 1 and 2 map to the negative, neutral and positive buttons and report "1",
	 * "2" and "3"; further names are ignored. Input that is blank after trimming is replaced by
	 * defaultPrompt. Cancelling by back or an outside touch reports "cancel" with empty index and
	 * text.
	 */
	public void showPrompt(final String idKey, final String url,final String msg,String title, final  JSONArray btnNames, final String defaultPrompt){
		final EditText input = new EditText(activity);
	    input.setHint(defaultPrompt);
		AlertDialog.Builder builder  =  new   AlertDialog.Builder(activity );
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setCancelable(true);
		builder.setView(input);
		// index 0:btn1,1:btn2,2:btn3  
		// btnNames.length=1:btn1   btnNames.length=2:btn1:btn2   btnNames.length=3:btn1:btn2:btn3 
		LogUtils.d(LOG_TAG, "buttonLabels.length :" + btnNames.length());
	    // Example: ["No","Yes"] gives a negative "No" reporting 1 and a neutral "Yes" reporting 2,
	    // with no positive button.
	    if(btnNames.length() > 2){
		  try{
		   builder.setPositiveButton(btnNames.getString(2), new AlertDialog.OnClickListener(){
				public void onClick(DialogInterface dia, int which) {
					String text=input.getText().toString();
					if (text.trim().length() == 0){
						text = defaultPrompt;
					}
					NativeToJSBridge.onShowPrompt(pullToRefreshWebView, idKey, url, "ok", "3", text);
			        dia.dismiss();
			        
				}
			   });
		     }catch(Exception e){
				e.printStackTrace();
			}
	      }
	    
	    if(btnNames.length() > 1){
		  try{
			 builder.setNeutralButton(btnNames.getString(1), new AlertDialog.OnClickListener(){
				public void onClick(DialogInterface dia, int which) {
					String text=input.getText().toString();
					if (text.trim().length() == 0){
						text = defaultPrompt;
					}
					NativeToJSBridge.onShowPrompt(pullToRefreshWebView, idKey, url, "ok", "2", text);
			        dia.dismiss();
				}
			});
		   }catch(Exception e){
				e.printStackTrace();
		   }
	    }
	    
	    if(btnNames.length() > 0){
		  try{
			 builder.setNegativeButton(btnNames.getString(0), new AlertDialog.OnClickListener(){
					public void onClick(DialogInterface dia, int which) {
						String text=input.getText().toString();
						if (text.trim().length() == 0){
							text = defaultPrompt;
						}
						NativeToJSBridge.onShowPrompt(pullToRefreshWebView, idKey, url, "ok", "1",text);
				        dia.dismiss();
					}
				});
			 }catch(Exception e){
					e.printStackTrace();
			 }
	    }
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				arg0.dismiss();
				NativeToJSBridge.onShowPrompt(pullToRefreshWebView, idKey, url, "cancel", "", "");
			}           
	    });
		builder.create();
		builder.show();	 

		return;		
	}
	
	/**
	 * Same button mapping as showPrompt, without text. A JSONException reading a name is dropped
	 * and that button is left out.
	 */
	public void showConfirm(final String idKey, final String url,final String msg,String title,final  JSONArray btnNames){
		AlertDialog.Builder builder  =  new   AlertDialog.Builder(activity );
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setCancelable(true);
		// index 0:btn1,1:btn2,2:btn3  
		// btnNames.length=1:btn1   btnNames.length=2:btn1:btn2   btnNames.length=3:btn1:btn2:btn3
	    if(btnNames.length() > 2){
		  try{
			builder.setPositiveButton(btnNames.getString(2), new AlertDialog.OnClickListener(){
				public void onClick(DialogInterface dia, int which) {	
					dia.dismiss();
					NativeToJSBridge.onShowConfirm(pullToRefreshWebView, idKey, url, "ok", "3");
				}
			});
		  }catch(JSONException e){}
		}
	
	    if(btnNames.length() > 1){
		  try{
		    builder.setNeutralButton(btnNames.getString(1), new AlertDialog.OnClickListener(){
				public void onClick(DialogInterface dia, int which) {					
			        dia.dismiss();
					NativeToJSBridge.onShowConfirm(pullToRefreshWebView, idKey, url, "ok", "2");
				}
			});
		    }catch(JSONException e){}
		 }
	    
	    if(btnNames.length() > 0){
		   try{
		     builder.setNegativeButton(btnNames.getString(0), new AlertDialog.OnClickListener(){
				public void onClick(DialogInterface dia, int which) {	
			        dia.dismiss();
					NativeToJSBridge.onShowConfirm(pullToRefreshWebView, idKey, url, "ok", "1");
				}
			  });
		   }catch(JSONException e){}
		}
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				arg0.dismiss();
				NativeToJSBridge.onShowConfirm(pullToRefreshWebView, idKey, url, "cancel", "");
			}           
		});
		builder.create();
		builder.show();	 
		return;		
	}
		
	public void showToast(String idKey, String text, int dur){
		// dur goes straight to Toast as its duration, so it should be Toast.LENGTH_SHORT or
		// LENGTH_LONG.
		Toast toast = Toast.makeText(activity, text,dur);
		toast.show();
		return;
	}
	
	public void notifyTitleChanged() {
		// in case of sliderlayer
		if (this.webView.getId() == 2) {
			return ;
		}
		
		this.webView.notifyTitleChanged();
		
	}
	
	public void destory() {
		// Components get onDestroy; views are not detached here. Other methods dereference
		// webView, so the layer must not be used afterwards.
		for (Object child : this.children.values()) {
			if (child instanceof ComponentBase)
				((ComponentBase)child).onDestroy();
		}
		this.children.clear();
		
		if (null != webView) {
			if (!webView.isDestroyed())
				webView.destroy();
			
			webView = null;
		}
		
		if (null != sliderWebView) {
			if (!sliderWebView.isDestroyed())
				sliderWebView.destroy();
			// Slider flags are cleared with the view so touch handling and showSlider stop acting
			// on it.
			this.isMenuVisible = false;
			this.mHasSilderMenu = false;
            
			sliderWebView = null;
		}
	}
	
	public void setEnterAnimationParameter(AnimationFactory.Parameter parameter) {
		animationParameter = parameter;
	}

	public AnimationFactory.Parameter getAnimationParameter() {
		return animationParameter;
	}

	private void setupRefreshView(boolean layerReuse) {
		
		// Each call installs a new listener in place of the old one; a pull from the top reports
		// this layer's id to the message bus, and pull-up is ignored.
		pullToRefreshWebView.setOnRefreshListener(new OnRefreshListener2<BlendWebView>() {				
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<BlendWebView> refreshView) {

				messageBus.onLayerPullDown(layerId);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<BlendWebView> refreshView) {

			}
		});

		pullToRefreshWebView.setScrollingWhileRefreshingEnabled(true);			
		// A configured background color is applied to both this layout and the web view so they
		// match during pulls and loading.
		if(!TextUtils.isEmpty(backgroundColor)){
			int bgColor = BlendCommonUtils.parseColorSafely(backgroundColor);
			setBackgroundColor(bgColor);
			pullToRefreshWebView.getRefreshableView().setBackgroundColor(bgColor);
		}

		bindWebView(webView, layerReuse);
	}

	private Layer setCurrentUrl(String url) {
		// Chainable setter; the lock keeps currentLayerUrl from reading a half-updated value
		// across threads.
		synchronized(urlLock) {
			currentUrl = url;
		}
		return this;
	}	

	/**
	 * Repeats the loading image step of initFields: decode base64 if given, else the manager's
	 * default bitmap.
	 */
	private void setLoadingImage(String loadingImage) {
		this.loadingImage = loadingImage;
		if (loadingImageView == null) {
			loadingImageView = new ImageView(activity);
		}
		needLoading = true;
		if (!TextUtils.isEmpty(loadingImage)) {
			loadingImageView.setImageBitmap(BlendCommonUtils.base64ToBitmap(loadingImage));
		} else {
			loadingImageView.setImageBitmap(LayerManager.getInstance(activity).getLayerDefaultLoadingBitmap());
		}
	}

	private Layer setPullLoadingImage(String pullLoadingImage) {
		this.pullLoadingImage = pullLoadingImage;
		return this;
	}

	private Layer setPullLabel(String pullLabel) {
		this.pullLabel = pullLabel;
		return this;
	}

	private Layer setReleaseLabel(String releaseLabel) {
		this.releaseLabel = releaseLabel;
		return this;
	}

	private Layer setRefreshingLabel(String refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
		return this;
	}

	/**
	 * Same listener and background steps as setupRefreshView, without binding or loading.
	 */
	private void applyRefreshSettings() {
		pullToRefreshWebView.setOnRefreshListener(new OnRefreshListener2<BlendWebView>() {				
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<BlendWebView> refreshView) {

				messageBus.onLayerPullDown(layerId);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<BlendWebView> refreshView) {

			}
		});

		pullToRefreshWebView.setScrollingWhileRefreshingEnabled(true);
		if(!TextUtils.isEmpty(backgroundColor)){
			int bgColor = BlendCommonUtils.parseColorSafely(backgroundColor);
			setBackgroundColor(bgColor);
			pullToRefreshWebView.getRefreshableView().setBackgroundColor(bgColor);
		}
	}

	private void bindWebView(NuwaWebview webView, boolean reuse) {		
		// A first bind attaches the runtime and new clients. On reuse the existing client must be
		// a BlendWebviewClient from an earlier bind, as the cast requires; it and the main web
		// view take the new id.
		if(!reuse){
			try{
				// A failure to bind the runtime is printed, and setup continues with the clients
				// and bridges.
				webView.bindRuntime(LayerManager.getInstance(activity).getNuwaInterface(), layerId);
			} catch(Exception e){
				e.printStackTrace();
			}

			// Only the main web view reports page events back to this layer; the slider's client
			// gets null.
			webView.setWebViewClient(new BlendWebviewClient(webView, layerId, webView == sliderWebView ? null : this));
			webView.setWebChromeClient(new BlendWebChromeClient(webView));
		} else {
			((BlendWebviewClient)webView.getWebViewClient()).setWebviewId(layerId);
			this.webView.setBlendId(layerId);
		}
		// These three names are the globals the page's script uses; they are added again on every
		// bind, fresh objects with the current layerId.
		webView.addJavascriptInterface(new JsToNativeBridge(layerId), "lc_bridge");
		webView.addJavascriptInterface(new SharedStorage(), "lc_sharedStorage");

		webView.addJavascriptInterface(new JsBridge(activity), "runtime_extension");

		// initialUrl wins over htmlData; with both empty nothing is loaded.
		if (!TextUtils.isEmpty(initialUrl)) {
			webView.loadUrl(initialUrl);
		} else if (!TextUtils.isEmpty(htmlData)) {
			webView.loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", "");
		}

		// Forwards each touch to every component and returns false, so the web view still handles
		// it.
		webView.getWebView().setOnTouchListener(new OnTouchListener() {						
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				for (Iterator<Object> iterator = children.values().iterator(); iterator.hasNext();) {
					Object child = iterator.next();
					if (child instanceof ComponentBase) {
						((ComponentBase)child).onContainerTouch(v, event);
					}
				}
				return false;
			}
		});
	}

	/**
	 * Attaches the same three bridges as bindWebView, without loading or setting clients.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void bindWebBridges(NuwaWebview webView) {
		webView.addJavascriptInterface(new JsToNativeBridge(layerId), "lc_bridge");
		webView.addJavascriptInterface(new SharedStorage(), "lc_sharedStorage");
		webView.addJavascriptInterface(new JsBridge(activity), "runtime_extension");
	}

	public String currentLayerUrl() {
		String url = "";
		synchronized(urlLock) {
			url = currentUrl;
		}

		return url;
	}

	/**
	 * Only tints the web view; it shows no overlay and starts no timer. Setting isLoading blocks
	 * startDefaultLoading until stopDefaultLoading clears it.
	 */
	public void startLoading(int backgroundColor) {
		if (!isLoading && needLoading) {
			loadingBackgroundColor = backgroundColor;
			webView.getWebView().setBackgroundColor(loadingBackgroundColor);
			isLoading = true;
		}
	}

	public void startDefaultLoading(){
		LogUtils.d(LOG_TAG, "startDefaultLoading mEnableDefaultLoading: " + enableDefaultLoading + ", mIsLoading: " + isLoading + ", mNeedLoading: " + needLoading);
		// Flags are checked on the calling thread, but isLoading is set only when the posted
		// runnable runs on the UI thread.
		if (enableDefaultLoading && !isLoading && needLoading) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					loadingLayout.setVisibility(View.VISIBLE);
					// Added last, so the overlay sits above the web view and any children added
					// earlier.
					addView(loadingLayout);
					isLoading = true;
					loadingTimedOut = false;

					// Starts the minimum-time wait on a new thread; loadingTimedOut was just reset
					// so the task runs its wait.
					Thread thread = new Thread(new LoadingTimeoutTask());
					thread.start();
				}
			});
		}
	}

	public void stopLoading() {
		LogUtils.d(LOG_TAG, "stopLoading called from js");

		// Called from the page's script; passes through only while an overlay or tint is active.
		if (isLoading && needLoading) {
			stopDefaultLoading();
		}
	}

	public void stopDefaultLoading(){
		LogUtils.d(LOG_TAG, "stopDefaultLoading mIsLoadingTimeout: " + loadingTimedOut + ", mIsLoading: " + isLoading);
		// Needs the minimum time to have passed. If the page finishes at 200 ms, onPageFinished's
		// call does nothing and LoadingTimeoutTask stops the overlay at 600 ms; if it finishes at
		// 900 ms, onPageFinished removes it then.
		if (isLoading && needLoading && loadingTimedOut) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					loadingLayout.setVisibility(View.INVISIBLE);
					removeView(loadingLayout);

					pullToRefreshWebView.setVisibility(View.VISIBLE);

					isLoading = false;
				}
			});
		}
	}

	private void applyPullLabels() {		
		// Pushes the stored pull settings to the widget; empty values keep library defaults.
		if (!TextUtils.isEmpty(pullLoadingImage)){
			BitmapDrawable loadingDrawable = new BitmapDrawable(BlendCommonUtils.base64ToBitmap(pullLoadingImage));
			pullToRefreshWebView.setLoadingDrawable(loadingDrawable);
		}
		if (!TextUtils.isEmpty(pullLabel))
			pullToRefreshWebView.setPullLabel(pullLabel);
		if (!TextUtils.isEmpty(releaseLabel))
			pullToRefreshWebView.setReleaseLabel(releaseLabel);
		if (!TextUtils.isEmpty(refreshingLabel))
			pullToRefreshWebView.setRefreshingLabel(refreshingLabel);
	}

	private void removeAllChildren() {
		// Group and sub-layer views are detached from this layout; components get onDestroy and
		// are detached from the parent their fixed flag chose. The map is cleared once after the
		// loop, so removing during iteration is avoided.
		for (Iterator<String> iterator = children.keySet().iterator(); iterator.hasNext();) {
			Object child = children.get(iterator.next());
			if (child instanceof View) {				
				removeView((View)child);
			} else if (child instanceof Layer) {
				if (((Layer)child).isFixed()){
					removeView((View)child);
				} else {
					webView.getWebView().removeView((View)child);
				}
		
			} else if (child instanceof ComponentBase) {
				ComponentBase component = ((ComponentBase)child);
				component.onDestroy();
				if (component.isFixed()) {
					removeView(component.getView());
				} else {	
					webView.getWebView().removeView(component.getView());
				}
			} 
		}			
		children.clear();
	}

	private static RelativeLayout.LayoutParams createLayoutParams(int x, int y, int width, int height) {
		// Zero means fill the parent. Example: (10, 20, 0, 300) gives full width, height 300, left
		// margin 10 and top margin 20 from the top-left corner.
		int w = width == 0 ? LayoutParams.MATCH_PARENT : width; 
		int h = height == 0 ? LayoutParams.MATCH_PARENT : height;		

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.leftMargin = x;
		params.topMargin = y;
		return params;			
	}

	public Collection<PullToRefreshBlendWebView> getAllWebViews() {
		Collection<PullToRefreshBlendWebView> webViews = new ArrayList<PullToRefreshBlendWebView>();
		Collection<Object> objects = this.children.values();
		// Groups add all their web views and sub-layers add their outer view; this layer's own web
		// view comes last.
		for (Object object : objects) {
			if (object instanceof  LayerGroup) {
				webViews.addAll(((LayerGroup)object).getAllWebViews());
			} else if (object instanceof Layer) {
				webViews.add(((Layer)object).getWebView());
			}
		}
		webViews.add(getWebView());
		return webViews;
	}

	// IBlendWebviewClientCallback
	private boolean pageFinished = false;

	@Override
	public void onPageFinished(String webViewId, BWebView view, String url) {
		// The bus is told first, then the overlay may close, and history is cleared only on the
		// first finish after reuse.
		messageBus.onLayerLoadFinish(webViewId, url);

		pageFinished = true;
		stopDefaultLoading();

		if (clearHistoryPending) {
			webView.clearHistory();
			clearHistoryPending = false;
		}
	}

	@Override
	public void onPageStarted(String webviewId, BWebView view, String url, Bitmap favicon) {
		LogUtils.d(LOG_TAG, "Layer onPageStarted %s, %s, mCurrentUrl %s", webviewId, url, currentUrl);

		// Creation is reported once per use, since initFields resets layerCreated.
		if (!layerCreated) {
			messageBus.onLayerCreateSuccess(webviewId);
			layerCreated = true;
		}
		// A different URL (compared ignoring case) means a new page, so old children are dropped;
		// the same URL keeps them.
		if(!url.equalsIgnoreCase(currentUrl)){
			removeAllChildren();
		}
   		this.setCurrentUrl(url);

		pageFinished = false;
		// pageFinished is reset before the overlay starts, so the timeout task waits for this
		// page's finish.
		startDefaultLoading();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {	
		boolean returnValue;
		// Without a slider, touches go straight to the normal dispatch. With one, the slider is
		// moved first and the event is still passed on, so the page sees every touch.
		if(this.mHasSilderMenu==true && sliderWebView != null){
			addVelocityMovement(event);

			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				// A down right of the open menu's width, on the page, is remembered so the
				// matching up can close the menu.
				if(downX > this.sliderLayoutParams.width && this.isMenuVisible)
					menuTouchedOnDown = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// A closed menu follows only drags that start within edgeThreshold of the left
				// edge.
				if (downX  > edgeThreshold && !isMenuVisible)
					break;
				moveX = event.getRawX();
				int distanceX = (int)(moveX - downX);
				// Example: closed, width 600, down at 30 and move to 330 give distance 300 and
				// margin -600 + 300 = -300; the clamp keeps the margin between -600 and 0.
				if (isMenuVisible)
					sliderLayoutParams.leftMargin = distanceX;
				else
					sliderLayoutParams.leftMargin = sliderMinMargin + distanceX;
				if (sliderLayoutParams.leftMargin < sliderMinMargin)
					sliderLayoutParams.leftMargin = sliderMinMargin;
				else if (sliderLayoutParams.leftMargin > sliderMaxMargin)
					sliderLayoutParams.leftMargin = sliderMaxMargin;
				sliderWebView.setLayoutParams(sliderLayoutParams);
				break;
			case MotionEvent.ACTION_UP:
				// Gestures that could neither open nor close the menu fall through to the normal
				// dispatch without moving it.
				if (downX <= edgeThreshold || isMenuVisible ) {
					upX = event.getRawX();
					// A tap on the page while the menu is open closes it; the margin is set to 0
					// so the animation starts from fully open.
					if (upX > this.sliderLayoutParams.width && isMenuVisible && menuTouchedOnDown){
						this.sliderLayoutParams.leftMargin=0;
						closeSlider();
						menuTouchedOnDown = false;
						recycleVelocityTracker();
						break;
					}
					LogUtils.d(LOG_TAG, "xDown :" + downX);
					// Direction picks the test; the distance or fling speed then decides whether
					// to finish the move or snap back.
					if (isSwipingToOpen()) {
						if (shouldOpenSlider())
							openSlider();
						else
							closeSlider();
					} else if (isSwipingToClose()) {
						if (shouldCloseSlider())
							closeSlider();
						else
							openSlider();
					}
					recycleVelocityTracker();
					menuTouchedOnDown = false;
					break;
				}
				break;
			}
			returnValue = super.dispatchTouchEvent(event);			
		}else{
			returnValue = super.dispatchTouchEvent(event);
		}
		return returnValue;
	}

	private boolean isSwipingToClose() {
		return (upX - downX < 0) && isMenuVisible;
	}

	private boolean isSwipingToOpen() {
		return (upX - downX > 0) && !isMenuVisible;
	}

	private boolean shouldOpenSlider() {
		// Example: screen 1080 opens after a rightward drag over 540 px or a fling faster than 200
		// px/s.
		return ((upX - downX) > (screenWidth / 2)) || getAbsXVelocity() > SNAP_VELOCITY;
	}

	private boolean shouldCloseSlider() {
		// Adding openDistance lowers the drag needed to close: with screen 1080 and openDistance
		// 480, a leftward drag over 60 px closes.
		return ((downX - upX) + this.openDistance > (screenWidth / 2)) || getAbsXVelocity() > SNAP_VELOCITY;
	}


	private void openSlider() {
		if(!mHasSilderMenu)
			return;
		//set gray color for webview when menu is showed
		pullToRefreshWebView.getRefreshableView().setBackgroundColor(Color.parseColor("#DBDBDB"));
		// Steps right by openDistance from the current margin until it reaches sliderMaxMargin.
		new SliderAnimTask().execute(openDistance);	
	}

	private void closeSlider() {
		if(!mHasSilderMenu)
			return;

		// Restores the page color in priority order: loading color, then configured background,
		// then white.
		if (loadingBackgroundColor != 0) {
			pullToRefreshWebView.getRefreshableView().setBackgroundColor(loadingBackgroundColor);
		} else 	if(!TextUtils.isEmpty(backgroundColor)){
			int bgColor = BlendCommonUtils.parseColorSafely(backgroundColor);
			setBackgroundColor(bgColor);
			pullToRefreshWebView.getRefreshableView().setBackgroundColor(bgColor);
		}else{
			setBackgroundColor(Color.WHITE);
			pullToRefreshWebView.getRefreshableView().setBackgroundColor(Color.WHITE);
		}
		new SliderAnimTask().execute(-openDistance);	
	}

	private void addVelocityMovement(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private int getAbsXVelocity() {
		// Units are pixels per second. The tracker must be non-null, so an event must have been
		// added since the last recycle.
		velocityTracker.computeCurrentVelocity(1000);
		return Math.abs((int)velocityTracker.getXVelocity());
	}


	public void showSlider() {
		// Ignored when no slider exists or it is already open.
		if(!this.mHasSilderMenu || this.sliderWebView == null)
			return;

		if (!isMenuVisible) {
			LogUtils.d(LOG_TAG, "showSlider ..");
			this.openSlider();	
		}	
	}

	public void hideSlider() {
		if(!this.mHasSilderMenu || this.sliderWebView == null)
			return;

		if (isMenuVisible) {
			LogUtils.d(LOG_TAG, "hideSlider ....");
			// Starts the close animation from the fully open spot.
			this.sliderLayoutParams.leftMargin = 0;
			closeSlider();
		}	
	}

	/**
	 * Moves the slider by a fixed step every 20 ms off the UI thread, publishing each margin, and
	 * stops once clamped to the [sliderMinMargin, sliderMaxMargin] range. Example: from -600 with
	 * step 480 it publishes -120, then 360 clamps to 0 and stops. The sign of the step sets
	 * isMenuVisible; a step of 0 skips the loop and marks the menu hidden.
	 */
	final class SliderAnimTask extends AsyncTask<Integer, Integer, Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {			

			 int k = sliderLayoutParams.leftMargin;
			while (params[0] != 0) {
				k += params[0];		
				if(k > sliderMaxMargin){
					k = sliderMaxMargin;
					break;				
				}
				if(k < sliderMinMargin){
					k = sliderMinMargin;
					break;
				}
				publishProgress(k);
				sleepQuietly(20);
			}
			if(params[0] > 0)
				isMenuVisible = true;
			else
				isMenuVisible = false;

			return k;

		}

		@Override
		protected void onPostExecute(Integer result) {
			 // Applies the clamped final margin, which onProgressUpdate never publishes because
			 // the loop breaks first.
			 sliderLayoutParams.leftMargin = result;
			sliderWebView.setLayoutParams(sliderLayoutParams);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			sliderLayoutParams.leftMargin = values[0];;
			sliderWebView.setLayoutParams(sliderLayoutParams);
		}

	}

	private void recycleVelocityTracker() {
		// The tracker must be non-null; it is obtained again on the next touch.
		velocityTracker.recycle();
		velocityTracker = null;
	}

	private static void sleepQuietly(long millis) {
		try{
			Thread.sleep(millis);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}

	/**
	 * The monitor for the task's timed wait; this class calls no notify on it.
	 */
	private final Object timeoutLock = new Object();
	/**
	 * Runs on its own thread: waits loadingTimeoutMs, sets loadingTimedOut, and if the page
	 * already finished, calls stopDefaultLoading, which posts the removal to the UI thread. If the
	 * page finishes later, onPageFinished closes the overlay.
	 */
	private final class LoadingTimeoutTask implements Runnable {
		@Override
		public void run() {
			synchronized(timeoutLock) {
				if (!loadingTimedOut) {
					try {
						LogUtils.d(LOG_TAG, "start loading time lower_limit check");
						timeoutLock.wait(	loadingTimeoutMs);

						loadingTimedOut = true;

						if(pageFinished) {
							stopDefaultLoading();
						}
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
			}
		}
	}



}
