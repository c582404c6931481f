/*
 * Gson fills these fields from the page's JSON by their own names, since none has a
 * SerializedName. Callers read them one by one to build a share.
 */
package com.mirito.shinkong.bean;

import java.io.Serializable;

/**
 * What the page's getShareConfig() returns. The field names are the JSON keys, the same names
 * the shinkong://gotoShare link uses.
 */
public class ShareInfo implements Serializable {
    private String shareTitle;
    private String shareContent;
    private String shareIcon;
    private String shareLink;
    /**
     * A boolean that stays false when the page leaves it out, so a missing switch reads as off.
     */
    private boolean shareSwitch;

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareIcon() {
        return shareIcon;
    }

    public void setShareIcon(String shareIcon) {
        this.shareIcon = shareIcon;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public boolean isShareSwitch() {
        return shareSwitch;
    }

    public void setShareSwitch(boolean shareSwitch) {
        this.shareSwitch = shareSwitch;
    }
}
