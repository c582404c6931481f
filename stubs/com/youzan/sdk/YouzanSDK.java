// Stand-in for the YouZan shop SDK's YouzanSDK (shop sign-in; no service here).
// userLogout expires the sign-in cookie that YouzanBrowser.sync last set.
package com.youzan.sdk;

import android.content.Context;
import android.webkit.CookieManager;

public class YouzanSDK {

    private static String syncedUrl;
    private static String syncedCookieKey;

    public static void userLogout(Context context) {
        if (syncedUrl != null) {
            CookieManager.getInstance().setCookie(syncedUrl, syncedCookieKey + "=; Max-Age=0");
            syncedUrl = null;
            syncedCookieKey = null;
        }
    }

    /** Called by YouzanBrowser.sync. */
    public static void rememberSignIn(String url, String cookieKey) {
        syncedUrl = url;
        syncedCookieKey = cookieKey;
    }
}
