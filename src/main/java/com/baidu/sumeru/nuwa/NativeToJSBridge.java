/*
 * Sends native notifications into a layer's web page as DOM events. Each public on* method packs
 * its fields into a string map and hands it to dispatchEvent with a fixed event name. Two methods
 * differ: onLayerPostMessage uses the caller's filter as the event name, and onLayerExecute runs
 * the given script directly. dispatchEvent builds one script that creates the event, sets origin
 * and each map entry as string properties, and dispatches it on document.
 */
package com.baidu.sumeru.nuwa;

import com.handmark.pulltorefresh.library.PullToRefreshBlendWebView;

import java.util.HashMap;

public class NativeToJSBridge {

	/** 监听页面是否加载完成的事件 **/
	private static String layerLoadFinishEvent = "layerLoadFinish";

	/** 监听页面是否创建完成的事件 **/
	private static String layerCreateSuccessEvent = "layerCreateSuccess";

	/** 监听页面上翻事件 **/
	private static String layerPullUpEvent = "layerPullUp";

	/** 监听页面下拉事件 **/
	private static String layerPullDownEvent = "layerPullDown";

	/** 监听页面后退事件 **/
	private static String layerGoBackEvent = "layerGoBack";

	/** 监听页面出栈事件 **/
	private static String layerPopedEvent = "layerPoped";

	/** 监听menu按键事件 **/
	private static String menuPressedEvent = "menuPressed";

	/** 监听退出前按退出键的系统事件 **/
	private static String backPressedBeforeExitEvent = "backPressedBeforeExit";

	/** 监听图层组手势操作的事件 **/
	private static String groupStateChangedEvent = "groupStateChanged";

	/** 监听图层组滚动的事件 **/
	private static String groupScrolledEvent = "groupScrolled";

	/** 监听图层组选中的事件 **/
	private static String groupSelectedEvent = "groupSelected";

	/**
	 * Property names set on the dispatched event object; originKey is set on every event from the
	 * sender argument.
	 */
	private static String originKey = "origin";
	private static String urlKey = "url";
	private static String groupIdKey = "groupId";
	private static String layerIdKey = "layerId";
	private static String groupStateKey = "groupState";
	private static String groupPercentOffsetKey = "groupPercentOffset";
	private static String groupPixelOffsetKey = "groupPixelOffset";
	private static String senderKey = "sender";
	private static String receiverKey = "receiver";
	private static String dataKey = "data";

	/** 监听键盘弹出的事件 **/
	private static String softKeyboardShowEvent = "softKeyboardShow";

	/** 监听键盘收起的事件 **/
	private static String softKeyboardHideEvent = "softKeyboardHide";

	private static String softKeyboardHeightKey = "softKeyboardHeight";

	private static String showAlertEvent = "showAlert";

	private static String alertIdKey = "alertId";

	private static String resultKey = "result";

	private static String showPromptEvent = "showPrompt";

	private static String promptIdKey = "promptId";

	private static String buttonIndexKey = "buttonIndex";

	private static String inputContextKey = "inputContext";

	private static String showConfirmEvent = "showConfirm";

	private static String confirmIdKey = "confirmId";

	private static String layerHideStartEvent = "layerHideStart";

	private static String layerShowStartEvent = "layerShowStart";

	private static String layerHideEndEvent = "layerHideEnd";

	private static String layerShowEndEvent = "layerShowEnd";

	public static void onLayerLoadFinish(PullToRefreshBlendWebView view,
			String sender, String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(urlKey, url);

		dispatchEvent(view, layerLoadFinishEvent, sender, map);
	}

	public static void onLayerCreateSuccess(PullToRefreshBlendWebView view,
			String sender) {
		dispatchEvent(view, layerCreateSuccessEvent, sender, null);
	}

	public static void onLayerPullUp(PullToRefreshBlendWebView view,
			String sender) {
		dispatchEvent(view, layerPullUpEvent, sender, null);
	}

	public static void onLayerPullDown(PullToRefreshBlendWebView view,
			String sender) {
		dispatchEvent(view, layerPullDownEvent, sender, null);
	}

	public static void onLayerGoBack(PullToRefreshBlendWebView view,
			String sender) {
		dispatchEvent(view, layerGoBackEvent, sender, null);
	}

	public static void onLayerPoped(PullToRefreshBlendWebView view, String sender) {
		dispatchEvent(view, layerPopedEvent, sender, null);
	}

	public static void onMenuPressed(PullToRefreshBlendWebView view,
			String sender) {
		dispatchEvent(view, menuPressedEvent, sender, null);
	}

	public static void onBackPressedBeforeExit(PullToRefreshBlendWebView view,
			String sender) {
		dispatchEvent(view, backPressedBeforeExitEvent, sender, null);
	}

