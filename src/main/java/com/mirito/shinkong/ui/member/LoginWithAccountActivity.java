/*
 * Collects a username and password, runs the login on a background AsyncTask, and hands the
 * resulting User back to the caller. The username field is prefilled from the stored last phone,
 * and the forgot-password and register links just open those screens. A User whose login result is
 * "00" is returned in EXTRA_USER with RESULT_OK and this screen finishes. Any other outcome shows
 * a toast and leaves the screen open.
 */
package com.mirito.shinkong.ui.member;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.ui.ToastUtils;
import com.ixnelio.framework.util.PrefsStore;
import com.ixnelio.framework.util.StringUtil;
import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.url.UserApi;

public class LoginWithAccountActivity extends BaseActivity {

    EditText usernameInput;
    EditText passwordInput;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_login);
        setTitle(R.string.member_page_login_with_account);

        usernameInput = (EditText) findViewById(R.id.login_username);
        String lastPhone = PrefsStore.getString(this, "PREFERENCE_LAST_LOGIN_PHONE");
        if (!TextUtils.isEmpty(lastPhone)) {
            usernameInput.setText(lastPhone);
        }
        passwordInput = (EditText) findViewById(R.id.login_password);
        submitButton = (Button) findViewById(R.id.login_submit);

        findViewById(R.id.login_to_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginWithAccountActivity.this, ForgotPasswordActivity.class));
            }
        });

        findViewById(R.id.login_to_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginWithAccountActivity.this, RegisterActivity.class));
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameInput.getText().toString();
                if (StringUtil.isBlank(username)) {
                    usernameInput.setError(getString(R.string.member_hint_username));
                    return;
                }
                String password = passwordInput.getText().toString();
                if (StringUtil.isBlank(password)) {
                    passwordInput.setError(getString(R.string.member_hint_password));
                    return;
                }
                // Stops at the first blank field. Otherwise it creates a fresh task on each tap,
                // since an AsyncTask instance can execute only once.
                new LoginTask(username, password).execute();
            }
        });
    }

    /**
     * Shows the loading indicator in onPreExecute and runs UserApi.loginWithPassword off the main
     * thread. It reports back through onPostExecute on the main thread.
     */
    class LoginTask extends AsyncTask<Void, Void, User> {
        String username;
        String password;

        public LoginTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected User doInBackground(Void... params) {
            User user = null;
            try {
                // Any exception becomes a null user, which onLoginResult reports with the
                // network-error toast rather than the wrong-account one.
                user = UserApi.loginWithPassword(username, password);
            } catch (Exception e) {
                Logger.error("", "", e);
                user = null;
            }
            return user;

        }

        @Override
        protected void onPostExecute(User user) {
            onLoginResult(user);
        }

        protected void onLoginResult(User user) {
            super.onPostExecute(user);
            hideLoading();
            if (user != null) {
                // Only result code "00" counts as success. LoginActivity reads EXTRA_USER from
                // this result and passes it to onLoginSuccess.
                if ("00".equals(user.getLoginResult())) {
                    Intent data = new Intent();
                    data.putExtra("EXTRA_USER", user);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // A reply with any other result code is treated as wrong credentials.
                    ToastUtils.show(R.string.member_login_error_account);
                }
            } else {
                ToastUtils.show(R.string.member_login_error_network);
            }
        }
    }

}
