/*
 * Runs the first step of a password reset. The user enters a phone or card number, picks a birth
 * date, and then solves a captcha in CaptchaActivity. When the captcha comes back,
 * VerifyCaptchaTask sends phone, birth date and captcha to UserApi.requestPasswordResetCode off
 * the main thread. On success it opens ResetPasswordStep2Activity with the phone and the
 * digits-only birth date as extras and closes itself; otherwise it shows a toast. The inputs are
 * checked on submit and read again from the views when the captcha result arrives.
 */
package com.mirito.shinkong.ui.member;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.ui.ToastUtils;
import com.ixnelio.framework.util.StringUtil;
import com.mirito.shinkong.R;
import com.mirito.shinkong.url.UserApi;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.ui.CaptchaActivity;
import com.mirito.shinkong.view.LoadingDialog;

import java.util.Calendar;

@Deprecated
public class ResetPasswordStep1Activity extends BaseActivity {

    TextView usernameView;
    TextView birthView;
    Button submitButton;

    /**
     * Created once in initViews with today's date preselected, and shown whenever the birth field
     * is tapped.
     */
    DatePickerDialog datePicker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_reset_password_1);
        setTitle(R.string.member_page_reset_password);
        
        initViews();
    }

    private void initViews() {
        usernameView = (TextView) findViewById(R.id.reset_username);
        birthView = (TextView) findViewById(R.id.reset_birth);
        submitButton = (Button) findViewById(R.id.reset_submit);

        Calendar rightNow = Calendar.getInstance();
        datePicker = new DatePickerDialog(this, 
                new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Starts from the current time and overrides only year, month and day. The month
                // is 0-based as the picker delivers it, so May arrives as 4.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                // Displayed with slashes, e.g. 1990/05/17. The slashes are stripped before
                // sending, giving 19900517.
                birthView.setText(DateFormat.format("yyyy/MM/dd", calendar));
            }
        }, rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DATE));
        
        birthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.show();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so text made only of spaces counts as blank.
                String phone = usernameView.getText().toString().trim();
                if (StringUtil.isBlank(phone)) {
                    ToastUtils.show(R.string.member_hint_phone_or_card_for_reset_password);
                    return;
                }
                // Removing the slashes yields an eight-digit yyyyMMdd value once a date has been
                // picked.
                String birth = birthView.getText().toString().replace("/", "");
                if (StringUtil.isBlank(birth)) {
                    ToastUtils.show(R.string.member_hint_birth_for_reset_password);
                    return;
                }
                // Nothing is sent to the server yet; the captcha screen reports back through
                // onActivityResult under request code 10000.
                Intent intentCaptcha = new Intent(ResetPasswordStep1Activity.this, CaptchaActivity.class);
                startActivityForResult(intentCaptcha, 10000);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a captcha result other than RESULT_OK are ignored.
        if (requestCode == 10000) {
            if (resultCode == CaptchaActivity.RESULT_OK) {
                String captcha = data.getStringExtra("captcha_text");
                // An empty captcha ends the flow silently, with no toast.
                if (TextUtils.isEmpty(captcha)) {
                    return;
                }
                
                // The fields are read again here rather than reusing the values checked on submit,
                // so any edits made in between are what gets sent.
                String phone = usernameView.getText().toString().trim();
                String birth = birthView.getText().toString().replace("/", "");
                
                new VerifyCaptchaTask(phone, birth, captcha).execute();
            }
        }
    }

    /**
     * Captures its inputs at construction, runs the request on a background thread and reports the
     * outcome on the main thread.
     */
    class VerifyCaptchaTask extends AsyncTask<Void, Void, SkmResult> {

        LoadingDialog progressDialog;

        String phone;
        String birth;
        String captcha;
        
        public VerifyCaptchaTask(String phone,String birth, String captcha) {
            this.phone = phone;
            this.birth = birth;
            this.captcha = captcha;
            // The dialog is built in the constructor on the main thread. It is shown in
            // onPreExecute and dismissed in onPostExecute whatever the outcome.
            progressDialog = new LoadingDialog(ResetPasswordStep1Activity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected SkmResult doInBackground(Void... params) {
            // Any exception is logged and turned into a null result, which onPostExecute reports
            // with the generic failure toast.
            try {
                return UserApi.requestPasswordResetCode(phone, birth, captcha);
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
                // The phone and the stripped birth date are forwarded so that step 2 can send them
                // together with the SMS code.
                if (result.isSuceed()) {
                    ToastUtils.show(R.string.sms_captcha_success);
                    Intent intent = new Intent(getApplicationContext(), ResetPasswordStep2Activity.class);
                    intent.putExtra("reset_phone", phone);
                    intent.putExtra("reset_birth", birth);
                    startActivity(intent);
                    finish();
                } else {
                    // A failed result with a blank message shows nothing.
                    if (StringUtil.isNotBlank(result.getMessage())) {
                        ToastUtils.show(result.getMessage());
                    }
                }
            } else {
                ToastUtils.show(R.string.sms_captcha_failure);
            }
        }
    }
}
