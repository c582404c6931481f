/*
 * Serializable settings bean filled by Gson from the snake_case keys named in its @SerializedName
 * annotations. It holds two boolean switches, each paired with an integer, plus two per-point
 * integers. Missing keys leave fields at their Java defaults, false or 0.
 */
package com.mirito.shinkong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ParkDiscount implements Serializable {
    /**
     * Each switch has its own key, separate from its paired integer, so a switch can be false
     * while its integer is non-zero.
     */
    @SerializedName("shopping_switch")
    private boolean shoppingSwitch;
    @SerializedName("shopping")
    private int shopping;
    @SerializedName("point_switch")
    private boolean pointSwitch;
    @SerializedName("point")
    private int point;
    @SerializedName("per_point")
    private int per_point;
    @SerializedName("per_point_money")
    private int per_point_money;
    private int point_use_number ;

    public int getShopping() {
        return shopping;
    }

    public void setShopping(int shopping) {
        this.shopping = shopping;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public boolean isShoppingSwitch() {
        return shoppingSwitch;
    }

    public void setShoppingSwitch(boolean shoppingSwitch) {
        this.shoppingSwitch = shoppingSwitch;
    }

    public boolean isPointSwitch() {
        return pointSwitch;
    }

    public void setPointSwitch(boolean pointSwitch) {
        this.pointSwitch = pointSwitch;
    }

    public int getPer_point() {
        return per_point;
    }

    public void setPer_point(int per_point) {
        this.per_point = per_point;
    }

    public int getPer_point_money() {
        return per_point_money;
    }

    public void setPer_point_money(int per_point_money) {
        this.per_point_money = per_point_money;
    }

    public int getPoint_use_number() {
        return point_use_number;
    }

    public void setPoint_use_number(int point_use_number) {
        this.point_use_number = point_use_number;
    }
    
}
