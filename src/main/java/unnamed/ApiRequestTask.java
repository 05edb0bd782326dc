/*
 * Performs one HTTP call for LoginSession on a pool thread and reports the outcome to a
 * ResponseListener. Method 0 builds a GET with the params in the query string, and any other value
 * sends a form-encoded POST. The login type and token held in LoginSession's static fields become
 * a cookie, and on non-Wi-Fi networks the system proxy is used. A 200 body is parsed from JSON and
 * counts as success only when ret is 0 and msg is "OK". Transport, status and parse failures are
 * reported with code -17 and a localized message.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cards.Constants;
import com.baidu.cards.model.BaseResponse;
import com.baidu.cards.model.CashdeskResponse;
import com.baidu.cards.sdk.BaiduCardsManager;
import com.baidu.cards.util.JsonUtil;
import com.baidu.cards.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

final class ApiRequestTask implements Runnable {

	private String url;

	private int requestCode;

	/**
	 * 0 selects GET; any other value selects POST.
	 */
	private int method;

	/**
	 * A raw list that run casts to NameValuePair elements; it is encoded into either the query
	 * string or the form body.
	 */
	private List params;

	private ResponseListener callback;

	public ApiRequestTask(int requestCode, String url, List params, int method,
			ResponseListener callback) {
		// The params are formatted here on the creating thread, so they must already be a list of
		// NameValuePair items when the task is built.
		LogUtil.d("ApiRequestTask. url = " + url + ", params = "
				+ URLEncodedUtils.format(params, "UTF-8"));

		this.requestCode = requestCode;
		this.params = params;
		this.callback = callback;
		this.method = method;
		this.url = url;
	}

	public final void run() {
		// Without a listener there is nowhere to deliver a result, so no request is made at all.
		if (callback == null) {
			return;
		}

		// 设置timeout为20秒
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		DefaultHttpClient httpClient = null;
		httpClient = new DefaultHttpClient(httpParameters);

		ConnectivityManager cm = (ConnectivityManager) LoginSession.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// use the system proxy on non-Wi-Fi connections
			if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
				String proxyHost = Proxy.getDefaultHost();
				int port = Proxy.getDefaultPort();
				// An empty default host means no system proxy is configured, so the direct route
				// is kept.
				if (!TextUtils.isEmpty(proxyHost)) {
					HttpHost proxy = new HttpHost(proxyHost, port);
					httpClient.getParams().setParameter(
							ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}
		}

		final HttpUriRequest request;
		if (this.method == 0) {
			Uri.Builder uriBuilder = Uri.parse(this.url).buildUpon();
			// Uri.Builder percent-encodes each name and value as it appends them, and it copes
			// with a base URL that already ends in "?", as the user info URL does.
			for (NameValuePair param : (List<NameValuePair>) this.params) {
				uriBuilder.appendQueryParameter(param.getName(),
						param.getValue());
			}
			request = new HttpGet(uriBuilder.toString());
		} else {
			request = new HttpPost(this.url);
			try {
				((HttpPost) request).setEntity(new UrlEncodedFormEntity(
						this.params, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// -17 is the generic local failure code on every failure path in this method,
				// paired with the same string resource.
				callback.onError(requestCode, -17,
						ResourceUtil.getString(LoginSession.appContext,
								"ebpay_request_error"));
				return;
			}
		}

		request.addHeader("X_BAIDU_IE", "utf-8");

		StringBuffer cookie = new StringBuffer();
		// Login type "0" sends the token as a BDUSS cookie and "1" sends it as access_token; any
		// other value, null included, leaves the Cookie header empty.
		if ("0".equals(LoginSession.loginType)) {
			cookie.append("BDUSS=" + LoginSession.token);
		} else if ("1".equals(LoginSession.loginType)) {
			cookie.append("access_token=" + LoginSession.token);
		}
		request.addHeader("Cookie", cookie.toString());

		// 3. do http method
		HttpResponse httpResponse = null;
		try {
			// Any exception from execute, timeouts included, ends the task with a single onError
			// and no retry.
			httpResponse = httpClient.execute(request);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onError(requestCode, -17,
					ResourceUtil.getString(LoginSession.appContext,
							"ebpay_request_error"));
			return;
		}

		HttpEntity entity = httpResponse.getEntity();

		// 4. 处理返回结果
		if ((HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())
				&& (entity != null)) {
			String responseStr = null;
			BaseResponse response = null;
			try {
				responseStr = EntityUtils.toString(entity);
				LogUtil.d("NetworkManager", "response = " + responseStr);

				// The has-cards and user pay info requests parse into CashdeskResponse, and all others
				// into BaseResponse.
				// A parse failure leaves response null and is reported as -17.
				Class<? extends BaseResponse> cls = BaseResponse.class;
				if (requestCode == BaiduCardsManager.REQUEST_ID_HAS_CARDS
						|| requestCode == Constants.REQUEST_ID_USER_PAY_INFO) {
					cls = CashdeskResponse.class;
				}

				response = (BaseResponse) JsonUtil.fromJson(responseStr, cls);
			} catch (final Exception e) {
				LogUtil.e("", "DownImageTask. run.", e);
			}

			if (response != null) {
				// Success needs ret 0 and msg exactly "OK". Otherwise the server's own ret and msg
				// go to onError, so codes there are server-defined rather than -17.
				if (response.ret == 0 && "OK".equals(response.msg)) {
					// For the user pay info request, the response must also carry non-null content.
					if (requestCode == Constants.REQUEST_ID_USER_PAY_INFO) {
						// The cast holds because this request code was parsed as CashdeskResponse
						// above.
						if (((CashdeskResponse) response).content != null) {
							callback.onSuccess(requestCode, response);
						} else {
							callback.onError(
									requestCode,
									-17,
									ResourceUtil
											.getString(
													LoginSession.appContext,
													"ebpay_request_error"));
						}
					} else {
						callback.onSuccess(requestCode, response);
					}
				} else {
					callback.onError(requestCode, response.ret, response.msg);
				}
			} else {
				callback.onError(requestCode, -17, ResourceUtil.getString(
						LoginSession.appContext, "ebpay_request_error"));
			}
		} else {
			// Reached for a status other than 200 or for a response with no body.
			callback.onError(requestCode, -17, ResourceUtil.getString(
					LoginSession.appContext, "ebpay_request_error"));
		}
	}

}
