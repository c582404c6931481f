/*
 * Receives JPush broadcasts and dispatches on the intent action. A new registration id is stored
 * in UserSession and sent to the server together with the user id. A tapped notification opens
 * either a news detail screen or an in-app browser, depending on its extra JSON. The static bind
 * and unbind methods read the registration id from UserSession, so setRegistrationId must run
 * before bindPushRegistration can send anything. Other actions are only logged.
 */
package com.mirito.shinkong.push;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ixnelio.framework.log.Logger;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.ui.news.NewsDetailActivity;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class SkpPushReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Every branch runs inside this try. A missing extras bundle makes bundle.getString throw, and
    // that error is logged instead of crashing the receiver.
    try {
      Bundle bundle = intent.getExtras();
      Logger.debug("JPush", "[MyReceiver] onReceive - " + intent.getAction());
      if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
        String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
        Logger.debug("JPush", "[MyReceiver] 接收Registration Id : " + regId);
        // send the Registration Id to your server...
        if (!TextUtils.isEmpty(regId)) {
          UserSession.setRegistrationId(regId);
          bindPushRegistration();
        }
      } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
        Logger.debug("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

      } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
        Logger.debug("JPush", "[MyReceiver] 接收到推送下来的通知");
        int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        Logger.debug("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

      } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
        Logger.debug("JPush", "[MyReceiver] 用户点击打开了通知");
        handleNotificationOpened(context, bundle);

      } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
        Logger.debug("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

      } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
        // The extra defaults to false when absent, so a broadcast without it is logged as
        // disconnected.
        boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
        Logger.warn("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
      }
    } catch (Exception e) {
      Logger.error("JPush", e.getMessage(), e);
    }
  }

  private void handleNotificationOpened(Context context, Bundle bundle) {
    if (!bundle.containsKey(JPushInterface.EXTRA_EXTRA)) {
      return;
    }
    try {
      String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
      JSONObject jsonObject = new JSONObject(json);
      String activityId = jsonObject.optString("activity_id");
      String linkUrl = jsonObject.optString("link");
      boolean isAll = jsonObject.optBoolean("is_all_user");

      if (!TextUtils.isEmpty(activityId)) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is not an activity.
        // CLEAR_TOP removes screens above an existing instance of the target.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_NEWS_ID", activityId);
        context.startActivity(intent);
      } else if (!TextUtils.isEmpty(linkUrl)) {
        Intent intent = new Intent(context, WebBrowserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(linkUrl));
        // The browser opens in its simple mode, with the link carried as the intent data.
        intent.putExtra("mode", WebBrowserActivity.Mode.MODE_SIMPLE);
        context.startActivity(intent);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends the user id with the registration id, and both must be non-empty or no request is
   * made. The server's answer does not change any local state.
   */
  public static void bindPushRegistration() {
    // getUser() is dereferenced directly, so a session user must exist before this is called.
    String userId = UserSession.getUser().getId();
    String registrationId = UserSession.getRegistrationId();
    if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(registrationId)) {
      return;
    }
    ApiClient.getApiService().bindJpush(userId, registrationId).enqueue(new Callback<SkmResult>() {
      @Override
      public void onResponse(Call<SkmResult> call, Response<SkmResult> response) {
        if (response.isSuccessful()) {
          SkmResult result = response.body();
          result.isSuceed();
        }
      }

      @Override
      public void onFailure(Call<SkmResult> call, Throwable t) {
      }
    });
  }

  /**
   * Unbinding needs only the registration id, so it runs even when the session has no user id.
   */
  public static void unregisterPushDevice() {
    String registrationId = UserSession.getRegistrationId();
    if (TextUtils.isEmpty(registrationId)) {
      return;
    }
    // As with binding, the response changes no local state, so the stored registration id remains
    // after unbinding.
    ApiClient.getApiService().unbindJpush(registrationId).enqueue(new Callback<SkmResult>() {
      @Override
      public void onResponse(Call<SkmResult> call, Response<SkmResult> response) {
        if (response.isSuccessful()) {
          SkmResult result = response.body();
          result.isSuceed();
        }
      }

      @Override
      public void onFailure(Call<SkmResult> call, Throwable t) {
      }
    });
  }
}
