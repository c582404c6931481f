/*
 * Collects a country code, phone number, SMS code and password, then registers the user. Getting a
 * code first opens the captcha screen with request 10000; the captcha text it returns is sent with
 * the device UUID to request an SMS, and a confirmed send starts a 60-second countdown that keeps
 * the get-code button disabled. The country picker, opened with request 20000, fills in the
 * country name and dialling code. Submit checks each field in screen order, posts the
 * registration, and closes the screen on success.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.url.WebUrls;

@Deprecated
public class RegisterActivity extends BaseActivity {

    TextView countryText;
	EditText phoneCodeInput;
	EditText phoneInput;
	EditText codeInput;
	EditText passwordInput;
	EditText passwordConfirmInput;
	Button getCodeButton;
	Button submitButton;
	CheckBox agreementCheckBox;
	/**
	 * Non-null only while the 60-second countdown runs; updateGetCodeButton reads it so that
	 * typing during a countdown cannot re-enable the button.
	 */
	CountDownTimer countdownTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_register);
		setTitle(R.string.member_page_register);
		
		initViews();
	}

	private void initViews() {
        countryText = (TextView) findViewById(R.id.register_country);
		phoneCodeInput = (EditText) findViewById(R.id.register_phone_code);
		phoneInput = (EditText) findViewById(R.id.register_phone);
		codeInput = (EditText) findViewById(R.id.register_code);
		passwordInput = (EditText) findViewById(R.id.register_password);
		passwordConfirmInput = (EditText) findViewById(R.id.register_password_confirm);
		getCodeButton = (Button) findViewById(R.id.register_get_code);
		submitButton = (Button) findViewById(R.id.register_submit);
		agreementCheckBox = (CheckBox) findViewById(R.id.register_agreement);

        countryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 20000 sends the picker's result to the country branch of
                // onActivityResult.
                startActivityForResult(new Intent(RegisterActivity.this, CountryActivity.class), 20000);
            }
        });

		findViewById(R.id.register_agreement_link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebBrowserActivity.launch(RegisterActivity.this, WebUrls.agreementUrl());
			}
		});

		// Called once before the listener is attached, so the initial button state matches the
		// checkbox.
		updateSubmitButton();
		agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateSubmitButton();
			}
		});

		// Sets the initial get-code state before any text has been typed.
		updateGetCodeButton();
		phoneCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateGetCodeButton();
			}
		});
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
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
				submit();
			}
		});
	}
	
	private void updateGetCodeButton() {
        String phoneCode = phoneCodeInput.getText().toString().trim();
		String phone = phoneInput.getText().toString().trim();
		
		// Both trimmed fields must be non-empty and no countdown may be running; for example, a
		// country code with an empty phone field leaves the button disabled.
		if (!TextUtils.isEmpty(phoneCode) && !TextUtils.isEmpty(phone) && countdownTimer == null) {
			setGetCodeEnabled(true);
		} else {
			setGetCodeEnabled(false);
		}
	}

	private void updateSubmitButton() {
		// The agreement checkbox is the only condition for enabling submit; the field checks
		// happen when submit runs.
		if (agreementCheckBox.isChecked()) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
	}
	
	private void onGetCodeClicked() {
        // Checks again at click time and marks the first empty field, so the captcha screen opens
        // only when both fields are filled.
        if (StringUtil.isBlank(phoneCodeInput.getText().toString())) {
            phoneCodeInput.setError(getString(R.string.member_hint_phone_code));
            return;
        }
		if (StringUtil.isBlank(phoneInput.getText().toString())) {
			phoneInput.setError(getString(R.string.member_hint_phone));
			return;
		}
		
		// The captcha screen's result comes back to onActivityResult with code 10000, which passes
		// its text to requestSmsCode.
		startActivityForResult(new Intent(this, CaptchaActivity.class), 10000);
	}

	private void requestSmsCode(String captchaText) {
		// The country code and number are joined by PhoneNumbers.format. submit builds the number
		// the same way, so the SMS and the registration use the same value.
		String phone = PhoneNumbers.format(phoneCodeInput.getText().toString(), phoneInput.getText().toString());
        // The device UUID is sent as the captcha key together with the captcha text the user
        // typed.
        String captchaKey = MyApplication.getInstance().getDeviceUuid();

        showLoading();

        ApiClient.getApiService().sendRegisterCode(phone, captchaKey, captchaText).enqueue(new Callback<SkmResult>() {
            @Override
            public void onResponse(Call<SkmResult> call, Response<SkmResult> response) {
                hideLoading();
                // There are three outcomes: an HTTP success with a success flag shows a toast and
                // starts the countdown, an HTTP success without the flag shows the server's
                // message, and an HTTP error shows a generic failure.
                if (response.isSuccessful()) {
                    if (response.body().isSuceed()) {
                        ToastUtils.show(R.string.sms_captcha_success);
                        // The countdown starts only after a confirmed send, so a failed send
                        // leaves the button usable for a retry.
                        startCountdown();
                    } else {
                        ToastUtils.show(response.body().getErrorMessage());
                    }
                } else {
                    ToastUtils.show(R.string.sms_captcha_failure);
                }
            }

            @Override
            public void onFailure(Call<SkmResult> call, Throwable t) {
                t.printStackTrace();
                hideLoading();
                ToastUtils.show(R.string.sms_captcha_failure);
            }
        });

	}
	
	private void submit() {
        // Each check returns at the first failing field, so the user sees one field's error at a
        // time.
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

		String password = passwordInput.getText().toString();
        if (StringUtil.isBlank(password)) {
            passwordInput.setError(getString(R.string.member_hint_password));
            return;
        } else if (password.length() < 6) {
            passwordInput.setError(getString(R.string.member_error_password_too_short));
            return;
        }

		String passwordConfirm = passwordConfirmInput.getText().toString();
        if (StringUtil.isBlank(passwordConfirm)) {
            passwordConfirmInput.setError(getString(R.string.member_hint_password_confirm));
            return;
        } else if (!password.equals(passwordConfirm)) {
            passwordInput.setError(getString(R.string.member_error_password_not_match));
            passwordConfirmInput.setError(getString(R.string.member_error_password_not_match));
            return;
        }

        String phoneFull = PhoneNumbers.format(phoneCode, phone);
		
		showLoading();
		
		// Both the password and its confirmation are sent, with the phone number built the same
		// way as for the SMS request.
		ApiClient.getApiService().register(phoneFull, captcha, password, passwordConfirm).enqueue(new Callback<SkmResult>() {
			@Override
			public void onResponse(Call<SkmResult> call, Response<SkmResult> response) {
				hideLoading();
				if (response.isSuccessful()) {
					if (response.body().isSuceed()) {
						ToastUtils.show(R.string.member_register_success);
						// The screen closes only on success; on any failure the inputs stay for a
						// retry.
						RegisterActivity.this.finish();
					} else {
						ToastUtils.show(response.body().getErrorMessage());
					}
				} else {
					ToastUtils.show(R.string.member_register_failure);
				}
			}

			@Override
			public void onFailure(Call<SkmResult> call, Throwable t) {
				t.printStackTrace();
				hideLoading();
				ToastUtils.show(R.string.member_register_failure);
			}
		});
	}
	
	private void startCountdown() {
		// The timer is built for each countdown and dropped when it ends, so it is set only while
		// counting.
		if (countdownTimer == null) {
			// Runs 60000 ms with a tick every 1000 ms; onTick rounds the remaining milliseconds to
			// seconds, for example 59400 gives 59.4, which rounds to 59.
			countdownTimer = new CountDownTimer(60000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					String s = ("" + Math.round(millisUntilFinished / 1000f));
					getCodeButton.setText(s);
				}
				
				@Override
				public void onFinish() {
					
					// Clearing the field marks the countdown as over, so updateGetCodeButton may
					// enable the button again.
					countdownTimer = null;
					getCodeButton.setText(R.string.sign_captcha);
					setGetCodeEnabled(true);
				}
			};
		}
		
		// The button is disabled before the timer starts and stays disabled until onFinish.
		setGetCodeEnabled(false);
		countdownTimer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from writing to the button after the activity is
		// destroyed.
		if (countdownTimer != null) {
			countdownTimer.cancel();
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
        // Only RESULT_OK is handled, so cancelling the captcha or country screen leaves everything
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10000) {
                String captcha = data.getStringExtra("captcha_text");
                // Empty captcha text is ignored and no SMS is requested.
                if (!TextUtils.isEmpty(captcha)) {
                    requestSmsCode(captcha);
                }
            } else if (requestCode == 20000) {
                Country country = (Country) data.getSerializableExtra("EXTRA_COUNTRY");
                countryText.setText(country.getName());
                // Setting the dialling code fires the text watcher, which re-evaluates the
                // get-code button.
                phoneCodeInput.setText(country.getCode());
            }
        }
    }

}
