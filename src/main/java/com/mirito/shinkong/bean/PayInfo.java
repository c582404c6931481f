/*
 * Adds the order number and amount to SkmResult's reply fields; the type T decides what data
 * holds.
 */
package com.mirito.shinkong.bean;

/**
 * The reply to a parking order: the SkmResult fields, with data holding what the pay channel
 * needs, plus the order number and the amount in fen.
 */
public class PayInfo<T> extends SkmResult<T> {
    private String out_trade_no;
    /**
     * In fen, e.g. 2000 means 20.00 yuan.
     */
    private int money;

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }
}
