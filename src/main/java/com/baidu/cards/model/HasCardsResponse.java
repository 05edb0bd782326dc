/*
 * Response that says whether the user has bound cards; the constructor fills this flag and the
 * inherited ret and msg in one step.
 */
package com.baidu.cards.model;

public class HasCardsResponse extends BaseResponse {
    private static final long serialVersionUID = 3162410615490809815L;
    public boolean hasCards;
    
    public HasCardsResponse(int ret, String msg, boolean hasCards) {
        super();
        this.ret = ret;
        this.msg = msg;
        this.hasCards = hasCards;
    }
}
