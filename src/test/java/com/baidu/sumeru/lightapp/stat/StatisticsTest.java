/*
 * Robolectric tests of the statistics store. Rows are written through DBManager, StatUtils,
 * StatisticsInfoManager and a tap on the host screen, and a crash goes through the collector. The
 * tests then read the rows back through DBManager or straight from the SQLite tables. Writes
 * handed to the statistics thread are awaited with drainStatisticThread before any query. Tests
 * that can start an upload call joinUploads last, so no upload thread is still running when the
 * next test starts.
 */
package com.baidu.sumeru.lightapp.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.view.View;

import com.baidu.lappgui.HostScreen;
import com.baidu.lappgui.ResHelper;

import com.baidu.lightapp.internel.support.CrashReportStarter;
import com.baidu.sumeru.nuwa.utils.FrontiaDBContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private Context context;

    @Before
    public void setUp() {
        // The mounted state is set before every test, so code that checks external storage sees it
        // as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
    }

    /** waits until the statistics thread has run what was posted before */
    private static void drainStatisticThread() throws InterruptedException {
        // The latch opens when the posted runnable runs, which is after anything queued ahead of
        // it on that thread.
        final CountDownLatch latch = new CountDownLatch(1);
        StatisticThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        // The ten-second limit turns a stuck thread into a failed assertion rather than a test
        // that hangs.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    /**
     * Upload threads are matched by name, and each is joined for at most 30 seconds. A thread that
     * has already finished returns from join at once.
     */
    private static void joinUploads() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("Push_UpdateWorker".equals(t.getName())) {
                t.join(30000);
            }
        }
    }

    @Test
    public void pluginSuccessRowsOfBothKindsAreKept() {
        // The two overloads differ in their trailing strings: three event strings in one, a
        // request and a response in the other. The count of 2 shows that neither row replaces the
        // other under the same app id.
        DBManager.insertPluginActionInSuccess(context, "app-p", "plg", "1", "act", "e1", "e2", "e3", 1L, "host");
        DBManager.insertPluginActionInSuccess(context, "app-p", "plg", "1", "act", "request", "response", 2L, "host");
        assertEquals(2, DBManager.getPluginAction(context, "app-p").size());
    }

    @Test
    public void coreCountComesFromProcessorLines() {
        // Three lines start with "Processor": one capitalised line naming the model and two
        // lowercase numbered lines. The expected count of 2 means only the numbered lines may
        // count as cores.
        String cpuinfo = "Processor\t: ARMv7 Processor rev 0 (v7l)\nprocessor\t: 0\nprocessor\t: 1\n"
                + "Features\t: swp half thumb vfp neon vfpv3\nCPU variant\t: 0x3\n";
        // parseCpuInfo is not called directly, so it is reached through reflection with its String
        // parameter type given explicitly.
        StatUtils.CPUInfo info = ReflectionHelpers.callStaticMethod(StatUtils.class, "parseCpuInfo",
                ReflectionHelpers.ClassParameter.from(String.class, cpuinfo));
        assertEquals(2, info.mCPUCount);
    }

    @Test
    public void menuTapOnHostScreenEndsAsRow() throws Exception {
        // The screen is started on a file URL with the second argument false, and the menu button
        // is found by its resource name.
        HostScreen s = HostScreen.start("file:///sdcard/baidu/hybrid/www/index.html", false);
        s.view("runtime_button_menu").performClick();
        HostScreen.idle();
        ArrayList<View> rows = new ArrayList<View>();
        // The menu opens as a popup window. The row is located by the localised "refresh" text it
        // shows, and the click goes to that text view's parent, the row itself.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(
                rows, context.getString(ResHelper.getStringByName("runtime_menu_refresh")), View.FIND_VIEWS_WITH_TEXT);
        // The two clock readings bracket the click, so the stored timestamp must fall between
        // them.
        long before = Calendar.getInstance().getTimeInMillis();
        ((View) rows.get(0).getParent()).performClick();
        long after = Calendar.getInstance().getTimeInMillis();
        // The row is written on the statistics thread, so the table is read only after that thread
        // has caught up.
        drainStatisticThread();

        // the host has no API key in the manifest, so the row has no host id to query by: read the table
        DBManager.DatabaseHelper helper = new DBManager.DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            // Exactly one row must exist, with the action type stored as the REFRESH ordinal.
            Cursor cur = db.rawQuery("select actiontype, timestamp from toolbar_action", null);
            assertEquals(1, cur.getCount());
            cur.moveToFirst();
            assertEquals(LightEnum.ActionType.REFRESH.ordinal(), cur.getInt(0));
            assertTrue(cur.getLong(1) >= before && cur.getLong(1) <= after);
            cur.close();
        } finally {
            // The helper is closed and uploads are joined even when an assertion fails, so neither
            // carries over into the next test.
            helper.close();
            joinUploads();
        }
    }

    @Test
    public void slaveAppDurationIsRecorded() {
        // what LightAppManager.insertSlaveAppAction records when an app leaves the foreground
        StatisticsInfoManager.instance(context).insertSlaveAction("host-slave", "app42", "Weather",
                1386990000000L, 95000L, LightEnum.ActionType.SLAVEAPP);

        // No drain comes before this query, so the insert is expected to be readable as soon as it
        // returns. The duration must come back exactly as the 95000 ms passed in.
        List<LightAction.SlaveAppAction> rows = DBManager.getSlaveAction(context, "host-slave");
        assertEquals(1, rows.size());
        assertEquals("app42", rows.get(0).getAppid());
        assertEquals("Weather", rows.get(0).getAppName());
        assertEquals(95000L, rows.get(0).getAppDuration());
        assertEquals(LightEnum.ActionType.SLAVEAPP.ordinal(), rows.get(0).getActionType());
    }

    @Test
    public void crashIsWrittenThenImported() throws Exception {
        // init replaces the process-wide default handler, so the previous one is kept and put back
        // in the finally block.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // a process installs one collector; an earlier test's screen installed it for its own app
            ReflectionHelpers.setStaticField(CrashReportStarter.class, "collector", null);
            // The collector field is cleared first so that init installs a fresh collector for
            // this context.
            CrashReportStarter.init(context, null);
            Thread.UncaughtExceptionHandler collector = Thread.getDefaultUncaughtExceptionHandler();
            // The handler is called directly with a made-up exception, so no thread actually dies.
            collector.uncaughtException(Thread.currentThread(), new IllegalStateException("boom in page"));

            // the collector writes stat/crash_info.log, then StatUtils.forceUploadCrashInfo imports it
            // (no API key in the manifest, so the row has no host id to query by: read the table)
            String message = null;
            String stack = null;
            // The loop polls up to 100 times at 100 ms, about ten seconds in all, and stops as
            // soon as a message has been read.
            for (int i = 0; i < 100 && message == null; i++) {
                Thread.sleep(100);
                drainStatisticThread();
                // The database is opened read-only again on each pass and closed in finally, so
                // each pass sees what the statistics thread has committed by then.
                File dbFile = FrontiaDBContext.getPublicDatabasePath("lightapp_V4.db");
                SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
                        SQLiteDatabase.OPEN_READONLY);
                try {
                    // While the table is missing, rawQuery throws SQLiteException, which the catch
                    // below absorbs before the next pass.
                    Cursor cur = db.rawQuery("select message, error_stack from crash_info", null);
                    if (cur.moveToFirst()) {
                        message = cur.getString(0);
                        stack = cur.getString(1);
                    }
                    cur.close();
                } catch (SQLiteException notYetCreated) {
                    // the statistics thread has not created the tables yet
                } finally {
                    db.close();
                }
            }
            assertEquals("boom in page", message);
            // The stored stack must name the exception class, not only repeat its message.
            assertTrue(stack.contains("IllegalStateException"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
            joinUploads();
        }
    }

    @Test
    public void failedSendKeepsRecords() throws Exception {
        // A host app row and a toolbar row are inserted under the same host id, and the drain
        // makes sure both are written before sending.
        StatUtils.insertHostApp(context, "host-send");
        StatUtils.insertToolbarAction(context, "host-send", 1386990000456L, LightEnum.ActionType.SETTING);
        drainStatisticThread();

        // the statistics server can't be reached: the upload fails and the records stay
        StatisticPoster.getInstance(context).sendStatisticData();
        joinUploads();
        assertEquals(1, DBManager.getToolbarAction(context, "host-send").size());

        // and the next try uploads again
        StatisticPoster.getInstance(context).sendStatisticData();
        // Right after the second send, at least one live upload worker must exist, which shows the
        // retained records are sent again.
        boolean uploading = false;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            uploading |= "Push_UpdateWorker".equals(t.getName()) && t.isAlive();
        }
        assertTrue(uploading);
        joinUploads();
        // After the second failure the record count is still 1, so a retry neither drops the
        // record nor duplicates it.
        assertEquals(1, DBManager.getToolbarAction(context, "host-send").size());
    }
}
