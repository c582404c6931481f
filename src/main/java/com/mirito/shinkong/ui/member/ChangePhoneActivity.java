/*
 * Lets a signed-in member replace the phone number on their account through SMS verification. The
 * user enters an area code and number, requests a code (first through CaptchaActivity when
 * needCaptcha is set), then submits it. Both requestSmsCode and submitPhoneChange join the two
 * fields with PhoneNumbers.format before calling ApiClient. The countDownTimer field is shared by
 * startCountDown and updateGetCodeButtonState, which keeps the get-code button disabled for sixty
 * seconds after a successful send. Launch extras set the title, whether the screen can be closed
 * and which screen opened it, and the last two decide what happens after a successful change.
 */
package com.mirito.shinkong.ui.member;

import retrofit2.Call;
import retrofit2.Response;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelio.framework.ui.ToastUtils;
import com.ixnelio.framework.util.PrefsStore;
import com.ixnelio.framework.util.StringUtil;
import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.Country;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.bean.UmallResult;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.url.WebUrls;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.ui.CaptchaActivity;
import com.mirito.shinkong.ui.MainActivity;
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.format.PhoneNumbers;

import java.util.Locale;

public class ChangePhoneActivity extends BaseActivity {

    EditText phoneCodeEdit;
    EditText phoneEdit;
    EditText codeEdit;
    TextView countryView;
    Button getCodeButton;
    Button submitButton;
    /**
     * Non-null only while a countdown runs; onFinish sets it back to null, and
     * updateGetCodeButtonState treats any non-null value as a reason to keep the button disabled.
     */
    CountDownTimer countDownTimer;
    TextView tipsView;

