/*
 * Opens account screens directly from their own intents and drives them against the test mall
 * server. Each test fills in fields, clicks buttons and checks field errors, toasts, the
 * activities started, UserSession and, where a password changes, a real login through UserApi.
 * await bridges server replies that arrive off the main thread. When a form opens CaptchaActivity,
 * passCaptcha builds that screen from the captured intent, answers it and hands its result back to
 * the form. SMS codes are read from the server with lastSmsCode instead of being typed by a
 * person.
 */
package com.mirito.shinkong.ui.account;

import static com.mirito.shinkong.TestMall.await;
import static com.mirito.shinkong.ui.account.Members.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.CaptchaActivity;
import com.mirito.shinkong.ui.MainActivity;
import com.mirito.shinkong.ui.QrcodeActivity;
import com.mirito.shinkong.ui.SignActivity;
import com.mirito.shinkong.ui.member.BigQrcodeActivity;
import com.mirito.shinkong.ui.member.ChangePasswordActivity;
import com.mirito.shinkong.ui.member.LoginActivity;
import com.mirito.shinkong.ui.member.LoginFragmentActivity;
import com.mirito.shinkong.ui.member.ResetPasswordActivity;
import com.mirito.shinkong.ui.member.ResetPasswordStep1Activity;
import com.mirito.shinkong.ui.member.ResetPasswordStep2Activity;
import com.mirito.shinkong.ui.member.ScoreActivity;
import com.mirito.shinkong.url.UserApi;

import java.util.ArrayList;
import java.util.List;

