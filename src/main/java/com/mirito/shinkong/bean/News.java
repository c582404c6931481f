/*
 * One mall activity as Gson reads it from the API: its title and subtitle, its run of dates, an
 * icon path, floor, price, and the favorite flag. Search results and sign-ups reuse it;
 * NewsRegistration builds its nested activity from this class's keys.
 */
package com.mirito.shinkong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class News implements Serializable {
    private String id;
    private String title;
    @SerializedName("sub_title")
    private String subTitle;
    /**
     * Both dates stay as the server's text; nothing here parses or checks them, so their format is
     * whatever the reply holds.
     */
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("end_date")
    private String endDate;
    /**
     * A path relative to the server; callers build the full URL.
     */
    private String icon;
    private String floor;
    private String price;
    /**
     * Whether the user sent with the request has collected this activity.
     */
    @SerializedName("has_favorite")
    private boolean hasFavorite;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isHasFavorite() {
        return hasFavorite;
    }

    /**
     * The flag can be changed on the local object, which no request sends back to the server.
     */
    public void setHasFavorite(boolean hasFavorite) {
        this.hasFavorite = hasFavorite;
    }
}
