/*
 * Screen that lists the user's bound cards. onCreate takes the EasyPay data from saved state or
 * from BaiduCardsManager. If there are no bound cards it reports a no-card result and finishes;
 * otherwise it copies the cards into a list and draws one row per card. Long clicks, the unbind
 * prompt and the unbind reply are handled by listener and callback classes, which reach this
 * activity's private fields through the static accessors at the bottom; refreshCards redraws the
 * rows. Pressing back reports the current card count to the manager.
 */
package com.baidu.cards.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.cards.Constants;
import com.baidu.cards.model.CashdeskResponse;
import com.baidu.cards.sdk.BaiduCardsManager;
import com.baidu.cards.util.GlobalUtil;
import com.baidu.cards.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import unnamed.BackListener;
import unnamed.DialListener;
import unnamed.CardLongClickListener;
import unnamed.ImageCallback;
import unnamed.ImageLoader;
import unnamed.LoadingDialog;
import unnamed.LoginSession;
import unnamed.MessageDialog;
import unnamed.RequestParams;
import unnamed.ResourceUtil;
import unnamed.UnbindCallback;
import unnamed.UnbindConfirmListener;

public final class MyCardsActivity extends Activity implements Constants {

    private CashdeskResponse.EasyPay easyPay;
    /**
     * ArrayList copy of easyPay.bind_card_arr, so entries can be removed without touching the
     * array; row tags are indexes into this list.
     */
    private List cards;
    /**
     * Index of the card row being acted on; it is set and read only through setCardIndex and
     * getCardIndex.
     */
    private int cardIndex;
    private TextView phoneText;
    private ScrollView scrollView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId(this, "layout", "bcm_my_cards"));
        phoneText = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "tv_help_phone_no"));

        scrollView = ((ScrollView) findViewById(ResourceUtil.getResourceId(this, "id", "ebpay_cards_scroll")));

        findViewById(ResourceUtil.getResourceId(this, "id", "title_back"))
                .setOnClickListener(new BackListener(this));
        phoneText.setOnClickListener(new DialListener(this));

        // A saved state means the activity is being recreated, so the EasyPay stored by
        // onSaveInstanceState is restored and written back to the manager to keep both in
        // agreement.
        if (null != savedInstanceState) {
            easyPay = (CashdeskResponse.EasyPay) savedInstanceState.get("mEasyPay");
            BaiduCardsManager.getInstance(this).setEasyPay(easyPay);
        } else {
            easyPay = BaiduCardsManager.getInstance(this).getEasyPay();
        }

        // With no EasyPay or an empty card array, the manager's callback gets onFailure with
        // ERROR_NO_CARD and the screen closes without drawing rows or setting the version label.
        if (null == easyPay || null == easyPay.bind_card_arr
                || easyPay.bind_card_arr.length <= 0) {
            BaiduCardsManager.getInstance(this).callbackManageResult(false, 0);
            finish();
        } else {
            // Arrays.asList returns a fixed-size list, so it is wrapped in an ArrayList to allow
            // removals.
            cards = new ArrayList(Arrays.asList(easyPay.bind_card_arr));
            initBondCards();

            TextView version = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "version"));
            // The ebpay_version string is a format pattern, filled here with the VERSION constant.
            version.setText(String.format(ResourceUtil.getString(this, "ebpay_version"),
                    VERSION));
        }
    }

    @Override
    public final void onBackPressed() {
        // Reports success with however many cards the list holds at this moment, then lets the
        // normal back handling close the screen.
        BaiduCardsManager.getInstance(this).callbackManageResult(true, cards.size());
        super.onBackPressed();
    }

    /**
     * DIALOG_WAIT gets a LoadingDialog and every other id, DIALOG_PROMPT included, gets a
     * MessageDialog; the casts in onPrepareDialog depend on this mapping.
     */
    protected final Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_WAIT:
            return new LoadingDialog(this);
        default:
            return new MessageDialog(this);
        }
    }

    /**
     * Runs each time a managed dialog is shown, so the wait message and the prompt's title, text
     * and confirm listener are set again on the reused dialog.
     */
    protected final void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DIALOG_WAIT:
            final LoadingDialog waitDialog = (LoadingDialog) dialog;
            waitDialog.setMessageResId(ResourceUtil.getResourceId(this, "string", "ebpay_unbinding"));
            break;
        case DIALOG_PROMPT:
            final MessageDialog promptDialog = (MessageDialog) dialog;
            promptDialog.setMessage(ResourceUtil.getString(this, "ebpay_confirm_unbind"));
            promptDialog.setTitle(ResourceUtil.getString(this, "ebpay_unbind_card"));
            promptDialog.setPositiveClickListener(new UnbindConfirmListener(this));
            break;
        default:
            super.onPrepareDialog(id, dialog);
            break;
        }
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        // Stored so that onCreate can restore the card data on recreation; putSerializable
        // requires EasyPay to be Serializable.
        outState.putSerializable("mEasyPay", easyPay);
        super.onSaveInstanceState(outState);
    }

    /**
     * Static hook that lets the helper classes rebuild the rows from the current cards list.
     */
    public static void refreshCards(MyCardsActivity act) {
        act.initBondCards();
    }

    /**
     * Rebuilds every row from scratch: it clears the container, then inflates one item per card in
     * list order.
     */
    private void initBondCards() {
        LogUtil.d("initBondCards. cards size = " + cards.size());

        scrollView.setVisibility(View.VISIBLE);
        LinearLayout bondCardLayout = (LinearLayout) scrollView
                .findViewById(ResourceUtil.getResourceId(this, "id", "ebpay_cards"));
        // Clearing first keeps repeated calls from adding duplicate rows.
        bondCardLayout.removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        String strCredit = ResourceUtil.getString(this, "ebpay_pay_mode_credit");
        String strDebit = ResourceUtil.getString(this, "ebpay_pay_mode_debit");
        int count = 0;
        // count advances together with the iterator, so it always equals the current card's
        // position in cards.
        for (Iterator iterator = cards.iterator(); iterator.hasNext(); count++) {
            CashdeskResponse.BondCard card = (CashdeskResponse.BondCard) iterator.next();
            LogUtil.d("initBondCards. card = " + card);
            LinearLayout myCard = (LinearLayout) layoutInflater.inflate(
                    ResourceUtil.getResourceId(this, "layout", "bcm_my_cards_item"), null);
            TextView bankName = (TextView) myCard
                    .findViewById(ResourceUtil.getResourceId(this, "id", "bcm_bank_info"));
            // The label is the bank name, then the credit text when card_type is 1 or the debit
            // text otherwise, then " ****" and the last four characters of account_no;
            // "1234567890123456" ends in " ****3456". account_no must have at least four
            // characters, or substring throws.
            bankName.setText(card.bank_name + (card.card_type == 1 ? strCredit : strDebit) + " ****"
                    + card.account_no.substring(card.account_no.length() - 4));
            // The row's tag holds its position in cards.
            myCard.setTag(Integer.valueOf(count));
            myCard.setOnLongClickListener(new CardLongClickListener(this));
            // Each row fills the width, takes its height from ebpay_title_heigth and its top
            // margin from ebpay_dimen_10dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    (int) ResourceUtil.getDimension(this, "ebpay_title_heigth"));
            params.topMargin = (int) ResourceUtil.getDimension(this, "ebpay_dimen_10dp");
            bondCardLayout.addView(myCard, params);
            final ImageView logo = (ImageView) myCard.findViewById(ResourceUtil.getResourceId(this, "id",
                    "bcm_bank_img"));
            // ImageLoader fetches the bank logo from card.bank_url into this row's image view,
            // with an ImageCallback bound to this activity.
            ImageLoader.load(this, logo, card.bank_url, "",
                    new ImageCallback(this));
        }

    }

    /**
     * Static accessors that give the helper listeners and callbacks access to this activity's
     * private state.
     */
    public static TextView getPhoneText(MyCardsActivity activity) {
        return activity.phoneText;
    }

    public static CashdeskResponse.EasyPay getEasyPay(MyCardsActivity activity) {
        return activity.easyPay;
    }

    public static List getCards(MyCardsActivity activity) {
        return activity.cards;
    }

    public static void setCardIndex(MyCardsActivity activity, int index) {
        activity.cardIndex = index;
    }
    
    public static int getCardIndex(MyCardsActivity activity) {
        return activity.cardIndex;
    }

    /**
     * Shows the wait dialog, then sends account_no together with the common parameters through
     * LoginSession.unbindCard; UnbindCallback receives the reply.
     */
    public static void requestUnbind(MyCardsActivity activity, String accountNo) {
        GlobalUtil.safeShowDialog(activity, DIALOG_WAIT);
        List arg = new ArrayList();
        arg.add(new BasicNameValuePair("account_no", accountNo));
        RequestParams.addCommonParams(activity, arg);
        LoginSession.unbindCard(arg, new UnbindCallback(activity));
    }
}
