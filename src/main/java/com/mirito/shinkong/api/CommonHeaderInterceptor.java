/*
 * Rebuilds each form-encoded POST so that its body starts with shared fields, followed by the
 * request's own fields in their original order. The shared fields are the session user and shop
 * ids when present, the OS and device model, app version name and code, device id, a seconds
 * timestamp and a signature. All other requests pass through unchanged.
 */
package com.mirito.shinkong.api;

import android.os.Build;
import android.util.Log;

import com.ixnelio.framework.security.Hasher;
import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.session.UserSession;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 为 Post 请求添加通用参数
 *
 */

public class CommonHeaderInterceptor implements Interceptor {

    private static final String TAG = "LoggingInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Only a FormBody is rebuilt; multipart and other POST bodies, and all non-POST requests,
        // go on as they are.
        if (request.method().equals("POST")
                && request.body() instanceof FormBody) {
            Log.i(TAG, "-- set common header for post request--");
            FormBody.Builder newBodyBuilder = new FormBody.Builder();
            if (UserSession.getUser() != null) {
                newBodyBuilder.add("user_id", UserSession.getUser().getId());
            }
            if (UserSession.getCurrentShop() != null) {
                newBodyBuilder.add("member_id", UserSession.getCurrentShop().getId());
            }
            newBodyBuilder.add("sys", "Android");
            newBodyBuilder.add("sys_version", Build.VERSION.RELEASE);
            newBodyBuilder.add("sys_model", Build.MODEL);
            newBodyBuilder.add("app_version", MyApplication.getInstance().getVersionName());
            newBodyBuilder.add("app_version_code", String.valueOf(MyApplication.getInstance().getVersionCode()));
            newBodyBuilder.add("udid", MyApplication.getInstance().getDeviceUuid());
            // The timestamp is in whole seconds, so 12345678 ms becomes "12345". The signature
            // hashes a fixed salt followed by this same string, so both fields must share one
            // value.
            String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            newBodyBuilder.add("timestamp", timeStamp);
            newBodyBuilder.add("signature", Hasher.toHexDigest(("YOUR_SIGNATURE_SALT" + timeStamp)));
            // The original fields are added after the common ones, so a caller's user_id or
            // member_id appears as a second pair behind the session value.
            FormBody formBody = (FormBody) request.body();
            int size = formBody.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    newBodyBuilder.add(formBody.name(i), formBody.value(i));
                }
            }
            Request.Builder newRequestBuilder = request.newBuilder();
            newRequestBuilder.post(newBodyBuilder.build());
            request = newRequestBuilder.build();
        }
        return chain.proceed(request);

    }

}
