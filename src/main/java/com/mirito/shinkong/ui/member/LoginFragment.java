/*
 * Lets a user sign in with a username and password, and links to the forgot-password and register
 * screens. createContentView inflates the form, keeps its fields and, on submit, checks that
 * neither input is blank before starting a LoginTask. The task shows a loading dialog and runs the
 * login call off the main thread. On a login result of "00" it saves the user in UserSession,
 * binds the push registration and token, posts a LoginStateEvent and closes the host activity. Any
 * other result shows an account error, and a null result, which comes from any exception, shows a
 * network error.
 */
package com.mirito.shinkong.ui.member;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.ui.ToastUtils;
import com.ixnelio.framework.util.StringUtil;
import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.event.LoginStateEvent;
import com.mirito.shinkong.push.PushTokenBinder;
import com.mirito.shinkong.push.SkpPushReceiver;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseFragment;
import com.mirito.shinkong.url.UserApi;
import com.mirito.shinkong.view.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * For login by username and password.
 */
@Deprecated
public class LoginFragment extends BaseFragment {

    public LoginFragment() {
        super();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.member_login, null);

        // These three fields are set here and read by the click handlers and by LoginTask, so they
        // are usable only after this method has run.
        usernameInput = (EditText) v.findViewById(R.id.login_username);
        passwordInput = (EditText) v.findViewById(R.id.login_password);
        loginButton = (Button) v.findViewById(R.id.login_submit);

        v.findViewById(R.id.login_to_forgot_password).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ForgotPasswordActivity.class));
            }
        });
        v.findViewById(R.id.login_to_register).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RegisterActivity.class));
            }
        });
        loginButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String username = usernameInput.getText().toString();
                // The username is checked first; if it is blank, the password is not checked and
                // only the username field shows an error.
                if (StringUtil.isBlank(username)) {
                    usernameInput.setError(getString(R.string.member_hint_username));
                    return;
                }
                String password = passwordInput.getText().toString();
                if (StringUtil.isBlank(password)) {
                    passwordInput.setError(getString(R.string.member_hint_password));
                    return;
                }
                // A new task is made for each tap, since an AsyncTask instance can execute only
                // once.
                new LoginTask(username, password).execute();
            }

        });

        return v;
    }

    EditText usernameInput;
    EditText passwordInput;
    Button loginButton;

    /**
     * An inner class, so it can reach the fragment's activity. Its constructor builds the dialog
     * from getActivity(), so the task must be created while the fragment is attached.
     */
    class LoginTask extends AsyncTask<Void, Void, User> {

        LoadingDialog progressDialog;
        String username;
        String password;

        public LoginTask(String username, String password) {
            this.username = username;
            this.password = password;
            progressDialog = new LoadingDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected User doInBackground(Void... params) {
            try {
                // Runs on a background thread. Any exception is logged and turned into null, which
                // onPostExecute reports as a network error rather than a wrong account.
                return UserApi.loginWithPassword(username, password);
            } catch (Exception e) {
                Logger.error("", "", e);
                return null;
            }

        }

        @Override
        protected void onPostExecute(User result) {
            super.onPostExecute(result);
            // The dialog is dismissed on every outcome, before the result is checked, unless the
            // fragment has left its activity and the dialog's window with it.
            if (getActivity() != null) {
                progressDialog.dismiss();
            }
            if (result != null) {
                // Only "00" counts as success; any other login result, including null, is shown as
                // an account error.
                if ("00".equals(result.getLoginResult())) {
                    ToastUtils.show(R.string.member_login_success);
                    // The user is saved before the push bindings and before the event is posted,
                    // so subscribers that receive the event find the user already stored.
                    UserSession.saveUser(result);
                    SkpPushReceiver.bindPushRegistration();
                    PushTokenBinder.bindToken();
                    EventBus.getDefault().post(new LoginStateEvent());
                    // The fragment may have left its activity by the time the task ends, so the
                    // activity is finished only while one is still attached.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    ToastUtils.show(R.string.member_login_error_account);
                }
            } else {
                ToastUtils.show(R.string.member_login_error_network);
            }
        }
    }
}
