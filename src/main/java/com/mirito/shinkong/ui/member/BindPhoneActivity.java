/*
 * Binds a phone number to a third-party login identified by the "unionid" intent extra. The user
 * enters a country code and a phone number, requests an SMS code (optionally after a captcha
 * screen), then submits that code. On success the returned user becomes the session, push
 * registrations are bound, a login event is posted and the screen finishes with RESULT_OK. Whether
 * the get-code button is enabled depends on both input fields and on whether a countdown is
 * running; a non-null countDownTimer marks a running countdown. The country picker, captcha screen
 * and account login all report back through onActivityResult, told apart by request code.
 */
package com.mirito.shinkong.ui.member;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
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
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.event.LoginStateEvent;
import com.mirito.shinkong.format.PhoneNumbers;
import com.mirito.shinkong.push.PushTokenBinder;
import com.mirito.shinkong.push.SkpPushReceiver;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.ui.CaptchaActivity;
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.url.WebUrls;

import org.greenrobot.eventbus.EventBus;

public class BindPhoneActivity extends BaseActivity {

	TextView countryView;
	EditText phoneEdit, phoneCodeEdit, codeEdit;
	Button getCodeButton, submitButton;
	CountDownTimer countDownTimer;
	/**
	 * Request code for the account-login screen; an OK result from it also closes this screen.
	 */
	private final int loginRequestCode = 110;

	private boolean captchaRequired = false;

