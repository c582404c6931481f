/*
 * A user's activity sign-up, read by hand with org.json rather than with Gson. fromArray takes the
 * whole reply text, pulls out the data array and hands each element to fromJson. fromJson copies
 * the plain fields through JsonFormat, so that absent or JSON-null values become null, copies the
 * items array into a list, and lets Gson read only the nested activity object. Both methods log
 * errors and keep what they have built so far instead of throwing.
 */
package com.mirito.shinkong.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixnelio.framework.log.Logger;
import com.mirito.shinkong.format.JsonFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One of the user's activity sign-ups. /activities/mine answers {code, message, data: [...]},
 * and each element holds id, status (display text), deadline, deadline_day, items (the signed-up
 * items as texts) and activity (a News object).
 */
public class NewsRegistration implements Serializable {
    private String id;
    private String status;
    private String deadline;
    private String deadline_day;
    private List<String> items;
    private News news;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getDeadline_day() {
        return deadline_day;
    }

    public void setDeadline_day(String deadline_day) {
        this.deadline_day = deadline_day;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public News getNews() {
        return news;
    }

    public void setNews(News news) {
        this.news = news;
    }

    /**
     * The signed-up items on one line, or empty when there are none.
     */
    public String getNewsItemsString() {
        // Null means the reply had no items array; an empty list also gives "", because joining
        // nothing gives an empty string.
        if (items == null) {
            return "";
        }
        // Joined with a full-width comma and no space, e.g. ["A", "B"] gives "A，B".
        return TextUtils.join("，", items);
    }

    /**
     * Never null in practice, because the object is created first inside the try. If reading fails
     * midway (for example, obj is null and optJSONArray throws), the caller gets an object filled
     * only up to the failing step, with the rest left null.
     */
    public static NewsRegistration fromJson(JSONObject obj) {
        NewsRegistration registration = null;
        try {
            registration = new NewsRegistration();
            registration.setId(JsonFormat.getString(obj, "id"));
            registration.setStatus(JsonFormat.getString(obj, "status"));
            registration.setDeadline(JsonFormat.getString(obj, "deadline"));
            registration.setDeadline_day(JsonFormat.getString(obj, "deadline_day"));
            // optJSONArray gives null for a missing or non-array value, so items stays null, and
            // getNewsItemsString gives "".
            JSONArray arr = obj.optJSONArray("items");
            if (arr != null) {
                List<String> items = new ArrayList<String>();
                for (int i = 0; i < arr.length(); i++) {
                    items.add(arr.getString(i));
                }
                registration.setItems(items);
            }
            // The nested activity is read with News's own Gson keys.
            JSONObject activity = obj.optJSONObject("activity");
            if (activity != null) {
                registration.setNews(new Gson().fromJson(activity.toString(), News.class));
            }
        } catch (Exception e) {
            Logger.error("", "", e);
        }
        return registration;
    }

    /**
     * Null when the text is not JSON or holds no data array; an empty array gives an empty list.
     */
    public static List<NewsRegistration> fromArray(String json) {
        List<NewsRegistration> list = null;
        try {
            // getJSONArray throws when data is missing or not an array, so list is never created
            // and null comes back.
            JSONArray arr = new JSONObject(json).getJSONArray("data");
            list = new ArrayList<NewsRegistration>();
            for (int i = 0; i < arr.length(); i++) {
                // When an element is not an object, the loop stops and the list keeps only the
                // elements before it; it is still returned, not null.
                list.add(NewsRegistration.fromJson(arr.getJSONObject(i)));
            }
        } catch (Exception e) {
            Logger.error("", "", e);
        }
        return list;
    }
}
