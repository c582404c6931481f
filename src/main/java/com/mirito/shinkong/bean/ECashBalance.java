/*
 * Reads an e-cash balance and its expiry from JSON text by hand with org.json; unlike the Gson
 * beans it is not Serializable.
 */
package com.mirito.shinkong.bean;

import com.ixnelio.framework.log.Logger;

import org.json.JSONObject;

public class ECashBalance {
    private String cash;
    private String expired_date;

    public static ECashBalance fromJson(String json) {
        ECashBalance eCashBalance = null;
        try {
            // A text that is not a JSON object throws here, before the instance is made, which is
            // how null comes back.
            JSONObject data = new JSONObject(json);
            eCashBalance = new ECashBalance();
            // As in ScoreBalance, a JSON null or absent value is stored as an empty string rather
            // than the text "null". Only unparseable JSON makes this method return null.
            eCashBalance.setCash(data.isNull("cash") ? "" : data.optString("cash"));
            // optString gives the text of any value, so a number such as 12.5 is stored as "12.5".
            eCashBalance.setExpired_date(data.isNull("expired_date") ? "" : data.optString("expired_date"));
        } catch (Exception e) {
            Logger.error("", "", e);
        }
        return eCashBalance;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getCash() {
        return cash;
    }

    public void setExpired_date(String expired_date) {
        this.expired_date = expired_date;
    }

    public String getExpired_date() {
        return expired_date;
    }
}
