/*
 * Builds trade-record items by hand with org.json: Consume.fromJson passes its goods array to
 * fromArray, which calls fromJson per element. The price has no getter and only reaches callers
 * through getPriceShow.
 */
package com.mirito.shinkong.bean;

import android.text.TextUtils;

import com.ixnelio.framework.log.Logger;
import com.mirito.shinkong.format.JsonFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One item of a trade record, read from the record's T139905 array: T13990501 (name),
 * T13990502 (price in yuan, as text) and T13990503 (count).
 */
public class Goods implements Serializable {
    private String name;
    private String price;
    private String count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * The price with a yuan sign, or empty when there is no price.
     */
    public String getPriceShow() {
        // TextUtils.isEmpty covers both null and empty text; a price of "12.50" shows as "￥12.50".
        if (TextUtils.isEmpty(price)) {
            return "";
        }
        return "￥" + price;
    }

    public static Goods fromJson(JSONObject obj) {
        Goods goods = null;
        try {
            // Made before any key is read, so a failure part way returns a partly filled item, not
            // null.
            goods = new Goods();
            goods.setName(JsonFormat.getString(obj, "T13990501"));
            goods.setPrice(JsonFormat.getString(obj, "T13990502"));
            goods.setCount(JsonFormat.getString(obj, "T13990503"));
        } catch (Exception e) {
            Logger.error("", "", e);
        }
        return goods;
    }

    public static List<Goods> fromArray(JSONArray arr) {
        List<Goods> list = null;
        try {
            list = new ArrayList<Goods>();
            // A non-object element throws out of the loop, leaving the items before it; a null
            // array gives an empty list.
            for (int i = 0; i < arr.length(); i++) {
                list.add(Goods.fromJson(arr.getJSONObject(i)));
            }
        } catch (Exception e) {
            Logger.error("", "", e);
        }
        return list;
    }
}
