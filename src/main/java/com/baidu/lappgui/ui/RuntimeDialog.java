/*
 * Builds a custom-styled dialog with a title, a scrollable message and up to two buttons. The
 * setters only store text and listeners in fields. onCreate, which runs when the dialog is first
 * shown, looks up the views by resource name and copies those values in, so they must be set
 * before the first show. A button whose text is null or empty is hidden. Clicking a visible button
 * calls its listener, if there is one, and then dismisses the dialog.
 */
package com.baidu.lappgui.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.lappgui.ResHelper;

public class RuntimeDialog extends Dialog {
	private TextView mTitleView;
	private TextView mContentView;
	private Button mNegView;
	private Button mPosView;

	private CharSequence mTitle = null;
	private CharSequence mMessage = null;
	private CharSequence mNegativeBtnTxt = null;
	private CharSequence mPositiveBtnTxt = null;
	private OnClickListener mNegativeListener;
	private OnClickListener mPositiveListener;

	public RuntimeDialog(Context context, int theme) {
		super(context, theme);
	}

	public RuntimeDialog(Context context) {
		// Uses the runtime_CommonDialog style, looked up by name.
		this(context, ResHelper.getStyleByName("runtime_CommonDialog"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResHelper.getLayoutByName("runtime_dialog_layout")); 
		mTitleView = (TextView) findViewById(ResHelper.getIdByName("title"));
		mContentView = (TextView) findViewById(ResHelper.getIdByName("content_tv"));
		mNegView = (Button) findViewById(ResHelper.getIdByName("neg_btn"));
		mPosView = (Button) findViewById(ResHelper.getIdByName("pos_btn"));
		
		// Lets a long message scroll inside its text view.
		mContentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		// A null title or message keeps whatever text the layout defines.
		if (mTitle != null) {
			mTitleView.setText(mTitle);
		}
		if (mMessage != null) {
			mContentView.setText(mMessage);
		}

		if (TextUtils.isEmpty(mNegativeBtnTxt)) {
			mNegView.setVisibility(View.GONE);
		} else {
			mNegView.setText(mNegativeBtnTxt);
		}

		if (TextUtils.isEmpty(mPositiveBtnTxt)) {
			mPosView.setVisibility(View.GONE);
		} else {
			mPosView.setText(mPositiveBtnTxt);
		}

		// The listener runs before dismiss, so it still sees the dialog showing; with a null
		// listener the click only closes the dialog.
		mPosView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPositiveListener != null) {
					mPositiveListener.onClick(RuntimeDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
				dismiss();
			}
		});

		mNegView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mNegativeListener != null) {
					mNegativeListener.onClick(RuntimeDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
				dismiss();
			}
		});
	}

	@Override
	public void setTitle(int titleId) {
		// Stores the text for the custom title view instead of passing it to Dialog's own window
		// title.
		mTitle = getContext().getText(titleId);
	}

	@Override
	public void setTitle(CharSequence titleStr) {
		mTitle = titleStr;
	}

	public void setMessage(int msgId) {
		mMessage = getContext().getText(msgId);
	}

	public void setMessage(CharSequence msg) {
		mMessage = msg;
	}

	/**
	 * Empty text hides this button in onCreate even when a listener is given.
	 */
	public void setNegativeButton(int resId, OnClickListener listener) {
		mNegativeBtnTxt = getContext().getText(resId);
		mNegativeListener = listener;
	}

	public void setNegativeButton(CharSequence res, OnClickListener listener) {
		mNegativeBtnTxt = res;
		mNegativeListener = listener;
	}

	public void setPositiveButton(int resId, OnClickListener listener) {
		mPositiveBtnTxt = getContext().getText(resId);
		mPositiveListener = listener;
	}

	public void setPositiveButton(CharSequence res, OnClickListener listener) {
		mPositiveBtnTxt = res;
		mPositiveListener = listener;
	}
}
