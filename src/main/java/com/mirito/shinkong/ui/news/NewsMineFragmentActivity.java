/*
 * Hosts four NewsMineFragment pages in a ViewPager with a tab strip above it, and each page is
 * built for one status code by NewsPagerAdapter. The titles array sets the page count, so titles
 * and statuses must keep the same length and matching order.
 */
package com.mirito.shinkong.ui.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.mirito.shinkong.R;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.view.PagerSlidingTabStrip;

public class NewsMineFragmentActivity extends BaseActivity {

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private NewsPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_mine);
		setTitle(R.string.v3_member_page_dingdan);
		initViews();
	}

	private void initViews() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.news_mine_tabs);
		viewPager = (ViewPager) findViewById(R.id.news_mine_pager);
		pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Bound after the pager has its adapter, which supplies the tab titles through
		// getPageTitle.
		tabStrip.setViewPager(viewPager);
	}

	public class NewsPagerAdapter extends FragmentPagerAdapter {
		private final String[] titles = new String[] { "", "", "", "", };
		/**
		 * Status passed to NewsMineFragment.newInstance for the page at the same index: positions
		 * 0 to 3 get statuses 0 to 3.
		 */
		private final int[] statuses = new int[] { 0, 1, 2, 3 };

		public NewsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			return NewsMineFragment.newInstance(statuses[position]);
		}
	}

}
