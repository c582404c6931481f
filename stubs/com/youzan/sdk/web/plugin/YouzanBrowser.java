// Stand-in for the YouZan shop SDK's YouzanBrowser (shop sign-in; no service here).
// A plain WebView. With no shop page script to ask for the user, it asks once when an auth event
// is subscribed, as a shop page does on opening, and requires sign-in (the shop sells to members).
// sync sets the token's cookie for the current page and reloads it.
package com.youzan.sdk.web.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.event.AbsAuthEvent;

public class YouzanBrowser extends WebView {

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void subscribe(final AbsAuthEvent event) {
        post(new Runnable() {
            @Override
            public void run() {
                event.call(YouzanBrowser.this, true);
            }
        });
    }

    public void sync(YouzanToken token) {
        String url = getUrl();
        if (token == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(token.getCookieKey())) {
            return;
        }
        CookieManager.getInstance().setCookie(url, token.getCookieKey() + "=" + token.getCookieValue());
        YouzanSDK.rememberSignIn(url, token.getCookieKey());
        reload();
    }
}
