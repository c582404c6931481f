/*
 * Shows the member's consumption records one month at a time. The arrow buttons, a date picker and
 * pull-to-refresh all change or reload the month held in the shared calendar field. Each load runs
 * a ConsumeLoadTask that takes a snapshot of the calendar's date, fetches records through UserApi
 * off the main thread and fills the ConsumeAdapter, or shows an empty-month message. Only one task
 * is kept, and starting a new load cancels the previous one. Tapping a row opens
 * ConsumeDetailActivity with that record.
 */
package com.mirito.shinkong.ui.member;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.ui.ToastUtils;
import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.Consume;
import com.mirito.shinkong.bean.UmallResult;
import com.mirito.shinkong.url.UserApi;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.view.LoadingDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConsumeActivity extends BaseActivity {

	/**
	 * The month being viewed; only year and month reach the request, but the day still affects
	 * month arithmetic.
	 */
	Calendar calendar;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private ConsumeAdapter adapter;
	private ImageButton prevMonthButton;
	private ImageButton nextMonthButton;
	private TextView dateView;
	private DatePickerDialog datePickerDialog;

	ConsumeLoadTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume);
		setTitle(R.string.member_page_consume);
		initViews();
		calendar = Calendar.getInstance();
		updateDateLabel();
		// The first load shows the blocking LoadingDialog; later reloads show only the swipe
		// indicator.
		loadConsumes(true);
	}

	private void initViews() {
	    getNoDataText().setText("该月无消费记录");
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.consume_swipe_layout);
		refreshLayout.setColorSchemeResources(R.color.btn_red_inactive,
				R.color.btn_red_active);
		prevMonthButton = (ImageButton) findViewById(R.id.consume_left);
		nextMonthButton= (ImageButton) findViewById(R.id.consume_right);
		dateView = (TextView) findViewById(R.id.consume_date);
		listView = (ListView) findViewById(R.id.consume_listview);
		adapter = new ConsumeAdapter(this);
		listView.setAdapter(adapter);

		// The picker starts on today, the same date the calendar field starts with in onCreate.
		Calendar cal = Calendar.getInstance();
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH);
		int d = cal.get(Calendar.DAY_OF_MONTH);
		datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// The picker's whole date is taken, so its day always fits the picked month.
				calendar.set(year, monthOfYear, dayOfMonth);
				reload();
			}
		}, y, m, d);

		prevMonthButton.setOnClickListener(clickListener);
		nextMonthButton.setOnClickListener(clickListener);
		dateView.setOnClickListener(clickListener);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reload();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Consume consume = (Consume) parent
							.getItemAtPosition(position);
					Intent intent = new Intent(ConsumeActivity.this,
							ConsumeDetailActivity.class);
					intent.putExtra(ConsumeDetailActivity.EXTRA_CONSUME,
							consume);
					startActivity(intent);
				} catch (Exception e) {
					// Any failure reading the row or starting the detail screen is logged instead
					// of crashing the list.
					Logger.error("", "", e);
				}
			}
		});
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.consume_left:
				// Calendar.add clamps the day, so moving from the 31st into a 30-day month lands
				// on the 30th and no month is skipped.
				calendar.add(Calendar.MONTH, -1);
				reload();
				// Keeps the picker in step with the arrows; the picker's own callback needs no
				// sync because it already shows the chosen date.
				syncDatePicker();
				break;
			case R.id.consume_right:
                calendar.add(Calendar.MONTH, 1);
                reload();
                syncDatePicker();
                break;
			case R.id.consume_date:
				datePickerDialog.show();
				break;
			}
		}
	};

	private void syncDatePicker() {
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		datePickerDialog.updateDate(year, month, day);
	}

	private void reload() {
		loadConsumes(false);
	}

	private void loadConsumes(boolean showProgress) {
		// A cancelled AsyncTask skips onPostExecute, so a slow result for an earlier month can't
		// overwrite a newer one unless it has already been delivered.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		// getTime takes the date at this moment, so later arrow presses don't change what this
		// task requests.
		loadTask = new ConsumeLoadTask(calendar.getTime(), showProgress);
		loadTask.execute();
	}

	/**
	 * Called only when a load finishes, so after an arrow press the label shows the previous month
	 * until the result arrives.
	 */
	private void updateDateLabel() {
		String dateStr = DateFormat.format("yyyy年MM月", calendar).toString();
		dateView.setText(dateStr);
	}

	class ConsumeLoadTask extends
			AsyncTask<Void, Void, UmallResult<List<Consume>>> {

		Date date;
		LoadingDialog progressDialog;
		boolean showProgress = false;

		public ConsumeLoadTask(Date date, boolean showProgress) {
			this.date = date;
			this.showProgress = showProgress;
			progressDialog = new LoadingDialog(ConsumeActivity.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showProgress) {
				progressDialog.show();
			}
			// The swipe indicator turns on for every load, including arrow and picker changes, not
			// just pulls.
			refreshLayout.setRefreshing(true);
		}

		@Override
		protected UmallResult<List<Consume>> doInBackground(Void... params) {
			return fetchConsumes(params);
		}

		@Override
		protected void onPostExecute(UmallResult<List<Consume>> result) {
			showResult(result);
		}

		protected UmallResult<List<Consume>> fetchConsumes(Void... params) {
			UmallResult<List<Consume>> data = null;
			try {
				// For example, Calendar month 0 of a year becomes that year followed by 01, since
				// MM gives a two-digit, 1-based month.
				String dateStr = DateFormat.format("yyyyMM", date).toString();
				Logger.warn("Consume Date", "load consumes for date: "
						+ dateStr);
				data = UserApi.getTradeRecords(dateStr);
			} catch (Exception e) {
				// Any exception leaves data null, which showResult treats as a network error.
				Logger.error("", "", e);
			}
			return data;
		}

		protected void showResult(UmallResult<List<Consume>> result) {
			super.onPostExecute(result);
			// dismiss is called even when the dialog was never shown.
			progressDialog.dismiss();
			refreshLayout.setRefreshing(false);
			updateDateLabel();
			if (result != null) {
				if (result.isSuceed() && result.getData() != null) {
					setNoDataVisible(false);
					adapter.clear();
					adapter.addAll(result.getData());
					adapter.notifyDataSetChanged();
				} else if (result.isSessionTimeout()) {
					LoginActivity.startReLogin(ConsumeActivity.this);
				} else {
					setNoDataVisible(true);
					adapter.clear();
					adapter.notifyDataSetChanged();
				}
			} else {
				ToastUtils.show(R.string.error_network);
				setNoDataVisible(true);
				adapter.clear();
				adapter.notifyDataSetChanged();
			}

		}
	}

}
