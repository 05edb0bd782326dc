/*
 * Runs on the UI thread after a failed unbind: closes dialog id 1 and shows a short toast with the
 * error message, or a stock failure string when that message is empty.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.cards.util.GlobalUtil;

final class UnbindFailTask implements Runnable {
	final UnbindCallback owner;
	private final String message;
	
	UnbindFailTask(UnbindCallback owner, String errorMsg) {
		this.owner = owner;
		this.message = errorMsg;
	}

	@Override
	public final void run() {
		GlobalUtil.safeDismissDialog(owner.activity, 1);
		Toast.makeText(owner.activity, TextUtils.isEmpty(message) ? ResourceUtil.getString(owner.activity, "ebpay_unbind_fail") : message, Toast.LENGTH_SHORT).show();
	}
}
