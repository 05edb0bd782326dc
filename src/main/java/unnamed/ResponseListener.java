/*
 * Receives the result of one API request, keyed by the request code the caller passed in.
 */
package unnamed;

import com.baidu.cards.model.BaseResponse;

public interface ResponseListener {

	public void onSuccess(int requestCode, BaseResponse response);

	/**
	 * errorCode is -16 for no network, -17 for local request failures, or otherwise the server's
	 * ret value.
	 */
	public void onError(int requestCode, int errorCode, String errorMsg);

}
