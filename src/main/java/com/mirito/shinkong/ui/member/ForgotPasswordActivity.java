/*
 * Resets a member's password through an SMS code. The user picks a country from CountryActivity,
 * which fills the dial code. The get-code button is enabled only while the dial code and phone are
 * filled and no countdown is running. Requesting a code goes through CaptchaActivity when
 * captchaRequired is set, and otherwise sends at once. A successful send starts a 60-second
 * countdown that keeps the button disabled. Submit checks every field in order and calls the reset
 * API, closing the screen on success. countDownTimer is the shared flag: a non-null value means a
 * countdown is running.
 */
package com.mirito.shinkong.ui.member;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelio.framework.util.StringUtil;
import com.ixnelio.framework.ui.ToastUtils;
import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.Country;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.format.PhoneNumbers;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.ui.CaptchaActivity;

public class ForgotPasswordActivity extends BaseActivity {

    TextView countryText;

    EditText phoneCodeInput;

    EditText phoneInput;

    EditText codeInput;

    EditText passwordInput;

    EditText passwordConfirmInput;

    Button getCodeButton;

    Button submitButton;

    CountDownTimer countDownTimer;

    private boolean captchaRequired = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_forgot_password);
        setTitle(R.string.member_page_reset_password);
        initViews();
    }

    private void initViews() {
        countryText = (TextView) findViewById(R.id.forgot_password_country);
        countryText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 20000 is matched in onActivityResult, which fills the country label
                // and the dial code.
                startActivityForResult(new Intent(ForgotPasswordActivity.this, CountryActivity.class), 20000);
            }
        });

        phoneCodeInput = (EditText) findViewById(R.id.forgot_password_phone_code);
        phoneInput = (EditText) findViewById(R.id.forgot_password_phone);
        codeInput = (EditText) findViewById(R.id.forgot_password_code);
        passwordInput = (EditText) findViewById(R.id.forgot_password_password);
        passwordConfirmInput = (EditText) findViewById(R.id.forgot_password_password_confirm);
        getCodeButton = (Button) findViewById(R.id.forgot_password_get_code);
        submitButton = (Button) findViewById(R.id.forgot_password_submit);
        // Sets the initial button state before any text is typed.
        updateButtonState();

        // Only the dial code and phone fields gate the get-code button, so only they get watchers.
        phoneCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestCaptcha();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });

    }

    private void updateButtonState() {
        String phoneCode = phoneCodeInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        // Values are trimmed, so whitespace-only input counts as empty. Checking countDownTimer
        // keeps edits made during a countdown from re-enabling the button early.
        if (!TextUtils.isEmpty(phoneCode) && !TextUtils.isEmpty(phone) && countDownTimer == null) {
            setGetCodeEnabled(true);
        } else {
            setGetCodeEnabled(false);
        }
    }

    private void requestCaptcha() {
        // These checks mark the empty field with an error and return without sending a request.
        if (StringUtil.isBlank(phoneCodeInput.getText().toString())) {
            phoneCodeInput.setError(getString(R.string.member_hint_phone_code));
            return;
        }

        if (StringUtil.isBlank(phoneInput.getText().toString())) {
            phoneInput.setError(getString(R.string.member_hint_phone));
            return;
        }

        if (captchaRequired) {
            // Request code 10000 comes back through onActivityResult, which passes the entered
            // captcha text to sendCaptcha.
            startActivityForResult(new Intent(this, CaptchaActivity.class), 10000);

        } else {
            // Without the captcha step, the request goes out with empty captcha text.
            sendCaptcha("");
        }

    }

    private void sendCaptcha(String captchaText) {
        // The dial code and number are combined into the single phone value the API receives.
        String phone = PhoneNumbers.format(phoneCodeInput.getText().toString(), phoneInput.getText().toString());
        // The device UUID is sent as the captcha key.
        String captchaKey = MyApplication.getInstance().getDeviceUuid();
        showLoading();
        ApiClient.getApiService().sendForgotPasswordCode(phone, captchaKey, captchaText).enqueue(new Callback<SkmResult>() {

            @Override
            public void onFailure(Call<SkmResult> call, Throwable throwable) {
                throwable.printStackTrace();
                hideLoading();
                ToastUtils.show(R.string.sms_captcha_failure);
            }

            @Override
            public void onResponse(Call<SkmResult> call, Response<SkmResult> response) {
                hideLoading();
                // There are three outcomes: an HTTP error gives a generic toast, a failed result
                // shows the server's message, and success shows a toast and starts the countdown.
                // Only success disables the button, so the user can retry after a failure.
                if (response.isSuccessful()) {
                    if (response.body().isSuceed()) {
                        ToastUtils.show(R.string.sms_captcha_success);
                        startCountDown();
                    } else {
                        ToastUtils.show(response.body().getErrorMessage());
                    }

                } else {
                    ToastUtils.show(R.string.sms_captcha_failure);
                }
            }
        });
    }

    /**
     * Fields are checked top to bottom, and the first failing one gets the error and stops the
     * submit. Only a password mismatch marks two fields at once.
     */
    private void resetPassword() {
        String phoneCode = phoneCodeInput.getText().toString();
        if (StringUtil.isBlank(phoneCode)) {
            phoneCodeInput.setError(getString(R.string.member_hint_phone_code));
            return;
        }

        String phone = phoneInput.getText().toString();
        if (StringUtil.isBlank(phone)) {
            phoneInput.setError(getString(R.string.member_hint_phone));
            return;
        }

        String code = codeInput.getText().toString();
        if (StringUtil.isBlank(code)) {
            codeInput.setError(getString(R.string.member_hint_code));
            return;
        }

        String password = passwordInput.getText().toString();
        if (StringUtil.isBlank(password)) {
            passwordInput.setError(getString(R.string.member_hint_password));
            return;
        }

        // 检查密码长度,密码最少6位
        if (password.length() < 6) {
            // For example, "12345" has length 5 and is rejected, while "123456" passes.
            passwordInput.setError(getString(R.string.member_error_password_too_short));
            return;
        }

        String passwordConfirm = passwordConfirmInput.getText().toString();
        if (StringUtil.isBlank(passwordConfirm)) {
            passwordConfirmInput.setError(getString(R.string.member_hint_password_confirm));
            return;
        }

        // 检查两个密码输入是否一致
        if (!password.equals(passwordConfirm)) {
            passwordInput.setError(getString(R.string.member_error_password_not_match));
            passwordConfirmInput.setError(getString(R.string.member_error_password_not_match));
            return;
        }
        // The phone is combined with the dial code only after every check has passed.
        phone = PhoneNumbers.format(phoneCode, phone);

        showLoading();
        ApiClient.getApiService().resetPassword(phone, code, password, passwordConfirm).enqueue(new Callback<SkmResult>() {

            @Override
            public void onResponse(Call<SkmResult> call, Response<SkmResult> response) {
                hideLoading();
                if (response.isSuccessful()) {
                    if (response.body().isSuceed()) {
                        ToastUtils.show(R.string.member_reset_success);
                        // The screen closes only on success. On any failure the form stays filled
                        // so the user can retry.
                        ForgotPasswordActivity.this.finish();
                    } else {
                        ToastUtils.show(response.body().getErrorMessage());
                    }
                } else {
                    ToastUtils.show(R.string.member_reset_failure);
                }

            }

            @Override
            public void onFailure(Call<SkmResult> call, Throwable throwable) {
                throwable.printStackTrace();
                hideLoading();
                ToastUtils.show(R.string.member_reset_failure);
            }

        });
    }

    private void startCountDown() {
        // When a timer already exists, it is restarted rather than rebuilt.
        if (countDownTimer == null) {
            // The timer is built for each countdown and dropped when it ends. It runs 60 seconds with
            // a 1-second tick. A tick at 59,600 ms shows 59.6, which rounds to "60".
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    float duration = millisUntilFinished / 1000.0f;
                    String second = Math.round(duration) + "";
                    getCodeButton.setText(second);
                }

                @Override
                public void onFinish() {
                    // Clearing the field first lets updateButtonState and the next startCountDown
                    // treat the countdown as over.
                    countDownTimer = null;
                    getCodeButton.setText(R.string.sign_captcha);
                    setGetCodeEnabled(true);
                }
            };
        }
        // The button is disabled before the countdown starts, so it cannot send another code while
        // the countdown runs.
        setGetCodeEnabled(false);
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise keep updating the button after the activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void setGetCodeEnabled(boolean enabled) {
        if (enabled) {
            getCodeButton.setEnabled(true);
        } else {
            getCodeButton.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. For RESULT_OK, both request codes expect a non-null data
        // intent.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10000) {
                String captchaText = data.getStringExtra("captcha_text");
                // An empty captcha text sends nothing, so the user has to request a code again.
                if (!TextUtils.isEmpty(captchaText)) {
                    sendCaptcha(captchaText);
                }
            } else if (requestCode == 20000) {
                final Country country = (Country) data.getSerializableExtra("EXTRA_COUNTRY");
                // An English locale shows the English name with ASCII parentheses, and any other
                // locale shows the local name with full-width ones. For example, code "1" ends the
                // label with "(+1)".
                if ("en".equals(getResources().getConfiguration().locale.getLanguage())) {
                    countryText.setText(String.format("%s(+%s)", country.getNameEn(), country.getCode()));
                } else {
                    countryText.setText(String.format("%s（+%s）", country.getName(), country.getCode()));
                }
                // Setting the dial code fires its text watcher, which re-evaluates the get-code
                // button.
                phoneCodeInput.setText(country.getCode());
            }
        }
    }

}
