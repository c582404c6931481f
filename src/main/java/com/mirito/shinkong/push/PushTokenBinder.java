package com.mirito.shinkong.push;

import a.b_2;
import a.d;
import a.l;

import android.text.TextUtils;

import com.ixnelio.framework.b.PrefsStore;
import com.ixnelio.framework.c.Logger;
import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.SkmResult;

public class PushTokenBinder {

    private static final String TAG = "a";

    /**
     * Reads the token that HuaweiPushReceiver.onToken stored under "PUSH_DEVICE_TOKEN". With no
     * token stored, nothing is sent. Only the token goes to the server, and the reply changes no
     * local state.
     */
    public static void bindToken() {
        String token = PrefsStore.getString(MyApplication.getInstance(), "PUSH_DEVICE_TOKEN");
        if (TextUtils.isEmpty(token)) {
            Logger.info(TAG, "bind failure, huawei push device-token is null");
            return;
        }
        String userId = UserSession.getUser() != null ? UserSession.getUser().getId() : null;
        ApiClient.getApiService().bindHuaweiPush(token).a(new d<SkmResult>() {
            @Override
            public void a(b_2<SkmResult> call, l<SkmResult> response) {
            }

            @Override
            public void a(b_2<SkmResult> call, Throwable throwable) {
            }
        });
    }

}
