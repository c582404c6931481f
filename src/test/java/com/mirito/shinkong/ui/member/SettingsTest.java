/*
 * Drives SettingsActivity for a signed-in member and then for a guest. The first test writes a
 * 2048-byte file into the cache, so the cache label reads "2". It then checks the version and mall
 * phone, checks the intent of each page button, clears the cache and waits for the file to go. The
 * second test binds a push registration id on the server and confirms logout. It expects the
 * session cleared, a LoginStateEvent posted, the screen finished and the binding removed; a fresh
 * screen with no shop must then hide logout and send a guest to login. The test instance registers
 * itself on EventBus so that onLoginState can record the event.
 */
package com.mirito.shinkong.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.event.LoginStateEvent;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.settings.FeedBackActivity;
import com.mirito.shinkong.ui.settings.InviteActivity;
import com.mirito.shinkong.ui.settings.SettingsActivity;
import com.mirito.shinkong.url.WebUrls;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings shows version, phone and cache size, opens its pages, clears the cache and logs out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingsActivity settings;
    /**
     * Set by onLoginState when a LoginStateEvent is delivered; stays null if none comes.
     */
    private LoginStateEvent loginState;

    /**
     * EventBus finds this method through the Subscribe annotation once the test instance is
     * registered.
     */
    @Subscribe
    public void onLoginState(LoginStateEvent event) {
        loginState = event;
    }

    /**
     * Clicks a view and returns the next intent the screen started, used for both component and
     * URL checks.
     */
    private Intent click(int id) {
        settings.findViewById(id).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVersionPhoneAndCacheOpensPagesAndClearsTheCache() throws Exception {
        TestMall.signIn();
        TestMall.mall("2");
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The cache size is worked out after the screen opens, so the test waits for the label.
        TestMall.await(() -> text(R.id.settings_tv_cache).equals("2"));
        assertEquals("1.0", text(R.id.settings_tv_version));
        assertEquals("021-50000002", text(R.id.settings_tv_phone));

        assertEquals(WebUrls.agreementUrl(), click(R.id.settings_agreement).getDataString());
        // The about URL carries the current mall id: "2" here, and "" further down once no shop is
        // set.
        assertEquals(WebUrls.aboutUsUrl("2"), click(R.id.settings_about).getDataString());
        assertEquals(WebUrls.inviteUrl(), click(R.id.settings_share).getDataString());
        assertEquals(InviteActivity.class.getName(), click(R.id.settings_invite_code).getComponent().getClassName());
        assertEquals(FeedBackActivity.class.getName(), click(R.id.settings_feedback).getComponent().getClassName());

        settings.findViewById(R.id.settings_cache).performClick();
        // Clearing finishes later, so the test waits for the file to be gone; the label is empty
        // after that.
        TestMall.await(() -> !cached.exists());
        assertEquals("", text(R.id.settings_tv_cache));
    }

    @Test
    public void logoutAfterConfirmClearsTheSessionAndGuestsAreSentToLogin() throws Exception {
        String userId = TestMall.signIn().getId();
        TestMall.mall("2");
        // The id is bound on the server directly and checked, so the later wait proves that logout
        // removed it.
        ApiClient.getApiService().bindJpush(userId, "jpush-settings").execute();
        assertEquals(userId, TestMall.server().pushBinding("jpush-settings"));
        UserSession.setRegistrationId("jpush-settings");
        // Registered just before the screen is built and unregistered after the check, so only
        // this logout's event is recorded.
        EventBus.getDefault().register(this);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_member_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the logout work that the dialog button posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UserSession.getUser());
        assertTrue(loginState != null && settings.isFinishing());
        EventBus.getDefault().unregister(this);
        // The server unbinding finishes later than the session clearing, so the test waits for it.
        TestMall.await(() -> TestMall.server().pushBinding("jpush-settings") == null);

        // With no current shop and no user, the fresh screen is a guest view.
        UserSession.setCurrentShop(null);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.settings_member_logout).getVisibility());
        assertEquals(WebUrls.aboutUsUrl(""), click(R.id.settings_about).getDataString());
        assertEquals(LoginActivity.class.getName(), click(R.id.settings_share).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), click(R.id.settings_invite_code).getComponent().getClassName());
        // Being sent to login does not finish the settings screen.
        assertFalse(settings.isFinishing());
    }
}
