/*
 * Shows the signed-in user's feedback entries for the current shop, each with its first reply when
 * one exists. The list is fetched on create, on pull-to-refresh, and after FeedBackActivity
 * returns RESULT_OK. The header's first right button starts that activity for a result. A fetch
 * replaces the adapter contents only when the result succeeds, and then sets the empty view from
 * the adapter count.
 */
package com.mirito.shinkong.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.Feedback;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedBackListActivity extends BaseActivity {

    SwipeRefreshLayout refreshLayout;

	ListView listView;

	FeedbackAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_list);
        setTitle(R.string.settings_feedback);
        initViews();
        loadData();
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.feed_list_refresh);
        refreshLayout.setColorSchemeResources(R.color.btn_red_inactive, R.color.btn_red_active);
        listView = (ListView) findViewById(R.id.feed_list);
        adapter = new FeedbackAdapter(this);
        listView.setAdapter(adapter);
        getRightButton1().setImageResource(R.drawable.icon_head_feed);
        getRightButton1().setVisibility(View.VISIBLE);
        getRightButton1().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Started for a result with request code 1, so the list can reload after a
                // feedback is submitted.
                startActivityForResult(new Intent(FeedBackListActivity.this, FeedBackActivity.class),
                        1);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                fetchFeedbacks();
            }
        });
    }

	private void loadData() {
        fetchFeedbacks();
	}

    private void fetchFeedbacks() {
        // Both a current shop and a signed-in user are required, since their ids are read without
        // null checks.
        String shopId = UserSession.getCurrentShop().getId();
        String userId = UserSession.getUser().getId();
        showLoading();
        // The refresh spinner is turned on for every fetch, including the first load from onCreate
        // and the reload after a submit, not only for a pull gesture.
        refreshLayout.setRefreshing(true);
        ApiClient.getApiService().getFeedbackList(shopId, userId)
                .enqueue(new Callback<SkmResult<List<Feedback>>>() {

                    @Override
                    public void onResponse(Call<SkmResult<List<Feedback>>> call,
                            Response<SkmResult<List<Feedback>>> response) {
                        // Both callbacks stop the spinner, so it does not stay on after a request
                        // ends.
                        refreshLayout.setRefreshing(false);
                        hideLoading();
                        if (response.isSuccessful() && response.body().isSuceed()) {
                            // Clearing before adding makes each successful fetch replace the list
                            // instead of appending duplicates. A null data list leaves the list
                            // empty.
                            adapter.clear();
                            if (response.body().getData() != null)
                                adapter.addAll(response.body().getData());
                            adapter.notifyDataSetChanged();
                        }
                        // Evaluated even for an unsuccessful response; the old rows then remain
                        // and decide whether the empty view shows.
                        if (adapter.getCount() == 0) {
                            setNoDataVisible(true);
                        } else {
                            setNoDataVisible(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<SkmResult<List<Feedback>>> call, Throwable t) {
                        refreshLayout.setRefreshing(false);
                        hideLoading();
                        t.printStackTrace();
                    }
                });
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked. FeedBackActivity sets RESULT_OK only after a successful
		// submit, so leaving the form without submitting does not trigger a reload.
		if (resultCode == RESULT_OK) {
            fetchFeedbacks();
		}
	}

	class FeedbackAdapter extends ArrayAdapter<Feedback> {

		public FeedbackAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, and the holder stored in the tag avoids repeated
			// findViewById calls.
			FeedbackViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.activity_feedback_list_item, null);
				holder = new FeedbackViewHolder();
				holder.timeText = (TextView) convertView.findViewById(R.id.feed_time);
				holder.contentText = (TextView) convertView.findViewById(R.id.feed_content);
				holder.replyContainer = convertView.findViewById(R.id.feed_reply_container);
				holder.replyText = (TextView) convertView.findViewById(R.id.feed_reply_content);
				convertView.setTag(holder);
			} else {
				holder = (FeedbackViewHolder) convertView.getTag();
			}
			// Reply-container visibility is set in both branches below, because a recycled row may
			// still carry the previous row's state.
			Feedback item = getItem(position);
			holder.timeText.setText(item.getCreatedAt());
			holder.contentText.setText(item.getContent());
			// Only the first reply is shown.
			if ((item.getReplyList() == null) || (item.getReplyList().size() == 0)) {
				holder.replyContainer.setVisibility(View.GONE);
			} else {
				holder.replyContainer.setVisibility(View.VISIBLE);
				Feedback reply = item.getReplyList().get(0);
				holder.replyText.setText(reply.getContent());
			}
			return convertView;
		}

		class FeedbackViewHolder {
			TextView timeText;
			TextView contentText;

			View replyContainer;
			TextView replyText;
		}
	}

}
