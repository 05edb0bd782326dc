/*
 * Gives the card reply a shape for mapping JSON by field name onto public fields. The nested
 * classes mirror the path content, pay, easypay, bind_card_arr, and are Serializable so they
 * serialize along with the reply.
 */
package com.baidu.cards.model;

import java.io.Serializable;

/**
 * Reply of the user info request (request code 170); the bound cards are at content.pay.easypay.
 * Field names are the JSON keys.
 */
public class CashdeskResponse extends BaseResponse {
    private static final long serialVersionUID = 2651209720946713352L;

    public Content content;

    public static class Content implements Serializable {
        private static final long serialVersionUID = 1L;
        public Pay pay;
    }

    public static class Pay implements Serializable {
        private static final long serialVersionUID = 1L;
        public EasyPay easypay;
    }

    public static class EasyPay implements Serializable {
        private static final long serialVersionUID = 1L;
        public BondCard[] bind_card_arr;

        /**
         * Reflective creation with newInstance needs this public no-argument constructor.
         */
        public EasyPay() {
        }

        /**
         * Returns false for a missing or an empty array, so callers need no null check.
         */
        public boolean hasCards() {
            return bind_card_arr != null && bind_card_arr.length > 0;
        }
    }

    public static class BondCard implements Serializable {
        private static final long serialVersionUID = 1L;
        public String account_no;
        public String bank_name;
        public String bank_url;
        public int card_type;

        @Override
        public String toString() {
            // Prints only the bank and card type, leaving out account_no and bank_url.
            return "BondCard [bank_name=" + bank_name + ", card_type=" + card_type + "]";
        }
    }
}
