/*
 * Lets a signed-in member redeem an invite code and read the invite rules. The submit button and
 * the rule text share one click handler that is routed by view id. Submitting requires a signed-in
 * user and a non-empty code, then sends the user id, membership card number and code. On success a
 * dialog appears that can be closed only through its button, which also finishes this screen.
 */
package com.mirito.shinkong.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelio.framework.ui.ToastUtils;
import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.ui.member.LoginActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteActivity extends BaseActivity implements View.OnClickListener {

	private EditText codeInput;

	private TextView messageText;

	private TextView ruleText;

	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		setTitle(R.string.settings_invite_code);
		initViews();
	}

	private void initViews() {
		codeInput = (EditText) findViewById(R.id.invite_code);
		messageText = (TextView) findViewById(R.id.invite_message);
		ruleText = (TextView) findViewById(R.id.invite_rule);
		submitButton = (Button) findViewById(R.id.invite_submit);
		submitButton.setOnClickListener(this);
		ruleText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The two ids differ, so at most one of the branches runs per click.
		if (v.getId() == R.id.invite_submit) {
			submitInvite();
		}
		if (v.getId() == R.id.invite_rule) {
			showRuleDialog();
		}
	}

	private void showRuleDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.hint_invite_dialog_title)
				.setMessage(R.string.hint_invite_dialog_rule)
				.setPositiveButton("知道了", null)
				.show();
	}

	private void showSuccessDialog() {
		View view = View.inflate(this, R.layout.activity_invite_success, null);
		// The dialog is not cancelable, so neither back nor an outside tap dismisses it. The
		// positive button is the only way out, and it finishes the activity.
		new AlertDialog.Builder(this)
				.setView(view)
				.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setCancelable(false)
				.show();
	}

	private void submitInvite() {
		// Without a signed-in user the login screen opens and nothing is sent. The user has to tap
		// submit again after logging in.
		if (UserSession.getUser() == null) {
			LoginActivity.start(this);
			return;
		}
		String userId = UserSession.getUser().getId();
		String membershipCard = UserSession.getUser().getMembershipCardNumber();
		String inviteCode = codeInput.getText().toString();
		// An empty code shows a toast instead of sending a request. TextUtils.isEmpty only checks
		// for null or zero length, so whitespace-only input passes.
		if (TextUtils.isEmpty(inviteCode)) {
            ToastUtils.show(R.string.hint_invite_code);
			return;
		}
		showLoading();
        ApiClient.getApiService().activateInviteCode(userId, membershipCard, inviteCode)
                .enqueue(new Callback<SkmResult>() {

                    @Override
                    public void onResponse(Call<SkmResult> call,
                            Response<SkmResult> response) {
                        hideLoading();
                        // An HTTP error shows a generic message, while a server-side refusal shows
                        // the error text the server returned.
                        if (response.isSuccessful()) {
                            if (response.body().isSuceed()) {
                                showSuccessDialog();
                            } else {
                                ToastUtils.show(response.body().getErrorMessage());
                            }
                        } else {
                            ToastUtils.show(R.string.error_request_failure);
                        }
                    }

                    @Override
                    public void onFailure(Call<SkmResult> call,
                            Throwable t) {
                        // A network failure only hides the loading indicator and logs the error.
                        // No message is shown, and the user can submit again.
                        hideLoading();
                        t.printStackTrace();
                    }
                });
	}

}
