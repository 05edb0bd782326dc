/*
 * Confirm button for unbinding: closes dialog id 3, then requests an unbind for the card whose
 * index the long-click handler stored, using that card's account number.
 */
package unnamed;

import android.view.View;

import com.baidu.cards.model.CashdeskResponse;
import com.baidu.cards.ui.MyCardsActivity;
import com.baidu.cards.util.GlobalUtil;
import com.baidu.cards.util.LogUtil;

// 解绑确定监听
public final class UnbindConfirmListener implements View.OnClickListener {
	final MyCardsActivity activity;
	
	public UnbindConfirmListener(MyCardsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		GlobalUtil.safeDismissDialog(activity, 3);
		LogUtil.d("onPrepareDialog. curr card = " + MyCardsActivity.getCardIndex(activity));
		// The bounds check skips the request when the stored index is negative or past the end of
		// the card list.
		if (MyCardsActivity.getCardIndex(activity) >= 0 && MyCardsActivity.getCardIndex(activity) < MyCardsActivity.getCards(activity).size()) {
			MyCardsActivity.requestUnbind(activity,
					((CashdeskResponse.BondCard) MyCardsActivity.getCards(activity).get(MyCardsActivity.getCardIndex(activity))).account_no);
		}
	}
}
