/*
 * Signs a user in with a phone number and an SMS code, after a picture captcha gates the sending
 * of that code. The get-code button opens CaptchaActivity. Its result flows through
 * onActivityResult into requestSmsCode, which asks the server to send a code and, on success,
 * starts a 60-second countdown that keeps the button disabled. Submitting sends the formatted
 * phone number and the typed code to quickLogin, and a result of "00" saves the user, binds push,
 * posts a LoginStateEvent and closes the activity. The country picker also returns through
 * onActivityResult and fills the phone code field, which feeds both the button state and the
 * number format.
 */
package com.mirito.shinkong.ui.member;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelio.framework.ui.ToastUtils;
import com.ixnelio.framework.util.StringUtil;
import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.Country;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.event.LoginStateEvent;
import com.mirito.shinkong.format.PhoneNumbers;
import com.mirito.shinkong.push.PushTokenBinder;
import com.mirito.shinkong.push.SkpPushReceiver;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseFragment;
import com.mirito.shinkong.ui.CaptchaActivity;
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.url.WebUrls;

import org.greenrobot.eventbus.EventBus;

/**
 * Login by phone and captcha.
 */
@Deprecated
public class QuickLoginFragment extends BaseFragment {
    
    public QuickLoginFragment() {
        super();
    }
    
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.member_login_quick, null);
        
        countryView = (TextView) v.findViewById(R.id.login_country);
        // Picking a country starts CountryActivity for a result; the chosen country comes back in
        // onActivityResult under REQUEST_SELECT_COUNTRY.
        countryView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CountryActivity.class);
                startActivityForResult(intent, REQUEST_SELECT_COUNTRY);
            }
        });
        phoneInput = (EditText) v.findViewById(R.id.login_phone);
        phoneCodeInput = (EditText) v.findViewById(R.id.login_phone_code);
        captchaInput = (EditText) v.findViewById(R.id.login_code);
        getCodeButton = (Button) v.findViewById(R.id.login_get_code);
        submitButton = (Button) v.findViewById(R.id.login_submit);
        TextView helpText = (TextView) v.findViewById(R.id.login_help_text);
        // The help string is parsed as HTML before display, and a tap anywhere on the text opens
        // the agreement page in the in-app browser.
        helpText.setText(Html.fromHtml(getString(R.string.help_text_for_quick_login)));
        helpText.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String url = WebUrls.agreementUrl();
                WebBrowserActivity.launch(getActivity(), url);
            }
        });
        // Called once here so the button starts disabled while the fields are empty, and again by
        // both text watchers on every change.
        updateGetCodeButton();
        
        // Only afterTextChanged does anything; the other two callbacks are required by TextWatcher
        // and left empty.
        phoneCodeInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable editable) {
                updateGetCodeButton();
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
            public void afterTextChanged(Editable editable) {
                updateGetCodeButton();
            }
        });
        
        getCodeButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                validateAndOpenCaptcha();
            }
        });
        submitButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                submitQuickLogin();
            }

        });
        
        return v;
    }
    
    /**
     * Toggles the get-code button, not the submit button. It is enabled only when both the phone
     * code and the phone number are non-empty after trimming and no countdown runs.
     */
    private void updateGetCodeButton() {
        String code = phoneCodeInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        
        boolean codeEmpty = TextUtils.isEmpty(code);
        boolean phoneEmpty = TextUtils.isEmpty(phone);
        if (codeEmpty || phoneEmpty || countDownTimer != null) {
            setGetCodeEnabled(false);
        } else {
            setGetCodeEnabled(true);
        }
    }
    
    TextView countryView;
    EditText phoneCodeInput;
    EditText phoneInput;
    EditText captchaInput;
    Button getCodeButton;
    Button submitButton;
    
    /**
     * Two distinct request codes let onActivityResult tell the captcha result apart from the
     * country choice.
     */
    private final int REQUEST_OPEN_CAPTCHA = 10000;
    private final int REQUEST_SELECT_COUNTRY = 20000;
    
    /**
     * Checks the same two fields as updateGetCodeButton, but with StringUtil.isBlank and an error
     * on the field. The phone code is checked before the number, and the captcha screen opens only
     * when both pass.
     */
    private void validateAndOpenCaptcha() {
        String phoneCode = phoneCodeInput.getText().toString();
        if (StringUtil.isBlank(phoneCode)) {
            phoneCodeInput.setError(getString(R.string.member_hint_phone_code));
            return;
        }
        if (StringUtil.isBlank(phoneInput.getText().toString())) {
            phoneInput.setError(getString(R.string.member_hint_phone));
            return;
        }
        Intent intent = new Intent(getActivity(), CaptchaActivity.class);
        startActivityForResult(intent, REQUEST_OPEN_CAPTCHA);
    }
    
    private void requestSmsCode(final String captchaText) {
        // The number is built from the fields' current contents, so any edits made while the
        // captcha screen was open are what gets sent.
        final String phone = PhoneNumbers.format(phoneCodeInput
                .getText().toString(), phoneInput.getText().toString());
        String captchaKey = MyApplication.getInstance().getDeviceUuid();
        showLoading();
        ApiClient.getApiService().sendQuickLoginCode(phone, captchaKey, captchaText).enqueue(new Callback<SkmResult>() {
            
            @Override
            public void onResponse(Call<SkmResult> call, Response<SkmResult> response) {
                // The loading indicator is hidden first in both callbacks, so it comes down
                // whatever the outcome.
                hideLoading();
                if (response.isSuccessful()) {
                    final SkmResult result = response.body();
                    // Only a reported success starts the countdown. A refused request shows the
                    // server's own error message and leaves the button as it was.
                    if (result.isSuceed()) {
                        ToastUtils.show(R.string.sms_captcha_success);
                        startCountdown();
                    } else {
                        ToastUtils.show(result.getErrorMessage());
                    }
                } else {
                    // A non-success HTTP status and a transport failure both show the same generic
                    // failure toast.
                    ToastUtils.show(R.string.sms_captcha_failure);
                }
            }

            @Override
            public void onFailure(Call<SkmResult> call, Throwable error) {
                error.printStackTrace();
                hideLoading();
                ToastUtils.show(R.string.sms_captcha_failure);
            }
        });
    }
    
    /**
     * Checks the phone code, the number and the typed code in that order, stopping at the first
     * blank one and putting an error on its field.
     */
    private void submitQuickLogin() {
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
        String captcha = captchaInput.getText().toString();
        if (StringUtil.isBlank(captcha)) {
            captchaInput.setError(getString(R.string.member_hint_code));
            return;
        }
        // The formatted phone number is sent as the username, built the same way as the number in
        // requestSmsCode.
        String username = PhoneNumbers.format(phoneCode, phone);
        showLoading();
        ApiClient.getApiService().quickLogin(username, captcha).enqueue(new Callback<User>() {
            
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                hideLoading();
                if (response.isSuccessful()) {
                    final User user = response.body();
                    // A null body and any result other than "00" both count as a wrong phone or
                    // code; only an HTTP error or a transport failure is reported as a network
                    // problem.
                    if (user != null && "00".equals(user.getLoginResult())) { // 00 success
                        ToastUtils.show(R.string.member_login_success);
                        // The quick-login flag is set before saving, so the stored user carries
                        // it.
                        user.setQuickLogin(true);
                        UserSession.saveUser(user);
                        SkpPushReceiver.bindPushRegistration();
                        PushTokenBinder.bindToken();
                        EventBus.getDefault().post(new LoginStateEvent());
                        getActivity().finish();
                    } else {
                        ToastUtils.show(R.string.member_login_error_phone_captcha);
                    }
                } else {
                    ToastUtils.show(R.string.member_login_error_network);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable error) {
                error.printStackTrace();
                hideLoading();
                ToastUtils.show(R.string.member_login_error_network);
            }
        });
    }

    /**
     * Created for each countdown and dropped when it ends, so it is set only while counting.
     */
    CountDownTimer countDownTimer;

    private void startCountdown() {
        if (countDownTimer == null) {
            // 60,000 ms in 1,000 ms steps gives one tick about every second. A timer that already
            // exists is reused rather than replaced.
            countDownTimer = new CountDownTimer(60 * 1000, 1 * 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Ticks can arrive slightly before each whole second, so the remaining time is
                    // rounded: 59,600 ms becomes 59.6 and is shown as 60, and 1,400 ms is shown as
                    // 1.
                    String text = "" + Math.round(millisUntilFinished / 1000f);
                    getCodeButton.setText(text);
                }

                @Override
                public void onFinish() {
                    // Clearing the field first lets updateGetCodeButton enable the button again on
                    // later edits.
                    countDownTimer = null;
                    getCodeButton.setText(R.string.sign_captcha);
                    // The button is enabled directly here, without the empty-field check; the next
                    // text change applies that check again.
                    setGetCodeEnabled(true);
                }
            };
        }
        // Disabled here as well, since starting the timer does not itself touch the button.
        setGetCodeEnabled(false);
        countDownTimer.start();
    }
    
    private void setGetCodeEnabled(boolean enabled) {
        if (enabled) {
            getCodeButton.setEnabled(true);
        } else {
            getCodeButton.setEnabled(false);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Screens that were cancelled or that failed return without RESULT_OK and are ignored,
        // leaving the fields unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_OPEN_CAPTCHA) {
                String captchaText = data.getStringExtra("captcha_text");
                // An empty captcha sends nothing, so no SMS request is made and no countdown
                // starts.
                if (!TextUtils.isEmpty(captchaText)) {
                    requestSmsCode(captchaText);
                }
            } else if (requestCode == REQUEST_SELECT_COUNTRY) {
                Country country = (Country) data.getSerializableExtra("EXTRA_COUNTRY");
                // The country's name is shown, and its code replaces the phone code field; that
                // setText fires the text watcher, which rechecks the get-code button.
                countryView.setText(country.getName());
                phoneCodeInput.setText(country.getCode());
            }
        }
    }
    
}
