/*
 * Tests registration and password reset against TestMall, both reached from the account login
 * screen. Registration checks each field in order, passes the image captcha, which must come
 * before any SMS is sent, and ends with an account that can log in. Password reset sends an SMS
 * code, checks the new password entries and replaces the old password. Screens are chained by
 * taking the started Intent from the parent's shadow and, for the captcha, delivering its result
 * back by hand.
 */
package com.mirito.shinkong.ui.account;

import static com.mirito.shinkong.TestMall.await;
import static com.mirito.shinkong.ui.account.Members.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.CaptchaActivity;
import com.mirito.shinkong.ui.member.ForgotPasswordActivity;
import com.mirito.shinkong.ui.member.LoginWithAccountActivity;
import com.mirito.shinkong.ui.member.RegisterActivity;
import com.mirito.shinkong.url.UserApi;

import mallserver.MallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registrationChecksEachFieldPassesTheCaptchaAndMakesAnAccountThatLogsIn() throws Exception {
        final MallServer mall = TestMall.server();
        Activity account = Robolectric.buildActivity(LoginWithAccountActivity.class).setup().get();
        account.findViewById(R.id.login_to_register).performClick();
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        EditText phoneCode = register.findViewById(R.id.register_phone_code);
        EditText code = register.findViewById(R.id.register_code);
        EditText password = register.findViewById(R.id.register_password);
        EditText confirm = register.findViewById(R.id.register_password_confirm);
        // Submit stays disabled until the agreement box is checked; the click below would
        // otherwise do nothing.
        assertFalse(register.findViewById(R.id.register_submit).isEnabled());
        ((CheckBox) register.findViewById(R.id.register_agreement)).setChecked(true);
        register.findViewById(R.id.register_submit).performClick();
        // The first check is the country code, so only that field gets an error while everything
        // else is still empty.
        assertEquals(text(R.string.member_hint_phone_code), phoneCode.getError().toString());

        phoneCode.setText("86");
        ((EditText) register.findViewById(R.id.register_phone)).setText("13922220001");
        // Get-code opens the captcha screen instead of sending an SMS; the code goes out only
        // after the captcha's result is delivered back.
        register.findViewById(R.id.register_get_code).performClick();
        Intent captchaRequest = shadowOf(register).getNextStartedActivity();
        final CaptchaActivity captcha = Robolectric.buildActivity(CaptchaActivity.class, captchaRequest).setup().get();
        final ImageView image = captcha.findViewById(R.id.captcha_image);
        // The captcha image loads asynchronously; the submit is only tried once it is shown.
        await(() -> image.getDrawable() != null);
        captcha.findViewById(R.id.captcha_submit).performClick();
        assertEquals(text(R.string.captcha_hint), ((EditText) captcha.findViewById(R.id.captcha_text)).getError().toString());
        ((EditText) captcha.findViewById(R.id.captcha_text)).setText(mall.captchaCode(MyApplication.getInstance().getDeviceUuid()));
        captcha.findViewById(R.id.captcha_submit).performClick();
        assertTrue(captcha.isFinishing());
        // Delivering the captcha result makes the register screen request the SMS, which the
        // disabled get-code button then marks.
        shadowOf(register).receiveResult(captchaRequest, shadowOf(captcha).getResultCode(), shadowOf(captcha).getResultIntent());
        await(() -> !register.findViewById(R.id.register_get_code).isEnabled());
        assertEquals(text(R.string.sms_captcha_success), ShadowToast.getTextOfLatestToast());

        // Each submit reports only the first failing field, in this order: code, password,
        // password length, confirmation, match.
        register.findViewById(R.id.register_submit).performClick();
        assertEquals(text(R.string.member_hint_code), code.getError().toString());
        code.setText(mall.lastSmsCode("13922220001"));
        register.findViewById(R.id.register_submit).performClick();
        assertEquals(text(R.string.member_hint_password), password.getError().toString());
        // Three characters is too short, while the six-character "abcdef" below is accepted.
        password.setText("abc");
        register.findViewById(R.id.register_submit).performClick();
        assertEquals(text(R.string.member_error_password_too_short), password.getError().toString());
        password.setText("abcdef");
        register.findViewById(R.id.register_submit).performClick();
        assertEquals(text(R.string.member_hint_password_confirm), confirm.getError().toString());
        confirm.setText("abcdeg");
        register.findViewById(R.id.register_submit).performClick();
        assertEquals(text(R.string.member_error_password_not_match), confirm.getError().toString());

        confirm.setText("abcdef");
        register.findViewById(R.id.register_submit).performClick();
        await(register::isFinishing);
        assertEquals(text(R.string.member_register_success), ShadowToast.getTextOfLatestToast());
        // The new account must accept a password login with the number it registered.
        assertTrue(UserApi.loginWithPassword("13922220001", "abcdef").isSuceed());
    }

    @Test
    public void forgotPasswordSendsACodeAndSetsTheNewPassword() throws Exception {
        final MallServer mall = TestMall.server();
        // A member is created and then signed out, so the reset runs logged out on an account
        // whose old password is known.
        Members.newMember("13922220002");
        UserSession.clearUser();
        Activity account = Robolectric.buildActivity(LoginWithAccountActivity.class).setup().get();
        account.findViewById(R.id.login_to_forgot_password).performClick();
        final ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        ((EditText) forgot.findViewById(R.id.forgot_password_phone_code)).setText("86");
        ((EditText) forgot.findViewById(R.id.forgot_password_phone)).setText("13922220002");
        forgot.findViewById(R.id.forgot_password_get_code).performClick();
        await(() -> !forgot.findViewById(R.id.forgot_password_get_code).isEnabled());

        ((EditText) forgot.findViewById(R.id.forgot_password_code)).setText(mall.lastSmsCode("13922220002"));
        EditText password = forgot.findViewById(R.id.forgot_password_password);
        EditText confirm = forgot.findViewById(R.id.forgot_password_password_confirm);
        // Five characters is rejected as too short, while six is accepted below.
        password.setText("12345");
        forgot.findViewById(R.id.forgot_password_submit).performClick();
        assertEquals(text(R.string.member_error_password_too_short), password.getError().toString());
        password.setText("654321");
        confirm.setText("654320");
        forgot.findViewById(R.id.forgot_password_submit).performClick();
        assertEquals(text(R.string.member_error_password_not_match), confirm.getError().toString());

        confirm.setText("654321");
        forgot.findViewById(R.id.forgot_password_submit).performClick();
        await(forgot::isFinishing);
        assertEquals(text(R.string.member_reset_success), ShadowToast.getTextOfLatestToast());
        assertTrue(UserApi.loginWithPassword("13922220002", "654321").isSuceed());
        // The old password must now fail, which shows it was replaced rather than kept alongside
        // the new one.
        assertFalse(UserApi.loginWithPassword("13922220002", Members.PASSWORD).isSuceed());
    }
}
