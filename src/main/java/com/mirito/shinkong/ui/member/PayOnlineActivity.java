/*
 * Shows the member's points and e-cash balances and a payment QR code that is rebuilt every 60
 * seconds. onCreate starts three independent AsyncTasks, each with its own loading dialog. The QR
 * task fetches a fresh code and stores it on the session user, falling back to the stored code
 * when the fetch fails. It then encrypts the code with the membership card number and starts a
 * 60-second countdown; the countdown's end runs the task again, so the refresh loop lasts while
 * encryption yields a non-empty code.
 */
package com.mirito.shinkong.ui.member;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.ixnelio.framework.ui.ToastUtils;
import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.ECashBalance;
import com.mirito.shinkong.bean.ScoreBalance;
import com.mirito.shinkong.bean.SimpleCode;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.format.DateFormats;
import com.mirito.shinkong.format.PointFormatter;
import com.mirito.shinkong.format.StatisticsHelper;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.url.UserApi;
import com.mirito.shinkong.view.LoadingDialog;
import com.shinkongplace.umall.UmallCipher;
import com.shinkongplace.umall.UmallCipherException;

/**
 * 手机支付
 */
@Deprecated
public class PayOnlineActivity extends BaseActivity {

  private TextView scoreLabel;
  private TextView scoreValue;
  private TextView scoreExpiredLabel;
  private TextView scoreExpiredDate;

  private TextView eCashLabel;
  private TextView eCashValue;
  private TextView eCashExpiredLabel;
  private TextView eCashExpiredDate;

  private ImageView qrCodeView;

