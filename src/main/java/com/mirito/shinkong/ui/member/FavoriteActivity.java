/*
 * Shows the user's favorites as two swipeable pages under a tab strip: brands on the first page
 * and activities on the second. The activity only wires the views. FavoritePagerAdapter decides
 * the page count, the tab titles and which fragment fills each page.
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

public class FavoriteActivity extends BaseActivity {

    private PagerSlidingTabStrip tabStrip;

    private ViewPager viewPager;

    private FavoritePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        setTitle(R.string.title_favorite);
        initViews();
    }

    private void initViews() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.favorite_tabs);
        viewPager = (ViewPager) findViewById(R.id.favorite_pager);

        pagerAdapter = new FavoritePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The pager gets its adapter before the tab strip is bound to it, so the strip can read
        // the pages from it.
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Two fixed tabs. The order of titles must match the branches in getItem(): index 0 gets
     * BrandFavoriteFragment and every other index gets NewsFavoriteFragment. A new tab needs both
     * a title and a branch.
     */
    public class FavoritePagerAdapter extends FragmentPagerAdapter {

        private final String[] titles = { "品牌", "活动" };

        public FavoritePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions come from the pager and stay below getCount(), so the array index stays in
            // range.
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter keeps the fragments it has created and calls getItem only for a
            // position that has none yet, so a new fragment is not built on every swipe.
            if (position == 0) {
                return new BrandFavoriteFragment();
            } else {
                return new NewsFavoriteFragment();
            }
        }
    }

}
