/*
 * Adapts a network response listener to the caller's pay callback. On success it records the
 * payment info from the response on the manager, makes sure the manager holds a non-null record,
 * and reports a has-cards flag read from that record; errors are passed straight through.
 */
package unnamed;

import com.baidu.cards.model.BaseResponse;
import com.baidu.cards.model.CashdeskResponse;
import com.baidu.cards.model.CashdeskResponse.EasyPay;
import com.baidu.cards.model.HasCardsResponse;
import com.baidu.cards.sdk.BaiduCardsManager;
import com.baidu.cards.sdk.ILightPayCallback;
import com.baidu.cards.util.LogUtil;

// 网络请求回调
public final class CashdeskCallback implements ResponseListener {
	final BaiduCardsManager manager;
	private final ILightPayCallback callback;
	
	public CashdeskCallback(BaiduCardsManager manager, ILightPayCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public final void onSuccess(int code, BaseResponse data) {
		LogUtil.d("onSuccess. easypay1111 = " + BaiduCardsManager.getEasyPay(manager));
		// The instanceof test already rejects null; any other response type leaves the stored
		// record untouched.
		if (data != null && data instanceof CashdeskResponse) {
			CashdeskResponse response = (CashdeskResponse) data;
			LogUtil.d("onSuccess. easypay2222 = " + BaiduCardsManager.getEasyPay(manager));
			if (response.content != null && response.content.pay != null) {
				LogUtil.d("onSuccess. easypay3333 = " + BaiduCardsManager.getEasyPay(manager));
				BaiduCardsManager.setEasyPay(manager, response.content.pay.easypay);	// 记录easypay
			}
		}
		
		// Guarantees the hasCards call below has a record, whether the response lacked a pay
		// section or was not a cashdesk response.
		if(BaiduCardsManager.getEasyPay(manager) == null){
			LogUtil.d("onSuccess. easypay4444 = " + BaiduCardsManager.getEasyPay(manager));
			BaiduCardsManager.setEasyPay(manager, new CashdeskResponse.EasyPay());	// 创建对象
		}
		
		if (callback != null) {	// 传递回调
			LogUtil.d("onSuccess. easypay5555 = " + BaiduCardsManager.getEasyPay(manager));
			// ret and msg come from this response, while the flag comes from the stored record,
			// which may be one kept from an earlier call.
			callback.onSuccess(code, new HasCardsResponse(data.ret, data.msg, BaiduCardsManager.getEasyPay(manager).hasCards()));
		}
	}

	@Override
	public final void onError(int code, int errorCode, String message) {
		if (callback != null) {
			callback.onFailure(code, errorCode, message);
		}
	}
}
