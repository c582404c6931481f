/*
 * Serializable holder for one integer, payable, which is 0 until set.
 */
package com.mirito.shinkong.bean;

import java.io.Serializable;

public class PaymentRecharge implements Serializable{
    private int payable = 0;
    
    public int getPayable() {
        return payable;
    }
    public void setPayable(int payable) {
        this.payable = payable;
    }
    
    
}
