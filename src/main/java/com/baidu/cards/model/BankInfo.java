/*
 * Serializable holder for a bank's name, code, card type and logo URL, with a '#'-separated
 * toString for logging.
 */
package com.baidu.cards.model;

import java.io.Serializable;

public class BankInfo implements Serializable {
    private static final long serialVersionUID = -435838417454393708L;

    /** 信用卡 */
    public final static int CARD_TYPE_CREDIT = 1;
    /** 储蓄卡 */
    public final static int CARD_TYPE_DEBIT = 2;

    public String bankname;
    public String bankcode;
    /**
     * Expected to be CARD_TYPE_CREDIT (1) or CARD_TYPE_DEBIT (2); nothing here enforces that.
     */
    public int cardtype;
    public String logourl;

    @Override
    public String toString() {
        return "bankname=" + bankname + "#bankcode=" + bankcode + "#cardtype=" + cardtype + "#logourl="
                + logourl;
    }

}
