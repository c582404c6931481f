/*
 * Lists the current shop's bookable spaces as ViewPager pages, one SpaceImageFragment per
 * CustomSpace, with tabs named after each space. onCreate binds the pager to an empty
 * SpacePagerAdapter. loadSpaces then fetches the list through Retrofit and hands it to the
 * adapter, after which both the pager and the tab strip are told the data changed. The next button
 * sends users without a session to LoginActivity and otherwise opens SpaceApplyActivity for the
 * space on the current page.
 */
package com.mirito.shinkong.ui.news;

import retrofit2.Call;
import retrofit2.Response;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;

import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.CustomSpace;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.ui.member.LoginActivity;
import com.mirito.shinkong.view.PagerSlidingTabStrip;
import com.mirito.shinkong.view.SuperViewPager;

import java.util.List;

public class SpaceActivity extends BaseActivity {

	private PagerSlidingTabStrip tabStrip;
	private SuperViewPager viewPager;
	private SpacePagerAdapter pagerAdapter;
	private Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space);
		setTitle(R.string.title_space);
		initViews();
		loadSpaces();
	}

	private void initViews() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.space_tabs);
		viewPager = (SuperViewPager) findViewById(R.id.space_pager);
		nextButton = (Button) findViewById(R.id.space_next);

		pagerAdapter = new SpacePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The catch also covers a tap made before any spaces have loaded, when
					// getSpaces() still returns null.
					if (UserSession.getUser() == null) {
						startActivity(new Intent(SpaceActivity.this, LoginActivity.class));
					} else {
						// The pager position equals the list index, because the adapter builds
						// page i from spaces.get(i).
						int position = viewPager.getCurrentItem();
						CustomSpace space = pagerAdapter.getSpaces().get(position);
						SpaceApplyActivity.start(SpaceActivity.this, space);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 加载“场地”列表
	 */
	public void loadSpaces() {
		showLoading();

		// Spaces are fetched for the shop currently held in the session.
		String communityId = UserSession.getCurrentShop().getId();
		ApiClient.getApiService().getCustomSpaces(communityId).enqueue(new retrofit2.Callback<SkmResult<List<CustomSpace>>>() {
			@Override
			public void onResponse(Call<SkmResult<List<CustomSpace>>> call, Response<SkmResult<List<CustomSpace>>> response) {
				// Retrofit delivers callbacks on the main thread on Android, so the views can be
				// updated here directly.
				hideLoading();
				// The list is replaced only when both the HTTP call and the server result succeed;
				// otherwise the previous list stays.
				if (response.isSuccessful() && response.body().isSuceed()) {
					pagerAdapter.setSpaces(response.body().getData());
					pagerAdapter.notifyDataSetChanged();
					// The tab strip keeps its own tabs, so it has to be refreshed separately from
					// the pager.
					tabStrip.notifyDataSetChanged();
				}
				// Runs after every response. For example, an empty data list gives a count of 0
				// and shows the no-data view.
				if (pagerAdapter.getCount() == 0) {
					setNoDataVisible(true);
				} else {
					setNoDataVisible(false);
				}
			}

			@Override
			public void onFailure(Call<SkmResult<List<CustomSpace>>> call, Throwable t) {
				t.printStackTrace();
				// A network failure hides the loading view and leaves the no-data view as it was.
				hideLoading();
			}
		});
	}

	public class SpacePagerAdapter extends FragmentPagerAdapter {

		/**
		 * Null until the first successful load; getPageTitle and getCount treat null as no spaces.
		 */
		private List<CustomSpace> spaces = null;

		public SpacePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return spaces != null && spaces.size() > position ? spaces.get(position).getName() : "";
		}

		@Override
		public int getCount() {
			return spaces != null ? spaces.size() : 0;
		}

		@Override
		public Fragment getItem(int position) {
			return SpaceImageFragment.newInstance(spaces.get(position));
		}

		public List<CustomSpace> getSpaces() {
			return spaces;
		}

		public void setSpaces(List<CustomSpace> spaces) {
			this.spaces = spaces;
		}

	}
}
