/*
 * Logs a user in with a phone number and an SMS code. Tapping the code button first opens
 * CaptchaActivity for a result. The returned captcha text and the phone number then go to
 * CaptchaTask, which calls UserApi.verifyPhoneCode and, on success, starts a two-minute countdown
 * on that button. Submitting runs LoginTask with the phone number and code. A login result of "00"
 * saves the user, opens MainActivity and closes this screen. Both tasks show a LoadingDialog while
 * they run and report failures as toasts.
 */
package com.mirito.shinkong.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnelio.framework.util.StringUtil;
import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.ui.ToastUtils;
import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.url.UserApi;
import com.mirito.shinkong.view.LoadingDialog;

/**
 * 登录页面
 */
@Deprecated
public class SignActivity extends BaseActivity {
    EditText phoneInput;
    EditText codeInput;
    Button submitButton;
    Button getCodeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        setTitle(R.string.sign_title);
        initViews();
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.sign_phone);
        codeInput = (EditText) findViewById(R.id.sign_code);
        submitButton = (Button) findViewById(R.id.sign_submit);
        getCodeButton = (Button) findViewById(R.id.sign_get_code);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneInput.getText().toString();
                // A blank phone number stops the flow before the captcha screen, because the later
                // request needs the number.
                if (StringUtil.isBlank(phone)) {
                    phoneInput.setError(getString(R.string.sign_hint_phone));
                    return;
                }
                Intent intent = new Intent(SignActivity.this, CaptchaActivity.class);
                // Request code 10000 is the one onActivityResult matches to receive the captcha
                // text.
                startActivityForResult(intent, 10000);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneInput.getText().toString();
                if (StringUtil.isBlank(phone)) {
                    phoneInput.setError(getString(R.string.sign_hint_phone));
                    return;
                }
                String code = codeInput.getText().toString();
                if (StringUtil.isBlank(code)) {
                    codeInput.setError(getString(R.string.sign_hint_code));
                    return;
                }
                new LoginTask(phone, code).execute();
            }
        });
    }

    /**
     * The enabled state and the text colour change together, so a disabled button also looks
     * disabled.
     */
    private void setCaptchaButtonEnabled(boolean enabled) {
        if (enabled) {
            getCodeButton.setEnabled(true);
            getCodeButton.setTextColor(getResources().getColor(R.color.red));
        } else {
            getCodeButton.setEnabled(false);
            getCodeButton.setTextColor(getResources().getColor(R.color.btn_white_disable));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from this screen's captcha request counts; an empty captcha
        // text sends no request.
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {
            String captchaValue = data.getStringExtra("captcha_text");
            if (!TextUtils.isEmpty(captchaValue)) {
                // The phone number is read again at this point, so an edit made while the captcha
                // screen was open is used.
                String phone = phoneInput.getText().toString().trim();
                new CaptchaTask(phone, captchaValue).execute();
            }
        }
    }

    CountDownTimer countDownTimer;
    private void startCountdown() {
        if (countDownTimer == null) {
            // Created once and restarted on later sends. It runs 120000 ms with 1000 ms ticks, and
            // the label shows rounded seconds, so 119400 ms shows "119". The button stays disabled
            // from CaptchaTask's start until onFinish re-enables it.
            countDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    float second = millisUntilFinished / 1000F;
                    String label = "" + Math.round(second);
                    getCodeButton.setText(label);
                }

                @Override
                public void onFinish() {
                    getCodeButton.setText(R.string.sign_captcha);
                    setCaptchaButtonEnabled(true);
                }
            };
        }
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so they no longer update the button after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    class LoginTask extends AsyncTask {

        String phone, code;
        LoadingDialog loadingDialog;

        public LoginTask(String phone, String code) {
            this.phone = phone;
            this.code = code;
            loadingDialog = new LoadingDialog(SignActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                return UserApi.loginWithSmsCode(phone, code);
            } catch (Exception e) {
                // Any exception becomes a null result, which onLoginResult reports as a network
                // error.
                Logger.error("", "", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            onLoginResult((User) o);
        }

        protected void onLoginResult(User user) {
            super.onPostExecute(user);
            loadingDialog.dismiss();
            if (user != null) {
                // "00" is the only code treated as success; any other non-null result is reported
                // as an account error.
                if ("00".equals(user.getLoginResult())) {
                    ToastUtils.show(R.string.member_sign_success);

                    UserSession.saveUser(user);

                    startActivity(new Intent(SignActivity.this, MainActivity.class));

                    finish();
                } else {
                    ToastUtils.show(R.string.member_sign_error_account);
                }
            } else {
                ToastUtils.show(R.string.error_network);
            }
        }
    }

    class CaptchaTask extends AsyncTask {

        String phone, captchaText;
        LoadingDialog loadingDialog;

        public CaptchaTask(String phone, String captchaText) {
            this.phone = phone;
            this.captchaText = captchaText;
            loadingDialog = new LoadingDialog(SignActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
            // Disabling the button before the request prevents a second captcha request while one
            // is running.
            setCaptchaButtonEnabled(false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                return UserApi.verifyPhoneCode(phone, captchaText);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            onCaptchaResult((SkmResult) o);
        }

        protected void onCaptchaResult(SkmResult skmResult) {
            super.onPostExecute(skmResult);
            loadingDialog.dismiss();
            if (skmResult != null && skmResult.isSuceed()) {
                ToastUtils.show(R.string.sms_captcha_success);
                startCountdown();
            } else {
                // A failed or null result re-enables the button at once, so the user can retry
                // without waiting for a countdown.
                setCaptchaButtonEnabled(true);
                ToastUtils.show(R.string.sms_captcha_failure);
            }
        }

    }

}
