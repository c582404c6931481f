/*
 * Two links read by Gson from the image_url and main_url keys, with plain getters and setters;
 * each is null when its key is absent.
 */
package com.mirito.shinkong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CollectPoints implements Serializable {
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("main_url")
    private String mainUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }
}
