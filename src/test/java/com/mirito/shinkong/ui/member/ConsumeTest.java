/*
 * Drives a signed-in member's trade records by month: the date picker and the left and right
 * arrows change the month shown in the header and reload that month's list. A record opens its
 * detail screen, built here from the intent the list started. The other cases cover a picker
 * choice made while the calendar sits on day 31, and a request that ends the session and sends the
 * member back to the main screen for a new login.
 */
package com.mirito.shinkong.ui.member;

import static com.mirito.shinkong.TestMall.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.bean.Consume;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A month's trade records, month arrows and picker, the empty month, a record's detail. */
@RunWith(RobolectricTestRunner.class)
public class ConsumeTest {


    @Test
    public void monthsRecordsFollowThePickerAndArrowsAndOpenTheirGoods() throws Exception {
        TestMall.signIn();
        ConsumeActivity consume = Robolectric.buildActivity(ConsumeActivity.class).setup().get();
        ListView list = consume.findViewById(R.id.consume_listview);
        consume.findViewById(R.id.consume_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 10 is November and the header reads "2026年11月".
        picker.updateDate(2026, 10, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMall.await(() -> text(consume, R.id.consume_date).equals("2026年11月") && list.getCount() == 1);
        assertEquals(View.GONE, consume.getNoDataText().getVisibility());

        consume.findViewById(R.id.consume_right).performClick();
        // Each right-arrow click moves one month forward and reloads. December has 2 records, and
        // the step into January also rolls the year over to 2027.
        TestMall.await(() -> text(consume, R.id.consume_date).equals("2026年12月") && list.getCount() == 2);
        consume.findViewById(R.id.consume_right).performClick();
        // January has no records, so the list is empty and the no-data text shows.
        TestMall.await(() -> text(consume, R.id.consume_date).equals("2027年01月") && list.getCount() == 0);
        assertEquals(View.VISIBLE, consume.getNoDataText().getVisibility());
        assertEquals("该月无消费记录", consume.getNoDataText().getText().toString());

        consume.findViewById(R.id.consume_left).performClick();
        TestMall.await(() -> list.getCount() == 2);
        Consume coat = (Consume) list.getItemAtPosition(0);
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(consume).getNextStartedActivity();
        // The detail screen is built from the captured intent, so it receives exactly the extras
        // the list row put in it.
        ConsumeDetailActivity detail = Robolectric.buildActivity(ConsumeDetailActivity.class, next).setup().get();
        assertEquals(coat.getShopName(), text(detail, R.id.consume_detail_card));
        assertEquals("1299.00", text(detail, R.id.consume_detail_amount));
        ListView goods = detail.findViewById(R.id.consume_detail_listview);
        assertEquals(1, goods.getCount());
        TextView name = goods.getAdapter().getView(0, null, goods).findViewById(R.id.goods_name);
        assertEquals("羊毛大衣", name.getText().toString());
    }

    @Test
    public void pickingAShorterMonthOnThe31stShowsThatMonth() throws Exception {
        TestMall.signIn();
        ConsumeActivity consume = Robolectric.buildActivity(ConsumeActivity.class).setup().get();
        // The field is set directly to January 31 (month 0) so that the day 31 is in the calendar
        // when February is picked.
        consume.calendar.set(2026, 0, 31);
        consume.findViewById(R.id.consume_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 1, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Picking February must show February. If day 31 were kept, a lenient Calendar would roll
        // February 31 into March.
        TestMall.await(() -> text(consume, R.id.consume_date).equals("2026年02月"));
    }

    @Test
    public void timedOutSessionLeadsToLoginAgain() throws Exception {
        // The stored password encoding is altered before the activity starts. The records request
        // then ends the session: the user is cleared and the main activity is started with
        // flag_re_login set.
        TestMall.signIn().setPasswordEncode("0000");
        ConsumeActivity consume = Robolectric.buildActivity(ConsumeActivity.class).setup().get();
        TestMall.await(() -> UserSession.getUser() == null);
        Intent next = shadowOf(consume).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, next.getBooleanExtra("flag_re_login", false));
    }
}