	String unionId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_bind_phone);
		setTitle(R.string.member_page_bind_phone);

		if (getIntent().hasExtra("unionid")) {
			unionId = getIntent().getStringExtra("unionid");
		}

		countryView = (TextView) findViewById(R.id.login_country);
		countryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Request code 20000 is matched in onActivityResult to read the chosen country.
				startActivityForResult(new Intent(BindPhoneActivity.this, CountryActivity.class), 20000);
			}
		});
		phoneEdit = (EditText) findViewById(R.id.login_phone);
		phoneCodeEdit = (EditText) findViewById(R.id.login_phone_code);
		codeEdit = (EditText) findViewById(R.id.login_code);
		getCodeButton = (Button) findViewById(R.id.login_get_code);
		submitButton = (Button) findViewById(R.id.login_submit);

		TextView helpText = (TextView) findViewById(R.id.login_help_text);
		helpText.setText(Html.fromHtml(getString(R.string.help_text_for_quick_login)));
		helpText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebBrowserActivity.launch(BindPhoneActivity.this, WebUrls.agreementUrl());
			}
		});

		findViewById(R.id.login_with_account).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(BindPhoneActivity.this, LoginWithAccountActivity.class), loginRequestCode);
			}
		});

		// Called once before the watchers are attached, so the button starts disabled while the
		// fields are empty.
		refreshButtonState();
		phoneCodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				refreshButtonState();
			}
		});

		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				refreshButtonState();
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
				submitBind();
			}
		});
	}
	private void refreshButtonState() {

		String phoneCode = phoneCodeEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();

		// The countDownTimer null check keeps the button disabled for the whole countdown, even if
		// the user edits either field meanwhile.
		if (!TextUtils.isEmpty(phoneCode) && !TextUtils.isEmpty(phone) && countDownTimer == null) {
			setGetCodeEnabled(true);
		} else {
			setGetCodeEnabled(false);
		}
	}

	/**
	 * Both fields are checked for blanks before any network call, and the error is shown on the
	 * first field that fails.
	 */
	private void requestCaptcha() {
		String phoneCode = phoneCodeEdit.getText().toString();
		if (StringUtil.isBlank(phoneCode)) {
			phoneCodeEdit.setError(getString(R.string.member_hint_phone_code));
			return;
		}
		String phoneNum = phoneEdit.getText().toString();
		if (StringUtil.isBlank(phoneNum)) {
			phoneEdit.setError(getString(R.string.member_hint_phone));
			return;
		}
		// When captchaRequired is set, the code request waits for CaptchaActivity to return its
		// text under request code 10000.
		if (captchaRequired) {
			startActivityForResult(new Intent(this, CaptchaActivity.class), 10000);
		} else {
			requestSmsCode("");
		}
	}

	private void requestSmsCode(String captchaText) {

		// PhoneNumbers.format combines the country-code field and the number field into the single
		// phone string sent to the server.
		String phone = PhoneNumbers.format(phoneCodeEdit.getText().toString(), phoneEdit.getText().toString());
		String captchaKey = MyApplication.getInstance().getDeviceUuid();
		showLoading();
		ApiClient.getApiService().sendQuickLoginCode(phone, captchaKey, captchaText).enqueue(new Callback<SkmResult>() {
			@Override
			public void onFailure(Call<SkmResult> call, Throwable t) {
				t.printStackTrace();
				hideLoading();
				ToastUtils.show(R.string.sms_captcha_failure);
			}
			@Override
			public void onResponse(Call<SkmResult> call, Response<SkmResult> response) {
				hideLoading();
				if (response.isSuccessful()) {
					// The countdown starts only on a server-reported success. Otherwise the
					// server's own error message is shown and the button state is left unchanged.
					if (response.body().isSuceed()) {
						ToastUtils.show(R.string.sms_captcha_success);
						startCountdown();
					} else {
						ToastUtils.show(response.body().getErrorMessage());
					}
				} else {
					ToastUtils.show(R.string.sms_captcha_failure);
				}
			}
		});
	}

	private void submitBind() {

		String phoneCode = phoneCodeEdit.getText().toString();
		if (StringUtil.isBlank(phoneCode)) {
			phoneCodeEdit.setError(getString(R.string.member_hint_phone_code));
			return;
		}

		String phoneNum = phoneEdit.getText().toString();
		if (StringUtil.isBlank(phoneNum)) {
			phoneEdit.setError(getString(R.string.member_hint_phone));
			return;
		}

		String code = codeEdit.getText().toString();
		if (StringUtil.isBlank(code)) {
			codeEdit.setError(getString(R.string.member_hint_code));
			return;
		}

		String phone = PhoneNumbers.format(phoneCode, phoneNum);
		showLoading();
		// The login is done with the union id, the formatted phone and the SMS code together.
		ApiClient.getApiService().thirdLoginWithPhone(unionId, phone, code).enqueue(new Callback<User>() {
			@Override
			public void onResponse(Call<User> call, Response<User> response) {
				hideLoading();
				if (response.isSuccessful() && response.body().isSuceed()) {
					ToastUtils.show(R.string.member_bind_phone_success);
					User user = response.body();
					// The quick-login flag is set before saveUser, so the stored session carries
					// it.
					user.setQuickLogin(true);
					UserSession.saveUser(user);
					SkpPushReceiver.bindPushRegistration();
					PushTokenBinder.bindToken();

					// Posted after the session is saved, so subscribers that read UserSession see
					// the new user.
					EventBus.getDefault().post(new LoginStateEvent());
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtils.show(R.string.member_bind_phone_failure);
				}
			}
			@Override
			public void onFailure(Call<User> call, Throwable t) {
				t.printStackTrace();
				hideLoading();
				ToastUtils.show(R.string.member_bind_phone_failure);
			}
		});
	}

	private void startCountdown() {

		// An existing timer is reused; calling start() on it restarts the countdown from the full
		// 60 seconds.
		if (countDownTimer == null) {
			// The countdown runs for 60 s with 1 s ticks. onTick rounds the remaining time, so
			// 59,980 ms shows as 60 and 500 ms shows as 1.
			countDownTimer = new CountDownTimer(60 * 1000, 1000) {
				public void onTick(long millisUntilFinished) {
					String seconds = "" + Math.round(millisUntilFinished / 1000f);
					getCodeButton.setText(seconds);
				}
				public void onFinish() {
					// Clearing the field lets refreshButtonState enable the button again. onFinish
					// itself re-enables the button without re-checking the fields.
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
		// Cancelling stops pending ticks from updating the button after the activity is gone.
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only OK results are handled; a cancelled picker, captcha or login does nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 10000) {
				// An empty captcha text sends no SMS request.
				String captchaText = data.getStringExtra("captcha_text");
				if (!TextUtils.isEmpty(captchaText))
					requestSmsCode(captchaText);
			} else if (requestCode == 20000) {
				// The country picker returns a serialized Country. Its code and either its English
				// name or its local name go into the label, chosen by the locale language.
				Country country = (Country) data.getSerializableExtra("EXTRA_COUNTRY");
				if ("".equals(getResources().getConfiguration().locale.getLanguage())) {
					countryView.setText(String.format("", country.getNameEn(), country.getCode()));
				} else {
					countryView.setText(String.format("", country.getName(), country.getCode()));
				}
			} else if (requestCode == loginRequestCode) {
				// Logging in with an account has already finished the sign-in, so this bind screen
				// is closed as well.
				finish();
			}
		}
	}
}
