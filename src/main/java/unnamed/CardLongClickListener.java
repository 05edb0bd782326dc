/*
 * Long-click handler for card views: the view's tag holds the card's list position, which is
 * stored on the activity before dialog id 3 is shown.
 */
package unnamed;

import android.view.View;

import com.baidu.cards.ui.MyCardsActivity;
import com.baidu.cards.util.GlobalUtil;

// 卡片长按监听
public final class CardLongClickListener implements View.OnLongClickListener {
	final MyCardsActivity activity;
	
	public CardLongClickListener(MyCardsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(View v) {
		// Untagged views return false so the long press is not consumed.
		if (v.getTag() == null) {
			return false;
		} else {
			MyCardsActivity.setCardIndex(activity, ((Integer) v.getTag()).intValue());
			GlobalUtil.safeShowDialog(activity, 3);
			return true;
		}
	}
}