    /**
     * Request code for LoginWithAccountActivity; an OK result from it finishes this screen.
     */
    private final int LOGIN_REQUEST_CODE = 110;
    /**
     * When false, the left title button is hidden, back presses are ignored, and a successful
     * change may show the perfect-info dialog instead of finishing at once.
     */
    boolean canClose = true;
    boolean canCancel = false;
    /**
     * When true, requestVerifyCode opens CaptchaActivity and the SMS request waits for its result;
     * otherwise the request goes out with an empty captcha text.
     */
    private boolean needCaptcha = false;
    /**
     * Simple class name of the launching screen, compared with MainActivity and LoginActivity
     * after a successful change; null when no source was given.
     */
    private String sourceFrom = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_changge_phone);

        tipsView =  ((TextView) findViewById(R.id.login_tips));
        // A non-empty title extra comes from launchWithSource's errorMessage. In that case the
        // message becomes the title and the tips line is made visible.
        if (getIntent().hasExtra(Intent.EXTRA_TITLE)) {
            setTitleText(getIntent().getStringExtra(Intent.EXTRA_TITLE));
            tipsView.setVisibility(View.VISIBLE);
        } else {
            setTitle(R.string.member_page_change_phone);
            tipsView.setVisibility(View.GONE);
        }
        // launchWithSource always puts this extra, so the field's default of true holds only when
        // the activity is started some other way.
        if (getIntent().hasExtra("EXTRA_CAN_CLOSE")) {
            canClose = getIntent().getBooleanExtra("EXTRA_CAN_CLOSE", true);
        }
        if (canClose) {
            getLeftButton1().setVisibility(View.VISIBLE);
        } else {
            getLeftButton1().setVisibility(View.INVISIBLE);
        }
        if (getIntent().hasExtra("EXTRA_CAN_FROM")) {
            sourceFrom = getIntent().getStringExtra("EXTRA_CAN_FROM");
        }

        // 国家区号
        countryView = (TextView) findViewById(R.id.login_country);
        countryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChangePhoneActivity.this, CountryActivity.class);
                // Request code 20000 is matched in onActivityResult, which only rewrites the
                // country label; the area code field is still typed by the user.
                startActivityForResult(intent, 20000);
            }
        });
        phoneEdit = (EditText) findViewById(R.id.login_phone);
        phoneCodeEdit = (EditText) findViewById(R.id.login_phone_code);
        codeEdit = (EditText) findViewById(R.id.login_code);
        getCodeButton = (Button) findViewById(R.id.login_get_code);
        submitButton = (Button) findViewById(R.id.login_submit);

        TextView helpText = (TextView) findViewById(R.id.login_help_text);
        helpText.setText(Html.fromHtml(getString(R.string.help_text_for_quick_login)));
        helpText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebBrowserActivity.launch(ChangePhoneActivity.this, WebUrls.agreementUrl());
            }
        });

        findViewById(R.id.login_with_account).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChangePhoneActivity.this, LoginWithAccountActivity.class);
                // If the user signs in with an account instead, an OK result finishes this screen.
                startActivityForResult(intent, LOGIN_REQUEST_CODE);
            }
        });

        // Runs once before the watchers are attached, so the button starts disabled while both
        // fields are empty.
        updateGetCodeButtonState();

        // Both watchers recheck after every edit, but while a countdown runs the button stays
        // disabled whatever is typed.
        phoneCodeEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                updateGetCodeButtonState();
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                updateGetCodeButtonState();
            }
        });

        getCodeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                requestVerifyCode();
            }
        });

        submitButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                submitPhoneChange();
            }
        });
    }

    /**
     * The get-code button is enabled only when both the area code and the number are non-blank
     * after trimming and no countdown runs. The code field plays no part here.
     */
    private void updateGetCodeButtonState() {
        String phonecode = phoneCodeEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phonecode) || TextUtils.isEmpty(phone) || countDownTimer != null) {
            setGetCodeEnabled(false);
        } else {
            setGetCodeEnabled(true);
        }
    }

    /**
     * Checks both fields again before sending, shows the field's hint as an inline error and stops
     * at the first blank one.
     */
    private void requestVerifyCode() {
        if (StringUtil.isBlank(phoneCodeEdit.getText().toString())) {
            phoneCodeEdit.setError(getString(R.string.member_hint_phone_code));
            return;
        }
        if (StringUtil.isBlank(phoneEdit.getText().toString())) {
            phoneEdit.setError(getString(R.string.member_hint_phone));
            return;
        }
        // On this path the SMS request is sent later from onActivityResult, and only if
        // CaptchaActivity returns OK with non-empty text.
        if (needCaptcha) {
            startActivityForResult(new Intent(this, CaptchaActivity.class), 10000);
        } else {
            requestSmsCode("");
        }
    }

    private void requestSmsCode(String verifyText) {
        // The server receives the area code and number joined into one string, together with the
        // device's captcha key.
        String phone = PhoneNumbers.format(phoneCodeEdit.getText().toString(), phoneEdit.getText().toString());
        String captchaKey = MyApplication.getInstance().getDeviceUuid();
        // Each callback calls hideLoading, so every outcome clears the loading state.
        showLoading();
        ApiClient.getApiService().sendQuickLoginCode(phone, captchaKey, verifyText).enqueue(new retrofit2.Callback<SkmResult>() {
            @Override
            public void onResponse(Call<SkmResult> call, Response<SkmResult> response) {
                hideLoading();
                // Only an HTTP success with a successful body starts the countdown. A failed body
                // shows the server's message, and an HTTP error or network failure shows the
                // generic toast. In those cases the button stays enabled and can be pressed again
                // at once.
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
            @Override
            public void onFailure(Call<SkmResult> call, Throwable throwable) {
                throwable.printStackTrace();
                hideLoading();
                ToastUtils.show(R.string.sms_captcha_failure);
            }
        });
    }


    /**
     * Checks area code, number and SMS code in that order and stops at the first blank one with an
     * inline error. It then sends the session user's card number and encoded password together
     * with the formatted phone and the code.
     */
    private void submitPhoneChange() {
        final String cardNumber;
        final String phone;

        String phonecode = phoneCodeEdit.getText().toString();
        if (StringUtil.isBlank(phonecode)) {
            phoneCodeEdit.setError(getString(R.string.member_hint_phone_code));
            return;
        }
        String phoneNum = phoneEdit.getText().toString();
        if (StringUtil.isBlank(phoneNum)) {
            phoneEdit.setError(getString(R.string.member_hint_phone));
            return;
        }
        String smsCode = codeEdit.getText().toString();
        if (StringUtil.isBlank(smsCode)) {
            codeEdit.setError(getString(R.string.member_hint_code));
            return;
        }

        phone = PhoneNumbers.format(phonecode, phoneNum);
        final User user = UserSession.getUser();
        cardNumber = user.getMembershipCardNumber();

        final String passwordEncode = UserSession.getUser().getPasswordEncode();
        showLoading();

        ApiClient.getApiService().changePhone(cardNumber, passwordEncode, phone, smsCode).enqueue(new retrofit2.Callback<UmallResult>() {

            @Override
            public void onResponse(Call<UmallResult> call, Response<UmallResult> response) {
                hideLoading();
                if (response.isSuccessful()) {
                    if (response.body().isSuceed()) {
                        ToastUtils.show(R.string.member_change_phone_success);
                        // Update user info.
                        User user = UserSession.getUser();
                        if (user != null) {
                            user.setPhone(phone);
                            UserSession.saveUser(user);
                        }

                        // This routing applies only when the screen can't be closed and
                        // MemberEditActivity reports missing profile info; otherwise the screen
                        // just finishes.
                        if (!canClose && MemberEditActivity.needsPerfectInfo()) {
                            boolean perfectInfoEnabled;
                            // Which config flag counts depends on the launcher: MainActivity uses
                            // the on-start flag, LoginActivity the on-login flag, and any other or
                            // null source turns this branch off.
                            if (MainActivity.class.getSimpleName().equals(sourceFrom)) {
                                perfectInfoEnabled = UserSession.getAppConfig() != null
                                        && UserSession.getAppConfig().isPerfect_information_on_start();
                            } else {
                                perfectInfoEnabled = LoginActivity.class.getSimpleName().equals(sourceFrom)
                                        && UserSession.getAppConfig() != null
                                        && UserSession.getAppConfig().isPerfect_information_on_login();
                            }
                            if (perfectInfoEnabled) {
                                // opened from login or home page.
                                MemberEditActivity.showPerfectInfoDialog(ChangePhoneActivity.this, false,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                            } else {
                                // ask again at most once every 14 days
                                long lastTime = PrefsStore.getLong(getApplicationContext(),
                                        "PREFERENCE_PERFECT_USER_INFO_TIME", 0L);
                                // The stored time defaults to 0, so the first check always passes.
                                // If the dialog is shown at time T, a change at T plus 13 days
                                // finishes without it, and one at T plus 15 days shows it again.
                                if ((System.currentTimeMillis() - lastTime) > 1209600000L) {
                                    // The time is saved before the dialog appears, so the window
                                    // counts from when it was shown, whatever the user answers.
                                    PrefsStore.putLong(getApplicationContext(),
                                            "PREFERENCE_PERFECT_USER_INFO_TIME", System.currentTimeMillis());
                                    MemberEditActivity.showPerfectInfoDialog(ChangePhoneActivity.this, true,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            });
                                } else {
                                    finish();
                                }
                            }
                        } else {
                            finish();
                        }
                    } else if (response.body().isAccountExist()) {
                        // 手机号已存在,用户需要选择是用更换的手机号重新验证还是用此手机号直接登录
                        showPhoneExistsDialog();
                    } else {
                        ToastUtils.show(response.body().getErrorMessage());
                    }
                } else {
                    ToastUtils.show(R.string.member_change_phone_failure);
                }
            }

            @Override
            public void onFailure(Call<UmallResult> call, Throwable throwable) {
                throwable.printStackTrace();
                hideLoading();
                ToastUtils.show(R.string.member_change_phone_failure);
            }
        });

    }

    /**
     * The positive button sends the user to log in again through LoginActivity. The negative
     * button has no listener, so it only closes the dialog and leaves the form open for another
     * number.
     */
    private void showPhoneExistsDialog() {
        final String message = "该手机号已存在，请使用手机号直接登录或更换新手机号进行验证";
        new AlertDialog
                .Builder(this)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.startReLoginWithoutAlert(ChangePhoneActivity.this);
                    }
                })
                .setNegativeButton("重新验证", null)
                .show();
    }

    /**
     * An existing timer is reused. Each start disables the get-code button. onFinish clears the
     * field and re-enables the button, so later edits can change its state again.
     */
    private void startCountDown() {
        if (countDownTimer == null) {
            // 总共60秒, 每秒钟回调一次onTick()
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // For example, 59990 ms left becomes 59.99, which rounds to 60, so the first
                    // tick shows 60 rather than 59.
                    float seconds = (float) millisUntilFinished / 1000;
                    String display = "" + Math.round(seconds);
                    getCodeButton.setText(display);
                }

                @Override
                public void onFinish() {
                    countDownTimer = null;
                    getCodeButton.setText(R.string.sign_captcha);
                    setGetCodeEnabled(true);
                }
            };
        }
        setGetCodeEnabled(false);
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from touching the button after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void setGetCodeEnabled(boolean enable) {
        if (enable) {
            getCodeButton.setEnabled(true);
        } else {
            getCodeButton.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // With canClose false the back key does nothing, so the user must finish the change or
        // leave through another button.
        if (canClose) {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as a cancelled captcha or country picker, is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10000) {
                String verifyText = data.getStringExtra("captcha_text");
                if (!TextUtils.isEmpty(verifyText)) {
                    requestSmsCode(verifyText);
                }
            } else if (requestCode == 20000) {
                Country country = (Country) data.getSerializableExtra("EXTRA_COUNTRY");
                Locale locale = getResources().getConfiguration().locale;
                String language = locale.getLanguage();
                // An English locale shows the English name with ASCII parentheses; other languages
                // show the local name with full-width ones. For example, code 81 is shown as the
                // name followed by (+81).
                if ("en".equals(language)) {
                    countryView.setText(String.format("%s(+%s)", country.getNameEn(), country.getCode()));
                } else {
                    countryView.setText(String.format("%s（+%s）", country.getName(), country.getCode()));
                }
            } else if (requestCode == LOGIN_REQUEST_CODE) {
                finish();
            }
        }
    }

    /**
     * Opens the screen as closable with no source. A non-empty errorMessage becomes the title and
     * makes the tips line visible.
     */
    public static void launch(Context context, String errorMessage) {
        launchWithCloseFlag(context, errorMessage, true);
    }

    public static void launchWithCloseFlag(Context context, String errorMessage, boolean canClose) {
        launchWithSource(context, errorMessage, null, canClose);
    }

    /**
     * A null context is ignored without error. An empty errorMessage or source adds no extra, so
     * onCreate falls back to the default title and a null source.
     */
    public static void launchWithSource(Context context, String errorMessage, String source, boolean canClose) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        if (!TextUtils.isEmpty(errorMessage)) {
            intent.putExtra(Intent.EXTRA_TITLE, errorMessage);
        }
        if (!TextUtils.isEmpty(source)) {
            intent.putExtra("EXTRA_CAN_FROM", source);
        }
        intent.putExtra("EXTRA_CAN_CLOSE", canClose);
        context.startActivity(intent);
    }
}
