/*
 * Runs the second step of the password reset. It takes the phone and birth date passed by step 1,
 * lets the user type the received code, and sends all three to UserApi.resetPassword in a
 * background task. On success it returns to LoginActivity, clearing the activities above it; on
 * failure it shows the server's message or a fixed string.
 */
package com.mirito.shinkong.ui.member;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.ui.ToastUtils;
import com.ixnelio.framework.util.StringUtil;
import com.mirito.shinkong.R;
import com.mirito.shinkong.url.UserApi;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.view.LoadingDialog;

@Deprecated
public class ResetPasswordStep2Activity extends BaseActivity {

    String phone;
    String birth;

    TextView codeView;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_reset_password_2);
        setTitle(R.string.member_page_reset_password);
        
        // Both extras come back null if the activity is started without them, and they are passed
        // on unchanged to the request.
        phone = getIntent().getStringExtra("reset_phone");
        birth = getIntent().getStringExtra("reset_birth");
        initViews();
    }

    private void initViews() {
        codeView = (TextView) findViewById(R.id.reset_code);
        submitButton = (Button) findViewById(R.id.reset_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeView.getText().toString().trim();
                // Only blankness is checked here; the code's length and format are not checked.
                if (StringUtil.isBlank(code)) {
                    ToastUtils.show(R.string.member_hint_code_for_reset_password);
                    return;
                }
                // Each valid tap starts a separate task.
                new ResetPasswordTask(code).execute();
            }
        });
    }

    class ResetPasswordTask extends AsyncTask<Void, Void, SkmResult> {

        LoadingDialog progressDialog;

        String code;
        public ResetPasswordTask(String code) {
            this.code = code;
            progressDialog = new LoadingDialog(ResetPasswordStep2Activity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected SkmResult doInBackground(Void... params) {
            try {
                // The argument order here is phone, code, birth. An exception is logged and
                // becomes null, which is reported with the network toast.
                return UserApi.resetPassword(phone, code, birth);
            } catch (Exception e) {
                Logger.error("", "", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(SkmResult result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result != null) {
                if (result.isSuceed()) {
                    ToastUtils.show(R.string.member_reset_success);
                    Intent intent = new Intent(ResetPasswordStep2Activity.this, LoginActivity.class);
                    // With CLEAR_TOP, an existing LoginActivity in the task comes to the front and
                    // the activities above it are finished, rather than a new login screen being
                    // stacked on the reset screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    // Unlike step 1, a failure without a message still gets the generic failure
                    // toast.
                    if (StringUtil.isNotBlank(result.getMessage())) {
                        ToastUtils.show(result.getMessage());
                    } else {
                        ToastUtils.show(R.string.member_reset_failure);
                    }
                }
            } else {
                ToastUtils.show(R.string.member_reset_network);
            }
        }
    }
}
