/*
 * Builds a list screen in code and drives its loading. onCreateView makes the views, then
 * onActivityCreated attaches the subclass adapter and listeners and starts a first refresh. A
 * LoadTask calls loadData or loadMoreData on a worker thread and merges the rows into the adapter
 * on the main thread. The loading and noMore flags are shared by the scroll listener, refresh and
 * the task, and decide when another page may be asked for.
 */
package com.ixnelio.framework.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A list with pull-to-refresh and an empty text; subclasses load the rows off the main thread.
 */
public abstract class BaseListFragment<T> extends Fragment {

	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView emptyTextView;
	private ListView itemListView;
	/**
	 * True from the moment a LoadTask is built until its result is posted; keeps the scroll
	 * listener from starting a second page load.
	 */
	private boolean loading;
	/**
	 * Set once a page load returns nothing; refresh clears it so paging can start again.
	 */
	private boolean noMore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(inflater.getContext());
		swipeRefreshLayout = new SwipeRefreshLayout(inflater.getContext());
		itemListView = new ListView(inflater.getContext());
		swipeRefreshLayout.addView(itemListView);
		emptyTextView = new TextView(inflater.getContext());
		emptyTextView.setGravity(Gravity.CENTER);
		emptyTextView.setVisibility(View.GONE);
		root.addView(swipeRefreshLayout);
		root.addView(emptyTextView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		itemListView.setAdapter(getAdapter());
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(parent, view, position, id);
			}
		});
		itemListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// total > 0 keeps an empty list, where 0 + 0 >= 0, from paging before the first
				// load; with 20 rows, first 12 and 8 visible, 12 + 8 reaches 20 and a page is
				// asked for.
				if (total > 0 && first + visible >= total && !loading && !noMore) {
					new LoadTask(true).execute();
				}
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		refresh();
	}

	public void initView() {
	}

	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return swipeRefreshLayout;
	}

	public TextView getEmptyTextView() {
		return emptyTextView;
	}

	public ListView getItemListView() {
		return itemListView;
	}

	public abstract List<T> loadData();

	public abstract List<T> loadMoreData();

	/**
	 * Called again on every load, so it must return the same adapter that was set on the list.
	 */
	public abstract ArrayAdapter<T> getAdapter();

	public void onItemClicked(AdapterView<?> adapter, View view, int position, long id) {
	}

	public void refresh() {
		noMore = false;
		swipeRefreshLayout.setRefreshing(true);
		new LoadTask(false).execute();
	}

	private class LoadTask extends AsyncTask<Void, Void, List<T>> {

		private final boolean more;

		LoadTask(boolean more) {
			this.more = more;
			loading = true;
		}

		@Override
		protected List<T> doInBackground(Void... params) {
			return more ? loadMoreData() : loadData();
		}

		@Override
		protected void onPostExecute(List<T> result) {
			// The flags are cleared before the detach check, so a later load is not blocked even
			// when the fragment is gone.
			loading = false;
			swipeRefreshLayout.setRefreshing(false);
			if (getActivity() == null) {
				return;
			}
			ArrayAdapter<T> adapter = getAdapter();
			if (more) {
				noMore = result == null || result.isEmpty();
			} else {
				// A first-page load replaces the rows; a null result leaves the list empty and
				// shows the empty text.
				adapter.clear();
			}
			if (result != null) {
				adapter.addAll(result);
			}
			adapter.notifyDataSetChanged();
			emptyTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}

}
