/*
 * The free-space count of the car park, read by Gson from free_space_number and kept as text, so
 * callers parse it if they need a number.
 */
package com.mirito.shinkong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ParkInfo implements Serializable {
    /**
     * The number of free spaces, as numeric text.
     */
    @SerializedName("free_space_number")
    private String freeSpaceNumber;

    public String getFreeSpaceNumber() {
        return freeSpaceNumber;
    }

    public void setFreeSpaceNumber(String freeSpaceNumber) {
        this.freeSpaceNumber = freeSpaceNumber;
    }
}
