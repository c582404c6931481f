/*
 * Shows the logged-in user's activity registrations as a paged list, filled by LoadNewsTask from
 * ActivityApi.getMyActivities. onCreate starts a first load with a progress dialog, a swipe
 * refresh reloads page 1, and the footer button asks for the page after the last one shown. Each
 * task disables the footer button in onPreExecute and re-enables it in onPostExecute. Only a
 * non-empty result, or a result for page 1, moves the activity's page counter and changes the
 * adapter. Tapping a row opens that registration's info URL in WebBrowserActivity.
 */
package com.mirito.shinkong.ui.news;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.ui.ToastUtils;
import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.NewsRegistration;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.url.ActivityApi;
import com.mirito.shinkong.view.LoadingDialog;

import java.util.List;

@Deprecated
public class NewsMineActivity extends BaseActivity {

	SwipeRefreshLayout refreshLayout;
	ListView listView;
	NewsMineAdapter adapter;
	View footerView;
	Button moreButton;
	/**
	 * Last page applied to the adapter. A failed or empty later page leaves it unchanged, so the
	 * next "more" tap asks for the same page again.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_mine);
		setTitle(R.string.member_page_activity);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.news_mine_swipe_container);
		refreshLayout.setColorSchemeResources(R.color.btn_red_inactive, R.color.btn_red_active);

		listView = (ListView) findViewById(R.id.news_mine_listview);
		adapter = new NewsMineAdapter(this);
		// The footer is added while the list has no adapter; the adapter is attached only when the
		// first result is applied.
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		moreButton = (Button) footerView.findViewById(R.id.list_footer_more_btn);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LoadNewsTask(page + 1).execute();
			}
		});
		listView.addFooterView(footerView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Any failure casting or reading the tapped item is caught and logged, so a
					// bad row does not end the activity.
					NewsRegistration registration = (NewsRegistration) parent.getItemAtPosition(position);
					WebBrowserActivity.launch(NewsMineActivity.this, ActivityApi.activityRegistrationInfoUrl(registration.getId()));
				} catch (Exception e) {
					Logger.error("", "", e);
				}
			}
		});
		
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new LoadNewsTask(1).execute();
			}
		});
		
		// Only this initial load shows the LoadingDialog. Refreshes and "more" taps rely on the
		// swipe indicator and the footer text.
		new LoadNewsTask(1, true).execute();
	}

	// true re-enables the "more" button, false shows the loading text and disables it
	private void setLoadMoreEnabled(boolean enabled) {
		if (enabled) {
			moreButton.setText(getString(R.string.footer_more));
			moreButton.setEnabled(true);
		} else {
			moreButton.setText(getString(R.string.footer_loading));
			moreButton.setEnabled(false);
		}
	}

	/**
	 * Loads one page of the user's registrations. The page comes through the constructor, and the
	 * execute parameters are ignored.
	 */
	class LoadNewsTask extends AsyncTask<Integer, Void, List<NewsRegistration>> {
		/**
		 * Page this task requests, kept apart from the activity's page field, which takes this
		 * value only on success.
		 */
		int page = 1;
		LoadingDialog progressDialog;
		boolean showProgress = false;

		public LoadNewsTask(int page, boolean showProgress) {
			this.page = page;
			this.showProgress = showProgress;
			// Every task creates a dialog, but it is shown only when showProgress is set;
			// onPostExecute dismisses it either way.
			progressDialog = new LoadingDialog(NewsMineActivity.this);
		}

		public LoadNewsTask(int page) {
			this(page, false);
		}

		@Override
		protected List<NewsRegistration> doInBackground(Integer... params) {
			try {
				// Returns null both when there is no session user and when the call throws, and
				// onPostExecute reports both as a network error.
				if(UserSession.getUser() !=null){
					return ActivityApi.getMyActivities(UserSession.getUser().getId(), page);
				}
			} catch (Exception e) {
				Logger.error("", "", e);
			}
			return null;	
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			refreshLayout.setRefreshing(true);
			if (showProgress) {
				progressDialog.show();
			}
			setLoadMoreEnabled(false);
		}

		@Override
		protected void onPostExecute(List<NewsRegistration> result) {
			super.onPostExecute(result);
			refreshLayout.setRefreshing(false);
			progressDialog.dismiss();
			setLoadMoreEnabled(true);

			if(result!=null){
				// An empty first page still clears what was listed before.
				if (result.size() != 0 || page == 1) {
					// Example: with page 2 shown, a tap loads page 3. A non-empty result sets page
					// to 3 and is appended, while an empty one keeps page 2 and leaves the list as
					// it is.
					NewsMineActivity.this.page = page;

					if (listView.getAdapter() == null) {
						listView.setAdapter(adapter);
					}
					// Page 1, from the first load or a swipe refresh, replaces the list; later
					// pages are appended.
					if (page == 1) {
						adapter.clear();
					}
					adapter.addAll(result);
					adapter.notifyDataSetChanged();
				}
			}else{
				ToastUtils.show(R.string.error_network);
			}

			// This also runs after errors, so a failed first load with nothing listed shows the
			// no-data view.
			if (adapter.getCount() == 0) {
				setNoDataVisible(true);
			} else {
				setNoDataVisible(false);
			}
		}
	}
}
