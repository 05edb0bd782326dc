/*
 * Shows a one-time, full-screen user-guide popup and records that it was seen in two places: a
 * private SharedPreferences flag and a 4-byte flag file under Constants.LAPP_TEMP_FILE_PATH, with
 * the file's value held in a process-wide static int. tryShow checks the preference, the static
 * int and the file before showing. While the popup is up, it listens for a broadcast that carries
 * a logo URL, loads that bitmap through ImageLoader and posts it to the icon view through
 * mHandler. Any dismissal, including a tap on the content, unregisters the receiver and marks the
 * guide as read, in the preference at once and in the file on a background thread.
 */
package com.baidu.lappgui.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.baidu.lappgui.Constants;
import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.loader.ImageLoader;
import com.baidu.lappgui.util.GuiLog;
import com.baidu.lappgui.util.Utility;
import com.baidu.sumeru.lightapp.receiver.BroadcastReceiverBase;
import com.baidu.sumeru.lightapp.receiver.BroadcastReceiverUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class LightAppUserGuideWindow extends PopupWindow implements View.OnClickListener {

	private static final int GUIDE_KNOWN = 1;
	private Context mContext;
	private SharedPreferences mSharedPref;
	/**
	 * Static, so every instance in the process shares it; once a dismissal or loadFlagFromFile
	 * sets it to GUIDE_KNOWN, tryShow does nothing for any later window.
	 */
	private static int mUserGuideKnownFlag = 0;
	private ImageView mAppIcon;
	private static final String TAG = "LightAppUserGuideWindow";
	
	/**
	 * Bound to the looper of the thread that builds the window, so the icon update posted below
	 * runs on that thread.
	 */
	private Handler mHandler = new Handler();
	public LightAppUserGuideWindow(Context context) {
		super(context);
		mContext = context;
		mSharedPref = mContext.getSharedPreferences("com.baidu.lightapp.userguide", Context.MODE_PRIVATE) ;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResHelper.getLayoutByName("runtime_lightapp_userguide_popwindow"), null);
		view.setOnClickListener(this);
		setContentView(view);
		setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		mAppIcon = (ImageView) view.findViewById(ResHelper.getIdByName("runtime_user_guide_app_icon"));
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
		setFocusable(true);
		setTouchable(true);
		setAnimationStyle(ResHelper.getStyleByName("runtime_toolbar_menu"));
		
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Runs on every dismissal, whatever its cause, so the guide counts as read after
				// it is first closed.
				BroadcastReceiverUtils.unregisterReceiver(mContext, mLightAPPInfoFetchedReceiver);
				mSharedPref.edit().putBoolean("com.baidu.lightapp.userguide.readed", true).commit();
				// The file is written only when the flag is not already known, for example when it
				// was not read from the file, and the write runs off the calling thread.
				if (mUserGuideKnownFlag != GUIDE_KNOWN) {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							writeFlagToFile();
						}
					}).start();
				}
				
				mUserGuideKnownFlag = GUIDE_KNOWN;
			}
		});
	}
	
	public void tryShow(View v) {
		boolean readed = mSharedPref.getBoolean("com.baidu.lightapp.userguide.readed", false);
		// Both the preference and the static flag must say "not seen" before the file is even
		// read.
		if (!readed && mUserGuideKnownFlag != GUIDE_KNOWN) {
			// A missing or short file leaves the static flag at 0, so the guide is shown.
			loadFlagFromFile();
			if (mUserGuideKnownFlag != GUIDE_KNOWN && !isShowing()) {
				// Placed at 0,0 with no gravity in the window that holds v; v only supplies that
				// window.
				showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
				
				IntentFilter filter = new IntentFilter("com.baidu.lightappinfo.fetched.ACTION");
				// Registered only while the popup shows; the dismiss listener unregisters it.
				BroadcastReceiverUtils.registerReceiver(mContext, mLightAPPInfoFetchedReceiver, filter);
			} 
		} 
	}
	
	public void hide() {
		if (isShowing()) {
			dismiss();
		}
	}

	private BroadcastReceiverBase mLightAPPInfoFetchedReceiver = new BroadcastReceiverBase() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.baidu.lightappinfo.fetched.ACTION".equals(action)) {
				String logoUrl = intent.getStringExtra("com.baidu.lightappinfo.fetched.EXTRA");
				ImageLoader.getInstance(mContext.getApplicationContext())
				.getBitmap(logoUrl,
						mOnGetBitmapListener, null, false);
			}
		}
	};
	
	private ImageLoader.OnGetBitmapListener mOnGetBitmapListener = new ImageLoader.OnGetBitmapListener() {
		@Override
		public void onGetBitmap(String url, Object tag, final Bitmap bitmap) {
			// The icon is set through mHandler rather than on the thread that delivers the bitmap,
			// and only if the popup still shows, since the bitmap can arrive after dismissal.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (isShowing()) {
						mAppIcon.setImageBitmap(bitmap);
					}
				}
			});
		}
		
		@Override
		public void onError(String url, Object tag) {
			
		}
	};
	
	@Override
	public void onClick(View v) {
		// The content view fills the screen, so a tap anywhere on it dismisses the guide.
		hide();
	}
	/**
	 * Writes GUIDE_KNOWN as a 4-byte big-endian int (bytes 00 00 00 01) and replaces any earlier
	 * content of the file; errors are only logged.
	 */
	private void writeFlagToFile() {
		FileOutputStream outputStream = null;
		try {
			try {
				File file = new File(Constants.LAPP_TEMP_FILE_PATH);
				if(!file.exists()) {
					file.mkdir();
				}
				file = new File(file, ".tempfile");
				if (!file.exists()) {
					file.createNewFile();
				}
				outputStream = new FileOutputStream(Constants.LAPP_TEMP_FILE_PATH + ".tempfile");
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				dos.writeInt(GUIDE_KNOWN);
				byte[] buffer = bos.toByteArray();
    			outputStream.write(buffer);
			} catch (IOException e) {
				GuiLog.e(TAG, "FlagError: " + "writeFlag");
				e.printStackTrace();
			}
		}finally {
			Utility.closeSafely(outputStream);
		}
	}
	
	/**
	 * 检查操作标志文件
	 */
	private void loadFlagFromFile() {
		FileInputStream inputStream = null;
		try {
			try {
				inputStream = new FileInputStream(Constants.LAPP_TEMP_FILE_PATH + ".tempfile");
				final int bufferSize = 4;
				BufferedInputStream bis = new BufferedInputStream(inputStream, bufferSize);
				DataInputStream dis = new DataInputStream(bis);
				// readInt needs all four bytes: a missing file or one shorter than 4 bytes throws
				// an IOException, which is caught and leaves the flag unchanged.
				mUserGuideKnownFlag = dis.readInt();
			} catch (IOException e) {
				GuiLog.e(TAG, "FlagError: " + "loadFlagFromFile");
				e.printStackTrace();
			}
		} finally {
			Utility.closeSafely(inputStream);
		}
	}
}
