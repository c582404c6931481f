/*
 * The YouZan reply's code and data; success depends only on code.
 */
package com.mirito.shinkong.bean;

import java.io.Serializable;

/**
 * The YouZan sign-in reply: code 0 means success.
 */
public class YouZanResult<T> implements Serializable {
    private int code;
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * An object whose code was never set has 0 and so counts as a success.
     */
    public boolean isSuceed() {
        return code == 0;
    }
}
