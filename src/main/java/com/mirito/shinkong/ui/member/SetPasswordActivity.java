/*
 * Lets the user set a new password. Both inputs are checked on submit, and only when every check
 * passes does SetPasswordTask send the password to UserApi.setPassword in the background. The
 * outcome is shown as a toast, and on success the screen closes.
 */
package com.mirito.shinkong.ui.member;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.ui.ToastUtils;
import com.ixnelio.framework.util.StringUtil;
import com.mirito.shinkong.R;
import com.mirito.shinkong.url.UserApi;
import com.mirito.shinkong.bean.UmallResult;
import com.mirito.shinkong.ui.BaseActivity;

public class SetPasswordActivity extends BaseActivity {

    EditText newPasswordInput;
    EditText confirmInput;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_set_password);
        setTitle(R.string.member_page_set_password);
        
        initViews();
    }

    private void initViews() {
        newPasswordInput = (EditText) findViewById(R.id.password_new);
        confirmInput = (EditText) findViewById(R.id.password_confirm);
        submitButton = (Button) findViewById(R.id.password_submit);
        
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so the value compared and sent is exactly what was
                // typed, spaces included.
                String newPassword = newPasswordInput.getText().toString();
                if (StringUtil.isBlank(newPassword)) {
                    newPasswordInput.setError(getString(R.string.member_hint_password_new));
                    return;
                } 
                // Length is measured after trimming. "abc123" has 6 characters and passes, but "
                // abc  " counts as 3 and fails even though the untrimmed text is longer.
                if (newPassword.trim().length() < 6) {
                    newPasswordInput.setError(getString(R.string.member_error_password_too_short));
                    return;
                }
                // The checks run in order and stop at the first failure, so only one error mark
                // appears at a time.
                String newPasswordConfirm = confirmInput.getText().toString();
                if (StringUtil.isBlank(newPasswordConfirm)) {
                    confirmInput.setError(getString(R.string.member_hint_password_confirm));
                    return;
                } 
                // The comparison is on untrimmed text, so a trailing space in only one field makes
                // the two differ.
                if (!newPasswordConfirm.equals(newPassword)) {
                    confirmInput.setError(getString(R.string.member_error_password_not_match));
                    return;
                }
                
                new SetPasswordTask(newPassword).execute();
            }
        });
    }

    /**
     * Uses showLoading and hideLoading from BaseActivity rather than its own dialog.
     */
    class SetPasswordTask extends AsyncTask<Void, Void, UmallResult> {

        String password;
        
        public SetPasswordTask(String password) {
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected UmallResult doInBackground(Void... params) {
            try {
                return UserApi.setPassword(password);
            } catch (Exception e) {
                Logger.error("", "", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(UmallResult result) {
            super.onPostExecute(result);
            hideLoading();
            // A null result (from a logged exception) and a non-success result both show the same
            // failure toast and leave the screen open.
            if (result != null && result.isSuceed()) {
                ToastUtils.show("密码设置成功");
                finish();
            } else {
                ToastUtils.show("密码设置失败");
            }
        }
    }
}
