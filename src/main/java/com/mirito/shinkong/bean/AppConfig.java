/*
 * Holds the app configuration reply: three perfect_information flags and the
 * perfect_information_text string, each with a plain getter and setter. Serializable, so it can be
 * put in an Intent or Bundle as is.
 */
package com.mirito.shinkong.bean;

import java.io.Serializable;

/**
 * The field names are the JSON keys. Flags absent from the reply stay false.
 */
public class AppConfig implements Serializable {
    /**
     * Getters use the is prefix and keep the underscores, so callers write
     * isPerfect_information_on_start() and so on.
     */
    private boolean perfect_information_on_start;
    private boolean perfect_information_on_login;
    private boolean perfect_information_on_use_parking_discount;
    /**
     * Null when the reply has no such key.
     */
    private String perfect_information_text;

    public boolean isPerfect_information_on_start() {
        return perfect_information_on_start;
    }

    public void setPerfect_information_on_start(boolean perfect_information_on_start) {
        this.perfect_information_on_start = perfect_information_on_start;
    }

    public boolean isPerfect_information_on_login() {
        return perfect_information_on_login;
    }

    public void setPerfect_information_on_login(boolean perfect_information_on_login) {
        this.perfect_information_on_login = perfect_information_on_login;
    }

    public boolean isPerfect_information_on_use_parking_discount() {
        return perfect_information_on_use_parking_discount;
    }

    public void setPerfect_information_on_use_parking_discount(boolean perfect_information_on_use_parking_discount) {
        this.perfect_information_on_use_parking_discount = perfect_information_on_use_parking_discount;
    }

    public String getPerfect_information_text() {
        return perfect_information_text;
    }

    public void setPerfect_information_text(String perfect_information_text) {
        this.perfect_information_text = perfect_information_text;
    }
}
