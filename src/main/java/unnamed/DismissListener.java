/*
 * Click listener that closes the dialog it was built with; BaseDialog uses it as the default for
 * both buttons.
 */
package unnamed;

import android.view.View;

/**
 * 对话框关闭监听
 */
final class DismissListener implements View.OnClickListener {
	final BaseDialog dialog;
	
	DismissListener(BaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
