/*
 * Robolectric tests of BaiduCardsManager against a local CardService: asking whether a user has
 * cards, opening the card list, and unbinding a card through its confirm dialog. Callback results
 * land in a shared array that each test clears and then polls with waitFor, which runs the main
 * looper between checks.
 */
package com.baidu.cards.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cards.Constants;
import com.baidu.cards.model.HasCardsResponse;
import com.baidu.cards.server.CardService;
import com.baidu.cards.ui.MyCardsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.LoginSession;
import unnamed.UnbindConfirmListener;

@RunWith(RobolectricTestRunner.class)
public class BaiduCardsManagerTest {
    private CardService service;
    private Application app;
    /**
     * Slot 0 holds "ok" or "fail"; slot 1 holds the success data or the error number; slot 2 holds
     * the error message.
     */
    private final Object[] result = new Object[3];

    private final ILightPayCallback callback = new ILightPayCallback() {
        public void onSuccess(int action, Object data) {
            result[0] = "ok";
            result[1] = data;
        }

        public void onFailure(int action, int errorNo, String errorMsg) {
            result[0] = "fail";
            result[1] = errorNo;
            result[2] = errorMsg;
        }
    };

    @Before
    public void setUp() throws Exception {
        service = new CardService();
        // Points the login session at the local service, so every manager request goes to it.
        LoginSession.secureBaseUrl = service.getUrl();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
    }

    @After
    public void tearDown() {
        // Stops the service after each test; stopping it again after listAndUnbind has already
        // stopped it is part of the normal path.
        service.stop();
    }

    /**
     * Up to 500 rounds of about 20 ms, about ten seconds, each running pending main-looper work so
     * the callbacks posted there can fire; the last check decides the result.
     */
    private static boolean waitFor(java.util.concurrent.Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 500 && !cond.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return cond.call();
    }

    private void hasCards() throws Exception {
        // Cleared first, so an answer left over from an earlier call cannot satisfy the wait.
        result[0] = null;
        BaiduCardsManager.getInstance(app).hasCards(BaiduCardsManager.REQUEST_ID_HAS_CARDS,
                BaiduCardsManager.TOKEN_TYPE_BDUSS, "user1", callback);
        assertTrue(waitFor(() -> result[0] != null));
    }

    private ActivityController<MyCardsActivity> manageCards() {
        // A started Activity is used as the context so the launched intent is recorded on it and
        // can be read back.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BaiduCardsManager.getInstance(caller).manageCards(callback);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(MyCardsActivity.class.getName(), started.getComponent().getClassName());
        // The card screen is built from the very intent the manager sent, so its extras match a
        // real launch.
        return Robolectric.buildActivity(MyCardsActivity.class, started).setup();
    }

    private LinearLayout rows(MyCardsActivity act) {
        return (LinearLayout) act.findViewById(act.getResources().getIdentifier("ebpay_cards", "id", act.getPackageName()));
    }

    private void confirmUnbind(MyCardsActivity act, int row) {
        // A long click on a row must be handled and must open the confirm dialog.
        assertTrue(rows(act).getChildAt(row).performLongClick());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Robolectric's showDialog prepares the dialog before its onCreate, so the confirm button
        // keeps its default listener there: press it as the device would wire it
        new UnbindConfirmListener(act).onClick(null);
    }

    @Test
    public void noCards() throws Exception {
        // With no cards stored, the manager answers ok with hasCards false; the card screen then
        // closes at once and reports ERROR_NO_CARD through the same callback.
        hasCards();
        assertEquals("ok", result[0]);
        assertFalse(((HasCardsResponse) result[1]).hasCards);

        result[0] = null;
        MyCardsActivity act = manageCards().get();
        assertTrue(act.isFinishing());
        assertEquals("fail", result[0]);
        assertEquals(BaiduCardsManager.ERROR_NO_CARD, result[1]);
    }

    @Test
    public void userPayInfoRequestIsAnswered() throws Exception {
        // A different request id through the same entry point must still reach the callback.
        BaiduCardsManager.getInstance(app).hasCards(Constants.REQUEST_ID_USER_PAY_INFO,
                BaiduCardsManager.TOKEN_TYPE_BDUSS, "user1", callback);
        assertTrue(waitFor(() -> result[0] != null));
    }

    @Test
    public void manageCardsFromApplicationContextOpensCards() {
        BaiduCardsManager.getInstance(app).manageCards(callback);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MyCardsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void listAndUnbind() throws Exception {
        // Two cards for user1, with icon addresses on the local service.
        service.addCard("user1", "6222001234", "Bank A", service.getUrl() + "/a.png", 1);
        service.addCard("user1", "6222005678", "Bank B", service.getUrl() + "/b.png", 2);
        hasCards();
        assertTrue(((HasCardsResponse) result[1]).hasCards);

        MyCardsActivity act = manageCards().get();
        assertEquals(2, rows(act).getChildCount());
        String text = ((TextView) rows(act).getChildAt(0).findViewById(act.getResources().getIdentifier("bcm_bank_info", "id", act.getPackageName()))).getText().toString();
        // The row shows the bank name first and the card number masked down to its last four
        // digits.
        assertTrue(text, text.startsWith("Bank A") && text.endsWith("****1234"));

        confirmUnbind(act, 0);
        // Unbinding finishes in the background, so the row count is polled rather than checked at
        // once.
        assertTrue(waitFor(() -> rows(act).getChildCount() == 1));
        assertEquals(1, service.cardCount("user1"));
        assertEquals("Card unbound", ShadowToast.getTextOfLatestToast());

        // the service out of reach: the error is shown and the list stays
        service.stop();
        confirmUnbind(act, 0);
        // The failure arrives in the background, so the toast text is polled.
        assertTrue(waitFor(() -> "Request failed".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, rows(act).getChildCount());
    }
}
