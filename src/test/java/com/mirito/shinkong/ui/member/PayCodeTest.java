/*
 * Checks the two payment screens. Sign-in gives the member a simple code, and opening a pay screen
 * replaces it. The QR bitmap shown must equal one built locally from the card number and the
 * current simple code, through UmallCipher.encrypt and createQrCode at size 300. The dynamic
 * screen also shows a one-minute countdown and redraws its code after it. The points and e-cash
 * screen fills its labels from the server; without a network it shows a toast and draws the code
 * from the simple code held since sign-in.
 */
package com.mirito.shinkong.ui.member;

import static com.mirito.shinkong.TestMall.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.session.UserSession;
import com.shinkongplace.umall.UmallCipher;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The dynamic payment QR code, and the points and e-cash pay screen. */
@RunWith(RobolectricTestRunner.class)
public class PayCodeTest {

    /**
     * Reads the bitmap behind the pay QR view; the cast expects the screen to have set a
     * BitmapDrawable.
     */
    private static Bitmap qrCode(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_qrcode_pay_online)).getDrawable()).getBitmap();
    }

    /** The QR code of the member's card and simple code, as made this minute (or the last). */
    private static boolean showsCodeOf(Activity activity, String simpleCode) throws Exception {
        // Builds the expected code in the same way from the session's card number and compares the
        // two pixel by pixel with sameAs, so a code made from any other simple code fails.
        String card = UserSession.getUser().getMembershipCardNumber();
        String now = UmallCipher.encrypt(card, simpleCode);
        return qrCode(activity).sameAs(MyApplication.getInstance().createQrCode(now, 300));
    }


    @Test
    public void dynamicCodeUsesTheNewSimpleCodeAndIsRedrawnEachMinute() throws Exception {
        User user = TestMall.signIn();
        String loginCode = user.getSimpleCode();
        PayOnlineV2Activity pay = Robolectric.buildActivity(PayOnlineV2Activity.class).setup().get();
        // The screen fetches a new simple code; waiting until the session's code differs from the
        // login code proves it was replaced before the QR code is compared.
        TestMall.await(() -> !loginCode.equals(UserSession.getUser().getSimpleCode()));
        assertTrue(showsCodeOf(pay, UserSession.getUser().getSimpleCode()));
        assertEquals("01:00", text(pay, R.id.cv_pay_online));

        Bitmap first = qrCode(pay);
        // Moving the main looper 61 seconds runs past the 01:00 countdown; assertNotSame checks
        // only that a new Bitmap object was set, not that its pixels differ.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNotSame(first, qrCode(pay));
        pay.findViewById(R.id.iv_qrcode_close).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payScreenShowsPointsECashAndTheCode() throws Exception {
        User user = TestMall.signIn();
        String loginCode = user.getSimpleCode();
        PayOnlineActivity pay = Robolectric.buildActivity(PayOnlineActivity.class).setup().get();
        // Both amounts and the new simple code arrive asynchronously, so the test waits for all
        // three together.
        TestMall.await(() -> text(pay, R.id.tv_ecash_2).length() > 0 && text(pay, R.id.tv_score_2).length() > 0
                && !loginCode.equals(UserSession.getUser().getSimpleCode()));
        assertEquals("积分", text(pay, R.id.tv_score_1));
        assertEquals("1,500 分", text(pay, R.id.tv_score_2));
        assertEquals("300积分将于", text(pay, R.id.tv_score_3));
        assertEquals("2027年06月30日到期", text(pay, R.id.tv_score_4));
        assertEquals("电子金", text(pay, R.id.tv_ecash_1));
        assertEquals("200.00 元", text(pay, R.id.tv_ecash_2));
        // The third e-cash label stays empty for this member.
        assertEquals("", text(pay, R.id.tv_ecash_3));
        assertTrue(showsCodeOf(pay, UserSession.getUser().getSimpleCode()));
    }

    @Test
    public void payScreenWithoutNetworkSaysSoAndDrawsTheHeldCode() throws Exception {
        User user = TestMall.signIn();
        // Pointing the server at port 9 on the local host makes every request fail; finally
        // restores the test server so later tests are unaffected.
        System.setProperty("mall.server", "http://127.0.0.1:9");
        try {
            PayOnlineActivity pay = Robolectric.buildActivity(PayOnlineActivity.class).setup().get();
            TestMall.await(() -> ((ImageView) pay.findViewById(R.id.iv_qrcode_pay_online)).getDrawable() != null);
            assertEquals(pay.getString(R.string.member_login_error_network), ShadowToast.getTextOfLatestToast());
            assertEquals("", text(pay, R.id.tv_score_2));
            // Because the fetch failed, the code must be drawn from the simple code the user had
            // at sign-in.
            assertTrue(showsCodeOf(pay, user.getSimpleCode()));
        } finally {
            TestMall.server();
        }
    }
}
