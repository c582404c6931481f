/*
 * Books space "s2" with kind "k3" through the API for three days ahead, then checks that the
 * bookings list shows the booking and that its row opens a detail screen. The detail screen shows
 * names resolved from those ids, along with the number, contact and remark that were sent.
 */
package com.mirito.shinkong.ui.news;

import static com.mirito.shinkong.TestMall.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.api.ApiClient;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpaceMineActivityTest {

    @Test
    public void myBookingsListThemAndARowOpensItsDetail() throws Exception {
        TestMall.signIn();
        TestMall.mall("2");
        // A future date is used because the form test shows the server refusing past ones.
        String date = LocalDate.now().plusDays(3).toString();
        ApiClient.getApiService().submitCustomActivity("王五", "13900000001", "s2", "k3", "30", date, "生日会").execute();

        SpaceMineActivity activity = Robolectric.buildActivity(SpaceMineActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.space_mine_listview);
        TestMall.await(() -> list.getCount() > 0);
        // The test's own booking is read from the last row.
        int row = list.getCount() - 1;
        // The row view is built from the adapter directly, because the list may not have laid it
        // out.
        TextView time = list.getAdapter().getView(row, null, list).findViewById(R.id.space_mine_time);
        assertEquals(date, time.getText().toString());

        list.performItemClick(null, row, row);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The captured intent is replayed to build the detail screen, so it shows whatever the
        // list passed.
        SpaceMineDetailActivity detail = Robolectric.buildActivity(SpaceMineDetailActivity.class, next).setup().get();
        assertEquals("多功能厅", text(detail, R.id.space_mine_sname));
        assertEquals("私人派对", text(detail, R.id.space_mine_kind));
        assertEquals("30", text(detail, R.id.space_mine_number));
        assertEquals("王五", text(detail, R.id.space_mine_name));
        assertEquals("13900000001", text(detail, R.id.space_mine_phone));
        assertEquals("生日会", text(detail, R.id.space_mine_remark));
    }
}
