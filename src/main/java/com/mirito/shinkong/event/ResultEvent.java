/*
 * Only a success flag; the caller sets it once, on creation.
 */
package com.mirito.shinkong.event;

/**
 * The outcome of a UnionPay (UnifyPay) or WeChat payment.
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
