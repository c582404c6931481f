/*
 * Resets a password from a phone number, an SMS code and a birth date. The get-code button enables
 * once the trimmed phone has at least 8 characters and no countdown is running. Tapping it runs
 * SendCodeTask, which calls SmsApi in the background and, on success, starts a 60-second
 * countdown. Submit checks the fields and runs ResetPasswordTask with the birth date stripped of
 * slashes, closing the screen on success. Each task shows a loading dialog, turns any exception
 * into a null result, and handles its result on the UI thread.
 */
package com.mirito.shinkong.ui.member;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ixnelio.framework.util.StringUtil;
import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.ui.ToastUtils;
import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.url.SmsApi;
import com.mirito.shinkong.url.UserApi;
import com.mirito.shinkong.view.LoadingDialog;

import java.util.Calendar;

@Deprecated
public class ResetPasswordActivity extends BaseActivity {

	TextView phoneInput;
	TextView codeInput;
	TextView birthText;
	Button getCodeButton;
	Button submitButton;
	/**
	 * The date picker opens on today's date.
	 */
	DatePickerDialog birthPicker;
	/**
	 * Non-null only while a countdown runs; the phone watcher reads it to keep the button
	 * disabled.
	 */
	CountDownTimer countDownTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_reset_password);
		setTitle(R.string.member_page_reset_password);
		
		initViews();
	}

	private void initViews() {
		phoneInput = (TextView) findViewById(R.id.reset_phone);
		codeInput = (TextView) findViewById(R.id.reset_code);
		birthText = (TextView) findViewById(R.id.reset_birth);
		getCodeButton = (Button) findViewById(R.id.reset_get_code);
		// The button stays disabled until the phone watcher sees enough characters.
		setGetCodeEnabled(false);
		submitButton = (Button) findViewById(R.id.reset_submit);
		
		Calendar now = Calendar.getInstance();
		birthPicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months are zero-based, hence the +1; for example, month 0 is shown as
				// "01".
				birthText.setText(String.format("%d/%02d/%02d", year, month + 1, day));
			}
		}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phone = s.toString().trim();
				// Needs at least 8 characters after trimming, and no countdown running.
				if (StringUtil.isBlank(phone) || phone.length() < 8 || countDownTimer != null) {
					setGetCodeEnabled(false);
				} else {
					setGetCodeEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
			}
			
			@Override
			public void afterTextChanged(Editable s) {	
			}
		});
		
		birthText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				birthPicker.show();
			}
		});
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only blankness is checked here; the length rule is enforced by the watcher that
				// enables the button.
				String phone = phoneInput.getText().toString().trim();
				if (StringUtil.isBlank(phone)) {
					phoneInput.setError(getString(R.string.member_hint_phone_for_reset_password));
					return;
				}
				
				new SendCodeTask(phone).execute(new Void[0]);
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneInput.getText().toString().trim();
				if (StringUtil.isBlank(phone)) {
					ToastUtils.show(R.string.member_hint_phone_for_reset_password);
					return;
				}
				String code = codeInput.getText().toString().trim();
				if (StringUtil.isBlank(code)) {
					ToastUtils.show(R.string.member_hint_code_for_reset_password);
					return;
				}
				// Removing the slashes turns a picked date into digits only: the year, then the
				// two-digit month and day.
				String birth = birthText.getText().toString().replace("/", "");
				if (StringUtil.isBlank(birth)) {
					ToastUtils.show(R.string.member_hint_birth_for_reset_password);
					return;
				}
				
				new ResetPasswordTask(phone, code, birth).execute(new Void[0]);
			}
		});
	}
	
	private void setGetCodeEnabled(boolean enabled) {
		if (enabled) {
			getCodeButton.setEnabled(true);
			getCodeButton.setTextColor(getResources().getColor(R.color.red));
		} else {
			getCodeButton.setEnabled(false);
			getCodeButton.setTextColor(getResources().getColor(R.color.btn_white_disable));
		}
	}
	
	/**
	 * Uses the raw AsyncTask types; execute is called with a Void[] array, so the cast in
	 * doInBackground holds.
	 */
	class SendCodeTask extends AsyncTask {
		String phone;
		LoadingDialog progressDialog;
		
		public SendCodeTask(String phone) {
			this.phone = phone;
			progressDialog = new LoadingDialog(ResetPasswordActivity.this);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog.show();
			
			// Disabling the button while the request is in flight stops repeated taps from sending
			// more codes.
			setGetCodeEnabled(false);
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			return requestCode((Void[]) params);
		}
		
		protected SkmResult requestCode(Void... params) {
			try {
				return SmsApi.sendResetPasswordSms(phone);
			} catch (Exception e) {
				Logger.error("", "", e);
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(Object result) {
			handleResult((SkmResult) result);
		}
		
		protected void handleResult(SkmResult result) {
			// The superclass callback is called here, from handleResult, instead of from the
			// override.
			super.onPostExecute(result);
			
			progressDialog.dismiss();
			
			if (result != null && result.isSuceed()) {
				ToastUtils.show(R.string.sms_captcha_success);
				// The field is set when the timer is created and cleared in onFinish, so a running
				// countdown keeps the phone watcher from enabling the button.
				countDownTimer = new CountDownTimer(60000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						String s = ("" + Math.round(millisUntilFinished / 1000f));
						getCodeButton.setText(s);
					}
					
					@Override
					public void onFinish() {
						countDownTimer = null;
						getCodeButton.setText(R.string.member_captcha);
						setGetCodeEnabled(true);
					}
				}.start();
			} else {
				// On failure the button is enabled again right away so the user can retry.
				setGetCodeEnabled(true);
				
				ToastUtils.show(R.string.sms_captcha_failure);
			}
		}
	}

	class ResetPasswordTask extends AsyncTask {
		String phone;
		String code;
		String birth;
		LoadingDialog progressDialog;
		
		public ResetPasswordTask(String phone, String code, String birth) {
			this.phone = phone;
			this.code = code;
			this.birth = birth;
			progressDialog = new LoadingDialog(ResetPasswordActivity.this);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog.show();
		}
		
		@Override
		protected Object doInBackground(Object... params) {
            return resetPassword((Void[]) params);
        }
		
		protected SkmResult resetPassword(Void... params) {
			try {
				return UserApi.resetPassword(phone, code, birth);
			} catch (Exception e) {
				Logger.error("", "", e);
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(Object result) {
			handleResult((SkmResult) result);
		}
		
		protected void handleResult(SkmResult result) {
			super.onPostExecute(result);
			
	        progressDialog.dismiss();
			
			// A null result means the background call threw and shows the network message. A
			// non-null failure shows the server's message if it is not blank, and a generic
			// failure otherwise.
			if (result != null) {
				if (result.isSuceed()) {
					ToastUtils.show(R.string.member_reset_success);
					
					// The screen closes only when the reset succeeds.
					ResetPasswordActivity.this.finish();
				} else if (StringUtil.isNotBlank(result.getMessage())){
					ToastUtils.show(result.getMessage());
				} else {
					ToastUtils.show(R.string.member_reset_failure);
				}
			} else {
				ToastUtils.show(R.string.member_reset_network);
			}
		}
	}

}
