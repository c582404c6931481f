/*
 * One record of the latest parking payment: when it happened, for which car, and how much it was.
 * Plain getters and setters, with no checks on the values.
 */
package com.mirito.shinkong.bean;

import java.io.Serializable;

/**
 * The last parking payment, kept on the device so that a notice can show for a while after it.
 */
public class ParkPayHistory implements Serializable {
    /**
     * Epoch milliseconds.
     */
    private long payTime;
    /**
     * The car number the fee was paid for.
     */
    private String carNumber;
    /**
     * In fen.
     */
    private int payAmount;

    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public int getPayAmount() {
        return payAmount;
    }

    /**
     * An int in fen, e.g. 1500 is 15.00 yuan.
     */
    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }
}
