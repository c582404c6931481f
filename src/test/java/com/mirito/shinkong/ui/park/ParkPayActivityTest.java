/*
 * Drives the parking payment flow end to end for a signed-in member. The parking info screen for
 * one plate shows the amount due, and its pay button starts an Intent that is used to build
 * ParkPayActivity. Unpaid Alipay and WeChat attempts leave that screen open and store no history.
 * A queued successful Alipay result then finishes it with RESULT_OK and saves the plate and
 * amount, and the info screen shows its result area once that result is handed back.
 */
package com.mirito.shinkong.ui.park;

import static com.mirito.shinkong.TestMall.text;
import static com.mirito.shinkong.ui.park.ParkInfoActivityTest.yuan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.session.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParkPayActivityTest {

    @Test
    public void unpaidOrdersKeepTheScreenAndAPaidOneReturnsWithTheHistory() throws Exception {
        TestMall.mall("2");
        TestMall.signIn();
        // The payment history lives in the shared session and outlives a test, so it is cleared
        // here and again at the end. That makes the null check before the paid order prove that
        // only the paid order stored anything.
        UserSession.setParkPayHistory(null);
        ParkInfoActivity info = ParkInfoActivityTest.open("沪A12345");
        TestMall.await(() -> yuan(500).equals(text(info, R.id.park_should_pay)));
        info.findViewById(R.id.park_action_pay).performClick();
        Intent payIntent = shadowOf(info).getNextStartedActivity();
        ParkPayActivity pay = Robolectric.buildActivity(ParkPayActivity.class, payIntent).setup().get();
        assertEquals(yuan(500), text(pay, R.id.park_should_pay));

        // The toast count is taken before the tap, so the wait below ends only on a toast raised
        // by this failed Alipay attempt.
        int toasts = ShadowToast.shownToastCount();
        pay.findViewById(R.id.park_action_alipay).performClick();
        TestMall.await(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(pay.isFinishing());
        pay.findViewById(R.id.park_action_wechat).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // After the switch to mall "4" the toasts are reset, so the same WeChat message must come
        // from the new tap and not from the earlier one.
        TestMall.mall("4");
        ShadowToast.reset();
        pay.findViewById(R.id.park_action_wechat).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(null, UserSession.getParkPayHistory());

        // Queues an Alipay result for the next payment. The RESULT_OK and the stored history
        // checked below show that this result counts as paid.
        PayTask.setNextResultForTest("9000", "", "");
        pay.findViewById(R.id.park_action_alipay).performClick();
        TestMall.await(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals("沪A12345", UserSession.getParkPayHistory().getCarNumber());
        assertEquals(500, UserSession.getParkPayHistory().getPayAmount());
        // Robolectric does not route a finished activity's result to the activity that started it,
        // so the result is passed to the info screen by hand.
        shadowOf(info).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals(View.VISIBLE, info.findViewById(R.id.pay_result_container).getVisibility());
        TestMall.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        UserSession.setParkPayHistory(null);
    }
}
