/*
 * Sends the Huawei push token saved in preferences to the server through the API client.
 */
package com.mirito.shinkong.push;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.text.TextUtils;

import com.ixnelio.framework.util.PrefsStore;
import com.ixnelio.framework.log.Logger;
import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.SkmResult;

public class PushTokenBinder {

    private static final String TAG = "PushTokenBinder";

    /**
     * Reads the token from preferences instead of taking it as an argument, so any caller can
     * re-send the last stored token. An empty value only logs and returns. Both callbacks are
     * empty, so a caller cannot tell success from failure.
     */
    public static void bindToken() {
        String token = PrefsStore.getString(MyApplication.getInstance(), "PUSH_DEVICE_TOKEN");
        if (TextUtils.isEmpty(token)) {
            Logger.info(TAG, "bind failure, huawei push device-token is null");
            return;
        }
        ApiClient.getApiService().bindHuaweiPush(token).enqueue(new Callback<SkmResult>() {
            @Override
            public void onResponse(Call<SkmResult> call, Response<SkmResult> response) {
            }

            @Override
            public void onFailure(Call<SkmResult> call, Throwable throwable) {
            }
        });
    }

}
