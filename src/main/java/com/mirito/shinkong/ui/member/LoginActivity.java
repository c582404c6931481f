/*
 * Signs a member in by phone number and SMS code. It also offers a WeChat sign-in and a hand-off
 * to a separate account/password screen. The country picker fills the dialing-code field, and the
 * two phone fields decide whether the get-code button is enabled. After a code is sent, a
 * 60-second CountDownTimer keeps that button disabled. WeChat results arrive on ShareSDK callbacks
 * and pass through a Handler before the union id goes to the server. The SMS, WeChat and
 * account-screen routes all end in onLoginSuccess, while a finished phone binding closes this
 * screen with RESULT_OK directly.
 */
package com.mirito.shinkong.ui.member;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.ixnelio.framework.ui.ToastUtils;
import com.ixnelio.framework.util.PrefsStore;
import com.ixnelio.framework.util.StringUtil;
import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.Country;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.event.LoginEvent;
import com.mirito.shinkong.event.LoginStateEvent;
import com.mirito.shinkong.format.PhoneNumbers;
import com.mirito.shinkong.push.PushTokenBinder;
import com.mirito.shinkong.push.SkpPushReceiver;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.ui.CaptchaActivity;
import com.mirito.shinkong.ui.MainActivity;
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.url.WebUrls;
import com.youzan.sdk.YouzanSDK;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {

    TextView countryView;
    EditText phoneCodeInput;
    EditText phoneInput;
    EditText codeInput;
    Button getCodeButton;
    Button submitButton;

    /**
     * Request codes for onActivityResult; the captcha screen (10000) and the country picker
     * (20000) use literal codes instead.
     */
    private final int REQUEST_CODE_ACCOUNT_LOGIN = 110;
    private final int REQUEST_CODE_BIND_PHONE = 210;

    /**
     * When true, tapping get-code first opens CaptchaActivity, and the SMS request is sent only
     * after a non-empty captcha text comes back.
     */
    private boolean captchaRequired = false;

    /**
     * Non-null only while the resend countdown runs, because onFinish resets it to null.
     * updateGetCodeButton treats a non-null timer as a reason to keep the button disabled.
     */
    CountDownTimer countDownTimer;

    /**
     * Selected country: taken from the picker result, else from the saved session, else
     * Country.defaultCountry. It is saved back to the session only after a successful SMS login.
     */
    Country country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_login_quick);
        setTitle(R.string.member_page_login);
        initViews();
        // Must run after initViews because it writes into countryView and phoneCodeInput. Setting
        // phoneCodeInput here also fires its TextWatcher, which re-evaluates the get-code button.
        refreshCountry();
    }

    private void initViews() {
        countryView = (TextView) findViewById(R.id.login_country);
        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, CountryActivity.class);
                // The chosen Country comes back in onActivityResult under request code 20000 as
                // the EXTRA_COUNTRY extra.
                startActivityForResult(intent, 20000);
            }
        });

        phoneInput = (EditText) findViewById(R.id.login_phone);
        // Prefills the phone with the number stored under this key, if any. The text is set before
        // the watchers are attached, so the button state is computed explicitly further down.
        String lastPhone = PrefsStore.getString(LoginActivity.this, "PREFERENCE_LAST_LOGIN_PHONE");
        if (!TextUtils.isEmpty(lastPhone)) {
            phoneInput.setText(lastPhone);
        }
        phoneCodeInput = (EditText) findViewById(R.id.login_phone_code);
        codeInput = (EditText) findViewById(R.id.login_code);
        getCodeButton = (Button) findViewById(R.id.login_get_code);
        submitButton = (Button) findViewById(R.id.login_submit);

        TextView helpTextView = (TextView) findViewById(R.id.login_help_text);
        helpTextView.setText(Html.fromHtml(getString(R.string.help_text_for_quick_login)));
        helpTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                WebBrowserActivity.launch(LoginActivity.this, WebUrls.agreementUrl());
            }
        });

        findViewById(R.id.login_with_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, LoginWithAccountActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ACCOUNT_LOGIN);
            }
        });

        findViewById(R.id.login_via_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                // Stops when the WeChat client cannot be used on this device.
                if (!wechat.isClientValid()) {
                    ToastUtils.show("");
                    return;
                }
                // Drops a cached authorization so showUser(null) goes through authorization again
                // rather than reusing the old one.
                if (wechat.isAuthValid()) {
                    wechat.removeAccount(true);
                }
                // platformListener does not act on results itself; it forwards them as messages to
                // handler.
                wechat.setPlatformActionListener(platformListener);
                wechat.showUser(null);
            }
        });

        // Sets the initial enabled state, since the prefilled phone text was set before any
        // watcher existed.
        updateGetCodeButton();
        // Both fields re-run updateGetCodeButton after every edit, so the button follows their
        // current contents.
        phoneCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateGetCodeButton();
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateGetCodeButton();
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetCodeClicked();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked();
            }
        });
    }

    /**
     * Maps ShareSDK outcomes onto handler message codes: 0 for cancel (handleMessage ignores it),
     * 1 with the union id in obj for success, and -1 for an error or an unusable result.
     */
    PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onCancel(Platform platform, int action) {
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
            try {
                for (String key : data.keySet()) {
                    Log.e("WECHAT", String.format("WECHAT, %s", key));
                }
                // If the result map has no unionid entry, toString throws NullPointerException;
                // the catch turns that into message -1 and a network-error toast.
                String unionId = data.get("unionid").toString();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = unionId;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(-1);
            }
        }

        @Override
        public void onError(Platform platform, int action, Throwable e) {
            handler.sendEmptyMessage(-1);
        }
    };
    /**
     * Built during activity construction with the no-argument constructor, so it is bound to the
     * main thread's looper. loginByUnionId and the toasts therefore run on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    String unionId = msg.obj.toString();
                    loginByUnionId(unionId);
                } else if (msg.what == -1) {
                    ToastUtils.show(R.string.member_login_error_network);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Enables get-code only when both fields are non-empty after trimming and no countdown is
     * running. For example, "1" and "5551234" with countDownTimer null enables it, while the same
     * text during a countdown keeps it disabled.
     */
    private void updateGetCodeButton() {
        String phoneCode = phoneCodeInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        if (!TextUtils.isEmpty(phoneCode) && !TextUtils.isEmpty(phone) && countDownTimer == null) {
            setGetCodeEnabled(true);
        } else {
            setGetCodeEnabled(false);
        }
    }

    /**
     * Checks the dialing code first, then the phone, marking the first blank field with an error
     * and stopping there. Otherwise it either goes through the captcha screen or sends the request
     * at once with an empty captcha text.
     */
    private void onGetCodeClicked() {
        if (StringUtil.isBlank(phoneCodeInput.getText().toString())) {
            phoneCodeInput.setError(getString(R.string.member_hint_phone_code));
            return;
        }
        if (StringUtil.isBlank(phoneInput.getText().toString())) {
            phoneInput.setError(getString(R.string.member_hint_phone));
            return;
        }
        if (captchaRequired) {
            startActivityForResult(new Intent(LoginActivity.this, CaptchaActivity.class), 10000);
        } else {
            requestSmsCode("");
        }
    }

    /**
     * Joins dialing code and phone with PhoneNumbers.format and sends the device UUID as the
     * captcha key alongside the captcha text. The countdown starts only when the server reports
     * success.
     */
    private void requestSmsCode(String captchaText) {
        String phone = PhoneNumbers.format(phoneCodeInput.getText().toString(), phoneInput.getText().toString());
        String captchaKey = MyApplication.getInstance().getDeviceUuid();
        showLoading();
        ApiClient.getApiService().sendQuickLoginCode(phone, captchaKey, captchaText).enqueue(new Callback<SkmResult>() {
            @Override public void onFailure(Call<SkmResult> call, Throwable throwable) {
                throwable.printStackTrace();
                hideLoading();
                ToastUtils.show(R.string.sms_captcha_failure);
            }

            @Override public void onResponse(Call<SkmResult> call, Response<SkmResult> response) {
                hideLoading();
                // A non-2xx response and a transport failure show the same failure toast; a 2xx
                // reply with a failed result shows the server's own error message.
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
     * Validates dialing code, phone and SMS code in that order, stopping at the first blank one,
     * then submits the formatted number with the code.
     */
    private void onSubmitClicked() {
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
        String captcha = codeInput.getText().toString();
        if (StringUtil.isBlank(captcha)) {
            codeInput.setError(getString(R.string.member_hint_code));
            return;
        }

        final String phoneNumber = PhoneNumbers.format(phoneCode, phone);
        showLoading();
        ApiClient.getApiService().quickLogin(phoneNumber, captcha).enqueue(new Callback<User>() {
            @Override public void onResponse(Call<User> call, Response<User> response) {
                hideLoading();
                if (response.isSuccessful()) {
                    User user = response.body();
                    // A null body or an unsuccessful result is reported as a wrong phone/code; the
                    // network-error toast is kept for non-2xx replies and transport failures.
                    if (user == null || !user.isSuceed()) {
                        ToastUtils.show(R.string.member_login_error_phone_captcha);
                    } else {
                        // Saving the country here lets a later visit restore it through
                        // refreshCountry.
                        UserSession.saveCountry(country);
                        onLoginSuccess(user);
                    }
                } else {
                    ToastUtils.show(R.string.member_login_error_network);
                }
            }

            @Override public void onFailure(Call<User> call, Throwable throwable) {
                throwable.printStackTrace();
                hideLoading();
                ToastUtils.show(R.string.member_login_error_network);
            }
        });
    }

    /**
     * Creates the timer only if none exists. It runs for 60 s with a 1 s tick, showing the rounded
     * seconds left; for example, 59,400 ms left gives round(59.4) = 59. onFinish nulls the field,
     * restores the label and re-enables the button.
     */
    private void startCountDown() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(60 * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String seconds = "" + Math.round(millisUntilFinished / 1000f);
                    getCodeButton.setText(seconds);
                }

                @Override
                public void onFinish() {
                    countDownTimer = null;
                    getCodeButton.setText(R.string.sign_captcha);
                    setGetCodeEnabled(true);
                }
            };
        }
        // Keeps the button disabled for the whole countdown; updateGetCodeButton agrees because
        // countDownTimer is now non-null.
        setGetCodeEnabled(false);
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running countdown so its callbacks stop updating the button once the activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void setGetCodeEnabled(boolean isEnable) {
        if (isEnable) {
            getCodeButton.setEnabled(true);
        } else {
            getCodeButton.setEnabled(false);
        }
    }

    /**
     * Acts only on RESULT_OK. Any exception, such as a null result intent or a failed cast, is
     * printed and the result is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == 10000) {
                    // An empty or missing captcha text sends no SMS request.
                    String captchaText = intent.getStringExtra("captcha_text");
                    if (!TextUtils.isEmpty(captchaText)) {
                        requestSmsCode(captchaText);
                    }
                } else if (requestCode == 20000) {
                    country = (Country) intent.getSerializableExtra("EXTRA_COUNTRY");
                    refreshCountry();
                } else if (requestCode == REQUEST_CODE_BIND_PHONE) {
                    setResult(RESULT_OK);
                    finish();
                } else if (requestCode == REQUEST_CODE_ACCOUNT_LOGIN) {
                    // The account screen returns its User as the EXTRA_USER extra; onLoginSuccess
                    // ignores it if it is null or unsuccessful.
                    onLoginSuccess((User) intent.getSerializableExtra("EXTRA_USER"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Falls back to the session's saved country, then the default, only when no country is set
     * yet. The label uses the English name or the local name depending on the system locale's
     * language. The dialing code is written into phoneCodeInput, replacing whatever was typed
     * there.
     */
    private void refreshCountry() {
        if (country == null) {
            Country savedCountry = UserSession.getCountry();
            if (savedCountry != null) {
                this.country = savedCountry;
            } else {
                this.country = Country.defaultCountry();
            }
        }
        if ("".equals(getResources().getConfiguration().locale.getLanguage())) {
            countryView.setText(String.format("", country.getNameEn(), country.getCode()));
        } else {
            countryView.setText(String.format("", country.getName(), country.getCode()));
        }

        phoneCodeInput.setText(country.getCode());
    }

    /**
     * Does nothing for a null context.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Clears the stored user, posts logged-out LoginStateEvent and LoginEvent, resets the
     * new-message flag and logs out of the Youzan SDK. It then opens MainActivity with
     * flag_re_login set. The context must be able to start an activity without
     * FLAG_ACTIVITY_NEW_TASK, such as an Activity.
     */
    public static void startReLogin(Context context) {
        if (context != null) {
            ToastUtils.show(R.string.error_relogin_need);
            UserSession.clearUser();

            EventBus.getDefault().post(new LoginStateEvent(false));
            UserSession.setHasNewMessage(false);
            EventBus.getDefault().post(new LoginEvent(false));
            YouzanSDK.userLogout(context);
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("flag_re_login", true);
            context.startActivity(intent);
        }
    }

    /**
     * Same sequence as startReLogin without the toast; the intent carries
     * flag_re_login_without_alert instead.
     */
    public static void startReLoginWithoutAlert(Context context) {
        if (context != null) {
            UserSession.clearUser();

            EventBus.getDefault().post(new LoginStateEvent(false));
            UserSession.setHasNewMessage(false);
            EventBus.getDefault().post(new LoginEvent(false));
            YouzanSDK.userLogout(context);
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("flag_re_login_without_alert", true);
            context.startActivity(intent);
        }
    }

    /**
     * Sends the WeChat union id to the server. Success goes to onLoginSuccess, one specific login
     * result opens BindPhoneActivity with the union id, and anything else shows a network-error
     * toast.
     */
    private void loginByUnionId(final String unionId) {
        showLoading();
        ApiClient.getApiService().thirdLoginByOpenId(unionId).enqueue(new Callback<User>() {
            @Override
            public void onFailure(Call<User> call, Throwable t) {
                hideLoading();
                t.printStackTrace();
                ToastUtils.show(R.string.member_login_error_network);
            }

            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                hideLoading();
                if (response.isSuccessful()) {
                    User user = response.body();
                    if (user != null && user.isSuceed()) {
                        onLoginSuccess(user);
                    } else if (user != null && "".equalsIgnoreCase(user.getLoginResult())) {
                        Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                        intent.putExtra("unionid", unionId);
                        startActivityForResult(intent, REQUEST_CODE_BIND_PHONE);
                    } else {
                        ToastUtils.show(R.string.member_login_error_network);
                    }
                } else {
                    ToastUtils.show(R.string.member_login_error_network);
                }
            }
        });
    }

    /**
     * Ignores null or unsuccessful users. Otherwise it saves the session and binds push before
     * posting LoginStateEvent, then takes one follow-up: phone setup for a first login with no
     * phone, a required or throttled profile dialog, or finishing at once.
     */
    private void onLoginSuccess(User user) {
        if (user != null && user.isSuceed()) {
            ToastUtils.show(R.string.member_login_success);
            UserSession.saveUser(user);
            SkpPushReceiver.bindPushRegistration();
            PushTokenBinder.bindToken();

            EventBus.getDefault().post(new LoginStateEvent());

            // ChangePhoneActivity is launched without returning, so execution falls through to
            // setResult and finish below.
            if (user.isFirstLogin() && TextUtils.isEmpty(user.getPhone())) {
                ChangePhoneActivity.launchWithSource(this, "", getClass().getSimpleName(), false);
            } else if (MemberEditActivity.needsPerfectInfo()) {
                // When the app config requires profile completion, the dialog shows on every such
                // login, and this screen finishes only from the dialog's button listener.
                if (UserSession.getAppConfig() != null && UserSession.getAppConfig().isPerfect_information_on_login()) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    };
                    MemberEditActivity.showPerfectInfoDialog(LoginActivity.this, false, listener);
                    return;
                } else {
                    // Otherwise the optional dialog shows at most once per 14 days. With the
                    // stored time 0 (never shown), the gap exceeds 14 × 86,400,000 ms, so it shows
                    // and stores the current time; a login 3 days later skips it and finishes at
                    // once.
                    long lastPerfectTime = PrefsStore.getLong(getApplicationContext(), "PREFERENCE_PERFECT_USER_INFO_TIME", 0L);
                    boolean showAlert = System.currentTimeMillis() - lastPerfectTime > 14 * DateUtils.DAY_IN_MILLIS; //2 weeks
                    if (showAlert) {
                        PrefsStore.putLong(getApplicationContext(), "PREFERENCE_PERFECT_USER_INFO_TIME", System.currentTimeMillis());
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        };
                        MemberEditActivity.showPerfectInfoDialog(LoginActivity.this, true, listener);
                        return;
                    }
                }
            }
            // Reached whenever no dialog was shown, including right after launching phone setup.
            setResult(RESULT_OK);
            finish();
        }
    }
}
