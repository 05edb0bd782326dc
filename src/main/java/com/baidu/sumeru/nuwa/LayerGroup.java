/*
 * Shows a group of layers as swipeable pages, each a pull-to-refresh web view keyed by a layer id,
 * and keeps each layer's settings (URL, autoload flag, pull-to-refresh switch, labels, icon) in
 * maps that share that key. The constructor builds one view per URL entry through initPager and
 * createLayerView. addItem, removeItem and updateItem later change the maps, layerIds, layers and
 * the adapter's list together, and the last three must stay in the same order. Page selection
 * loads layers that were not autoloaded, records currentIndex and broadcasts the selection to
 * every layer's page and to the message bus. Web view start and finish callbacks drive a white
 * loading overlay, shared by the group, that a background task clears after a fixed timeout.
 */
package com.baidu.sumeru.nuwa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.sumeru.blend.IMessageBus;
import com.baidu.sumeru.blend.utils.BlendCommonUtils;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.sumeru.nuwa.utils.URLUtils;
import com.baidu.webkit.sdk.BWebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBlendWebView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LayerGroup extends ViewPager implements IBlendWebviewClientCallback {
	private static final String TAG = LayerGroup.class.getSimpleName();
	/**
	 * Milliseconds StopDefaultLoadingTask waits before it marks the loading overlay as timed out
	 * and removes it.
	 */
	private static int loadingTimeoutMs = 600;

	private Activity activity = null;
	private String origin = null;
	private String groupId = null;
	/**
	 * Insertion-ordered, so its values line up with layerIds and with the adapter list built from
	 * them in initPager; iterating it also sets the order in which events reach the layers.
	 */
	private LinkedHashMap<String, PullToRefreshBlendWebView> layers = new LinkedHashMap<String, PullToRefreshBlendWebView>();
	/**
	 * Settings per layer id. The constructor replaces these empty maps with the caller's maps, so
	 * later puts and removes change those same map objects.
	 */
	private Map<String, String> urls = new HashMap<String, String>();
	/**
	 * Besides the configured flag, true here also marks a layer as already loaded:
	 * PageChangeListener loads a layer whose entry is false and then sets it to true.
	 */
	private Map<String, Boolean> autoLoads = new HashMap<String, Boolean>();
	private Map<String, Boolean> pullToRefreshEnabled = new HashMap<String, Boolean>();
	private Map<String, String> pullTexts = new HashMap<String, String>();
	private Map<String, String> refreshingTexts = new HashMap<String, String>();
	private Map<String, String> releaseTexts = new HashMap<String, String>();
	private Map<String, String> pullIcons = new HashMap<String, String>();
	/**
	 * Layer ids in page order; an adapter position or currentIndex is turned into a layer id
	 * through this list.
	 */
	private ArrayList<String> layerIds = new ArrayList<String>();
	private LayerPagerAdapter pagerAdapter = null;
	private IMessageBus messageBus = null;
	/**
	 * Index of the shown page, set in onPageSelected and shifted in removeItem; goBack, canGoBack
	 * and notifyGroupStateChanged read it.
	 */
	private int currentIndex = 0;
	private boolean childScrollEnabled = true;

	/**
	 * Overlay state is shared by every layer of the group, not kept per layer. shown is set on the
	 * UI thread when the overlay is added, and timedOut is set by StopDefaultLoadingTask when its
	 * wait ends; removal needs both.
	 */
	private boolean defaultLoadingShown = false;
	private boolean defaultLoadingTimedOut = false;
	/**
	 * Monitor that StopDefaultLoadingTask waits on for up to loadingTimeoutMs.
	 */
	private Object loadingLock = new Object();

	private boolean pageFinished = false;

	public LayerGroup(Activity activity, String origin, String groupId, Map<String, String> urls,
			Map<String, Boolean> autoLoads, Map<String, Boolean> pullToRefreshEnabled,
			Map<String, String> pullTexts, Map<String, String> refreshingTexts,
			Map<String, String> releaseTexts, Map<String, String> pullIcons,
			String selectedLayerId, boolean childScrollEnabled, IMessageBus messageBus) {
		super(activity);
		this.activity = activity;
		this.origin = origin;
		this.groupId = groupId;
		this.messageBus = messageBus;
		this.urls = urls;
		this.autoLoads = autoLoads;
		this.pullToRefreshEnabled = pullToRefreshEnabled;
		this.pullTexts = pullTexts;
		this.refreshingTexts = refreshingTexts;
		this.releaseTexts = releaseTexts;
		this.pullIcons = pullIcons;
		this.childScrollEnabled = childScrollEnabled;
		// initPager fills layerIds, so it has to run before the selected id is looked up below. An
		// empty or unknown selectedLayerId leaves page 0 shown and sends no selection event; the
		// overlay call then finds no layer and does nothing.
		initPager();
		if (TextUtils.isEmpty(selectedLayerId) == false
				&& layerIds.indexOf(selectedLayerId) != -1) {
			setCurrentItem(selectedLayerId);
			notifyGroupSelected(layerIds.indexOf(selectedLayerId));
		}
		childStartDefaultLoading(selectedLayerId);
	}

	/**
	 * 子View仅在关闭子滚动时被视为可滚动
	 */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// ViewPager does not start a page drag where canScroll reports a scrollable child. With
		// child scrolling enabled (false here) the pager takes horizontal drags even over
		// scrollable content; with it disabled (true) drags are left to the children.
		if (childScrollEnabled) {
			return false;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A focused child implementing ContentScrollDetect can keep the gesture. When it reports
		// that its content can scroll for this event the pager does not intercept; otherwise
		// ViewPager's normal interception decides.
		View child = getFocusedChild();
		if (child == null || !(child instanceof ContentScrollDetect)) {
			return super.onInterceptTouchEvent(ev);
		}

		if (((ContentScrollDetect) child).canContentScroll(ev)) {
			return false;
		}

		return super.onInterceptTouchEvent(ev);
	}

	public void setCurrentItem(String layerId) {
		// An unknown id gives indexOf -1, which is passed straight to ViewPager.setCurrentItem.
		setCurrentItem(layerIds.indexOf(layerId));
	}

	public void addItem(String layerId, String url, boolean autoLoad, boolean pullToRefreshEnabled,
			String pullText, String refreshingText, String releaseText, String pullIcon) {
		// Settings go into the maps before createLayerView, which reads them and may load the url
		// at once. The page is appended, so its index is layerIds.size() - 1.
		urls.put(layerId, url);
		autoLoads.put(layerId, autoLoad);
		this.pullToRefreshEnabled.put(layerId, pullToRefreshEnabled);
		this.pullTexts.put(layerId, pullText);
		this.refreshingTexts.put(layerId, refreshingText);
		this.releaseTexts.put(layerId, releaseText);
		this.pullIcons.put(layerId, pullIcon);
		layerIds.add(layerId);
		PullToRefreshBlendWebView layerView = createLayerView(layerId);
		layers.put(layerId, layerView);
		pagerAdapter.addLayer(layerView);
		pagerAdapter.notifyDataSetChanged();
	}

	public void removeItem(String srcLayerId, String dstLayerId) {
		// Switching to the destination first lets onPageSelected set currentIndex to its old
		// index, and the decrement below then moves it to its new one. Example: ids [a, b, c],
		// remove a with destination c: currentIndex becomes 2, a sat at 0 < 2, so it drops to 1,
		// where c now is. An unknown srcLayerId only switches pages.
		setCurrentItem(dstLayerId);
		PullToRefreshBlendWebView layer = layers.get(srcLayerId);
		if (layer != null) {
			urls.remove(srcLayerId);
			autoLoads.remove(srcLayerId);
			pullToRefreshEnabled.remove(srcLayerId);
			pullTexts.remove(srcLayerId);
			refreshingTexts.remove(srcLayerId);
			releaseTexts.remove(srcLayerId);
			pullIcons.remove(srcLayerId);

			int srcIndex = layerIds.indexOf(srcLayerId);
			layerIds.remove(srcLayerId);
			if (srcIndex != -1 && srcIndex < currentIndex) {
				currentIndex--;
			}
			layers.remove(srcLayerId);
			// The view leaves the adapter list before notifyDataSetChanged, so getItemPosition
			// returns POSITION_NONE for it and the pager drops the page; its web view is destroyed
			// in between.
			pagerAdapter.removeLayer(layer);
			if (layer.getRefreshableView() != null) {
				layer.getRefreshableView().destroy();
			}
			pagerAdapter.notifyDataSetChanged();
		}
	}

	public void updateItem(String layerId, String script) {
		String url = null;
		PullToRefreshBlendWebView layer = layers.get(layerId);
		// script is the text of a JSON object. An unknown layer or an empty script changes
		// nothing, and text that fails to parse is logged and ignored before any setting changes.
		if (layer != null && !TextUtils.isEmpty(script)) {
			JSONObject jsData = null;
			try {
				jsData = new JSONObject(script);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}
			//判断下拉刷新开关
			if (script.contains("pullToRefresh")) {
				// Each key is detected by a substring test on the raw text, so a key name found
				// anywhere in it, even inside a value, enters its branch and reads that key with
				// the default shown. The mode is applied before the label checks, so one script
				// can enable pull-to-refresh and set its texts together.
				boolean pullToRefresh = BlendCommonUtils.JsonElementGetter(jsData,
						"pullToRefresh", false);
				pullToRefreshEnabled.put(layerId, pullToRefresh);
				layer.setMode(pullToRefresh ? PullToRefreshBase.Mode.PULL_FROM_START
						: PullToRefreshBase.Mode.DISABLED);
			}

			String pullTexts = null;
			String refreshingTexts = null;
			String releaseTexts = null;
			String pullIcon = null;
			// While pull-to-refresh is disabled, label and icon keys are neither stored nor
			// applied.
			if (layer.getMode() != PullToRefreshBase.Mode.DISABLED) {
				//属性json中包含指定的属性
				if (script.contains("pullText")) {
					pullTexts = BlendCommonUtils.JsonElementGetter(jsData, "pullText", "");
					this.pullTexts.put(layerId, pullTexts);
					layer.setPullLabel(pullTexts);
				}

				if (script.contains("loadingText")) {
					refreshingTexts = BlendCommonUtils.JsonElementGetter(jsData,
							"loadingText", "");
					this.refreshingTexts.put(layerId, refreshingTexts);
					layer.setRefreshingLabel(refreshingTexts);
				}

				if (script.contains("releaseText")) {
					releaseTexts = BlendCommonUtils.JsonElementGetter(jsData, "releaseText", "");
					this.releaseTexts.put(layerId, releaseTexts);
					layer.setReleaseLabel(releaseTexts);
				}

				if (script.contains("pullIcon")) {
					// pullIcon holds base64 image data, decoded into a bitmap for the refresh
					// indicator.
					pullIcon = BlendCommonUtils.JsonElementGetter(jsData, "pullIcon", "");
					this.pullIcons.put(layerId, pullIcon);
					layer.setLoadingDrawable(new BitmapDrawable(
							BlendCommonUtils.base64ToBitmap(pullIcon)));
				}
			}

			// An invalid url is logged and dropped, so a later autoload in the same script does
			// not load it.
			if (script.contains("url")) {
				url = BlendCommonUtils.JsonElementGetter(jsData, "url", "");
				if (URLUtils.isLoadingUrlValid(url)) {
					this.urls.put(layerId, url);
				} else {
					LogUtils.e(TAG, "bad url: " + url);
					url = null;
				}
			}

			if (script.contains("autoload")) {
				// The url is loaded only when this same script carries a valid url and autoload
				// true; autoload alone just records the flag. Because false marks a layer as not
				// yet loaded, autoload false makes the next selection of this layer load its
				// stored url.
				boolean autoLoad = BlendCommonUtils.JsonElementGetter(jsData, "autoload", false);
				autoLoads.put(layerId, autoLoad);
				if (autoLoad && layer.getRefreshableView() != null
						&& !TextUtils.isEmpty(url)) {
					layer.getRefreshableView().loadUrl(url);
				}
			}
		}
	}

	public void childStartLoading(String layerId, int bkg) {
		PullToRefreshBlendWebView view = layers.get(layerId);
		if (view != null && view.getRefreshableView() != null) {
			// bkg is an ARGB colour int applied to the inner web view.
			view.getRefreshableView().getWebView().setBackgroundColor(Color.TRANSPARENT);
			view.getRefreshableView().getWebView().setBackgroundColor(bkg);
		}
	}

	public void childStopLoading(String layerId) {
		PullToRefreshBlendWebView view = layers.get(layerId);
		if (view != null && view.getRefreshableView() != null) {
			// 0xFFFFFFFF is opaque white in ARGB.
			view.getRefreshableView().getWebView().setBackgroundColor(0xFFFFFFFF);
		}
	}

	public void childStartDefaultLoading(final String layerId) {
		final PullToRefreshBlendWebView view = layers.get(layerId);
		// The flag is tested on the calling thread but set later inside the posted runnable. The
		// overlay, a full-size white layout with the LayerManager default bitmap centred, goes in
		// at child index 0 of the web view, where childStopDefaultLoading expects it.
		if (view != null && view.getRefreshableView() != null && !defaultLoadingShown) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					ImageView loadingImg = new ImageView(activity);
					loadingImg.setImageBitmap(LayerManager.getInstance(activity)
							.getLayerDefaultLoadingBitmap());
					loadingImg.setLayoutParams(loadingParams);
					RelativeLayout loadingLayout = new RelativeLayout(activity);
					loadingLayout.setLayoutParams(new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					loadingLayout.addView(loadingImg);
					loadingLayout.setBackgroundColor(Color.WHITE);
					view.getRefreshableView().getWebView().addView(loadingLayout,
							0);
					defaultLoadingShown = true;
					defaultLoadingTimedOut = false;
					// Resetting timedOut and starting a fresh timeout task means each overlay
					// shown here is removed after about loadingTimeoutMs.
					new Thread(new StopDefaultLoadingTask(layerId)).start();
				}
			});
		}
	}

	public void childStopDefaultLoading(final String layerId) {
		final PullToRefreshBlendWebView view = layers.get(layerId);
		// Acts only when the overlay is shown and its timeout has passed. A call from
		// onPageFinished before the timeout does nothing, and StopDefaultLoadingTask removes the
		// overlay instead; after the timeout it is removed whether or not the page has finished.
		// The UI work is posted to the activity so that the background task can call this.
		if (view != null && view.getRefreshableView() != null && defaultLoadingShown
				&& defaultLoadingTimedOut) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Removes whatever view sits at index 0, relying on the overlay having been
					// inserted there.
					View loadingLayout = view.getRefreshableView().getWebView()
							.getChildAt(0);
					view.getRefreshableView().getWebView()
							.removeView(loadingLayout);
					defaultLoadingShown = false;
				}
			});
		}
	}

	public void setCanChildScroll(boolean childScrollEnabled) {
		this.childScrollEnabled = childScrollEnabled;
	}

	public boolean canChildScroll() {
		return this.childScrollEnabled;
	}

	public void tryPostMessageToChild(String sender, String receiver, String filter,
			String message) {
		if (layers.containsKey(receiver)) {
			// Delivered inside the receiver layer's page as a DOM event named by filter; an
			// unknown receiver is ignored.
			NativeToJSBridge.onLayerPostMessage(layers.get(receiver),
					sender, receiver, filter, message);
		}
	}

	/**
	 * Returns the live values view of layers, so it reflects later adds and removes.
	 */
	public Collection<PullToRefreshBlendWebView> getAllWebViews() {
		return layers.values();
	}

	public void goBack() {
		// Needs at least one layer: in an empty group layerIds.get throws
		// IndexOutOfBoundsException.
		String curLayerId = layerIds.get(currentIndex);
		PullToRefreshBlendWebView curLayer = layers.get(curLayerId);
		if (curLayer != null && curLayer.getRefreshableView() != null
				&& curLayer.getRefreshableView().canGoBack()) {
			curLayer.getRefreshableView().goBack();
		}
	}

	public boolean canGoBack() {
		String curLayerId = layerIds.get(currentIndex);
		PullToRefreshBlendWebView curLayer = layers.get(curLayerId);
		if (curLayer != null && curLayer.getRefreshableView() != null
				&& curLayer.getRefreshableView().canGoBack()) {
			return true;
		}
		return false;
	}

	private void initPager() {
		// Page order is the iteration order of the urls map's keys; layers and layerIds are filled
		// together, so both share it.
		Iterator<String> i = urls.keySet().iterator();
		while (i.hasNext()) {
			String layerId = i.next();
			PullToRefreshBlendWebView layer = createLayerView(layerId);
			layers.put(layerId, layer);
			layerIds.add(layerId);
		}
		LayerManager.getInstance(activity).setLayerGroupLayers(layers);

		// The adapter gets its own list, so addItem and removeItem also update it through addLayer
		// and removeLayer.
		List<PullToRefreshBlendWebView> layersViewList = new ArrayList<PullToRefreshBlendWebView>();
		layersViewList.addAll(layers.values());
		pagerAdapter = new LayerPagerAdapter(layersViewList);
		setAdapter(pagerAdapter);
		setOnPageChangeListener(new PageChangeListener());
	}

	@SuppressLint("SetJavaScriptEnabled")
	private PullToRefreshBlendWebView createLayerView(final String layerId) {
		// Every id needs entries in pullToRefreshEnabled and autoLoads: both Booleans are unboxed,
		// so a missing entry throws NullPointerException. A pull-down only notifies the message
		// bus; with mode PULL_FROM_START the pull-up callback stays empty.
		PullToRefreshBlendWebView layer = null;
		String url = urls.get(layerId);

		//pull to refresh
		if (pullToRefreshEnabled.get(layerId)) {
			layer = new PullToRefreshBlendWebView(activity,
					PullToRefreshBase.Mode.PULL_FROM_START);
			layer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<BlendWebView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<BlendWebView> refreshView) {
					messageBus.onLayerPullDown(layerId);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<BlendWebView> refreshView) {
				}
			});
			// Empty or missing texts and icon are not set here.
			layer.setScrollingWhileRefreshingEnabled(true);
			//set the texts of pulling 
			if (!TextUtils.isEmpty(pullTexts.get(layerId))) {
				layer.setPullLabel(pullTexts.get(layerId));
			}
			if (!TextUtils.isEmpty(releaseTexts.get(layerId))) {
				layer.setReleaseLabel(releaseTexts.get(layerId));
			}
			if (!TextUtils.isEmpty(refreshingTexts.get(layerId))) {
				layer.setRefreshingLabel(refreshingTexts.get(layerId));
			}
			if (!TextUtils.isEmpty(pullIcons.get(layerId))) {
				layer.setLoadingDrawable(new BitmapDrawable(
						BlendCommonUtils.base64ToBitmap(pullIcons.get(layerId))));
			}
		} else {
			layer = new PullToRefreshBlendWebView(activity,
					PullToRefreshBase.Mode.DISABLED);
		}

		BlendWebView webview = layer.getRefreshableView();

		// A failure to bind the runtime is printed, and creation continues.
		try {
			webview.bindRuntime(LayerManager.getInstance(activity).getNuwaInterface(), layerId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each page gets a JsToNativeBridge tied to its layer id, exposed to scripts as lc_bridge,
		// plus a JsBridge exposed as runtime_extension.
		webview.addJavascriptInterface(new JsToNativeBridge(layerId),
				"lc_bridge");
		webview.addJavascriptInterface(new JsBridge(activity),
				"runtime_extension");

		// The web view client is given the layer id and this group as its callback, which is how
		// onPageStarted and onPageFinished receive the layer id.
		webview.setWebViewClient(new BlendWebviewClient(webview, layerId, LayerGroup.this));
		webview.setWebChromeClient(new BlendWebChromeClient(webview));
		messageBus.onLayerCreateSuccess(layerId);

		// Layers without autoload are loaded later by PageChangeListener when first shown.
		if (autoLoads.get(layerId)) {
			webview.loadUrl(url);
		}

		return layer;
	}

	private void notifyGroupStateChanged(int groupState) {
		// Every layer's page gets the event with the current layer id and the state as a string;
		// the message bus then gets the int.
		Iterator<String> i = layers.keySet().iterator();
		while (i.hasNext()) {
			String key = i.next();
			NativeToJSBridge.onGroupStateChanged(layers.get(key), origin, groupId,
					layerIds.get(currentIndex), String.valueOf(groupState));
		}
		messageBus.onGroupStateChanged(origin, groupId, layerIds.get(currentIndex), groupState);
	}

	private void notifyGroupSelected(final int position) {
		// position is an adapter index mapped to a layer id through layerIds; every layer's page
		// is told first, then the message bus.
		Iterator<String> i = layers.keySet().iterator();
		while (i.hasNext()) {
			String key = i.next();
			NativeToJSBridge.onGroupSelected(layers.get(key), origin, groupId,
					layerIds.get(position));
		}
		messageBus.onGroupSelected(origin, groupId, layerIds.get(position));
	}

	/**
	 * 滚动状态监听器
	 */
	private final class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float percentOffset, int pixelOffset) {
			// Page 0 is on screen from the start without an onPageSelected call, so the first
			// scroll event reported for it is where a first layer without autoload gets loaded.
			if (position == 0) {
				String layerId = layerIds.get(position);
				if (!autoLoads.get(layerId)) {
					layers.get(layerId).getRefreshableView().loadUrl(urls.get(layerId));
					autoLoads.put(layerId, true);
				}
			}
			placeholder();
		}

		@Override
		public void onPageSelected(int position) {
			// A layer is loaded on its first selection and then marked in autoLoads so it is not
			// loaded again.
			currentIndex = position;
			String layerId = layerIds.get(position);
			if (!autoLoads.get(layerId)) {
				layers.get(layerId).getRefreshableView().loadUrl(urls.get(layerId));
				autoLoads.put(layerId, true);
			}
			notifyGroupSelected(position);
		}
	}

	/**
	 * 图层view容器
	 */
	private final class LayerPagerAdapter extends PagerAdapter {
		/**
		 * A separate list from the outer layers map, kept in the same order as layerIds.
		 */
		private List<PullToRefreshBlendWebView> layers;

		public LayerPagerAdapter(List<PullToRefreshBlendWebView> list) {
			layers = list;
		}

		public void addLayer(PullToRefreshBlendWebView layer) {
			layers.add(layer);
		}

		public void removeLayer(PullToRefreshBlendWebView layer) {
			layers.remove(layer);
		}

		@Override
		public int getCount() {
			return layers.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
			viewGroup.removeView((View) obj);
		}

		@Override
		public int getItemPosition(Object object) {
			// Views still in the list report their current index, so pages shift after a removal;
			// a removed view returns POSITION_NONE and ViewPager destroys it.
			int index = layers.indexOf(object);
			return index == -1 ? POSITION_NONE : index;
		}

		@Override
		public Object instantiateItem(ViewGroup viewGroup, int i) {
			// The layer view itself serves as the page key, which isViewFromObject compares by
			// identity.
			viewGroup.addView(layers.get(i), 0);
			return layers.get(i);
		}
	}

	/**
	 * Implemented by a page view that wants to keep touch events whose content it can scroll;
	 * onInterceptTouchEvent asks it only when it is the focused child.
	 */
	public interface ContentScrollDetect {
		boolean canContentScroll(MotionEvent ev);
	}

	@Override
	public void onPageFinished(String layerId, BWebView webview, String url) {
		messageBus.onLayerLoadFinish(layerId, url);
		pageFinished = true;
		// This call removes the overlay only if its timeout has already passed.
		childStopDefaultLoading(layerId);
	}

	@Override
	public void onPageStarted(String layerId, BWebView webview, String url, Bitmap favicon) {
		// A page start is also reported to the bus as layer creation, and it shows the overlay
		// unless one is already up anywhere in the group.
		messageBus.onLayerCreateSuccess(layerId);
		pageFinished = false;
		childStartDefaultLoading(layerId);
	}

	private static void placeholder() {
	}

	/**
	 * 超时后关闭图层的默认加载动画
	 */
	private final class StopDefaultLoadingTask implements Runnable {
		String layerId = "";

		public StopDefaultLoadingTask(String layerId) {
			this.layerId = layerId;
		}

		@Override
		public void run() {
			// Runs on its own thread. The wait releases loadingLock and returns after
			// loadingTimeoutMs unless notified sooner. An interrupt skips marking the timeout,
			// which leaves the overlay in place; if the timeout is already marked, this task does
			// nothing.
			synchronized (loadingLock) {
				if (defaultLoadingTimedOut == false) {
					try {
						loadingLock.wait(loadingTimeoutMs);
						defaultLoadingTimedOut = true;
						childStopDefaultLoading(layerId);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}

	}
}
