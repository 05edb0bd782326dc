/*
 * Network callback for an unbind request that moves both outcomes onto the activity's UI thread,
 * running UnbindSuccessTask or UnbindFailTask with the error message.
 */
package unnamed;

import com.baidu.cards.model.BaseResponse;
import com.baidu.cards.ui.MyCardsActivity;

// 解绑回调
public final class UnbindCallback implements ResponseListener {
	final MyCardsActivity activity;
	
	public UnbindCallback(MyCardsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(int code, BaseResponse data) {
		activity.runOnUiThread(new UnbindSuccessTask(this));
	}

	@Override
	public final void onError(int code, int reason, String errorMsg) {
		activity.runOnUiThread(new UnbindFailTask(this, errorMsg));
	}
}
