/*
 * Drives the login screens under Robolectric against the TestMall server: SMS login, account and
 * password login, WeChat login with phone binding, and the country picker with its adapter's
 * section index. Each test starts the server with TestMall.server() before it builds any activity.
 * It then clicks views and uses await to wait for the asynchronous answer, which shows up as a
 * toast, a field error, a finishing activity or the session user. Results pass between screens by
 * hand: the Intent a screen started is taken from its shadow, the child is built from that Intent,
 * and the child's result is fed back through receiveResult.
 */
package com.mirito.shinkong.ui.account;

import static com.mirito.shinkong.TestMall.PHONE;
import static com.mirito.shinkong.TestMall.await;
import static com.mirito.shinkong.ui.account.Members.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.bean.Country;
import com.mirito.shinkong.event.LoginStateEvent;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.member.BindPhoneActivity;
import com.mirito.shinkong.ui.member.CountryActivity;
import com.mirito.shinkong.ui.member.CountryAdapter;
import com.mirito.shinkong.ui.member.LoginActivity;
import com.mirito.shinkong.ui.member.LoginWithAccountActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.PlatformActionListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import mallserver.MallServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Collects every LoginStateEvent delivered on the default EventBus while it is registered, so
     * a test can count how many login-state changes a flow posted.
     */
    public static class Events {
        final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void on(LoginStateEvent event) {
            posted.add(event);
        }
    }

    /**
     * Walks the SMS form in order. Empty fields are flagged one at a time, a wrong code leaves the
     * session empty, and the code the server really sent signs in member 10001 with RESULT_OK and
     * exactly one posted event; that member is later bound to the registration id on the server.
     */
    @Test
    public void smsLoginChecksTheFormSendsACodeAndSignsTheMemberIn() throws Exception {
        final MallServer mall = TestMall.server();
        Events events = new Events();
        EventBus.getDefault().register(events);
        // Set before the screen is built, so the push binding checked at the end of the test has
        // this id to record.
        UserSession.setRegistrationId("jpush-account-1");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.login_phone);
        EditText code = login.findViewById(R.id.login_code);
        assertEquals("86", ((EditText) login.findViewById(R.id.login_phone_code)).getText().toString());
        // The get-code button starts disabled and is only clicked after a phone number has been
        // entered.
        assertFalse(login.findViewById(R.id.login_get_code).isEnabled());

        // With both fields empty only the phone gets an error; the code error appears only once a
        // phone is set, so validation stops at the first missing field.
        login.findViewById(R.id.login_submit).performClick();
        assertEquals(text(R.string.member_hint_phone), phone.getError().toString());
        phone.setText(PHONE);
        login.findViewById(R.id.login_submit).performClick();
        assertEquals(text(R.string.member_hint_code), code.getError().toString());

        login.findViewById(R.id.login_get_code).performClick();
        // The button turning disabled marks that the code request was answered and the countdown
        // began; the toast checked next is only reliable after that.
        await(() -> !login.findViewById(R.id.login_get_code).isEnabled());
        assertEquals(text(R.string.sms_captcha_success), ShadowToast.getTextOfLatestToast());

        code.setText("000000");
        login.findViewById(R.id.login_submit).performClick();
        // The login answer is asynchronous, so the error toast is awaited; the session must still
        // hold no user afterwards.
        await(() -> text(R.string.member_login_error_phone_captcha).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserSession.getUser());

        // lastSmsCode reads the code the test server sent to PHONE, so it matches the request made
        // above.
        code.setText(mall.lastSmsCode(PHONE));
        login.findViewById(R.id.login_submit).performClick();
        await(login::isFinishing);
        assertEquals(text(R.string.member_login_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("10001", UserSession.getUser().getId());
        // One login posts exactly one LoginStateEvent; a second post would make this count 2.
        assertEquals(1, events.posted.size());
        // Unregistered so the collector does not stay on the process-wide default bus for later
        // tests.
        EventBus.getDefault().unregister(events);
        // The push binding is made after the screen finishes, so it is awaited rather than
        // asserted at once.
        await(() -> "10001".equals(mall.pushBinding("jpush-account-1")));
    }

    @Test
    public void accountLoginChecksTheFormAndHandsTheUserBackToBeKept() throws Exception {
        TestMall.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_with_account).performClick();
        // getNextStartedActivity consumes the Intent the login screen started; building the
        // account screen from it lets its result be delivered back against the same request.
        Intent request = shadowOf(login).getNextStartedActivity();
        final LoginWithAccountActivity account = Robolectric.buildActivity(LoginWithAccountActivity.class, request).setup().get();
        EditText username = account.findViewById(R.id.login_username);
        EditText password = account.findViewById(R.id.login_password);

        account.findViewById(R.id.login_submit).performClick();
        assertEquals(text(R.string.member_hint_username), username.getError().toString());
        username.setText(PHONE);
        account.findViewById(R.id.login_submit).performClick();
        assertEquals(text(R.string.member_hint_password), password.getError().toString());
        password.setText("wrong1");
        account.findViewById(R.id.login_submit).performClick();
        await(() -> text(R.string.member_login_error_account).equals(ShadowToast.getTextOfLatestToast()));

        password.setText(TestMall.PASSWORD);
        account.findViewById(R.id.login_submit).performClick();
        await(account::isFinishing);
        // The login screen only sees the account screen's result through this hand-made delivery;
        // it must then finish and leave the returned user in the session.
        shadowOf(login).receiveResult(request, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        assertEquals("8800000001", UserSession.getUser().getMembershipCardNumber());
        assertTrue(login.isFinishing());
    }

    @Test
    public void weChatLoginOfAnUnboundAccountBindsAPhoneThenSignsInDirectly() throws Exception {
        final MallServer mall = TestMall.server();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_via_weixin).performClick();
        // Clicking WeChat starts no screen by itself; the flow continues only when the platform
        // listener answers, which weChatAnswers simulates.
        assertNull(shadowOf(login).getNextStartedActivity());
        weChatAnswers(login, "wx-union-1");
        // peekNextStartedActivity leaves the Intent in place, so the following
        // getNextStartedActivity still finds it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals("wx-union-1", request.getStringExtra("unionid"));

        final BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, request).setup().get();
        ((EditText) bind.findViewById(R.id.login_phone_code)).setText("86");
        ((EditText) bind.findViewById(R.id.login_phone)).setText("13911110001");
        bind.findViewById(R.id.login_submit).performClick();
        assertEquals(text(R.string.member_hint_code), ((EditText) bind.findViewById(R.id.login_code)).getError().toString());
        bind.findViewById(R.id.login_get_code).performClick();
        await(() -> !bind.findViewById(R.id.login_get_code).isEnabled());
        ((EditText) bind.findViewById(R.id.login_code)).setText(mall.lastSmsCode("13911110001"));
        bind.findViewById(R.id.login_submit).performClick();
        await(bind::isFinishing);
        assertEquals(text(R.string.member_bind_phone_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13911110001", UserSession.getUser().getPhone());
        // Only the result code is passed; the bound user has already been saved to the session by
        // the bind screen.
        shadowOf(login).receiveResult(request, shadowOf(bind).getResultCode(), null);
        assertTrue(login.isFinishing());

        // Second pass with the same unionid: the binding made above signs the member straight in,
        // with no bind screen and the bound phone.
        UserSession.clearUser();
        final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        weChatAnswers(again, "wx-union-1");
        await(() -> UserSession.getUser() != null);
        assertEquals("13911110001", UserSession.getUser().getPhone());
    }

    /** What ShareSDK hands the login screen once WeChat has authorised the member. */
    private static void weChatAnswers(LoginActivity login, String unionId) throws Exception {
        Field listener = LoginActivity.class.getDeclaredField("platformListener");
        listener.setAccessible(true);
        HashMap<String, Object> data = new HashMap<>();
        data.put("unionid", unionId);
        ((PlatformActionListener) listener.get(login)).onComplete(null, 8, data);
    }

    @Test
    public void weChatAnswerKeepsTheMembersDataOutOfTheLog() throws Exception {
        TestMall.server();
        weChatAnswers(Robolectric.buildActivity(LoginActivity.class).setup().get(), "wx-union-log");
        assertFalse(ShadowLog.getLogs().toString().contains("wx-union-log"));
    }

    @Test
    public void countryPickerAnsweredWithoutDataStaysOpenAndEmpty() throws Exception {
        // Reaches the server's api field and its seed object by reflection, so the country list
        // can be removed for this test only.
        JsonObject seed = ReflectionHelpers.getField(ReflectionHelpers.getField(TestMall.server(), "api"), "seed");
        JsonElement countryList = seed.remove("countries");
        try {
            CountryActivity countries = Robolectric.buildActivity(CountryActivity.class).setup().get();
            SwipeRefreshLayout refresh = countries.findViewById(R.id.country_list_refresh);
            // Refreshing stopping marks that the empty answer was handled; the list must then be
            // empty and the screen still open.
            await(() -> !refresh.isRefreshing());
            assertEquals(0, ((ListView) countries.findViewById(R.id.country_list)).getCount());
        } finally {
            // Put back in finally so the seed holds its countries again whether or not the
            // assertions pass.
            seed.add("countries", countryList);
        }
    }

    @Test
    public void countryWithoutAnEnglishNameIsListedWithTheOthers() {
        // Adds a country with an empty English name before the default country; the adapter must
        // still index both without failing on the empty name.
        CountryAdapter adapter = new CountryAdapter(RuntimeEnvironment.getApplication());
        Country other = new Country();
        other.setNameEn("");
        adapter.add(other);
        adapter.add(Country.defaultCountry());
        // The default country is expected under section 'C' at position 1, and position 0, the
        // nameless one, maps to section 0.
        assertEquals(1, adapter.getPositionForSection('C'));
        assertEquals(0, adapter.getSectionForPosition(0));
    }

    @Test
    public void countryPickerListsTheServersCountriesAndHandsTheCodeToTheForm() throws Exception {
        TestMall.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_country).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        CountryActivity countries = Robolectric.buildActivity(CountryActivity.class, request).setup().get();
        final ListView list = countries.findViewById(R.id.country_list);
        // The test server's seed holds 7 countries; waiting for that count ensures the list is
        // loaded before the section lookup.
        await(() -> list.getAdapter().getCount() == 7);
        int hongKong = ((android.widget.SectionIndexer) list.getAdapter()).getPositionForSection('H');
        // The position comes from the adapter's SectionIndexer for 'H', so no row view is needed
        // and null is passed.
        list.performItemClick(null, hongKong, hongKong);

        assertTrue(countries.isFinishing());
        shadowOf(login).receiveResult(request, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        // The selected country's code, 852, is written into the phone-code field once the picker's
        // result is delivered.
        assertEquals("852", ((EditText) login.findViewById(R.id.login_phone_code)).getText().toString());
    }
}
