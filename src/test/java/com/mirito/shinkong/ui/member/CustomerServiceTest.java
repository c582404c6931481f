/*
 * Checks the four customer service buttons for mall "2". The first offers a choice list and calls
 * the mall's number. The second opens the feedback list only for a signed-in member and sends
 * others to login. The last two open the mall's service and business info pages, with URLs built
 * by WebUrls for that mall id.
 */
package com.mirito.shinkong.ui.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.ui.settings.CustomerServiceActivity;
import com.mirito.shinkong.ui.settings.FeedBackListActivity;
import com.mirito.shinkong.url.WebUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The customer service buttons call the mall, open the feedback list (login first) and two pages. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    @Test
    public void buttonsCallOpenFeedbackAfterLoginAndThePages() throws Exception {
        TestMall.mall("2");
        CustomerServiceActivity service = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();

        service.findViewById(R.id.service_1).performClick();
        // The dialog's content view is the choice list, so clicking its row 0 is what starts the
        // call intent.
        ListView choices = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        choices.performItemClick(null, 0, 0);
        Intent call = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("021-50000002", call.getDataString());

        service.findViewById(R.id.service_2).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        TestMall.signIn();
        service.findViewById(R.id.service_2).performClick();
        assertEquals(FeedBackListActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());

        service.findViewById(R.id.service_3).performClick();
        // The expected URLs come from the same WebUrls builders with mall id "2", so this checks
        // which page each button opens, not the URL format.
        assertEquals(WebUrls.serviceItemUrl("2"), shadowOf(service).getNextStartedActivity().getDataString());
        service.findViewById(R.id.service_4).performClick();
        assertEquals(WebUrls.businessInfoUrl("2"), shadowOf(service).getNextStartedActivity().getDataString());
    }
}
