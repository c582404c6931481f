/*
 * Wraps the platform WebView with JavaScript, DOM storage, zoom and geolocation turned on, and
 * sends downloads to an external app. Every loadUrl and reload first writes device, app, shop and
 * account cookies for the page's host, but only when that host equals WebUrls.HOST. Scroll changes
 * go to one optional listener. fetchShareInfo runs the page's getShareConfig() script and uses
 * Gson to turn its JSON result into a ShareInfo.
 */
package com.mirito.shinkong.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.ixnelio.framework.log.Logger;
import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.bean.ShareInfo;
import com.mirito.shinkong.format.InfoCipher;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.url.ApiClient;
import com.mirito.shinkong.url.WebUrls;

public class CommonWebView extends WebView {
    /**
     * The only listener told of scroll changes; null means none, and setting another replaces it.
     */
    private OnScrollChangedListener mOnScrollChangedListener;

    public CommonWebView(Context context) {
        super(context);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called by every constructor, so these settings hold however the view is built, including
     * from an XML layout.
     */
    private void init() {
        Logger.info("CommonWebView", "-- initCommonWebView --");
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setGeolocationEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationDatabasePath(this.getContext().getFilesDir().getPath());
        settings.setDisplayZoomControls(false);
        settings.setUserAgentString("shinkong-" + settings.getUserAgentString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Android 5.0 and later, HTTP subresources on an HTTPS page are blocked; older
            // versions keep the platform default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        setWebViewClient(new LinkWebViewClient());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The view saves nothing itself; the URL goes to whichever activity handles
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public OnScrollChangedListener getOnScrollChangedListener() {
        return mOnScrollChangedListener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    @Override
    public void loadUrl(String url) {
        // Cookies are written before the request starts, so the first request to the host already
        // carries them.
        setCookies(url);
        super.loadUrl(url);
    }

    @Override
    public void reload() {
        // Rewrites the cookies from the current session state, so a reload picks up a changed shop
        // or account.
        updateCookiesForCurrentUrl();
        super.reload();
    }

    private void updateCookiesForCurrentUrl() {
        setCookies(getUrl());
    }

    /**
     * Writes each cookie as its own name=value entry for the bare host; any other host, including
     * a subdomain, gets nothing.
     */
    private void setCookies(String url) {
        // Any exception is printed and swallowed, so loading still goes ahead, possibly with only
        // the cookies written before the failure.
        try {
            Uri uri = Uri.parse(url);
            if (!WebUrls.HOST.equals(uri.getHost())) {
                return;
            }
            // createInstance must come before the getInstance call used for the sync at the end.
            CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String release = Build.VERSION.RELEASE;
            // Spaces are stripped, so a model of "Pixel 7" is sent as "Pixel7"; a null model is
            // sent as "unknown".
            String model = (Build.MODEL!=null) ? Build.MODEL.replace(" ", "") : "unknown";
            String appVersionName = MyApplication.getInstance().getVersionName();
            int appVersionCode = MyApplication.getInstance().getVersionCode();

            String shopId = UserSession.getCurrentShop().getId();
            cookieManager.setCookie(uri.getHost(), String.format("member_id=%s", shopId));
            cookieManager.setCookie(uri.getHost(), String.format("sys_version=%s", release));
            cookieManager.setCookie(uri.getHost(), String.format("app_version=%s", appVersionName));
            cookieManager.setCookie(uri.getHost(), String.format("app_version_code=%d", appVersionCode));
            cookieManager.setCookie(uri.getHost(), String.format("sys_model=%s", model));
            cookieManager.setCookie(uri.getHost(), String.format("sys=%s", "Android"));
            cookieManager.setCookie(uri.getHost(), "support_alipay=true");
            cookieManager.setCookie(uri.getHost(), "support_wxpay=true");

            // When the account query is empty, info is still written with a blank value, so an
            // earlier account's value is overwritten.
            String info = ApiClient.buildAccountQuery();
            String infoCipher;
            if (!TextUtils.isEmpty(info)) {
                infoCipher = InfoCipher.encrypt(info);
                cookieManager.setCookie(uri.getHost(), String.format("info=%s", infoCipher));
            } else {
                cookieManager.setCookie(uri.getHost(), "info=");
            }
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Hands the callback a ShareInfo, or null when the result is empty or cannot be parsed. Below
     * KitKat nothing runs and the callback is never called.
     */
    public void fetchShareInfo(final ValueCallback<ShareInfo> callback) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            evaluateJavascript("getShareConfig()", new ValueCallback() {
                @Override
                public void onReceiveValue(Object result) {
                    parseShareInfo((String)result);
                }

                public void parseShareInfo(String result) {
                    ShareInfo shareInfo = null;
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            // The script result arrives as JSON text; a script returning null
                            // gives the text null, which Gson turns into a null ShareInfo.
                            shareInfo = new Gson().fromJson(result, ShareInfo.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onReceiveValue(shareInfo);
                    }
                }
            });
        }

    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
