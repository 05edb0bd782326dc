/*
 * Base class for centred dialogs with a title, a swappable content area and two buttons, all built
 * from a layout looked up by name in onCreate. Both buttons start out closing the dialog through
 * one shared dismiss listener. Subclasses fill the content area with setContent after calling
 * super.onCreate, because the views, the layout params and the inflater only exist once onCreate
 * has run.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cards.util.LogUtil;

/**
 * 基础对话框, 居中, 宽度全屏, 两个按钮
 */
public class BaseDialog extends Dialog {
	private TextView titleView;	// 标题
	protected LinearLayout.LayoutParams layoutParams;
	private View dividerLine;
	private LinearLayout contentLayout;	// 内容
	private Button positiveButton;	// 确定
	private Button negativeButton;	// 取消
	protected LayoutInflater layoutInflater;
	
	// 默认监听
	private View.OnClickListener clickListener = new DismissListener(this);
	
	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d("dialog. onCreate. savedInstanceState = " + savedInstanceState);
		super.onCreate(savedInstanceState);
		
		setContentView(ResourceUtil.getResourceId(getContext(), "layout", "ebpay_layout_dialog_base"));
		titleView = (TextView) findViewById(ResourceUtil.getResourceId(getContext(), "id", "dialog_title"));
		positiveButton = (Button) findViewById(ResourceUtil.getResourceId(getContext(), "id", "positive_btn"));
		negativeButton = (Button) findViewById(ResourceUtil.getResourceId(getContext(), "id", "negative_btn"));
		dividerLine = findViewById(ResourceUtil.getResourceId(getContext(), "id", "btn_line"));
		
		positiveButton.setOnClickListener(clickListener );
		negativeButton.setOnClickListener(clickListener);
		
		contentLayout = (LinearLayout) findViewById(ResourceUtil.getResourceId(getContext(),"id","dialog_content_layout"));
		
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutInflater = LayoutInflater.from(getContext());
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}
	
	/**
	 * 设置内容
	 * @param view
	 */
	public final void setContent(View view) {
		// The area is cleared first, so it holds at most one view; contentLayout and layoutParams
		// are only set in onCreate, so a call before that fails on a null reference.
		contentLayout.removeAllViews();
		contentLayout.addView(view, layoutParams);
	}
	
	/**
	 * 设置标题
	 * @param titleText
	 */
	public final void setTitle(String titleText) {
		// The null check lets this run before onCreate without failing, but such a call is dropped
		// rather than remembered.
		if (titleView != null) {
			titleView.setText(titleText);
		}
	}
	
	/**
	 * 设置确定监听
	 * @param listener
	 */
	public final void setPositiveClickListener(android.view.View.OnClickListener listener) {
		if (positiveButton != null) {
			// Passing null restores the default dismiss behaviour instead of leaving the button
			// without a listener.
			positiveButton.setOnClickListener(listener == null ? clickListener : listener);
		}
	}
}
