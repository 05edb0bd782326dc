/*
 * Progress dialog built from a style and layout looked up by name; it cannot be closed by touching
 * outside or by the back key.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.baidu.cards.util.LogUtil;

// 加载对话框
public final class LoadingDialog extends Dialog {
	private String message;
	private TextView messageView;

	public LoadingDialog(Context context) {
		super(context, ResourceUtil.getResourceId(context,"style", "ebpay_prompt_dialog"));
		LogUtil.d("dialog. LoadingDialog.");
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		LogUtil.d("dialog. onCreate.");
		super.onCreate(savedInstanceState);
		
		setContentView(ResourceUtil.getResourceId(getContext(),"layout", "ebpay_layout_loading_dialog"));
		messageView = (TextView) findViewById(ResourceUtil.getResourceId(getContext(),"id", "dialog_msg"));
		// Nothing in this class assigns message, so the layout's own text is kept here.
		if (!TextUtils.isEmpty(message)) {
			messageView.setText(message);
		}
		
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
	
	/**
	 * 设置消息
	 */
	public final void setMessageResId(int resId) {
		// Before onCreate messageView is null and the call is ignored, so set the text after the
		// dialog is shown.
		if (messageView != null) {
			messageView.setText(resId);
		}
	}
}
