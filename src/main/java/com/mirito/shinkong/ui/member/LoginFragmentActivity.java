/*
 * Hosts a two-tab login screen: a ViewPager backed by LoginPagerAdapter, with a
 * PagerSlidingTabStrip showing the tab titles. The page count is the length of the title array;
 * position 0 gets QuickLoginFragment and any other position gets LoginFragment.
 */
package com.mirito.shinkong.ui.member;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.mirito.shinkong.R;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.view.PagerSlidingTabStrip;

@Deprecated
public class LoginFragmentActivity extends BaseActivity {
	
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private LoginPagerAdapter pagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_login);
		setTitle(R.string.member_page_login);
		initViews();
	}
	
	private void initViews() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.login_tabs);
		viewPager = (ViewPager) findViewById(R.id.login_pager);
		pagerAdapter = new LoginPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(pagerAdapter);

		// Attached after setAdapter because the strip reads the pager's adapter for its titles and
		// count.
		tabStrip.setViewPager(viewPager);
	}

	public class LoginPagerAdapter extends FragmentPagerAdapter {
		
		private final String[] pageTitles = {"", ""};

		public LoginPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles[position];
		}

		@Override
		public int getCount() {
			return pageTitles.length;
		}

		/**
		 * FragmentPagerAdapter calls this only when a page's fragment is not already held by the
		 * FragmentManager, so each call builds a new instance.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (position == 0) {
				fragment = new QuickLoginFragment();
			} else {
				fragment = new LoginFragment();
			}
			return fragment;
		}
	}
}
