/*
 * Holds the session's static state (application context, login type and token) and starts the two
 * account API calls on a shared thread pool. setContext must be called before any request, because
 * the network check and ApiRequestTask both read appContext. With no active network the listener
 * gets -16 at once on the caller's thread; otherwise the result arrives on a pool thread.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

import com.baidu.cards.util.LogUtil;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor.CallerRunsPolicy;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.utils.URLEncodedUtils;

public final class LoginSession {

	/**
	 * Read by ApiRequestTask when it builds the Cookie header.
	 */
	static String token;

	/**
	 * "0" or "1" selects the cookie name that ApiRequestTask uses for the token.
	 */
	static String loginType;

	public static String baseUrl = "http://www.payservice.example";

	public static String secureBaseUrl = "https://www.payservice.example";

	private static ThreadPoolExecutor executor;

	static Context appContext;

	static {
		final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
		executor = new ThreadPoolExecutor(5, 10, 3000, TimeUnit.MILLISECONDS,
				queue);

		executor.setRejectedExecutionHandler(new CallerRunsPolicy());
	}

	public static void setContext(Context context) {
		appContext = context;
	}

	public static void setLoginType(String loginType) {
		LoginSession.loginType = loginType;
	}

	public static void setToken(String auth) {
		LoginSession.token = auth;
	}

	public static void getUserInfo(int requestCode, List params,
			final ResponseListener callback) {
		LogUtil.d("getUserInfo. url = "
				+ URLEncodedUtils.format(params, "UTF-8"));

		if (isNetworkAvailable()) {
			// Method 0 means GET, with the params appended after the "?" that already ends the
			// path.
			executor.execute(new ApiRequestTask(requestCode, secureBaseUrl
					+ "/android/0/userinfo/0?", params, 0, callback));
		} else {
			callback.onError(requestCode, -16,
					ResourceUtil.getString(appContext, "ebpay_no_network"));
		}
	}

	public static void unbindCard(List params, final ResponseListener callback) {
		LogUtil.d("unbindCard. url = "
				+ URLEncodedUtils.format(params, "UTF-8"));

		if (isNetworkAvailable()) {
			// 40993 is the request code the callback receives on both outcomes; method 1 means a
			// form POST.
			executor.execute(new ApiRequestTask(40993, secureBaseUrl
					+ "/_u/android/easypay/cancelbind", params, 1, callback));
		} else {
			callback.onError(40993, -16,
					ResourceUtil.getString(appContext, "ebpay_no_network"));
		}
	}

	public static String getLoginType() {
		return loginType;
	}

	public static String getToken() {
		return token;
	}

	private static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Any reported active network counts as available; reaching the server is left to
		// ApiRequestTask, which reports failure as -17.
		return cm == null ? false : cm.getActiveNetworkInfo() != null;
	}

}
