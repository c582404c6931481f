/*
 * Tests the change-phone and set-password screens against TestMall, each on a fresh member from
 * Members.newMember. The phone test checks field errors in order, is refused a number that already
 * belongs to another member, waits out the SMS countdown, is refused a wrong code and then moves
 * the member to the new number. The password test checks each entry error in order before the new
 * password is accepted. sendCode and submit wrap the clicks on the change-phone screen, and open
 * builds a screen directly from an explicit Intent.
 */
package com.mirito.shinkong.ui.account;

import static com.mirito.shinkong.TestMall.await;
import static com.mirito.shinkong.ui.account.Members.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.member.ChangePhoneActivity;
import com.mirito.shinkong.ui.member.SetPasswordActivity;
import com.mirito.shinkong.url.UserApi;

import java.time.Duration;

import mallserver.MallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneAndPasswordTest {

    @Test
    public void changePhoneVerifiesTheNewNumberByCodeAndRefusesATakenOne() throws Exception {
        final MallServer mall = TestMall.server();
        Members.newMember("13933330001");
        final ChangePhoneActivity change = open(ChangePhoneActivity.class);
        EditText phone = change.findViewById(R.id.login_phone);
        change.findViewById(R.id.login_submit).performClick();
        // The country code is checked before the phone number; the phone error appears only after
        // a code is entered.
        assertEquals(text(R.string.member_hint_phone_code), ((EditText) change.findViewById(R.id.login_phone_code)).getError().toString());
        ((EditText) change.findViewById(R.id.login_phone_code)).setText("86");
        change.findViewById(R.id.login_submit).performClick();
        assertEquals(text(R.string.member_hint_phone), phone.getError().toString());

        phone.setText(TestMall.PHONE);
        sendCode(change);
        submit(change, mall.lastSmsCode(TestMall.PHONE));
        // TestMall.PHONE already belongs to another member, so the server refuses it and the
        // screen shows an alert; its negative button closes it and the screen stays open.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("该手机号已存在，请使用手机号直接登录或更换新手机号进行验证",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(change.isFinishing());

        phone.setText("13933330002");
        // The get-code button waits for the first countdown to end.
        assertFalse(change.findViewById(R.id.login_get_code).isEnabled());
        // Advances the main looper's clock past the countdown so get-code is enabled again;
        // otherwise the click would do nothing and sendCode's await would pass at once with no new
        // code sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        sendCode(change);
        // A wrong code is rejected with a toast and the screen stays open, so the correct code can
        // be submitted next.
        submit(change, "000000");
        await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        submit(change, mall.lastSmsCode("13933330002"));
        await(change::isFinishing);
        assertEquals(text(R.string.member_change_phone_success), ShadowToast.getTextOfLatestToast());
        // The session now stores the number with its country code in front, while password login
        // still uses the bare number.
        assertEquals("86-13933330002", UserSession.getUser().getPhone());
        assertTrue(UserApi.loginWithPassword("13933330002", Members.PASSWORD).isSuceed());
    }

    /**
     * Clicks get-code and waits for the button to turn disabled, the sign the request went out;
     * this only works if the button was enabled before the click.
     */
    private static void sendCode(final ChangePhoneActivity change) throws Exception {
        change.findViewById(R.id.login_get_code).performClick();
        await(() -> !change.findViewById(R.id.login_get_code).isEnabled());
    }

    /**
     * Fills the code and submits without waiting; callers await the outcome themselves.
     */
    private static void submit(ChangePhoneActivity change, String code) {
        ((EditText) change.findViewById(R.id.login_code)).setText(code);
        change.findViewById(R.id.login_submit).performClick();
    }

    @Test
    public void setPasswordChecksTheEntriesAndSetsIt() throws Exception {
        TestMall.server();
        Members.newMember("13933330003");
        final SetPasswordActivity set = open(SetPasswordActivity.class);
        EditText password = set.findViewById(R.id.password_new);
        EditText confirm = set.findViewById(R.id.password_confirm);
        set.findViewById(R.id.password_submit).performClick();
        assertEquals(text(R.string.member_hint_password_new), password.getError().toString());
        // Eight characters with the spaces but only four without, and still reported as too short,
        // so surrounding spaces do not count toward the length.
        password.setText("  abcd  ");
        set.findViewById(R.id.password_submit).performClick();
        assertEquals(text(R.string.member_error_password_too_short), password.getError().toString());
        password.setText("newpass1");
        set.findViewById(R.id.password_submit).performClick();
        assertEquals(text(R.string.member_hint_password_confirm), confirm.getError().toString());
        confirm.setText("newpass2");
        set.findViewById(R.id.password_submit).performClick();
        assertEquals(text(R.string.member_error_password_not_match), confirm.getError().toString());

        confirm.setText("newpass1");
        set.findViewById(R.id.password_submit).performClick();
        await(set::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password proves the server stored it, not just that the screen
        // closed.
        assertTrue(UserApi.loginWithPassword("13933330003", "newpass1").isSuceed());
    }

    /**
     * Builds the screen from an explicit Intent naming it, since these screens are opened directly
     * rather than started from another activity.
     */
    private static <T extends android.app.Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }
}
