/*
 * Parses trade records by hand with org.json: parse reads the reply's code, message and record
 * array, fromArray turns each element into a Consume with fromJson, and fromJson hands the goods
 * array on to Goods.fromArray. Each step logs and swallows its own exceptions, so a bad record or
 * item yields partial data rather than a failed parse.
 */
package com.mirito.shinkong.bean;

import com.ixnelio.framework.log.Logger;
import com.mirito.shinkong.format.JsonFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One trade record from /users/trade_records. The reply holds the records in the T1399 array,
 * each with T139901 (shop name), T139902 (company), T139903 (date and time), T139904 (amount) and
 * T139905 (the goods array, see Goods).
 */
public class Consume implements Serializable {
    private String shopName;
    private String company;
    private String datetime;
    private String amount;
    private List<Goods> goodsList;

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public List<Goods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<Goods> goodsList) {
        this.goodsList = goodsList;
    }

    /**
     * Code and message are read as in UmallResult.fromJson. Data stays null when T1399 is absent.
     * Returns null only when the text is not a JSON object.
     */
    public static UmallResult<List<Consume>> parse(String json) {
        UmallResult<List<Consume>> result = null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            result = new UmallResult<List<Consume>>();
            result.setCode(JsonFormat.getString(jsonObj, "T3900"));
            result.setMessage(JsonFormat.getString(jsonObj, "error"));
            // optJSONArray gives null both when T1399 is missing and when it holds something other
            // than an array.
            JSONArray arr = jsonObj.optJSONArray("T1399");
            if (arr != null) {
                result.setData(fromArray(arr));
            }
        } catch (Exception e) {
            Logger.error("", "", e);
        }
        return result;
    }

    public static Consume fromJson(JSONObject obj) {
        Consume consume = null;
        try {
            // The record is made before any field is read, so if a later read throws, the partly
            // filled record is returned, not null.
            consume = new Consume();
            consume.setShopName(JsonFormat.getString(obj, "T139901"));
            consume.setCompany(JsonFormat.getString(obj, "T139902"));
            consume.setDatetime(JsonFormat.getString(obj, "T139903"));
            consume.setAmount(JsonFormat.getString(obj, "T139904"));
            // A record without a goods array keeps a null goods list, not an empty one.
            JSONArray goods = obj.optJSONArray("T139905");
            if (goods != null) {
                consume.setGoodsList(Goods.fromArray(goods));
            }
        } catch (Exception e) {
            Logger.error("", "", e);
        }
        return consume;
    }

    public static List<Consume> fromArray(JSONArray arr) {
        List<Consume> list = null;
        try {
            // The list exists before the loop: an empty array gives an empty list, and a null
            // array fails on length() and still gives an empty list.
            list = new ArrayList<Consume>();
            for (int i = 0; i < arr.length(); i++) {
                // getJSONObject throws on a non-object element, ending the loop; for [record, 5,
                // record] only the first record is kept.
                list.add(Consume.fromJson(arr.getJSONObject(i)));
            }
        } catch (Exception e) {
            Logger.error("", "", e);
        }
        return list;
    }
}
