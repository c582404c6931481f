/*
 * Holds the order number and the raw resultStatus string. The three checks split that string into
 * success, failure, and the cancel and pending codes, which are neither.
 */
package com.mirito.shinkong.event;

import java.util.Map;

/**
 * The outcome of an Alipay payment for an order, from the map PayTask.payV2 returns. Its
 * resultStatus is 9000 on success, 6001 when the user cancels, 8000 or 6004 while the result is
 * pending, and any other code on failure.
 */
public class AlipayResultEvent {
    private String orderId;
    private String resultStatus;

    public AlipayResultEvent(String outTradeNo, Map<String, String> alipayResult) {
        this.orderId = outTradeNo;
        // A null map leaves resultStatus null, which is not a success and so counts as a failure.
        this.resultStatus = alipayResult == null ? null : alipayResult.get("resultStatus");
    }

    public String getOrderId() {
        return orderId;
    }

    public boolean isSuccess() {
        return "9000".equals(resultStatus);
    }

    /**
     * The same test as isSuccess, under a second name.
     */
    public boolean isSucceeded() {
        return isSuccess();
    }

    /**
     * False for success, a cancel and a pending result.
     */
    public boolean isFailed() {
        return !isSuccess() && !"6001".equals(resultStatus)
                && !"8000".equals(resultStatus) && !"6004".equals(resultStatus);
    }
}
