/*
 * Sends every signed API POST and runs the in-app update check. sendApiRequest prefixes a path
 * with the API base, passed through WebUrls.server, and hands it to sendSignedRequest. That method
 * appends platform, app, device, timestamp and signature fields plus the session's user and shop
 * ids, sets the Authorization header and posts through HttpClientHelper. checkAppVersion builds
 * the same field set into the version library's HttpParams and supplies a custom update dialog.
 * buildAccountQuery reads the same UserSession state to produce a query string.
 */
package com.mirito.shinkong.url;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.allenliu.versionchecklib.core.http.HttpParams;
import com.allenliu.versionchecklib.core.http.HttpRequestMethod;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.ixnelio.framework.AppPaths;
import com.ixnelio.framework.security.Hasher;
import com.ixnelio.framework.log.Logger;
import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.R;
import com.mirito.shinkong.api.AuthInterceptor;
import com.mirito.shinkong.http.HttpClientHelper;
import com.mirito.shinkong.format.ViewUtils;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.view.StyledDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class ApiClient {
    
    /**
     * The shared fields are appended to the caller's own list, so after the call it holds them
     * too. Passing the same list to a second request would send every shared field twice. A null
     * list is replaced by a new one.
     */
    public static HttpResponse sendSignedRequest(String url, List<NameValuePair> parameters) {
        if (parameters == null) {
            parameters = new ArrayList<NameValuePair>();
        }
        parameters.add(new BasicNameValuePair("sys", "Android"));
        parameters.add(new BasicNameValuePair("sys_version", Build.VERSION.RELEASE));
        parameters.add(new BasicNameValuePair("sys_model", Build.MODEL));
        parameters.add(new BasicNameValuePair("app_version", MyApplication.getInstance().getVersionName()));
        parameters.add(new BasicNameValuePair("app_version_code", String.valueOf(MyApplication.getInstance().getVersionCode())));
        parameters.add(new BasicNameValuePair("udid", MyApplication.getInstance().getDeviceUuid()));
        // Seconds since the epoch: 12345678 ms becomes "12345" by integer division. The one string
        // feeds both the timestamp field and the signature, so the two always agree within a
        // request.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        parameters.add(new BasicNameValuePair("timestamp", timestamp));
        // The signature is the hex digest of the fixed salt joined with that timestamp, so it
        // depends on nothing else in the request and changes once per second.
        parameters.add(new BasicNameValuePair("signature", Hasher.toHexDigest("YOUR_SIGNATURE_SALT" + timestamp)));
        // The user and shop ids are added only when the session holds them, so signed-out calls
        // carry neither user_id nor member_id.
        if(UserSession.getUser() != null) {
            parameters.add(new BasicNameValuePair("user_id", UserSession.getUser().getId()));
        }
        if(UserSession.getCurrentShop() != null) {
            parameters.add(new BasicNameValuePair("member_id", UserSession.getCurrentShop().getId()));
        }
        Header[] headers = new Header[1];
        headers[0] = new BasicHeader("Authorization", AuthInterceptor.AUTH_TOKEN);
        final HttpResponse response = HttpClientHelper.post(url, headers, parameters);
        // Logs only when logging is enabled and a response arrived, so a null result from the post
        // is never logged. Every parameter name and value is written out.
        if (AppPaths.isLogEnabled() && response != null) {
            Logger.debug("","----------------------------------------");
            Logger.debug("","Http Request:");
            Logger.debug("","----------------------------------------");
            Logger.debug("","url:" + url);
            for (int i = 0; i < parameters.size(); i++) {
                Logger.debug("",String.format("%s : %s", parameters.get(i).getName(), parameters.get(i).getValue()));
            }
            Logger.debug("","----------------------------------------");
            Logger.debug("","Http Response:");
            Logger.debug("","----------------------------------------");
            Logger.debug("","Code:" + response.getStatusLine().getStatusCode());
        }
        // May be null; every caller in these API classes checks for null before it reads the
        // status.
        return response;
    }

    public static HttpResponse sendApiRequest(String path, List<NameValuePair> parameters) {
        // Because the base goes through WebUrls.server, the mall.server property redirects all API
        // calls. The path must begin with "/".
        String url = WebUrls.server("https://www.mall.example/api/v1") + path;
        return sendSignedRequest(url, parameters);
    }
    
    /**
     * Returns "" when nobody is signed in. Otherwise a null card number, password encoding or
     * phone becomes empty text, so the query never contains "null" for them.
     */
    public static String buildAccountQuery() {
        if(UserSession.getUser() == null) {
            return "";
        }
        String cardNumber = UserSession.getUser().getMembershipCardNumber();
        if(cardNumber == null) {
            cardNumber = "";
        }
        String passwordEncode = UserSession.getUser().getPasswordEncode();
        if(passwordEncode == null) {
            passwordEncode = "";
        }
        String phone = UserSession.getUser().getPhone();
        if(phone == null) {
            phone = "";
        }
        // %d receives 1 when isVVIP() is true and 0 otherwise. No value is URL-encoded, and the
        // user id has no null guard, so a null id prints as "null".
        return String.format("T0200=%s&T0232=%s&udid=%s&phone=%s&timestamp=%s" + "&user_id=%s&isVVIP=%d", cardNumber, passwordEncode , 
                MyApplication.getInstance().getDeviceUuid(), phone, 
                String.valueOf(System.currentTimeMillis() / 1000),
                UserSession.getUser().getId(), UserSession.getUser().isVVIP() ? 1 : 0);
    }

    /**
     * Returns without doing anything when context or listener is null. The fields match
     * sendSignedRequest plus page, but the version library sends them, so this code sets no
     * Authorization header and logs nothing.
     */
    public static void checkAppVersion(Context context, String page, RequestVersionListener listener) {
        if (context == null || listener == null) {
            return;
        }
        HttpParams params = new HttpParams();
        params.put("sys", "Android");
        params.put("sys_version", Build.VERSION.RELEASE);
        params.put("sys_model", Build.MODEL);
        params.put("app_version", MyApplication.getInstance().getVersionName());
        params.put("app_version_code", String.valueOf(MyApplication.getInstance().getVersionCode()));
        params.put("udid", MyApplication.getInstance().getDeviceUuid());
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        params.put("timestamp", timestamp);
        params.put("signature", Hasher.toHexDigest("YOUR_SIGNATURE_SALT" + timestamp));
        if(UserSession.getUser() != null) {
            params.put("user_id", UserSession.getUser().getId());
        }
        if(UserSession.getCurrentShop() != null) {
            params.put("member_id", UserSession.getCurrentShop().getId());
        }
        params.put("page", page);
        DownloadBuilder builder = AllenVersionChecker
                .getInstance()
                .requestVersion()
                .setRequestMethod(HttpRequestMethod.POST)
                .setRequestParams(params)
                .setRequestUrl(WebUrls.latestVersionUrl())
                .request(listener);
        // The dialog factory is attached to the builder before excuteMission runs.
        builder.setCustomVersionDialogListener(new CustomVersionDialogListener() {
            @Override
            public Dialog getCustomVersionDialog(Context context, UIData uiData) {
                StyledDialog baseDialog = new StyledDialog(context, R.style.AppDialog,
                        R.layout.dialog_update);
                TextView titleView = baseDialog.findViewById(R.id.update_title);
                // A null title or content leaves that view's text as the layout defines it.
                if (uiData.getTitle() != null) {
                    titleView.setText(uiData.getTitle());
                    ViewUtils.applyStyle(titleView);
                }

                TextView tvMsg=baseDialog.findViewById(R.id.update_content);
                if (uiData.getContent()!=null) {
                    tvMsg.setText(uiData.getContent());
                    ViewUtils.applyStyle(tvMsg);
                }

                // The layout must define both button ids: if the cancel view is missing,
                // findViewById returns null and setVisibility throws.
                View commitButton = baseDialog.findViewById(R.id.versionchecklib_version_dialog_commit);
                ViewUtils.applyStyle(commitButton);
                View cancel=baseDialog.findViewById(R.id.versionchecklib_version_dialog_cancel);
                // Cancel is hidden only when the version bundle holds forceUpdate set to true. A
                // missing key or false leaves it visible.
                if (uiData.getVersionBundle().containsKey("forceUpdate") && uiData.getVersionBundle().getBoolean("forceUpdate")) {
                    cancel.setVisibility(View.GONE);
                } else {
                    cancel.setVisibility(View.VISIBLE);
                }
                return baseDialog;
            }
        });
        builder.excuteMission(context);
    }
}
