/*
 * Process-wide entry point of the card SDK. getInstance stores the latest context and hands it to
 * LoginSession, so it must run before hasCards or manageCards. hasCards puts the token and login
 * type into LoginSession and requests user info, passing the reply to a CashdeskCallback bound to
 * this manager. manageCards keeps the caller's callback and opens MyCardsActivity, which reads
 * easyPay from here and reports back through callbackManageResult.
 */
package com.baidu.cards.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.cards.model.CashdeskResponse;
import com.baidu.cards.ui.MyCardsActivity;
import com.baidu.cards.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.CashdeskCallback;
import unnamed.LoginSession;
import unnamed.RequestParams;
import unnamed.ResourceUtil;

public final class BaiduCardsManager {

    private static BaiduCardsManager instance;

    /**
     * Static and overwritten on every getInstance call, so the context passed last is the one used
     * for intents and resource lookups.
     */
    private static Context appContext;

    /** 用户未开通签约 **/
    public static final int ERROR_NO_CARD = -18;
    public static final int ERROR_NO_DATA = -17;
    public static final int ERROR_NETWORK = -16;

    /** 请求ID - 查询是否已添加卡 */
    public static final int REQUEST_ID_HAS_CARDS = 0xaa;

    /** BDUSS */
    public static final String TOKEN_TYPE_BDUSS = "0";
    /** USER TOKEN */
    public static final String TOKEN_TYPE_TOKEN = "1";

    /**
     * Static equivalents of the instance getEasyPay and setEasyPay further down.
     */
    public static CashdeskResponse.EasyPay getEasyPay(BaiduCardsManager manager) {
        return manager.easyPay;
    }

    public static void setEasyPay(BaiduCardsManager manager, CashdeskResponse.EasyPay easyPay) {
        manager.easyPay = easyPay;
    }

    private BaiduCardsManager() {

    }

    /**
     * Creates the instance once and keeps it for later calls, while the context is replaced on
     * every call; the method is not synchronized.
     */
    public static BaiduCardsManager getInstance(Context ctx) {
        appContext = ctx;
        if (null == instance) {
            instance = new BaiduCardsManager();
        }
        LoginSession.setContext(appContext);
        return instance;
    }

    public final void hasCards(int reqID, String tokenType, String token, ILightPayCallback callback) {
        LogUtil.d("hasCards. userType = " + tokenType);

        LoginSession.setToken(token);
        LoginSession.setLoginType(tokenType);

        // Fixed sp_no, pay_type and an empty version come first, then RequestParams appends the
        // common parameters.
        List<NameValuePair> arg = new ArrayList<NameValuePair>();
        arg.add(new BasicNameValuePair("sp_no", "3400000001"));
        arg.add(new BasicNameValuePair("pay_type", "16"));
        arg.add(new BasicNameValuePair("version", ""));
        RequestParams.addCommonParams(appContext, arg);
        // reqID is passed through unchanged, and CashdeskCallback receives both this manager and
        // the caller's callback to handle the reply.
        LoginSession.getUserInfo(reqID, arg,
                new CashdeskCallback(this, callback));

    }

    public final void manageCards(ILightPayCallback callback) {
        this.callback = callback;
        Intent intent = new Intent(appContext, MyCardsActivity.class);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, requires FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(appContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        appContext.startActivity(intent);
    }

    /**
     * Reports the outcome of the card screen to the callback stored by manageCards and does
     * nothing if none was stored. With cards it calls onSuccess with action 0 and the count, so 2
     * cards gives onSuccess(0, 2). Without cards it calls onFailure with ERROR_NO_CARD (-18) and a
     * localized message.
     */
    public final void callbackManageResult(boolean hasCard, int cardCount) {
        if (null != callback) {
            if (hasCard) {
                callback.onSuccess(0, cardCount);
            } else {
                callback.onFailure(0, ERROR_NO_CARD, ResourceUtil.getString(appContext, "ebpay_no_card"));
            }
        }
    }

    /**
     * Set only by manageCards and kept afterwards, so later results reach the same listener.
     */
    private ILightPayCallback callback;
    private CashdeskResponse.EasyPay easyPay;

    /**
     * @return the easyPay
     */
    public final CashdeskResponse.EasyPay getEasyPay() {
        return easyPay;
    }

    /**
     * @param easyPay
     *            the easyPay to set
     */
    public final void setEasyPay(CashdeskResponse.EasyPay easyPay) {
        this.easyPay = easyPay;
    }
}
