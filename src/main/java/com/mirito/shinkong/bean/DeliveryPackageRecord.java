/*
 * One routing step of a delivery, read by Gson from route_text and record_time, with the time
 * offered both whole and without seconds.
 */
package com.mirito.shinkong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeliveryPackageRecord implements Serializable {
    @SerializedName("route_text")
    private String routeText;
    /**
     * "yyyy-MM-dd HH:mm:ss", so the text sorts in time order.
     */
    @SerializedName("record_time")
    private String recordTime;

    public String getRouteText() {
        return routeText;
    }

    public void setRouteText(String routeText) {
        this.routeText = routeText;
    }

    /**
     * Never null, since the newest-first sort compares it.
     */
    public String getRecordTime() {
        return recordTime == null ? "" : recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    /**
     * The record time without seconds.
     */
    public String getShowRecordTime() {
        String time = getRecordTime();
        // Reads through getRecordTime so a null time is empty; a 19-character time drops its last
        // three characters, ":ss", keeping 16, and anything of 16 or fewer is kept whole.
        return time.length() > 16 ? time.substring(0, 16) : time;
    }
}
