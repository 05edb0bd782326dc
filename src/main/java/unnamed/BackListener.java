/*
 * Click listener that makes a view act like the system back key by calling the activity's
 * onBackPressed.
 */
package unnamed;

import android.view.View;

import com.baidu.cards.ui.MyCardsActivity;

// 列表返回监听
public final class BackListener implements View.OnClickListener {
	final MyCardsActivity activity;
	
	public BackListener(MyCardsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.onBackPressed();
	}
}
