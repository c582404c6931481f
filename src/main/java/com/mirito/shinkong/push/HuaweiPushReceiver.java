/*
 * Handles Huawei push callbacks. The event, message and state callbacks only log and defer to the
 * base receiver. A non-empty token is stored in preferences under "PUSH_DEVICE_TOKEN", and then
 * PushTokenBinder.bindToken is called. bindToken reads that same key, so the token has to be
 * stored first.
 */
package com.mirito.shinkong.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnelio.framework.util.PrefsStore;
import com.ixnelio.framework.log.Logger;
import com.huawei.hms.support.api.push.PushReceiver;

public class HuaweiPushReceiver extends PushReceiver {

    private static final String TAG = "HuaweiPushReceiver";

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        Logger.warn(TAG, "收到通知栏消息点击事件, onEvent");
        super.onEvent(context, event, extras);

    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        Logger.warn(TAG, "onPushMsg, Bundle");
        return super.onPushMsg(context, msg, bundle);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        // A null or empty token skips both steps, so any earlier stored token stays in place.
        if (!TextUtils.isEmpty(token)) {
            Logger.warn(TAG, "收到onToken: " + token);
            PrefsStore.putString(context, "PUSH_DEVICE_TOKEN", token);
            PushTokenBinder.bindToken();
        }
    }

}
