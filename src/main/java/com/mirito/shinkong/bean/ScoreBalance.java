/*
 * Reads a JSON string into a ScoreBalance with point, expired_point and expired_date; unlike the
 * other beans that have a fromJson, it is not Serializable.
 */
package com.mirito.shinkong.bean;

import com.ixnelio.framework.log.Logger;

import org.json.JSONObject;

public class ScoreBalance {
    private int point;
    private int expired_point;
    private String expired_date;
    
    /**
     * optInt yields 0 for a missing or non-numeric key, so only unparseable JSON makes this return
     * null, after logging. isNull is checked first because optString would turn a JSON null into
     * the text "null"; a null or missing expired_date is stored as an empty string instead.
     */
    public static ScoreBalance fromJson(String json){
        ScoreBalance scoreBalance = null;
        try {
            JSONObject data = new JSONObject(json);
            scoreBalance = new ScoreBalance();
            scoreBalance.setPoint(data.optInt("point"));
            scoreBalance.setExpired_point(data.optInt("expired_point"));
            scoreBalance.setExpired_date(data.isNull("expired_date")?"":data.optString("expired_date"));
        } catch (Exception e) {
            Logger.error("", "", e);
        }
        return scoreBalance;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getPoint() {
        return point;
    }

    public void setExpired_point(int expired_point) {
        this.expired_point = expired_point;
    }

    public int getExpired_point() {
        return expired_point;
    }

    public void setExpired_date(String expired_date) {
        this.expired_date = expired_date;
    }

    public String getExpired_date() {
        return expired_date;
    }
    

    
}
