/*
 * Tests the parking fee screen for a plate. The fee, shopping discount and point discount combine
 * into the payable amount. A positive amount opens ParkPayActivity with the money and the number
 * of point steps, while zero is settled on the spot. Other tests cover a stored recent payment, a
 * guest sent to login, an incomplete profile asked to finish before the shopping discount, a spot
 * routed from the find screen, discounts loading after a login event, and a score below one point
 * step. ParkFindActivityTest reuses open and yuan, and amounts stay in fen until yuan formats
 * them.
 */
package com.mirito.shinkong.ui.park;

import static com.mirito.shinkong.TestMall.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.mirito.shinkong.R;
import com.google.gson.JsonArray;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.ParkPayHistory;
import com.mirito.shinkong.event.MemberChangedEvent;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.MainActivity;
import com.mirito.shinkong.ui.member.LoginActivity;
import com.mirito.shinkong.ui.member.MemberEditActivity;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ParkInfoActivityTest {

    @Test
    public void feeAndDiscountsSetThePayableThatPaysOrSettles() throws Exception {
        TestMall.mall("2");
        TestMall.signIn();
        ParkInfoActivity info = open("沪A12345");
        // 150 minutes is 3 started hours (15.00); the shopping discount, ticked for a complete
        // profile, takes 120 minutes off (5.00); one point step takes 2.00 more.
        TestMall.await(() -> yuan(500).equals(text(info, R.id.park_should_pay)));
        assertEquals("B3C171", text(info, R.id.park_floor));
        assertTrue(text(info, R.id.park_in_time).length() > 0);
        assertTrue(text(info, R.id.park_time).matches("\\d+小时\\d+分钟"));
        assertEquals(yuan(1500), text(info, R.id.park_pay));
        // 800 points are offered as 16.00, so each point is worth 2 fen and the 2.00 step uses 100
        // points.
        assertEquals("可用800积分，抵" + yuan(1600) + "元", text(info, R.id.cb_jifen_discount));
        info.findViewById(R.id.cb_jifen_discount).performClick();
        TestMall.await(() -> yuan(300).equals(text(info, R.id.park_should_pay)));
        info.findViewById(R.id.park_action_pay).performClick();
        Intent pay = shadowOf(info).getNextStartedActivity();
        assertEquals(ParkPayActivity.class.getName(), pay.getComponent().getClassName());
        // 5.00 less one 2.00 point step leaves 3.00, which is passed as 300 fen with one step.
        assertEquals(300, pay.getIntExtra("EXTRA_MONEY", 0));
        assertEquals(1, pay.getIntExtra("EXTRA_POINT_NUMBER", 0));

        // 40 minutes less the shopping discount leave nothing to pay: the fee is settled here.
        ParkInfoActivity free = open("A88888");
        TestMall.await(() -> yuan(0).equals(text(free, R.id.park_should_pay)));
        free.findViewById(R.id.park_action_pay).performClick();
        // Settling disables the pay action, and no payment screen is started.
        TestMall.await(() -> !free.findViewById(R.id.park_action_pay).isEnabled());
        assertEquals(View.VISIBLE, free.findViewById(R.id.pay_result_container).getVisibility());
        assertEquals(yuan(0), text(free, R.id.park_pay));
        assertEquals(null, shadowOf(free).getNextStartedActivity());
    }

    @Test
    public void aRecentPaymentShowsAndAGuestIsSentToLogin() throws Exception {
        TestMall.mall("2");
        ParkPayHistory history = new ParkPayHistory();
        history.setCarNumber("沪A12345");
        // The payment is stamped with the current time so it counts as recent.
        history.setPayTime(System.currentTimeMillis());
        history.setPayAmount(1200);
        UserSession.setParkPayHistory(history);
        ParkInfoActivity info = open("沪A12345");
        TestMall.await(() -> info.findViewById(R.id.park_pay_history).getVisibility() == View.VISIBLE);
        assertTrue(text(info, R.id.park_pay_history).matches("您已于\\d\\d:\\d\\d支付了" + Pattern.quote(yuan(1200))));
        // A guest with a recent payment is shown no discounts.
        assertFalse(info.findViewById(R.id.ll_discount).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.park_action_pay).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        // The history lives in the shared session, so it is cleared to keep it out of later tests.
        UserSession.setParkPayHistory(null);
    }

    @Test
    public void anIncompleteProfileIsAskedToCompleteItForTheShoppingDiscount() throws Exception {
        TestMall.mall("2");
        // Starting MainActivity loads the app config, and the test waits for it before logging in.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestMall.await(() -> UserSession.getAppConfig() != null);
        String phone = "13900002627";
        ApiClient.getApiService().sendQuickLoginCode(phone, "", "").execute();
        // The SMS code is read back from the test server. The member it creates has no completed
        // profile.
        UserSession.saveUser(ApiClient.getApiService().quickLogin(phone, TestMall.server().lastSmsCode(phone)).execute().body());
        ParkInfoActivity info = open("沪A12345");
        TestMall.await(() -> info.findViewById(R.id.ll_can_exchange).getVisibility() == View.VISIBLE);
        CheckBox shopping = info.findViewById(R.id.cb_can_exchange);
        assertFalse(shopping.isChecked());
        assertEquals(yuan(1500), text(info, R.id.park_should_pay));
        assertEquals("无积分", text(info, R.id.cb_jifen_discount));
        shopping.performClick();
        // Tapping the box does not tick it; instead it asks the member to complete the profile.
        assertFalse(shopping.isChecked());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先完善个人资料，仅需简单几步，即享停车优惠", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMall.await(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertEquals(MemberEditActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSpotPickedInTheFindScreenIsCheckedAgainstTheCarsFloorAndRouted() throws Exception {
        TestMall.mall("2");
        TestMall.signIn();
        ParkInfoActivity info = open("沪A12345");
        TestMall.await(() -> info.findViewById(R.id.park_action_lookup).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.park_action_lookup).performClick();
        // The find screen's result is fed back here. This screen routes from the bay alone, giving
        // begin_space C105 rather than B3C105.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("park_id", "B3-C105"));
        TestMall.await(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertTrue(shadowOf(info).getNextStartedActivity().getDataString().endsWith("?begin_space=C105&end_space=B3C171"));
    }

    @Test
    public void aProfileCompletedAfterLoggingInHereLoadsTheDiscounts() throws Exception {
        TestMall.mall("2");
        ParkInfoActivity info = open("沪A12345");
        TestMall.await(() -> yuan(1500).equals(text(info, R.id.park_should_pay)));
        TestMall.signIn();
        // The event is handed straight to the handler, standing in for the notice that follows a
        // login or profile change.
        info.onMessageEvent(new MemberChangedEvent());
        // Once the discounts load, the fee drops from 15.00 to 5.00.
        TestMall.await(() -> yuan(500).equals(text(info, R.id.park_should_pay)));
    }

    @Test
    public void pointsShortOfOneStepLeaveThePointBoxDisabled() throws Exception {
        TestMall.mall("2");
        TestMall.signInNew("13900222401");
        // The server's user records are reached through private fields; the last record is the
        // member just created.
        JsonArray users = ReflectionHelpers.getField(ReflectionHelpers.getField(TestMall.server(), "api"), "users");
        users.get(users.size() - 1).getAsJsonObject().addProperty("score", 50);
        ParkInfoActivity info = open("沪A12345");
        TestMall.await(() -> info.findViewById(R.id.ll_jifen_discount).getVisibility() == View.VISIBLE);
        // 50 points fall short of the 100 that a 2.00 step needs, so the box is shown but
        // disabled.
        assertFalse(info.findViewById(R.id.cb_jifen_discount).isEnabled());
    }

    static ParkInfoActivity open(String plate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkInfoActivity.class);
        return Robolectric.buildActivity(ParkInfoActivity.class, intent.putExtra("EXTRA_PARK_INFO", plate)).setup().get();
    }

    static String yuan(int fen) {
        // For example, 500 fen becomes 5.00 with the Chinese yuan symbol.
        return NumberFormat.getCurrencyInstance(Locale.CHINA).format(fen / 100d);
    }
}
