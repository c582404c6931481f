/*
 * A car of the user, read by Gson from the car_number and is_parking keys; parking stays false
 * when the key is absent.
 */
package com.mirito.shinkong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Car implements Serializable {
    @SerializedName("car_number")
    private String number;
    @SerializedName("is_parking")
    private boolean parking;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isParking() {
        return parking;
    }

    public void setParking(boolean parking) {
        this.parking = parking;
    }
}
