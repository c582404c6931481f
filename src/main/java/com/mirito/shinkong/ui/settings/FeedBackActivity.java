/*
 * Collects a feedback text, rejects it when blank, and submits it with the signed-in user's phone
 * number as the author id. A successful submit sets RESULT_OK and finishes, which
 * FeedBackListActivity uses as its signal to reload. Any other outcome shows a failure toast and
 * keeps the form open with its text.
 */
package com.mirito.shinkong.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnelio.framework.ui.ToastUtils;
import com.ixnelio.framework.util.StringUtil;
import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedBackActivity extends BaseActivity {

	private EditText contactInput;

	private EditText summaryInput;

	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setTitle(R.string.settings_feedback);
		initViews();
	}

	private void initViews() {
		contactInput = (EditText) findViewById(R.id.feed_contact);
		summaryInput = (EditText) findViewById(R.id.feed_summary);
		submitButton = (Button) findViewById(R.id.feed_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String summary = summaryInput.getText().toString();
				// When StringUtil.isBlank reports the summary blank, the field shows an inline
				// error and nothing is sent.
				if (StringUtil.isBlank(summary)) {
					summaryInput.setError(getString(R.string.settings_feedback_hint_desc));
					return;
				}
				submitFeedback(summary);
			}
		});
	}

	private void submitFeedback(String content) {
		// A signed-in user is required here, because getUser() is dereferenced without a null
		// check.
		String authorId = UserSession.getUser().getPhone();
		showLoading();
        ApiClient.getApiService()
                .submitFeedback(authorId, content)
                .enqueue(new Callback<SkmResult>() {

                    @Override
                    public void onResponse(Call<SkmResult> call,
                            Response<SkmResult> response) {
                        hideLoading();
                        // An HTTP error and a server result that did not succeed both reach the
                        // else branch and show the same toast as a network failure.
                        if (response.isSuccessful() && response.body().isSuceed()) {
                            ToastUtils.show("您的反馈已提交。谢谢。");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.show("您的反馈提交失败。");
                        }
                    }

                    @Override
                    public void onFailure(Call<SkmResult> call,
                            Throwable t) {
                        hideLoading();
                        t.printStackTrace();
                        ToastUtils.show("您的反馈提交失败。");
                    }
                });
	}

}
