// Stand-in for Huawei Mobile Services' PushReceiver (push service; no HMS here).
// A BroadcastReceiver whose callbacks do nothing; no HMS broadcast ever reaches it.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED
    }

    /**
     * Empty, unlike HMS's receiver, which dispatches its broadcasts to onToken, onPushMsg and
     * onEvent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushState(Context context, boolean pushState) {
    }

    public void onToken(Context context, String token, Bundle extras) {
    }
}
