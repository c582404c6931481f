// Replacement for versionchecklib 2.0.x's UIData (the update-check library): what the update
// dialog shows, kept in a Bundle that callers may add to.
package com.allenliu.versionchecklib.v2.builder;

import android.os.Bundle;

public class UIData {

    private final Bundle versionBundle = new Bundle();

    public static UIData create() {
        return new UIData();
    }

    public void setDownloadUrl(String downloadUrl) {
        versionBundle.putString("downloadUrl", downloadUrl);
    }

    public String getDownloadUrl() {
        return versionBundle.getString("downloadUrl");
    }

    public void setTitle(String title) {
        versionBundle.putString("title", title);
    }

    public String getTitle() {
        return versionBundle.getString("title");
    }

    public void setContent(String content) {
        versionBundle.putString("content", content);
    }

    public String getContent() {
        return versionBundle.getString("content");
    }

    public Bundle getVersionBundle() {
        return versionBundle;
    }
}
