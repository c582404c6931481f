/*
 * Lets a signed-in user change their password. The submit handler checks the three fields in order
 * and stops at the first failure, showing the error on that field. PasswordChangeTask then calls
 * UserApi off the main thread while a loading dialog is shown. On success the session is cleared,
 * LoginActivity is opened and this screen finishes.
 */
package com.mirito.shinkong.ui.member;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.util.StringUtil;
import com.ixnelio.framework.ui.ToastUtils;
import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.UmallResult;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.url.UserApi;
import com.mirito.shinkong.view.LoadingDialog;

public class ChangePasswordActivity extends BaseActivity {

	EditText currentPasswordEdit, newPasswordEdit, confirmPasswordEdit;
	Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_change_password);
		setTitle(R.string.member_page_change_password);
		initViews();
	}

	private void initViews() {
		currentPasswordEdit = (EditText) findViewById(R.id.password_current);
		newPasswordEdit = (EditText) findViewById(R.id.password_new);
		confirmPasswordEdit = (EditText) findViewById(R.id.password_confirm);
		submitButton = (Button) findViewById(R.id.password_submit);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String passwordCurrent = currentPasswordEdit.getText().toString();
				if (StringUtil.isBlank(passwordCurrent)) {
					currentPasswordEdit.setError(getString(R.string.member_hint_password_current));
					return;
				}

				String passwordNew = newPasswordEdit.getText().toString();
				if (StringUtil.isBlank(passwordNew)) {
					newPasswordEdit.setError(getString(R.string.member_hint_password_new));
					return;
				}
				// The length is checked after trimming, so "  abc  " passes the blank check but is
				// rejected as 3 characters. The untrimmed text is what gets sent.
				if (passwordNew.trim().length() < 6) {
					newPasswordEdit.setError(getString(R.string.member_error_password_too_short));
					return;
				}

				String passwordConfirm = confirmPasswordEdit.getText().toString();
				if (StringUtil.isBlank(passwordConfirm)) {
					confirmPasswordEdit.setError(getString(R.string.member_hint_password_confirm));
					return;
				}

				// The comparison uses the untrimmed text, so a difference only in leading or
				// trailing spaces counts as a mismatch.
				if (!passwordConfirm.equals(passwordNew)) {
					confirmPasswordEdit.setError(getString(R.string.member_error_password_not_match));
					return;
				}
				new PasswordChangeTask(passwordCurrent, passwordNew).execute();
			}
		});
	}

	class PasswordChangeTask extends AsyncTask<Void, Integer, UmallResult> {
		String currentPassword;
		String newPassword;
		LoadingDialog progressDialog;

		public PasswordChangeTask(String current, String updated) {
			currentPassword = current;
			newPassword = updated;
			// The dialog is built in the constructor on the UI thread, shown in onPreExecute and
			// dismissed in onPostExecute.
			progressDialog = new LoadingDialog(ChangePasswordActivity.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected UmallResult doInBackground(Void... params) {
			// Any exception is logged and turned into a null result, which onPostExecute treats
			// the same as a server-side failure.
			try {
				return UserApi.changePassword(currentPassword, newPassword);
			} catch (Exception e) {
				Logger.error("", "", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(UmallResult result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result != null && result.isSuceed()) {
				ToastUtils.show("");
				// After a successful change the stored user is removed and the login screen is
				// opened, so the user must sign in again.
				UserSession.clearUser();
				startActivity(new Intent(ChangePasswordActivity.this, LoginActivity.class));
				ChangePasswordActivity.this.finish();
			} else {
				ToastUtils.show("");
			}
		}
	}

}
