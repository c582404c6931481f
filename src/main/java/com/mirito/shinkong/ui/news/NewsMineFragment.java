/*
 * Lists the signed-in user's registrations for one status, with pull-to-refresh and a footer
 * button that loads the next page. Each tap on a row opens that registration's info page in the
 * web browser screen. Every load runs a NewsLoadTask: it fetches one page in the background and
 * then merges it into the shared adapter on the UI thread. Page 1 replaces the list and later
 * pages are appended. The fragment's page counter moves only after a page has arrived.
 */
package com.mirito.shinkong.ui.news;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.ui.ToastUtils;
import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.NewsRegistration;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseFragment;
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.url.ActivityApi;

import java.util.List;

public class NewsMineFragment extends BaseFragment {

	SwipeRefreshLayout swipeRefreshLayout;
	ListView listView;
	NewsMineAdapter adapter;
    /**
     * Last page that was shown. The footer asks for page + 1, and this is updated only in showNews
     * after a successful load, so a failed page is retried rather than skipped.
     */
    int page = 1;
    
    View footerView;
    Button moreButton;
    /**
     * Status filter sent with every request; it stays 0 when the arguments carry no "status".
     */
    int status = 0;
    
    /**
     * Stores the status in the argument bundle, which onCreate reads back.
     */
    public static Fragment newInstance(int status) {
    	NewsMineFragment fragment = new NewsMineFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("status", status);
		fragment.setArguments(bundle);
		return fragment;
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Expects arguments to exist, as newInstance provides; getArguments() is null for a
    	// fragment built without them.
    	if (getArguments().containsKey("status"))
    		status = getArguments().getInt("status");
    }
	
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup root,
			Bundle savedInstanceState) {	
		getNoDataView().setText("您还没有订单");
		View contentView = inflater.inflate(R.layout.news_mine, null);
		
		swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.news_mine_swipe_container);
		swipeRefreshLayout.setColorSchemeResources(R.color.btn_red_inactive, R.color.btn_red_active);
		
		listView = (ListView) contentView.findViewById(R.id.news_mine_listview);
		adapter = new NewsMineAdapter(getActivity());
        
		footerView = inflater.inflate(R.layout.list_footer, null);
		moreButton = (Button) footerView.findViewById(R.id.list_footer_more_btn);
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// page is read at click time, so after page 2 has loaded, the next click requests
				// page 3.
				new NewsLoadTask(page + 1).execute();
			}
		});
		// The footer is added here, while the adapter is attached only in showNews after the first
		// successful load.
		listView.addFooterView(footerView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any exception from the cast or the launch is logged and the tap does nothing.
				try {
					NewsRegistration reg = (NewsRegistration) parent.getItemAtPosition(position);
					WebBrowserActivity.launch(getActivity(), ActivityApi.activityRegistrationInfoUrl(reg.getId()));
				} catch (Exception e) {
					Logger.error("", "", e);
				}
			}
		});		
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh reloads page 1, which clears the adapter once the result arrives.
				new NewsLoadTask(1).execute();
			}
		});
		return contentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load also shows the full loading view, not just the swipe spinner.
		new NewsLoadTask(1, true).execute();
	}
    
    class NewsLoadTask extends AsyncTask<Integer, Void, List<NewsRegistration>> {
    	/**
    	 * Page this task fetches; it shadows the fragment's page until showNews copies it across.
    	 */
    	int page = 1;
    	boolean showProgress = false;
        
        public NewsLoadTask(int page) {
        	this(page, false);
		}
        
        public NewsLoadTask(int page, boolean showLoading) {
        	this.page = page;
        	this.showProgress = showLoading;
		}
        
        @Override
        protected List<NewsRegistration> doInBackground(Integer... params) {
            // execute() is called without arguments, so params is empty; loadNews uses the task's
            // own page.
            return loadNews(params);
        }

		@Override
        protected void onPostExecute(List<NewsRegistration> result) {
            showNews(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
            if (showProgress) showLoading();
            // Disables the footer during the load so it cannot start a second page request.
            setLoadMoreEnabled(false);
        }
        
        protected List<NewsRegistration> loadNews(Integer... params) {
            try {
                // Returns null when no user is signed in or the call throws; showNews treats null
                // as a network error.
                if (UserSession.getUser() != null) {
                	return ActivityApi.getMyActivitiesByStatus(UserSession.getUser().getId(), page, status);
                }
            } catch (Exception e) {
                Logger.error("", "", e);
            }
            return null;
        }   
        
        protected void showNews(List<NewsRegistration> result) {
            super.onPostExecute(result);
            hideLoading();
            swipeRefreshLayout.setRefreshing(false);
            setLoadMoreEnabled(true);
            if (result != null) {
                // Example: the page 2 request fails, page stays 1, and the next footer click asks
                // for page 2 again.
                NewsMineFragment.this.page = this.page;
                if (listView.getAdapter() == null) {
                    listView.setAdapter(adapter);
                }
                if (this.page == 1)
                    adapter.clear();
                adapter.addAll(result);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.show(R.string.error_network);
            }
            // Runs after failures too; an empty adapter shows the no-data view and hides the
            // footer, leaving only pull-to-refresh.
            if (adapter.getCount() == 0) {
                setNoDataVisible(true);
                moreButton.setVisibility(View.GONE);
            } else {
                setNoDataVisible(false);
                moreButton.setVisibility(View.VISIBLE);
            }
        }
	}
        
    /**
     * Switches the footer between its "more" and "loading" labels and enables it only when idle.
     */
    private void setLoadMoreEnabled(boolean enabled) {
        if (enabled) {
            moreButton.setText(getString(R.string.footer_more));
            moreButton.setEnabled(true);
        } else {
            moreButton.setText(getString(R.string.footer_loading));
            moreButton.setEnabled(false);
        }
    }
}
