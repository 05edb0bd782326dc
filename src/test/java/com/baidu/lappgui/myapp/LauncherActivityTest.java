/*
 * Checks that dragging one launcher icon onto another swaps their order, and that the new order
 * survives reopening the launcher. Two apps are subscribed through the push client. openLauncher
 * then opens the launcher screen, waits until the grid holds both, and records their app ids in
 * adapter order. The drag is driven by MotionEvents fed straight into the grid. A long click
 * between them enters edit mode, and the edit bar's right zone finishes editing. A second
 * openLauncher reads the order again.
 */
package com.baidu.lappgui.myapp;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.android.pushservice.IPushLightappListener;
import com.baidu.android.pushservice.PushLightapp;
import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.settings.Screens;
import com.baidu.lappgui.ui.BdActionBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Set by each openLauncher call and used by touch, so touch only works after a launcher has
     * been opened.
     */
    private DragGridView grid;

    /**
     * Returns the app ids in grid order once the adapter exists and holds exactly two items; with
     * any other count waitFor throws AssertionError.
     */
    private List<String> openLauncher() {
        LauncherActivity launcher = Screens.open(LauncherActivity.class);
        grid = (DragGridView) launcher.getActivity().findViewById(ResHelper.getIdByName("runtime_gridview"));
        Screens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ids.add(((ItemInfo) grid.getAdapter().getItem(i)).getSource().getAppid());
        }
        return ids;
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are both now, which is all onTouchEvent needs for a single
        // synthetic event.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        grid.onTouchEvent(e);
        // The event goes back to the MotionEvent pool once the grid has handled it; idle then runs
        // anything the grid posted.
        e.recycle();
        Screens.idle();
    }

    private static float[] center(View v) {
        Rect r = new Rect();
        // getHitRect gives the child's bounds in its parent's coordinates, the frame the grid's
        // onTouchEvent reads.
        v.getHitRect(r);
        return new float[] {r.exactCenterX(), r.exactCenterY()};
    }

    @Test
    public void reorderSurvivesRestart() {
        final Application app = RuntimeEnvironment.getApplication();
        // Nothing waits for the subscribe results here; openLauncher's wait for two items covers
        // that.
        PushLightapp.getInstanceAsync(app, new IPushLightappListener() {
            public void initialComplete(PushLightapp push) {
                push.subscribeLight("appA", app.getPackageName(), false, this);
                push.subscribeLight("appB", app.getPackageName(), false, this);
            }

            public void onSubscribeResult(int errorCode, String errorMsg) {
            }

            public void onUnsubscribeResult(int errorCode, String errorMsg) {
            }

            public void onUnbindLightResult(int errorCode, String errorMsg) {
            }
        });
        List<String> before = openLauncher();

        // long press the first app (edit mode), drag it onto the second, then "done"
        float[] from = center(grid.getViews().get(0));
        float[] to = center(grid.getViews().get(1));
        // The press goes down first, so the long click after it happens with the pointer already
        // on the first icon.
        touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
        grid.getViews().get(0).performLongClick();
        Screens.idle();
        // A move at the start point comes before the move to the target, so the drag begins where
        // the press was.
        touch(MotionEvent.ACTION_MOVE, from[0], from[1]);
        touch(MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(MotionEvent.ACTION_UP, to[0], to[1]);
        // The edit bar is looked up from the root view because it is not inside the grid.
        BdActionBar editBar = (BdActionBar) grid.getRootView().findViewById(ResHelper.getIdByName("runtime_title_bar_edit"));
        editBar.findViewById(ResHelper.getIdByName("runtime_right_zones")).performClick();

        // Opening a fresh launcher shows whether the swap was kept rather than only drawn.
        List<String> after = openLauncher();
        // If the first launcher listed [x, y], the second must list [y, x].
        assertEquals(before.get(1), after.get(0));
        assertEquals(before.get(0), after.get(1));
    }
}