  private CountdownView countdownView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pay_online);
    setTitleText(getString(R.string.member_page_pay_online));
    initViews();

    // The thread-pool executor lets the three requests overlap instead of queueing one after
    // another on AsyncTask's default serial executor.
    new SimpleCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    new ScoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    new ECashTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void initViews() {
    scoreLabel = (TextView) findViewById(R.id.tv_score_1);
    scoreValue = (TextView) findViewById(R.id.tv_score_2);
    scoreExpiredLabel = (TextView) findViewById(R.id.tv_score_3);
    scoreExpiredDate = (TextView) findViewById(R.id.tv_score_4);

    eCashLabel = (TextView) findViewById(R.id.tv_ecash_1);
    eCashValue = (TextView) findViewById(R.id.tv_ecash_2);
    eCashExpiredLabel = (TextView) findViewById(R.id.tv_ecash_3);
    eCashExpiredDate = (TextView) findViewById(R.id.tv_ecash_4);

    qrCodeView = (ImageView) findViewById(R.id.iv_qrcode_pay_online);
    countdownView = (CountdownView) findViewById(R.id.cv_pay_online);
    // Fires when a started 60000 ms count runs out; the new task restarts the count only after
    // drawing a non-empty code.
    countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
      @Override
      public void onEnd(CountdownView cv) {
        // 二维码时长
        new SimpleCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    });
  }

  @Override protected void onStart() {
    super.onStart();
    StatisticsHelper.onActivityStart(this);
  }

  @Override protected void onStop() {
    super.onStop();
    StatisticsHelper.onActivityStop(this);
  }

  /**
   * Loads the points balance; onPreExecute creates the loading dialog, so each run has its own.
   */
  private class ScoreTask extends AsyncTask<Void, Void, ScoreBalance> {

    LoadingDialog progressDialog;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = new LoadingDialog(PayOnlineActivity.this);
      progressDialog.show();
    }

    @Override
    protected ScoreBalance doInBackground(Void... params) {
      return fetchScore(params);
    }

    @Override
    protected void onPostExecute(ScoreBalance result) {
      showScore(result);
    }

    protected ScoreBalance fetchScore(Void... params) {
      return UserApi.getScoreBalance();
    }

    protected void showScore(ScoreBalance result) {
      super.onPostExecute(result);
      // A screen already gone has lost the dialog's window and its views.
      if (isDestroyed()) {
        return;
      }

      // The dismissal is reached only while the activity is alive, after the isDestroyed check.
      progressDialog.dismiss();

      if (result != null) {
        scoreLabel.setText("积分");
        // The number from PointFormatter is wrapped in big tags, so Html.fromHtml enlarges the
        // number but not the unit after it.
        scoreValue.setText(Html.fromHtml(String.format("<font><big>%s</big></font> 分", PointFormatter.format(result.getPoint()))));
        // The expiry lines are filled only when the server sends an expiry date; otherwise they
        // keep their layout text.
        if (!TextUtils.isEmpty(result.getExpired_date())) {
          scoreExpiredLabel.setText(String.format("%s积分将于", PointFormatter.format(result.getExpired_point())));
          scoreExpiredDate.setText(String.format("%s到期", DateFormats.formatDate(result.getExpired_date())));
        }
      } else {
        // On a null result the balance views keep their layout text and only a network error toast
        // appears.
        ToastUtils.show(R.string.member_login_error_network);
      }
    }
  }

  /**
   * Same flow as ScoreTask, for the e-cash balance.
   */
  private class ECashTask extends AsyncTask<Void, Void, ECashBalance> {

    LoadingDialog progressDialog;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = new LoadingDialog(PayOnlineActivity.this);
      progressDialog.show();
    }

    @Override
    protected ECashBalance doInBackground(Void... params) {
      return fetchECash(params);
    }

    @Override
    protected void onPostExecute(ECashBalance result) {
      showECash(result);
    }

    protected ECashBalance fetchECash(Void... params) {
      return UserApi.getECashBalance();
    }

    protected void showECash(ECashBalance result) {
      super.onPostExecute(result);
      // A screen already gone has lost the dialog's window and its views.
      if (isDestroyed()) {
        return;
      }

      progressDialog.dismiss();

      if (result != null) {
        eCashLabel.setText("电子金");
        // The cash value is inserted as the server gives it, with no formatter, unlike the points
        // value.
        eCashValue.setText(Html.fromHtml(String.format("<font><big>%s</big></font> 元", result.getCash())));
        if (!TextUtils.isEmpty(result.getExpired_date())) {
          eCashExpiredLabel.setText("将于");
          eCashExpiredDate.setText(String.format("%s到期", DateFormats.formatDate(result.getExpired_date())));
        }
      } else {
        ToastUtils.show(R.string.member_login_error_network);
      }
    }
  }

  /**
   * Runs at start and again at each countdown end, and each run shows its own loading dialog.
   */
  private class SimpleCodeTask extends AsyncTask<Void, Void, SimpleCode> {

    LoadingDialog progressDialog;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = new LoadingDialog(PayOnlineActivity.this);
      progressDialog.show();
    }

    @Override
    protected SimpleCode doInBackground(Void... params) {
      return fetchSimpleCode(params);
    }

    @Override
    protected void onPostExecute(SimpleCode result) {
      showQrCode(result);
    }

    protected SimpleCode fetchSimpleCode(Void... params) {
      return UserApi.getSimpleCode();
    }

    protected void showQrCode(SimpleCode result) {
      super.onPostExecute(result);
      // A screen already gone has lost the dialog's window and its views.
      if (isDestroyed()) {
        return;
      }

      progressDialog.dismiss();

      // A fetched code is saved on the session user, so the fallback for a null result is the most
      // recently saved code.
      String simple_code = "";
      User user = UserSession.getUser();
      if (result != null) {
        simple_code = result.getSimple_code();
        user.setSimpleCode(result.getSimple_code());
        UserSession.saveUser(user);
      } else {
        ToastUtils.show(R.string.member_login_error_network);
        simple_code = user.getSimpleCode();
      }
      String qrCode = "";
      try {
        // A cipher failure leaves qrCode empty, so the old image stays and the countdown is not
        // restarted, which ends the refresh loop.
        qrCode = UmallCipher.encrypt(UserSession.getUser().getMembershipCardNumber(), simple_code);
      } catch (UmallCipherException e) {
        e.printStackTrace();
      }
      if (!TextUtils.isEmpty(qrCode)) {
        // The application helper builds the bitmap at size 300; the 60000 ms countdown then
        // schedules the next fetch.
        qrCodeView.setImageBitmap(MyApplication.getInstance().createQrCode(qrCode, 300));
        countdownView.start(60000L);
      }
    }
  }

}
