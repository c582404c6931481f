/*
 * Runs the settings screen. On creation it binds the views and fills the version, the shop
 * telephone and the logout button's visibility from the session, and on every resume it measures
 * the cache directory in a background task. btnClick dispatches clicks to web pages, feedback,
 * cache clearing, share, invite code and a confirmed logout. Share and invite code require a
 * logged-in user and otherwise send the user to the login screen. Logout clears push registration,
 * the session and the SDK user, posts login-state events and closes the screen.
 */
package com.mirito.shinkong.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnelio.framework.AppPaths;
import com.ixnelio.framework.file.FileUtils;
import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.ui.ToastUtils;
import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.R;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.event.LoginStateEvent;
import com.mirito.shinkong.event.LoginEvent;
import com.mirito.shinkong.push.PushTokenBinder;
import com.mirito.shinkong.push.SkpPushReceiver;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.ui.member.LoginActivity;
import com.mirito.shinkong.view.LoadingDialog;
import com.mirito.shinkong.url.WebUrls;
import com.youzan.sdk.YouzanSDK;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity {

  TextView cacheTextView;
  TextView versionTextView;
  TextView phoneTextView, phoneTextView2;
  Button logoutButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);
    setTitle(R.string.settings);
    initViews();
    // refreshInfo runs only here and not in onResume, so the shown values reflect the session as
    // it was when the screen was created.
    refreshInfo();
  }

  private void initViews() {
    cacheTextView = (TextView) findViewById(R.id.settings_tv_cache);
    versionTextView = (TextView) findViewById(R.id.settings_tv_version);
    phoneTextView = (TextView) findViewById(R.id.settings_tv_phone);
    phoneTextView2 = (TextView) findViewById(R.id.settings_tv_phone);

    logoutButton = (Button) findViewById(R.id.settings_member_logout);
  }

  /**
   * When no shop is selected, the phone label keeps its layout text. The logout button shows only
   * while a user is logged in.
   */
  private void refreshInfo() {
    versionTextView.setText(MyApplication.getInstance().getVersionName());
    if (UserSession.getCurrentShop() != null) {
      phoneTextView.setText(UserSession.getCurrentShop().getTelephone());
    }
    if (UserSession.getUser() != null) {
      logoutButton.setVisibility(View.VISIBLE);
    } else {
      logoutButton.setVisibility(View.GONE);
    }
  }

  /**
   * Dispatches on the clicked view's id; any id not listed reaches default and does nothing.
   */
  public void btnClick(View view) {
    switch (view.getId()) {
      case R.id.settings_agreement:
        WebBrowserActivity.launch(this, WebUrls.agreementUrl());
        break;
      case R.id.settings_about: {
        Intent intent = new Intent(getApplicationContext(), WebBrowserActivity.class);
        // Passes the current shop's id into the about-us URL, or an empty string when no shop is
        // set.
        intent.setData(Uri.parse(WebUrls.aboutUsUrl(UserSession.getCurrentShop() != null ? UserSession.getCurrentShop().getId() : "")));
        intent.putExtra("", WebBrowserActivity.Mode.MODE_SIMPLE);
        startActivity(intent);
        break;
      }
      case R.id.settings_feedback:
        Intent intent = new Intent(getApplicationContext(), FeedBackActivity.class);
        startActivity(intent);
        break;
      case R.id.settings_cache:
        // A fresh task is built per click because an AsyncTask instance can be executed only once.
        new CacheClearTask().execute();
        break;
      case R.id.settings_share: {
        share();
        break;
      }
      case R.id.settings_invite_code: {
        inviteCode();
        break;
      }
      case R.id.settings_member_logout: {
        // Logout runs only from the positive button; the negative button has no listener and just
        // dismisses the dialog.
        new AlertDialog.Builder(this).setMessage(R.string.dialog_message_logout)
            .setNegativeButton("", null).setPositiveButton("", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                logout();
              }
            }).show();
        break;
      }
      default:
        break;
    }
  }

  /**
   * Deletes the cache directory off the main thread while a loading dialog is shown, then clears
   * the size label on success.
   */
  class CacheClearTask extends AsyncTask<String, Void, Boolean> {
    /**
     * The task is built with the enclosing activity as the dialog's context at the moment the task
     * is constructed.
     */
    LoadingDialog progressDialog = new LoadingDialog(SettingsActivity.this);

    public CacheClearTask() {
      progressDialog.setMessage(R.string.settings_cache);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
      boolean isSuccess = false;
      try {
        FileUtils.deleteFile(AppPaths.getCacheDir());
        // isSuccess is set only when deleteFile returns normally. Any exception is swallowed and
        // leaves the result false, so the label keeps the old size.
        isSuccess = true;
      } catch (Exception e) {
      }
      return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      progressDialog.dismiss();
      if (result) {
        cacheTextView.setText("");
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The size is measured again on each resume, so it also refreshes when the user returns from
    // screens opened by btnClick.
    new CacheSizeTask().execute();
  }

  /**
   * Reads the cache directory's total size in bytes in the background and shows it scaled by
   * magnitude.
   */
  class CacheSizeTask extends AsyncTask<Void, Void, Long> {

    @Override
    protected void onPreExecute() {
      cacheTextView.setText("");
    }

    @Override
    protected Long doInBackground(Void... params) {
      return FileUtils.getFileSize(AppPaths.getCacheDir());
    }

    @Override
    protected void onPostExecute(Long result) {
      showCacheSize(result);
    }

    protected void showCacheSize(Long result) {
      // A null size leaves the label as onPreExecute cleared it.
      if (result != null) {
        String size = "";
        // The thresholds are strict comparisons. Exactly 1048576 bytes takes the kilobyte branch,
        // giving 1024. A size of 3145728 bytes takes this branch and passes 3145728/1024/1024 =
        // 3.0 to the formatter.
        if (result > 1024 * 1024) {
          DecimalFormat dformat = new DecimalFormat("");
          size = dformat.format(result / 1024d / 1024d);
        } else if (result > 1024) {
          DecimalFormat dformat = new DecimalFormat("");
          size = dformat.format(result / 1024d);
        } else {
          DecimalFormat dformat = new DecimalFormat("");
          size = dformat.format(result);
        }
        Logger.info("", size + "");
        cacheTextView.setText(size);
      }
    }
  }

  /**
   * Without a logged-in user, it shows a toast and opens the login screen instead of the invite
   * page.
   */
  private void share() {
    if (UserSession.getUser() == null) {
      ToastUtils.show("");
      LoginActivity.start(this);
    } else {
      WebBrowserActivity.launch(this, WebUrls.inviteUrl());
    }
  }

  /**
   * Uses the same login gate as share, but opens InviteActivity for a logged-in user.
   */
  private void inviteCode() {
    if (UserSession.getUser() == null) {
      ToastUtils.show("");
      LoginActivity.start(this);
    } else {
      startActivity(new Intent(getApplicationContext(), InviteActivity.class));
    }
  }

  /**
   * The push calls run before clearUser, while the user is still in the session. After that, two
   * events tell subscribers the user is logged out, the unread-message flag is reset, the SDK user
   * is logged out and the screen finishes.
   */
  private void logout() {
    SkpPushReceiver.unregisterPushDevice();
    PushTokenBinder.bindToken();
    UserSession.clearUser();
    EventBus.getDefault().post(new LoginStateEvent(false));
    UserSession.setHasNewMessage(false);
    EventBus.getDefault().post(new LoginEvent(false));
    YouzanSDK.userLogout(this.getApplicationContext());
    finish();
  }

}
