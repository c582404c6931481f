/*
 * Lists a signed-in member's delivery orders for mall "4" and opens one order's tracking. The
 * detail screen is built from the intent the list started, so its header shows the order number,
 * recipient and phone passed over from the row. Its records arrive asynchronously, newest first. A
 * member with no orders gets the empty text instead of a list.
 */
package com.mirito.shinkong.ui.member;

import static com.mirito.shinkong.TestMall.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.ui.delivery.DeliveryActivity;
import com.mirito.shinkong.ui.delivery.DeliveryDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The member's delivery orders and one order's tracking, newest first. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {


    @Test
    public void ordersListAndARowShowsItsRecordsNewestFirst() throws Exception {
        TestMall.signIn();
        TestMall.mall("4");
        DeliveryActivity delivery = Robolectric.buildActivity(DeliveryActivity.class).setup().get();
        ListView list = delivery.findViewById(R.id.delivery_listview);
        TestMall.await(() -> list.getCount() == 2);
        // Row 1 is built through the adapter, so its text can be read without laying out the list.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("订单号：PK20261212002", text(row, R.id.pkg_package_number));
        assertEquals("配送中", text(row, R.id.pkg_status_text));

        list.performItemClick(null, 1, 1);
        Activity detail = Robolectric.buildActivity(DeliveryDetailActivity.class,
                shadowOf(delivery).getNextStartedActivity()).setup().get();
        // The order header fields are found from the decor view, since they sit outside the
        // records list.
        View header = detail.getWindow().getDecorView();
        assertEquals("订单号：PK20261212002", text(header, R.id.pkg_package_number));
        assertEquals("收件人：张三", text(header, R.id.pkg_recipient_name));
        assertEquals("联系电话：13800000000", text(header, R.id.pkg_recipient_phone));
        ListView records = detail.findViewById(R.id.delivery_record_listview);
        TestMall.await(() -> records.getCount() == 2);
        // Records are newest first, so row 0 holds the latest status and its timestamp.
        View newest = records.getAdapter().getView(0, null, records);
        assertEquals("配送中", text(newest, R.id.record_text));
        assertEquals("2026-12-13 08:30", text(newest, R.id.record_time));
    }

    @Test
    public void memberWithoutOrdersSeesTheEmptyText() throws Exception {
        // A newly signed-up member has no orders, so the no-data text appears once the load
        // finishes.
        TestMall.signInNew("13755500004");
        TestMall.mall("4");
        DeliveryActivity delivery = Robolectric.buildActivity(DeliveryActivity.class).setup().get();
        TestMall.await(() -> delivery.getNoDataText().getVisibility() == View.VISIBLE);
        assertEquals("抱歉，暂无宅配订单", delivery.getNoDataText().getText().toString());
    }
}
