/*
 * Click handler that reads the phone number shown in the activity and opens the dialer prefilled
 * with it; an empty number does nothing.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.baidu.cards.ui.MyCardsActivity;

// 拨号监听
public final class DialListener implements View.OnClickListener {
	final MyCardsActivity activity;
	
	public DialListener(MyCardsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		String phone = MyCardsActivity.getPhoneText(activity).getText().toString();
		// ACTION_DIAL only fills in the dialer, so the user still has to place the call.
		if (!TextUtils.isEmpty(phone)) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			activity.startActivity(intent);
		}
	}
}
