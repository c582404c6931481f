/*
 * Shows a full-screen payment QR code, first from the code already saved on the session user and
 * then from a freshly fetched one. loadQrCode draws at once from the stored code, so an image
 * appears before the network answers. SimpleCodeTask then fetches a new code, saves it on the
 * session user if it is non-empty, and redraws. Each redraw restarts a 60-second countdown whose
 * end redraws from the stored code without fetching.
 */
package com.mirito.shinkong.ui.member;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.iwgang.countdownview.CountdownView;

import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.SimpleCode;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.format.StatisticsHelper;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.url.UserApi;
import com.shinkongplace.umall.UmallCipher;
import com.shinkongplace.umall.UmallCipherException;

public class PayOnlineV2Activity extends Activity {

  private ImageView qrCodeView;
  private ImageView closeButton;

  private CountdownView countdownView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pay_online2);
    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    initViews();
    loadQrCode();
  }

  private void initViews() {
    qrCodeView = (ImageView) findViewById(R.id.iv_qrcode_pay_online);
    closeButton = (ImageView) findViewById(R.id.iv_qrcode_close);

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    countdownView = (CountdownView) findViewById(R.id.cv_pay_online);
    countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
      @Override
      public void onEnd(CountdownView cv) {
        // 二维码时长
        refreshQrCode();
      }
    });
  }

  private void loadQrCode() {
    refreshQrCode();
    new SimpleCodeTask().execute();
  }

  /**
   * Reads the card number and simple code from the session user on each call, so it picks up
   * whatever the task last saved. An empty result or a cipher failure keeps the previous image and
   * does not restart the countdown.
   */
  private void refreshQrCode() {
    try {
      String qrCode = UmallCipher.encrypt(UserSession.getUser().getMembershipCardNumber(), UserSession.getUser().getSimpleCode());
      if (!TextUtils.isEmpty(qrCode)) {
        qrCodeView.setImageBitmap(MyApplication.getInstance().createQrCode(qrCode, 300));
        countdownView.start(60000L);
      }
    } catch (UmallCipherException e) {
      e.printStackTrace();
    }
  }

  @Override protected void onStart() {
    super.onStart();
    StatisticsHelper.onActivityStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    StatisticsHelper.onActivityStop(this);
  }

  /**
   * Runs once per screen, from loadQrCode; fetch exceptions are caught and turned into null.
   */
  private class SimpleCodeTask extends AsyncTask<Void, Void, SimpleCode> {

    @Override
    protected SimpleCode doInBackground(Void... params) {
      return fetchSimpleCode(params);
    }
    @Override
    protected void onPostExecute(SimpleCode result) {
      onSimpleCodeLoaded(result);
    }

    protected SimpleCode fetchSimpleCode(Void... params) {
      try {
        return UserApi.getSimpleCode();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    protected void onSimpleCodeLoaded(SimpleCode result) {
      super.onPostExecute(result);
      // A null result or an empty code keeps the stored code, but refreshQrCode still runs and
      // redraws from it.
      if (result != null) {
        if (!TextUtils.isEmpty(result.getSimple_code())) {
          User user = UserSession.getUser();
          user.setSimpleCode(result.getSimple_code());
          UserSession.saveUser(user);
        }
      }
      refreshQrCode();
    }
  }
}
