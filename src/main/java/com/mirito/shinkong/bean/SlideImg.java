/*
 * Turns JSON into slide entries with title, icon and link. The String fromArray reads the "slides"
 * array and passes it to the JSONArray overload, which calls fromJson(JSONObject) for each
 * element. The String fromJson parses its input and delegates to the same method. Each level logs
 * and swallows its own exceptions.
 */
package com.mirito.shinkong.bean;

import com.ixnelio.framework.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlideImg implements Serializable {
    private String icon;
    private String title;
    private String link;
    
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getLink() {
        return link;
    }
    public void setLink(String link) {
        this.link = link;
    }
    
    public static SlideImg fromJson(String json) {
        SlideImg slideImg = null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            slideImg = fromJson(jsonObj);
        } catch (Exception e) {
            Logger.error("", "", e);
        }
        return slideImg;
    }
    
    /**
     * Keys differ from field names: "image" fills icon and "url" fills link. getString throws on
     * the first missing key, so the returned object keeps any fields set before it and leaves the
     * rest null.
     */
    public static SlideImg fromJson(JSONObject obj){
        SlideImg slideImg = null;
        try {
            slideImg = new SlideImg();
            slideImg.setTitle(obj.getString("title"));
            slideImg.setIcon(obj.getString("image"));
            slideImg.setLink(obj.getString("url"));
        } catch (Exception e) {
            Logger.error("", "", e);
        }
        return slideImg;
    }
    
    /**
     * Returns null for unparseable JSON or a missing "slides" key, because the assignment never
     * runs.
     */
    public static List<SlideImg> fromArray(String json) {
        List<SlideImg> list = null;
        try {
            JSONArray arr = new JSONObject(json).getJSONArray("slides");
            list = fromArray(arr);
        } catch (Exception e) {
            Logger.error("", "", e);
        }
        return list;
    }
    
    /**
     * A non-object element stops the loop, and the returned list keeps the entries read before it,
     * some of which may be only partly filled.
     */
    public static List<SlideImg> fromArray(JSONArray arr) {
        List<SlideImg> list = null;
        try {
            list = new ArrayList<SlideImg>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                list.add(SlideImg.fromJson(obj));
            }
        } catch (Exception e) {
            Logger.error("", "", e);
        }
        return list;
    }
}