import mallserver.MallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The account screens nothing in the app starts, each from its own Intent. */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {

    @Test
    public void changePasswordChecksTheEntriesThenSignsOutToLogin() throws Exception {
        TestMall.server();
        Members.newMember("13944440001");
        final ChangePasswordActivity change = open(ChangePasswordActivity.class);
        EditText current = change.findViewById(R.id.password_current);
        EditText password = change.findViewById(R.id.password_new);
        EditText confirm = change.findViewById(R.id.password_confirm);
        change.findViewById(R.id.password_submit).performClick();
        assertEquals(text(R.string.member_hint_password_current), current.getError().toString());
        current.setText("wrong00");
        password.setText("abc");
        change.findViewById(R.id.password_submit).performClick();
        assertEquals(text(R.string.member_error_password_too_short), password.getError().toString());
        password.setText("changed1");
        confirm.setText("changed2");
        change.findViewById(R.id.password_submit).performClick();
        assertEquals(text(R.string.member_error_password_not_match), confirm.getError().toString());

        confirm.setText("changed1");
        change.findViewById(R.id.password_submit).performClick();
        // A wrong current password gives one toast and keeps the screen open.
        await(() -> ShadowToast.shownToastCount() == 1);
        assertFalse(change.isFinishing());
        current.setText(Members.PASSWORD);
        change.findViewById(R.id.password_submit).performClick();
        // The right current password closes the screen, signs the member out and opens
        // LoginActivity. Only the new password works afterwards.
        await(change::isFinishing);
        assertNull(UserSession.getUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserApi.loginWithPassword("13944440001", "changed1").isSuceed());
    }

    @Test
    public void resetPasswordTakesAnSmsCodeAndTheBirthDate() throws Exception {
        MallServer mall = TestMall.server();
        Members.newMember("13944440002");
        UserSession.clearUser();
        final ResetPasswordActivity reset = open(ResetPasswordActivity.class);
        TextView phone = reset.findViewById(R.id.reset_phone);
        phone.setText("1394444");
        // A phone number that is too short, like this seven-digit one, keeps the get-code button
        // disabled.
        assertFalse(reset.findViewById(R.id.reset_get_code).isEnabled());
        phone.setText("13944440002");
        reset.findViewById(R.id.reset_submit).performClick();
        // Submitting without a code shows a toast instead of sending anything.
        assertEquals(text(R.string.member_hint_code_for_reset_password), ShadowToast.getTextOfLatestToast());

        reset.findViewById(R.id.reset_get_code).performClick();
        await(() -> text(R.string.sms_captcha_success).equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) reset.findViewById(R.id.reset_code)).setText(mall.lastSmsCode("13944440002"));
        reset.findViewById(R.id.reset_submit).performClick();
        // A code alone is not enough; the birth date is asked for next.
        assertEquals(text(R.string.member_hint_birth_for_reset_password), ShadowToast.getTextOfLatestToast());
        pickBirth(reset, R.id.reset_birth);

        reset.findViewById(R.id.reset_submit).performClick();
        await(reset::isFinishing);
        assertEquals(text(R.string.member_reset_success), ShadowToast.getTextOfLatestToast());
        // After the reset the old password no longer signs in.
        assertFalse(UserApi.loginWithPassword("13944440002", Members.PASSWORD).isSuceed());
    }

    @Test
    public void resetInTwoStepsPassesTheCaptchaThenTheSmsCodeAndReturnsToLogin() throws Exception {
        MallServer mall = TestMall.server();
        Members.newMember("13944440003");
        UserSession.clearUser();
        final ResetPasswordStep1Activity step1 = open(ResetPasswordStep1Activity.class);
        step1.findViewById(R.id.reset_submit).performClick();
        // An empty form is refused with a toast before any captcha is asked for.
        assertEquals(text(R.string.member_hint_phone_or_card_for_reset_password), ShadowToast.getTextOfLatestToast());
        ((TextView) step1.findViewById(R.id.reset_username)).setText("13944440003");
        pickBirth(step1, R.id.reset_birth);
        step1.findViewById(R.id.reset_submit).performClick();
        // Submitting opens the captcha screen, and step 1 finishes only once the captcha has been
        // passed.
        passCaptcha(step1);
        await(step1::isFinishing);

        Intent next = shadowOf(step1).getNextStartedActivity();
        // The birth date picked in step 1 is passed on to step 2 as eight digits with no
        // separators.
        assertEquals("19900105", next.getStringExtra("reset_birth"));
        final ResetPasswordStep2Activity step2 = Robolectric.buildActivity(ResetPasswordStep2Activity.class, next).setup().get();
        ((TextView) step2.findViewById(R.id.reset_code)).setText(mall.lastSmsCode("13944440003"));
        step2.findViewById(R.id.reset_submit).performClick();
        await(step2::isFinishing);
        Intent login = shadowOf(step2).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags are compared exactly, so the login intent carries FLAG_ACTIVITY_CLEAR_TOP and
        // nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
        assertFalse(UserApi.loginWithPassword("13944440003", Members.PASSWORD).isSuceed());
    }

    @Test
    public void signScreenSendsACodeAfterTheCaptchaAndSignsIn() throws Exception {
        MallServer mall = TestMall.server();
        final SignActivity sign = open(SignActivity.class);
        EditText phone = sign.findViewById(R.id.sign_phone);
        sign.findViewById(R.id.sign_get_code).performClick();
        // Asking for a code with an empty phone sets an error on the phone field.
        assertEquals(text(R.string.sign_hint_phone), phone.getError().toString());
        phone.setText("13944440004");
        sign.findViewById(R.id.sign_get_code).performClick();
        // A code is sent only after the captcha has been passed.
        passCaptcha(sign);
        await(() -> text(R.string.sms_captcha_success).equals(ShadowToast.getTextOfLatestToast()));
        sign.findViewById(R.id.sign_submit).performClick();
        // Submitting without the SMS code sets an error on the code field.
        assertEquals(text(R.string.sign_hint_code), ((EditText) sign.findViewById(R.id.sign_code)).getError().toString());

        ((EditText) sign.findViewById(R.id.sign_code)).setText(mall.lastSmsCode("13944440004"));
        sign.findViewById(R.id.sign_submit).performClick();
        await(sign::isFinishing);
        assertEquals("13944440004", UserSession.getUser().getPhone());
        // A successful sign-in stores the member's phone and opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(sign).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginTabsSignInByCaptchaAndSmsOrByPassword() throws Exception {
        MallServer mall = TestMall.server();
        final LoginFragmentActivity quick = open(LoginFragmentActivity.class);
        // Page 0 is the quick-login fragment, the one that signs in by SMS code.
        View page = page(quick, 0);
        ((EditText) page.findViewById(R.id.login_phone_code)).setText("86");
        ((EditText) page.findViewById(R.id.login_phone)).setText("13944440005");
        page.findViewById(R.id.login_get_code).performClick();
        passCaptcha(quick);
        await(() -> text(R.string.sms_captcha_success).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) page.findViewById(R.id.login_code)).setText(mall.lastSmsCode("13944440005"));
        page.findViewById(R.id.login_submit).performClick();
        await(quick::isFinishing);
        // A member signed in by SMS is marked as a quick login.
        assertTrue(UserSession.getUser().isQuickLogin());

        UserSession.clearUser();
        final LoginFragmentActivity account = open(LoginFragmentActivity.class);
        page = page(account, 1);
        ((EditText) page.findViewById(R.id.login_username)).setText(TestMall.PHONE);
        ((EditText) page.findViewById(R.id.login_password)).setText("wrong1");
        page.findViewById(R.id.login_submit).performClick();
        // A wrong password gives the account error toast and keeps the screen open.
        await(() -> text(R.string.member_login_error_account).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) page.findViewById(R.id.login_password)).setText(TestMall.PASSWORD);
        page.findViewById(R.id.login_submit).performClick();
        await(account::isFinishing);
        // "10001" is the id the test server gives the seed member.
        assertEquals("10001", UserSession.getUser().getId());
    }

    @Test
    public void accountLoginAnsweredAfterTheScreenClosedKeepsTheMember() throws Exception {
        TestMall.server();
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks are kept in a list instead of running, so the screen can be destroyed before
        // the login request goes out.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<LoginFragmentActivity> screen = Robolectric.buildActivity(LoginFragmentActivity.class).setup();
        View page = page(screen.get(), 1);
        ((EditText) page.findViewById(R.id.login_username)).setText(TestMall.PHONE);
        ((EditText) page.findViewById(R.id.login_password)).setText(TestMall.PASSWORD);
        page.findViewById(R.id.login_submit).performClick();
        screen.pause().stop().destroy();
        // The login runs only after the screen is gone; the user must still be saved.
        held.forEach(Runnable::run);
        await(() -> UserSession.getUser() != null);
    }

    @Test
    public void scoreAndQrcodeScreensShowTheSignedInMember() throws Exception {
        User user = TestMall.signIn();
        // The local score is set to "0" so the assertion below can only pass once the screen has
        // fetched the score from the server.
        user.setScore("0");
        UserSession.saveUser(user);
        final ScoreActivity score = open(ScoreActivity.class);
        await(() -> "1500".equals(((TextView) score.findViewById(R.id.score_value)).getText().toString()));
        assertEquals("8800000001", ((TextView) score.findViewById(R.id.score_card)).getText().toString());

        // Both QR screens must draw an actual bitmap for the signed-in member.
        assertNotNull(((BitmapDrawable) ((ImageView) open(QrcodeActivity.class).findViewById(R.id.qrcode_image)).getDrawable()).getBitmap());
        BigQrcodeActivity big = open(BigQrcodeActivity.class);
        assertNotNull(((BitmapDrawable) ((ImageView) big.findViewById(R.id.qrcode_big_image)).getDrawable()).getBitmap());
        // Tapping anywhere in the big QR container closes that screen.
        big.findViewById(R.id.qrcode_big_container).performClick();
        assertTrue(big.isFinishing());
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup takes the activity through create, start and resume, so its views are ready and
        // its first requests are under way.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Picks 1990-01-05 in the date picker the birth field opens. */
    private static void pickBirth(Activity screen, int birthId) {
        screen.findViewById(birthId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 0 is January.
        picker.updateDate(1990, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's effects can be posted to the main looper, so it is idled before
        // the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990/01/05", ((TextView) screen.findViewById(birthId)).getText().toString());
    }

    /** Answers the captcha screen the form just opened with the server's captcha. */
    private static void passCaptcha(Activity form) throws Exception {
        // Takes the most recently started intent, so this must be called right after the click
        // that opens the captcha.
        Intent request = shadowOf(form).getNextStartedActivity();
        final CaptchaActivity captcha = Robolectric.buildActivity(CaptchaActivity.class, request).setup().get();
        // The answer is typed only once the captcha image has loaded, which means the server has
        // issued a captcha for this device.
        await(() -> ((ImageView) captcha.findViewById(R.id.captcha_image)).getDrawable() != null);
        ((EditText) captcha.findViewById(R.id.captcha_text)).setText(TestMall.server().captchaCode(MyApplication.getInstance().getDeviceUuid()));
        captcha.findViewById(R.id.captcha_submit).performClick();
        // Delivers the captcha screen's result code and intent back to the form, as if the captcha
        // activity had returned.
        shadowOf(form).receiveResult(request, shadowOf(captcha).getResultCode(), shadowOf(captcha).getResultIntent());
    }

    private static View page(FragmentActivity screen, int position) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Position 0 matches the quick-login fragment; any other position matches the first
            // fragment that is not one.
            if ((position == 0) == (fragment instanceof com.mirito.shinkong.ui.member.QuickLoginFragment)) {
                return fragment.getView();
            }
        }
        // A screen without the wanted kind of fragment fails the test.
        throw new AssertionError("no page " + position);
    }
}