	public static void onSoftKeyboardShow(PullToRefreshBlendWebView view,
			String sender, int keyboardHeight) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The height is sent as a decimal string, like every other property.
		map.put(softKeyboardHeightKey, String.valueOf(keyboardHeight));
		dispatchEvent(view, softKeyboardShowEvent, sender, map);
	}

	public static void onSoftKeyboardHide(PullToRefreshBlendWebView view,
			String sender) {
		dispatchEvent(view, softKeyboardHideEvent, sender, null);
	}

	public static void onGroupStateChanged(PullToRefreshBlendWebView view,
			String sender, String groupId, String layerId, String groupState) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(groupIdKey, groupId);
		map.put(layerIdKey, layerId);
		map.put(groupStateKey, groupState);

		dispatchEvent(view, groupStateChangedEvent, sender, map);
	}

	public static void onGroupScrolled(PullToRefreshBlendWebView view,
			String sender, String groupId, String layerId,
			String percentOffset, String pixelOffset) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(groupIdKey, groupId);
		map.put(layerIdKey, layerId);
		map.put(groupPercentOffsetKey, percentOffset);
		map.put(groupPixelOffsetKey, pixelOffset);

		dispatchEvent(view, groupScrolledEvent, sender, map);
	}

	public static void onGroupSelected(PullToRefreshBlendWebView view,
			String sender, String groupId, String layerId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(groupIdKey, groupId);
		map.put(layerIdKey, layerId);

		dispatchEvent(view, groupSelectedEvent, sender, map);
	}

	public static void onShowAlert(PullToRefreshBlendWebView view,
			String sender, String alertId, String result) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(alertIdKey, alertId);
		map.put(resultKey, result);

		dispatchEvent(view, showAlertEvent, sender, map);
	}

	public static void onShowPrompt(PullToRefreshBlendWebView view, String sender,
			String promptId, String result, String buttonIndex,
			String inputContext) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(promptIdKey, promptId);
		map.put(resultKey, result);
		map.put(buttonIndexKey, buttonIndex);
		map.put(inputContextKey, inputContext);

		dispatchEvent(view, showPromptEvent, sender, map);
	}

	public static void onShowConfirm(PullToRefreshBlendWebView view, String sender,
			String confirmId, String result, String buttonIndex) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(confirmIdKey, confirmId);
		map.put(resultKey, result);
		map.put(buttonIndexKey, buttonIndex);

		dispatchEvent(view, showConfirmEvent, sender, map);
	}

	public static void onLayerHideStart(PullToRefreshBlendWebView view, String sender) {
		dispatchEvent(view, layerHideStartEvent, sender, null);
	}

	public static void onLayerShowStart(PullToRefreshBlendWebView view, String sender) {
		dispatchEvent(view, layerShowStartEvent, sender, null);
	}

	public static void onLayerHideEnd(PullToRefreshBlendWebView view, String sender) {
		dispatchEvent(view, layerHideEndEvent, sender, null);
	}

	public static void onLayerShowEnd(PullToRefreshBlendWebView view, String sender) {
		dispatchEvent(view, layerShowEndEvent, sender, null);
	}

	/**
	 * 从Native直接执行Js代码，不需要在Js代码中实现event事件的中转
	 * 
	 * @param view
	 *            接收数据的群组中的其中一个图层
	 * @param sender
	 *            数据发送端，这里暂时用不到
	 * @param receiver
	 *            数据接收端，这里暂时用不到
	 * @param script
	 *            数据内容
	 */
	public static void onLayerExecute(PullToRefreshBlendWebView view, String sender,
			String receiver, String script) {
		// The script is used verbatim after the javascript: prefix. Unlike dispatchEvent, this
		// does not check view or its refreshable view for null.
		view.getRefreshableView().loadUrl("javascript:" + script);
	}

	public static void onLayerPostMessage(PullToRefreshBlendWebView view, String sender,
			String receiver, String filter, String data) {
		HashMap<String, String> map = new HashMap<String, String>();
		// sender appears twice in the event, as origin and under the sender key. filter becomes
		// the event name, so the page listens for the filter value.
		map.put(senderKey, sender);
		map.put(receiverKey, receiver);
		map.put(dataKey, data);

		dispatchEvent(view, filter, sender, map);
	}

	/**
	 * 构造并派发一个带有origin及附加属性的DOM事件
	 */
	private synchronized static void dispatchEvent(
			PullToRefreshBlendWebView view, String event, String origin,
			HashMap<String, String> map) {

		// Static and synchronized, so dispatches from any thread run one at a time on the class
		// lock. initEvent(name, false, false) makes the event non-bubbling and non-cancelable.
		// Example: event layerGoBack from sender a gives var event =
		// document.createEvent('Event');event.initEvent('layerGoBack', false,
		// false);event['origin']='a';document.dispatchEvent(event); after the javascript: prefix.
		StringBuffer eventContent = new StringBuffer();

		eventContent.append("javascript: var event = document.createEvent('Event');event.initEvent('" + escapeJsString(event) + "', false, false);" + "event['"
				+ originKey + "']='" + escapeJsString(origin) + "';");

		if (map != null) {
			// HashMap iteration order decides the assignment order. A null value passes through
			// escapeJsString as null and StringBuffer appends the text null, so the page sees the
			// string 'null'.
			for (String key : map.keySet()) {
				String value = map.get(key);
				eventContent.append("event['").append(escapeJsString(key)).append("']='")
				.append(escapeJsString(value)).append("';");
			}
		}

		eventContent.append("document.dispatchEvent(event);");
		// Nothing runs if view or its web view is null. Only softKeyboardShow, matched ignoring
		// case, goes through execJsOnly; every other event is loaded as a javascript: URL.
		if (view != null && view.getRefreshableView() != null) {
			if (softKeyboardShowEvent.equalsIgnoreCase(event)) {
				view.getRefreshableView().execJsOnly(eventContent.toString());
			}
			else {
				view.getRefreshableView().loadUrl(eventContent.toString());
			}
		}
	}

	/**
	 * 转义单引号字符串字面量中的特殊字符，防止脚本注入
	 */
	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first, so the backslashes added by the later replacements are
		// not doubled again. \x25 is the JavaScript escape for the percent sign, so the value
		// reads the same in the page while no raw percent sign appears in the javascript: URL.
		// Example: it's 5% becomes it\'s 5\x25.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r").replace("%", "\\x25");
	}
}
