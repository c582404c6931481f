/*
 * Checks the list of the signed-in member's activity registrations. A registration is made through
 * the API before the screen opens, the adapter fills asynchronously, and a row click starts a page
 * whose data is that registration's info URL. The other tests show two cases that leave the
 * no-data view visible: a refresh under a member with no registrations empties the list, and a
 * guest load fails with the network message.
 */
package com.mirito.shinkong.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.url.ActivityApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NewsMineActivityTest {

    @Test
    public void myActivitiesListShowsMyRegistrationsAndARowOpensItsPage() throws Exception {
        TestMall.signIn();
        ActivityApi.registerActivity("a5", "张三", TestMall.PHONE);
        final NewsMineActivity activity = Robolectric.buildActivity(NewsMineActivity.class).setup().get();
        // The list loads after setup returns, so the test waits for a non-empty adapter before
        // reading titles.
        TestMall.await(() -> activity.adapter.getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            titles.add(activity.adapter.getItem(i).getNews().getTitle());
        }
        assertTrue(titles.contains("会员日"));
        activity.listView.performItemClick(null, 0, 0);
        // The expected URL is built from the id of row 0, which is the same row that was clicked.
        assertEquals(ActivityApi.activityRegistrationInfoUrl(activity.adapter.getItem(0).getId()),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRefreshThatFindsNoRegistrationsLeftEmptiesTheList() throws Exception {
        TestMall.signIn();
        ActivityApi.registerActivity("a5", "张三", TestMall.PHONE);
        final NewsMineActivity activity = Robolectric.buildActivity(NewsMineActivity.class).setup().get();
        TestMall.await(() -> activity.adapter.getCount() > 0);
        // Switching to a fresh member means the next load finds no registrations.
        TestMall.signInNew("13900221501");
        // The listener is read from the layout's private field and called directly. This stands in
        // for a pull gesture, which the test cannot perform.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(activity.refreshLayout, "mListener").onRefresh();
        TestMall.await(() -> !activity.refreshLayout.isRefreshing());
        assertEquals(0, activity.adapter.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.base_nodata).getVisibility());
    }

    @Test
    public void withoutALoginTheListFailsWithTheNetworkMessage() throws Exception {
        // Only the server is started here, with no member signed in.
        TestMall.server();
        final NewsMineActivity activity = Robolectric.buildActivity(NewsMineActivity.class).setup().get();
        TestMall.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.base_nodata).getVisibility());
    }
}
