/*
 * The YouZan login credentials as read by Gson; toToken copies them into the SDK's own token
 * class.
 */
package com.mirito.shinkong.bean;

import com.google.gson.annotations.SerializedName;
import com.youzan.sdk.YouzanToken;

import java.io.Serializable;

public class YouZanToken implements Serializable {
    /**
     * No setters, so these three values come only from deserialization.
     */
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("cookie_key")
    private String cookieKey;
    @SerializedName("cookie_value")
    private String cookieValue;

    /**
     * The SDK's token, which the YouZan browser syncs into its cookies.
     */
    public YouzanToken toToken() {
        YouzanToken token = new YouzanToken();
        token.setAccessToken(accessToken);
        token.setCookieKey(cookieKey);
        token.setCookieValue(cookieValue);
        return token;
    }
}
