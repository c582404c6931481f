/*
 * Opens MainActivity on its fifth tab for mall "4" and checks which screen each member button
 * starts. Logged out, the phone label shows the login prompt and every member button leads to
 * LoginActivity, except settings. Logged in, the screen shows the card number, phone, QR code and
 * card background, and each button opens its own activity. The wallet and coupon buttons start
 * intents whose data is a URL from WebUrls, and the collect-points banner appears later and opens
 * its page. opens is the click-and-read step the tests share.
 */
package com.mirito.shinkong.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.ui.MainActivity;
import com.mirito.shinkong.ui.delivery.DeliveryActivity;
import com.mirito.shinkong.ui.news.NewsMineFragmentActivity;
import com.mirito.shinkong.ui.settings.SettingsActivity;
import com.mirito.shinkong.url.WebUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberFragmentTest {

    private MainActivity main;

    /**
     * The mall has to be set before the activity is built; idle lets the tab switch that the click
     * posted finish before any view is read.
     */
    private void openMemberTab() throws Exception {
        TestMall.mall("4");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a view and returns the class name of the activity it started; getNextStartedActivity
     * takes that intent off the queue, so each call sees only its own click.
     */
    private String opens(int button) {
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutEveryButtonAsksForLogin() throws Exception {
        TestMall.server();
        openMemberTab();
        assertEquals("登录 / 注册", ((TextView) main.findViewById(R.id.member_phone)).getText().toString());
        // Every listed button, the phone label included, must send a guest to login.
        for (int button : new int[] {R.id.member_phone, R.id.member_button_qianbao, R.id.member_button_zhaipei,
                R.id.member_button_ziliao, R.id.member_button_coupon, R.id.member_button_dingdan,
                R.id.member_button_shoucang, R.id.member_button_xiaofei, R.id.member_button_dynamic_qrcode}) {
            assertEquals(LoginActivity.class.getName(), opens(button));
        }
        // Settings stays open to guests.
        assertEquals(SettingsActivity.class.getName(), opens(R.id.member_settings));
    }

    @Test
    public void loggedInShowsTheCardAndOpensEachScreen() throws Exception {
        TestMall.signIn();
        openMemberTab();
        assertEquals("8800000001", ((TextView) main.findViewById(R.id.member_card_number)).getText().toString());
        assertEquals("13800000000", ((TextView) main.findViewById(R.id.member_phone)).getText().toString());
        assertNotNull(((ImageView) main.findViewById(R.id.member_qrcode)).getDrawable());
        // getCreatedFromResId tells which drawable resource the background was made from:
        // member_card2 for this signed-in member.
        assertEquals(R.drawable.member_card2,
                shadowOf(((ImageView) main.findViewById(R.id.member_card_background)).getDrawable()).getCreatedFromResId());

        assertEquals(MemberDetailActivity.class.getName(), opens(R.id.member_phone));
        assertEquals(MemberDetailActivity.class.getName(), opens(R.id.member_button_ziliao));
        assertEquals(DeliveryActivity.class.getName(), opens(R.id.member_button_zhaipei));
        assertEquals(NewsMineFragmentActivity.class.getName(), opens(R.id.member_button_dingdan));
        assertEquals(FavoriteActivity.class.getName(), opens(R.id.member_button_shoucang));
        assertEquals(ConsumeActivity.class.getName(), opens(R.id.member_button_xiaofei));
        assertEquals(PayOnlineV2Activity.class.getName(), opens(R.id.member_button_dynamic_qrcode));
        main.findViewById(R.id.member_button_qianbao).performClick();
        // The wallet and coupon buttons start intents that carry a URL as data rather than an
        // activity component, and the URL is compared with the one WebUrls builds.
        assertEquals(WebUrls.eWalletUrl(), shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.member_button_coupon).performClick();
        assertEquals(WebUrls.couponsUrl(), shadowOf(main).getNextStartedActivity().getDataString());

        View banner = main.findViewById(R.id.member_button_collect_point);
        // The banner turns visible only after later work, so the test waits for it before
        // clicking.
        TestMall.await(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        assertEquals("https://www.mall.example/mobile/collect_points", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
