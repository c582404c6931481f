package com.mirito.shinkong.event;

/**
 * The outcome of a UnionPay (UnifyPay) payment.
 */
public class ResultEvent {
    private boolean success;

    public ResultEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
