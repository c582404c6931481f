/*
 * Registers the session user for one activity. The News item arrives as a serializable intent
 * extra, and its title, subtitle, dates and icon are shown while the name and phone fields are
 * prefilled from the session user. Submit checks both fields for blank input, then runs
 * SubmitRegistrationTask, which calls ActivityApi.registerActivity off the main thread. On success
 * it shows a toast and finishes. A server refusal shows the server's message when it has one, and
 * a null result shows the network error. onCreate must bind the views first, because the news and
 * user info are written into them.
 */
package com.mirito.shinkong.ui.news;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.ui.ToastUtils;
import com.ixnelio.framework.util.StringUtil;
import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.News;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.url.ActivityApi;
import com.mirito.shinkong.url.ImageUrlHelper;
import com.mirito.shinkong.view.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

@Deprecated
public class NewsRegisterActivity extends BaseActivity {

	private EditText nameInput;
	private EditText phoneInput;
	private Button submitButton;
	private TextView titleView;
	private TextView subtitleView;
	private TextView timeView;
	private ImageView iconView;
	/**
	 * Stays null when the intent carries no News; submit then passes validation but starts no
	 * task.
	 */
	private News news = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_register);
		setTitle(R.string.activity_page_registration);
		bindViews();
		loadNewsFromIntent();
		fillUserInfo();
	}

	private void bindViews() {
		nameInput = (EditText) findViewById(R.id.reg_name);
		phoneInput = (EditText) findViewById(R.id.reg_phone);
		submitButton = (Button) findViewById(R.id.reg_submit);
		titleView = (TextView) findViewById(R.id.news_list_item_title);
		subtitleView = (TextView) findViewById(R.id.news_list_item_subtitle);
		timeView = (TextView) findViewById(R.id.news_list_item_time);
		iconView = (ImageView) findViewById(R.id.news_list_item_icon);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String name = nameInput.getText().toString();
				// The name is checked first and the handler returns at the first blank field, so
				// only one error shows at a time.
				if (StringUtil.isBlank(name)) {
					nameInput.setError(getString(R.string.activity_hint_reg_name));
					return;
				}

				String phone = phoneInput.getText().toString();
				if (StringUtil.isBlank(phone)) {
					phoneInput.setError(getString(R.string.activity_hint_reg_phone));
					return;
				}

				if (NewsRegisterActivity.this.news != null) {
					new SubmitRegistrationTask(news.getId(), name, phone).execute();
				}
			}
		});
	}

	private void loadNewsFromIntent() {
		news = (News) getIntent().getSerializableExtra("");
		if (news != null) {
			titleView.setText(news.getTitle());
			subtitleView.setText(news.getSubTitle());
			timeView.setText(String.format("", news.getStartDate(), news.getEndDate()));
			// ImageUrlHelper turns the icon path into a full URL before Universal Image Loader
			// loads it into iconView asynchronously.
			ImageLoader.getInstance().displayImage(ImageUrlHelper.getImageUrl(news.getIcon()), iconView);
		}
	}

	private void fillUserInfo() {
		// Prefills only when a user is logged in, and the user can still edit both fields before
		// submitting.
		if(UserSession.getUser() !=null){
			nameInput.setText(UserSession.getUser().getName());
			phoneInput.setText(UserSession.getUser().getPhone());
		}
	}

	/**
	 * Sends one registration. The values are copied in the constructor, so edits made while the
	 * request runs do not change what is sent.
	 */
	class SubmitRegistrationTask extends AsyncTask<Void, Void, SkmResult> {

		String newsId;
		String name;
		String phone;
		LoadingDialog progressDialog;

		public SubmitRegistrationTask(String newsId, String name, String phone) {
			this.newsId = newsId;
			this.name = name;
			this.phone = phone;
			progressDialog = new LoadingDialog(NewsRegisterActivity.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected SkmResult doInBackground(Void... params) {
			try {
				// An exception here is logged and turned into a null result, which onPostExecute
				// reports as a network error.
				return ActivityApi.registerActivity(newsId, name, phone);
			} catch (Exception e) {
				Logger.error("", "", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(SkmResult result) {
			super.onPostExecute(result);
			// Dismissed before the outcome is handled, so the dialog closes on every result,
			// including null.
			progressDialog.dismiss();
			if (result != null) {
				if (result.isSuceed()) {
					ToastUtils.show("");
					// The screen closes only after a successful registration; on a failure the
					// form stays for another try.
					finish();
				} else {
					// Shows the server's message when it has non-blank text.
					if (StringUtil.isNotBlank(result.getMessage())) {
						ToastUtils.show(result.getMessage());
					} else {
						ToastUtils.show("");
					}
				}
			} else {
				ToastUtils.show(R.string.error_network);
			}
		}
	}
}
