/*
 * The update information the server returns, read by Gson: the newest version code, whether the
 * update is forced, where to download it, and the title and text of the notice.
 */
package com.mirito.shinkong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LatestVersion implements Serializable {
    @SerializedName("version_code")
    private int versionCode;
    /**
     * No SerializedName here, so the JSON key is force_update itself; when the key is missing, it
     * stays false.
     */
    private boolean force_update;
    @SerializedName("download_url")
    private String downloadUrl;
    private String title;
    private String content;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isForce_update() {
        return force_update;
    }

    public void setForce_update(boolean force_update) {
        this.force_update = force_update;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
