/*
 * Covers the tabbed view of the member's registrations. Four status tabs each back a pager page
 * holding a NewsMineFragment. The first page lists the registration made beforehand and opens its
 * info URL on click, while the third page ends empty with its no-data view shown. The pager
 * creates pages lazily, so page waits for each fragment before returning it.
 */
package com.mirito.shinkong.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.url.ActivityApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsMineFragmentActivityTest {

    @Test
    public void statusTabsListMyRegistrationsAndARowOpensItsPage() throws Exception {
        TestMall.signIn();
        ActivityApi.registerActivity("a5", "张三", TestMall.PHONE);
        NewsMineFragmentActivity activity = Robolectric.buildActivity(NewsMineFragmentActivity.class).setup().get();
        // The tab container's first child holds the tab views themselves.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.news_mine_tabs)).getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        final NewsMineFragment all = page(activity, 0);
        TestMall.await(() -> all.adapter.getCount() > 0);
        // The id is read before the click so that the expected URL matches the row that is opened.
        String id = all.adapter.getItem(0).getId();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < all.adapter.getCount(); i++) {
            titles.add(all.adapter.getItem(i).getNews().getTitle());
        }
        assertTrue(titles.contains("会员日"));

        all.listView.performItemClick(null, 0, 0);
        assertEquals(ActivityApi.activityRegistrationInfoUrl(id), shadowOf(activity).getNextStartedActivity().getDataString());

        tabs.getChildAt(2).performClick();
        final NewsMineFragment ended = page(activity, 2);
        // Loading is over once the more button is hidden and the refresh indicator has stopped;
        // only then does the no-data view's state count.
        TestMall.await(() -> ended.moreButton.getVisibility() == View.GONE && !ended.swipeRefreshLayout.isRefreshing());
        assertEquals(View.VISIBLE, ended.getNoDataView().getVisibility());
    }

    private static NewsMineFragment page(NewsMineFragmentActivity activity, int position) throws Exception {
        // The tag follows the support FragmentPagerAdapter naming: "android:switcher:", then the
        // pager id and the position.
        TestMall.await(() -> activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.news_mine_pager + ":" + position) != null);
        return (NewsMineFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.news_mine_pager + ":" + position);
    }
}
