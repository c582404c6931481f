/*
 * A generic holder for the UnionPay order data; T is the type Gson fills appPayRequest with.
 */
package com.mirito.shinkong.bean;

import java.io.Serializable;

/**
 * The data of a UnionPay (UnifyPay) parking order. appPayRequest holds the channel's pay
 * parameters.
 */
public class YinLianPayInfo<T> implements Serializable {
    private T appPayRequest;

    public T getAppPayRequest() {
        return appPayRequest;
    }

    public void setAppPayRequest(T appPayRequest) {
        this.appPayRequest = appPayRequest;
    }
}
