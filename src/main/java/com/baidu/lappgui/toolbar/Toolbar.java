/*
 * A title bar inflated from XML, holding back and menu buttons and a title, that responds to
 * ToolbarEventController state callbacks. When the menu button is visible, both buttons' clicks go
 * to the shared controller, back starts disabled, and the bar hides itself if the host or SDK flag
 * asks for that. Of the callbacks, only onCanGoBack and updateNewTitle change the view. The
 * hardware menu key is turned into a click on the menu button.
 */
package com.baidu.lappgui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.lappgui.Config;
import com.baidu.lappgui.ResHelper;
import com.baidu.sumeru.lightapp.sdk.SdkGlobalConstants;

public class Toolbar extends LinearLayout implements
        ToolbarEventController.OnToolbarStateChangedListener {
    private View mButtonBack;
    private View mButtonMenu;
    private TextView mTitleView;

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mButtonBack = findViewById(ResHelper.getIdByName("runtime_button_back"));
        mButtonMenu = findViewById(ResHelper.getIdByName("runtime_button_menu"));
        mTitleView = (TextView) findViewById(ResHelper.getIdByName("runtime_title_text"));
        // All of this wiring depends on the menu button being visible in the inflated layout. If
        // it is hidden, neither button gets the controller as its listener and back stays enabled.
        if (mButtonMenu.getVisibility() == View.VISIBLE) {
            // Back stays disabled until onCanGoBack(true) arrives.
            mButtonBack.setEnabled(false);
            ToolbarEventController controller = ToolbarEventController.getInstance();
            mButtonBack.setOnClickListener(controller);
            mButtonMenu.setOnClickListener(controller);

            /* hide toolbar, if required. */
            if (Config.HOST_IS_BAIDU_TIEBA || SdkGlobalConstants.ENABLE_HIDE_TOOLBAR) {
                // The flags are checked only inside this branch, so a layout with a hidden menu
                // button never hides the bar.
                setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCanGoBack(boolean enabled) {
        // Passes the flag straight to the back button, enabling or disabling its clicks.
        mButtonBack.setEnabled(enabled);
    }

    @Override
    public void onCanGoForward(boolean enabled) {
    }

    @Override
    public void onCanRefreshOrCancel(boolean enabled) {
    }

    @Override
    public void onCanGoHome(boolean enabled) {
    }

    @Override
    public void updateNewTitle(CharSequence title) {
        // mTitleView is null before onFinishInflate runs or if the layout lacks the id; in that
        // case the title is dropped.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    @Override
    public void onCanSubscribe(boolean isSubscribe) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // For the menu key, only ACTION_DOWN clicks the menu button, but both down and up are
        // consumed by returning true. Any other key goes through normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mButtonMenu.performClick();
            }
        } else {
            return super.dispatchKeyEvent(event);
        }

        return true;
    }

}
