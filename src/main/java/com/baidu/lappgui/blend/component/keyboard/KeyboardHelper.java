/*
 * Component that shows and hides the soft keyboard when JavaScript asks, and watches layout
 * changes to measure how much of the root view lies outside the visible window frame. onCreateView
 * creates an empty RelativeLayout and registers this object as a global layout listener on that
 * view's root. Each later layout pass recomputes the covered height into mHeight.
 */
package com.baidu.lappgui.blend.component.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.baidu.lappgui.blend.component.common.Component;
import com.baidu.lappgui.blend.component.common.JSMethod;

public class KeyboardHelper extends Component implements ViewTreeObserver.OnGlobalLayoutListener {

    private ViewGroup mView;

    /**
     * Stays -1 until the first layout pass stores a measured height.
     */
    private int mHeight = -1;

    public static final String EVENT_STATE_CHANGE = "keyboardStateChange";

    @Override
    public View onCreateView(Context context) {
        mView = new RelativeLayout(context);
        mView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        return mView;
    }

    @JSMethod
    public void show() {
        parentWebviewRequrestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so calling show while the keyboard is
        // already visible can hide it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @JSMethod
    public void hide() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard when the component is torn down.
        hide();
    }

    @Override
    public void onGlobalLayout() {

        Rect r = new Rect();
        View view = mView;
        view.getWindowVisibleDisplayFrame(r);

        // Example: a root height of 1920 with r.top 60 and r.bottom 1200 gives screenHeight 1860
        // and heightDifference 1860 - 1140 = 720 pixels covered.
        int screenHeight = view.getRootView().getHeight() - r.top;

        int heightDifference = screenHeight - (r.bottom - r.top);
        if (heightDifference != mHeight) {
            mHeight = heightDifference;
        }

    }
}
