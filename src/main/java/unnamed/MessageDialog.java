/*
 * BaseDialog subclass whose content is a single padded TextView, starting with the
 * exit-confirmation string and changeable through setMessage.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.cards.util.LogUtil;

/**
 * 消息对话框
 */
public final class MessageDialog extends BaseDialog {
	private TextView messageView;

	public MessageDialog(Context context) {
		super(context, ResourceUtil.getResourceId(context, "style","ebpay_prompt_dialog"));
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first: it creates the content area and params that setContent
		// uses.
		super.onCreate(savedInstanceState);
		
		messageView = new TextView(getContext());
		// Padding comes from dimension resources looked up by name: the 30dp ones left and right,
		// the 20dp ones top and bottom.
		messageView.setPadding(getContext().getResources().getDimensionPixelSize(ResourceUtil.getResourceId(getContext(),"dimen", "ebpay_dimen_30dp")),
				getContext().getResources().getDimensionPixelSize(ResourceUtil.getResourceId(getContext(),"dimen", "ebpay_dimen_20dp")),
				getContext().getResources().getDimensionPixelSize(ResourceUtil.getResourceId(getContext(),"dimen", "ebpay_dimen_30dp")),
				getContext().getResources().getDimensionPixelSize(ResourceUtil.getResourceId(getContext(),"dimen", "ebpay_dimen_20dp")));
		
		messageView.setText(ResourceUtil.getResourceId(getContext(),"string","ebpay_confirm_exit"));
		setContent(messageView);
	}
	
	/**
	 * 设置消息
	 */
	public final void setMessage(String msg) {
		LogUtil.d("setMessage. text view = " + messageView + ", msg = " + msg);
		// Calls before onCreate are dropped, because messageView is only created there.
		if (messageView != null) {
			messageView.setText(msg);
		}
	}
}
