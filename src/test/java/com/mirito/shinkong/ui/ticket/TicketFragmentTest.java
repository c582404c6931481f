/*
 * Drives the ticket tab in Robolectric. It sets mall "4" through TestMall, builds MainActivity and
 * clicks the second tab. It then checks the first page, the more button, pull-to-refresh and a row
 * click. Each check waits by passing a condition to TestMall.await, because the fragment attaches
 * and loads after the click returns.
 */
package com.mirito.shinkong.ui.ticket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.ui.MainActivity;
import com.mirito.shinkong.ui.news.NewsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TicketFragmentTest {

    @Test
    public void theTicketTabListsTheMallsTicketsRefreshesAndARowOpensItsDetail() throws Exception {
        // Every literal checked below (three tickets, the first title, the id "a7") belongs to
        // what TestMall.mall("4") sets up, so they change together.
        TestMall.mall("4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_2).performClick();
        // The fragment is found by its class name used as the tag, so this depends on MainActivity
        // adding it under that tag; the lookup on the next line can only be cast once this wait
        // has passed.
        TestMall.await(() -> main.getSupportFragmentManager().findFragmentByTag(TicketFragment.class.getName()) != null);
        final TicketFragment tickets = (TicketFragment) main.getSupportFragmentManager().findFragmentByTag(TicketFragment.class.getName());
        // Waiting for a count of 3 ensures the first page is in before getItem(0) is read.
        TestMall.await(() -> tickets.adapter != null && tickets.adapter.getCount() == 3);
        assertEquals("满200减50券", tickets.adapter.getItem(0).getTitle());
        // The more button shows under the tickets, and an empty next page keeps them.
        assertEquals(View.VISIBLE, tickets.footerContainer.getVisibility());
        tickets.moreButton.performClick();
        // The wait is on page and not on the count, because the count stays at 3 whether or not
        // the second page arrived.
        TestMall.await(() -> tickets.page == 2);
        assertEquals(3, tickets.adapter.getCount());

        final SwipeRefreshLayout swipe = tickets.swipeLayout;
        // Emptying the adapter first means the later count of 3 can only come from the refresh
        // reloading the rows.
        tickets.adapter.clear();
        swipe.setRefreshing(true);
        // setRefreshing(true) does not call the listener, so the test reads SwipeRefreshLayout's
        // private mListener field and calls onRefresh itself; renaming that field in the support
        // library breaks this line.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Both parts are needed: the fragment must clear the spinner and also refill the list.
        TestMall.await(() -> !swipe.isRefreshing() && tickets.adapter.getCount() == 3);

        ListView list = tickets.listView;
        // Position 1 with id 1 and no view, which is the second ticket row.
        list.performItemClick(null, 1, 1);
        // Robolectric records the started intent instead of launching it, so NewsDetailActivity
        // itself never runs here.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("a7", detail.getStringExtra("EXTRA_NEWS_ID"));
    }
}
