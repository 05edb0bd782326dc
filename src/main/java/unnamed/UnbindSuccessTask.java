/*
 * Runs on the UI thread after a successful unbind: closes dialog id 1, shows a success toast,
 * removes the selected card, then refreshes the list or leaves the screen when no card remains.
 */
package unnamed;

import android.widget.Toast;

import com.baidu.cards.model.CashdeskResponse;
import com.baidu.cards.sdk.BaiduCardsManager;
import com.baidu.cards.ui.MyCardsActivity;
import com.baidu.cards.util.GlobalUtil;

final class UnbindSuccessTask implements Runnable {
	final UnbindCallback owner;
	
	UnbindSuccessTask(UnbindCallback owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		GlobalUtil.safeDismissDialog(owner.activity, 1);
		Toast.makeText(owner.activity, ResourceUtil.getString(owner.activity, "ebpay_unbind_success"), Toast.LENGTH_SHORT).show();
		// Relies on the stored index still pointing at the unbound card; remove(int) shifts the
		// later cards down by one.
		MyCardsActivity.getCards(owner.activity).remove(MyCardsActivity.getCardIndex(owner.activity));
		if (MyCardsActivity.getCards(owner.activity).size() > 0) {
			MyCardsActivity.refreshCards(owner.activity);
		} else {
			owner.activity.onBackPressed();
		}
		// The remaining cards are copied back into the payment record, which is then stored on the
		// manager, so the manager's record matches the list shown.
		MyCardsActivity.getEasyPay(owner.activity).bind_card_arr = (CashdeskResponse.BondCard[]) MyCardsActivity.getCards(owner.activity)
				.toArray(new CashdeskResponse.BondCard[0]);
		BaiduCardsManager.getInstance(owner.activity).setEasyPay(MyCardsActivity.getEasyPay(owner.activity));
	}
}
