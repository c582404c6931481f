/*
 * Parking details for one car, read by Gson: spaceNo, pay and floorName match their keys, while
 * inTime and parkTime are renamed to entryTime and elapsedTime. pay is 0 when absent, and a pay of
 * 1500 fen is 15.00 yuan.
 */
package com.mirito.shinkong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The park backend spells its keys in camelCase (spaceNo, inTime), unlike the rest of the API.
 */
public class CarParkInfo implements Serializable {
    private String spaceNo;
    @SerializedName("inTime")
    private String entryTime;
    @SerializedName("parkTime")
    private String elapsedTime;
    /**
     * The fee in fen.
     */
    private int pay;
    private String floorName;

    public String getSpaceNo() {
        return spaceNo;
    }

    public void setSpaceNo(String spaceNo) {
        this.spaceNo = spaceNo;
    }

    public String getEntryTime() {
        return entryTime;
    }

    public void setEntryTime(String entryTime) {
        this.entryTime = entryTime;
    }

    public String getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(String elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public int getPay() {
        return pay;
    }

    public void setPay(int pay) {
        this.pay = pay;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }
}
