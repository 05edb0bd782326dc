/*
 * Shows a draggable floating button in its own window above the host activity, snaps it to the
 * nearer screen edge, and opens a left or right popup menu whose items go back, refresh or share.
 * Touch events decide between a tap and a drag using a 20-pixel threshold. A 3-second
 * CountDownTimer restarted after each interaction swaps in the small edge image. When the menu
 * opens, a second copy of the button is added and the two view references are swapped; the popup's
 * dismiss listener removes the older copy. init must run before any other call, because it sets
 * the window manager, layout params and views that every other method uses.
 */
package com.baidu.lappgui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.baidu.lappgui.util.GuiLog;
import com.baidu.sumeru.lightapp.gui.api.LAFloatMenuHandler;

public class FloatMenuManager implements View.OnClickListener, View.OnTouchListener,
		LAFloatMenuHandler.IFloatMenuSwitch{

	private static final String TAG = "FloatMenuManager";
	
	private WindowManager wm=null;
	/**
	 * One LayoutParams object is used for both button copies, so a copy added on click appears
	 * exactly where the current one sits.
	 */
	private WindowManager.LayoutParams mWmParams=null;

    private View mForeView;
    private View mBackView;
    private View mLeftMenu;
    private View mRightMenu;
    private ImageView mForeButton;
    private ImageView mBackButton;
    private Activity mActivity;

	private static final int ALPHA = 200;

    private int mWindowWidth;
    private int mWindowHeight;
	private float mTouchStartX;
	private float mTouchStartY;
	private float mRawX;
	private float mRawY;
	/**
	 * Reset on each ACTION_DOWN and set once a move exceeds FAULT; onTouch returns its negation,
	 * so the event is consumed unless a drag is under way.
	 */
	private boolean mIsMoving = false;
	/**
	 * Records which edge the button last snapped to; it selects both the popup layout and the
	 * small edge image.
	 */
	private boolean mIsRightMenu;
	/**
	 * Null until the first tap; a new PopupWindow is built on every open.
	 */
	private PopupWindow pop;

	private static FloatMenuManager mInstance;
	
	/**
	 * Movement threshold in pixels. With a touch down at (10,10), a move to (25,12) stays a tap
	 * because dx=15, while a move to (31,12) starts a drag because dx=21 ≥ 20.
	 */
	private static final int FAULT = 20;
	
	private LappHostActivity mLappHostActivity;
	
	/**
	 * Creates the instance lazily, once, using a double-checked lock.
	 */
	public static FloatMenuManager getInstance() {
		if (mInstance == null) {
			synchronized(FloatMenuManager.class) {
				if (mInstance == null) {
					mInstance = new FloatMenuManager();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * @param activity 宿主 activity
	 */
	public void init(Activity activity, LappHostActivity lappHostActivity) {

		this.mActivity = activity;
		this.mLappHostActivity = lappHostActivity;
		// 设置浮动菜单开关接口
		LAFloatMenuHandler.getInstance().setFloatMenuSwitch(this);
		// Window params must exist before setupView, which attaches mForeView with them.
		initWindowParam();
		setupView();
		GuiLog.d(TAG, "FloatMenuManager init");
	}

	private void initWindowParam() {
		this.wm = (WindowManager)mActivity.getApplicationContext().getSystemService("window");
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		mWindowWidth = metric.widthPixels;
		mWindowHeight = metric.heightPixels;
        mWmParams = new WindowManager.LayoutParams();
        //设置window type
        mWmParams.type=WindowManager.LayoutParams.TYPE_PHONE;  
        //设置图片格式，效果为背景透明
        mWmParams.format=1;   
        //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        mWmParams.flags|=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //调整悬浮窗口至左上角
        mWmParams.gravity= Gravity.LEFT | Gravity.TOP;  
        //以屏幕左上角为原点，设置x、y初始值
        mWmParams.x=0;
        mWmParams.y=0;
        //设置悬浮窗口长宽数据   
        mWmParams.width=WindowManager.LayoutParams.WRAP_CONTENT;
        mWmParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
	}
	
	
	/**
	 * Both button copies are inflated from the same layout; only mForeView is attached here. The
	 * back copy waits until the menu opens.
	 */
	private void setupView() {
		mForeView = LayoutInflater.from(mLappHostActivity.getActivity()).  
                inflate(ResHelper.getLayoutByName("runtime_float_button"), null); 
        this.mForeButton = (ImageView)mForeView.findViewById(ResHelper.getIdByName("runtime_tb_float_button"));
        this.mForeButton.setOnTouchListener(this); 
        // Alpha is set on each drawable, and again after every setImageResource, because a newly
        // loaded image starts fully opaque.
        mForeButton.getDrawable().setAlpha(ALPHA);
        
        mBackView = LayoutInflater.from(mLappHostActivity.getActivity()).  
                inflate(ResHelper.getLayoutByName("runtime_float_button"), null); 
        this.mBackButton = (ImageView)mBackView.findViewById(ResHelper.getIdByName("runtime_tb_float_button"));
        this.mBackButton.setOnTouchListener(this); 
        mBackButton.getDrawable().setAlpha(ALPHA);
        
        this.mLeftMenu = LayoutInflater.from(mLappHostActivity.getActivity()).  
                inflate(ResHelper.getLayoutByName("runtime_float_menu_left"), null); 
        this.mLeftMenu.findViewById(ResHelper.getIdByName("runtime_tb_back_left")).setOnClickListener(this);
        this.mLeftMenu.findViewById(ResHelper.getIdByName("runtime_tb_refresh_left")).setOnClickListener(this);
        this.mLeftMenu.findViewById(ResHelper.getIdByName("runtime_tb_share_left")).setOnClickListener(this);
        
        this.mRightMenu = LayoutInflater.from(mLappHostActivity.getActivity()).  
                inflate(ResHelper.getLayoutByName("runtime_float_menu_right"), null); 
        this.mRightMenu.findViewById(ResHelper.getIdByName("runtime_tb_back_right")).setOnClickListener(this);
        this.mRightMenu.findViewById(ResHelper.getIdByName("runtime_tb_refresh_right")).setOnClickListener(this);
        this.mRightMenu.findViewById(ResHelper.getIdByName("runtime_tb_share_right")).setOnClickListener(this);
        
        wm.addView(mForeView, mWmParams);
	}

	/**
	 * After 3000 ms with no restart, swaps both buttons to the small image for the current edge;
	 * nothing happens if the popup is showing. The 50 ms ticks do nothing.
	 */
	private CountDownTimer mTimer = new CountDownTimer(3000, 50) {
		
		@Override
		public void onTick(long millisUntilFinished) {
		}
		
		@Override
		public void onFinish() {
			if (pop == null || !pop.isShowing()) {
				if (mIsRightMenu) {
					mForeButton.setImageResource(ResHelper.getDrawableByName("runtime_tb_btn_small_right"));
					mBackButton.setImageResource(ResHelper.getDrawableByName("runtime_tb_btn_small_right"));
				} else {
					mForeButton.setImageResource(ResHelper.getDrawableByName("runtime_tb_btn_small_left"));
					mBackButton.setImageResource(ResHelper.getDrawableByName("runtime_tb_btn_small_left"));
				}
				mForeButton.getDrawable().setAlpha(ALPHA);
				mBackButton.getDrawable().setAlpha(ALPHA);
			}
		}
	};

    /**
     * 判断是移动还是点击：
     * 位移距离小于fault时当作点击处理，否则当作drag处理并移动悬浮窗
     */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Stops a pending shrink while the finger is down; the timer is restarted after a drag or
		// when the popup closes.
		mTimer.cancel();
        //获取相对屏幕的坐标，即以屏幕左上角为原点
        mRawX = event.getRawX();
        // Subtracting the status bar height keeps raw y in the same frame as the window's y, whose
        // origin lies below the bar.
        mRawY = event.getRawY() - getStatusBarHeight();
        switch (event.getAction()) {  
        case MotionEvent.ACTION_DOWN:
            mIsMoving = false;
			//获取相对View的坐标，即以此View左上角为原点
            mTouchStartX = (int) event.getX();
            mTouchStartY = (int) event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - mTouchStartX) >= FAULT
					|| Math.abs(event.getY() - mTouchStartY) >= FAULT) {
				mIsMoving = true;
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
				updateFloatPosition();
			}
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
			if (mIsMoving) {
				// Snaps to the nearer edge. On a 1080-pixel-wide screen, releasing at raw x 700
				// (>540) sets x=1080 and picks the right menu; releasing at 300 sets x=0.
				if (mRawX > mWindowWidth / 2) {
					mWmParams.x = mWindowWidth;
					mIsRightMenu = true;
				} else {
					mWmParams.x = 0;
					mIsRightMenu = false;
				}
				wm.updateViewLayout(mForeView, mWmParams);
				mTimer.start();
				mForeButton.getDrawable().setAlpha(ALPHA);
				mBackButton.getDrawable().setAlpha(ALPHA);
			} else { // 穿透点击
				// A release without a drag only counts as a tap if it is also within FAULT of the
				// down point.
				if (Math.abs(event.getX() - mTouchStartX) < FAULT
						&& Math.abs(event.getY() - mTouchStartY) < FAULT) {
					// 不在执行点击的回调，自己来
					clickFloatButton();
				}
			}
			// Cleared so the next gesture starts from its own ACTION_DOWN offset.
			mTouchStartY = 0;
            mTouchStartX = 0;
        }
        return !mIsMoving;
	}

	private void updateFloatPosition() {
		mForeButton.setImageResource(ResHelper.getDrawableByName("runtime_tb_float_selector"));
		mBackButton.setImageResource(ResHelper.getDrawableByName("runtime_tb_float_selector"));
		//更新浮动窗口位置参数
		mForeButton.getDrawable().setAlpha(ALPHA);
		mBackButton.getDrawable().setAlpha(ALPHA);
		// Subtracting the touch offset inside the button keeps the finger at the same spot on it.
		// For example, raw x 300 with offset 40 gives x=260.
		mWmParams.x=(int) (mRawX - mTouchStartX);
		mWmParams.y=(int) (mRawY - mTouchStartY);
		//刷新
		wm.updateViewLayout(mForeView, mWmParams);
		mTimer.start();
	}

	private void clickFloatButton() {
		mForeButton.setImageResource(ResHelper.getDrawableByName("runtime_tb_float_selector"));
		mBackButton.setImageResource(ResHelper.getDrawableByName("runtime_tb_float_selector"));
		// A tap toggles the menu, so a second tap closes an open popup.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		} else {
			if (mIsRightMenu) {
				pop = new PopupWindow(mRightMenu, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			} else {
				pop = new PopupWindow(mLeftMenu, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			}
			pop.setFocusable(true);
			pop.setBackgroundDrawable(mLappHostActivity.getResources().getDrawable(ResHelper.getDrawableByName("runtime_tb_menu_bg")));
			// Each dismissal, whether by tap, drag, menu item or hideFloatMenu, restarts the
			// shrink timer and detaches mBackView. After the swap below, mBackView is the copy
			// that was attached before the menu opened.
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					mTimer.start();
					wm.removeViewImmediate(mBackView);
				}
			});
			pop.showAtLocation(mForeView, Gravity.LEFT | Gravity.TOP, 0, 0);
			pop.update();
			// The second button copy is added after the popup is shown. The references are then
			// swapped so that mForeView always names the copy currently attached, which later
			// drags and removeFloatMenu depend on.
			wm.addView(mBackView, mWmParams);
			View tmp = mForeView;
			mForeView = mBackView;
			mBackView = tmp;
		}
	}

	@Override
	public void onClick(View v) {
		// Closing the popup first runs the dismiss listener, which detaches the back copy before
		// any action below.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
		if (v.getId() == ResHelper.getIdByName("runtime_tb_back_left")
				|| v.getId() == ResHelper.getIdByName("runtime_tb_back_right")) {
			// 返回事件
			wm.removeViewImmediate(mForeView);
			mLappHostActivity.getActivity().finish();
			System.exit(0);
		} else if (v.getId() == ResHelper.getIdByName("runtime_tb_refresh_left")
				|| v.getId() == ResHelper.getIdByName("runtime_tb_refresh_right")) {
			// 取消或者刷新事件
			mLappHostActivity.onRefreshOrCancel();
		} else if (v.getId() == ResHelper.getIdByName("runtime_tb_share_left")
				|| v.getId() == ResHelper.getIdByName("runtime_tb_share_right")) {
			// 分享事件
			try {
				final Intent intent = new Intent("com.baidu.tieba.PERSONGROUP");
				intent.putExtra("tb_request_code", 23003);
				intent.putExtra("key_from_where", 2);
				mLappHostActivity.getActivity().startActivity(intent);
                GuiLog.d(TAG, "start share activity");
            } catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取状态栏高度
	 *
	 * @return
	 */
	private int getStatusBarHeight() {
		// Reads the top of the visible frame of whichever activity setCurrentActivity last
		// supplied.
		final Rect frame = new Rect();
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	/**
	 * 获取状态栏高度
	 *
	 * @param ctx
	 * @return
	 */
	private int getStatusBarHeight2(final Context ctx) {
		// Reads the platform's internal status bar dimension by reflection; any failure leaves the
		// result at 0.
		int statusHeight = 0;
		try {
			final Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			final Object object = clazz.newInstance();
			final int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			statusHeight = ctx.getResources().getDimensionPixelSize(height);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}

	@Override
	public void setCurrentActivity(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public void showFloatMenu() {
		// Runs on the host handler's thread. It re-reads the display size, for example after a
		// rotation, and re-pins a right-edge button to the new width before showing it again.
		mLappHostActivity.getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				mForeView.setVisibility(View.INVISIBLE);
				wm = (WindowManager)mActivity.getApplicationContext().getSystemService("window");
				DisplayMetrics metric = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metric);
				mWindowWidth = metric.widthPixels;
				mWindowHeight = metric.heightPixels;
				if (mIsRightMenu) {
					mWmParams.x = mWindowWidth;
					wm.updateViewLayout(mForeView, mWmParams);
				} else {
					mWmParams.x = 0;
				}
				mForeView.setVisibility(View.VISIBLE);
				mTimer.start();
			}
		});
	}

	@Override
	public void hideFloatMenu() {
		mLappHostActivity.getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				// GONE only hides the button, so its window stays attached and showFloatMenu can
				// reveal it again.
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
				mForeView.setVisibility(View.GONE);
			}
		});
	}
	
	public void removeFloatMenu() {
		// Detaches whichever copy is current, so it must be called on a manager that init has
		// already set up.
		wm.removeViewImmediate(mForeView);
	}
}
