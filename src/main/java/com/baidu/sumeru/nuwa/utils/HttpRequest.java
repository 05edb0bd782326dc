/*
 * Runs a request on a new FrontiaHttpClient up to 6 times, sleeping 1 s after each attempt that
 * throws, and returns the first response, or null if every attempt fails or the request is null.
 */
package com.baidu.sumeru.nuwa.utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public class HttpRequest {

	private static final int MAX_ATTEMPTS = 6;

	public static HttpResponse executeHttpRequest(HttpRequestBase httpMessage) {
		HttpResponse response = null;
		if (httpMessage != null) {
			FrontiaHttpClient client = new FrontiaHttpClient();
			int attempts = 0;
			while (response == null && attempts < MAX_ATTEMPTS) {
				try {
					response = client.execute(httpMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (response == null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				attempts++;
			}
		}
		return response;
	}
}
