/*
 * Checks how push ids reach the server and how opened notifications are routed. The JPush receiver
 * keeps its registration id in UserSession, and the Huawei receiver keeps its token in PrefsStore.
 * Each id is then bound on the server to member "10001", and binding runs in the background, so
 * every check polls the MallServer through TestMall.await. The JSON extra of an opened
 * notification picks a news detail by activity_id or the web browser by link, and extras it cannot
 * use start nothing. Logging in binds both stored ids, and logging out from the settings screen
 * removes the JPush binding.
 */
package com.mirito.shinkong.ui.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixnelio.framework.util.PrefsStore;
import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.push.HuaweiPushReceiver;
import com.mirito.shinkong.push.SkpPushReceiver;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.MainActivity;
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.ui.member.LoginActivity;
import com.mirito.shinkong.ui.news.NewsDetailActivity;
import com.mirito.shinkong.ui.settings.SettingsActivity;

import mallserver.MallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

/** JPush and Huawei push, their binding to the member on login and the unbinding on logout. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One MallServer per test instance; pushBinding answers with what a push id is bound to, or
     * null once it is unbound.
     */
    private final MallServer server = TestMall.server();

    @Test
    public void jpushKeepsAndBindsTheRegistrationAndOpensNotifications() throws Exception {
        TestMall.signIn();
        SkpPushReceiver receiver = new SkpPushReceiver();
        // Simulates the registration broadcast that carries the new JPush id.
        receiver.onReceive(app, new Intent(JPushInterface.ACTION_REGISTRATION_ID)
                .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-jpush"));
        assertEquals("reg-jpush", UserSession.getRegistrationId());
        TestMall.await(() -> "10001".equals(server.pushBinding("reg-jpush")));

        receiver.onReceive(app, opened("{\"activity_id\":\"a1\",\"is_all_user\":true}"));
        Intent news = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("a1", news.getStringExtra("EXTRA_NEWS_ID"));
        // The receiver starts screens from the Application context rather than from an activity,
        // and Android requires FLAG_ACTIVITY_NEW_TASK there.
        assertTrue((news.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        receiver.onReceive(app, opened("{\"link\":\"https://www.mall.example/mobile/push_messages\"}"));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.mall.example/mobile/push_messages", web.getDataString());
        // Three opens that must start nothing: an empty JSON object, no extra at all, and an extra
        // that is not JSON. Any Intent started by one of them would still sit in the queue, so one
        // null check covers all three.
        receiver.onReceive(app, opened("{}"));
        receiver.onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
        receiver.onReceive(app, opened("not json"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aHuaweiPhoneKeepsAndBindsItsPushToken() throws Exception {
        // The manufacturer is set before MainActivity starts, so the start-up code that checks it
        // sees a Huawei device.
        ShadowBuild.setManufacturer("HUAWEI");
        TestMall.signIn();
        // The HMS client stand-in fails to connect and there is nothing to resolve.
        Robolectric.buildActivity(MainActivity.class).setup();
        HuaweiPushReceiver receiver = new HuaweiPushReceiver();
        receiver.onToken(app, "hw-token", new Bundle());
        assertEquals("hw-token", PrefsStore.getString(app, "PUSH_DEVICE_TOKEN"));
        TestMall.await(() -> "10001".equals(server.pushBinding("hw-token")));
        // An empty token is ignored and the token stored earlier is kept.
        receiver.onToken(app, "", new Bundle());
        assertEquals("hw-token", PrefsStore.getString(app, "PUSH_DEVICE_TOKEN"));
    }

    @Test
    public void loginBindsBothPushIdsAndLogoutUnbindsJpush() throws Exception {
        // Both ids are stored before the login screen opens, so a successful login has a JPush id
        // and a Huawei token to bind.
        UserSession.setRegistrationId("reg-login");
        PrefsStore.putString(app, "PUSH_DEVICE_TOKEN", "hw-login");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_phone_code)).setText("86");
        ((TextView) login.findViewById(R.id.login_phone)).setText(TestMall.PHONE);
        login.findViewById(R.id.login_get_code).performClick();
        // The SMS code is sent in the background, so the test waits for the server to record it
        // and then types it in.
        TestMall.await(() -> server.lastSmsCode(TestMall.PHONE) != null);
        ((TextView) login.findViewById(R.id.login_code)).setText(server.lastSmsCode(TestMall.PHONE));
        login.findViewById(R.id.login_submit).performClick();
        TestMall.await(() -> "10001".equals(server.pushBinding("reg-login"))
                && "10001".equals(server.pushBinding("hw-login")));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_member_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the logout, and idling the main looper runs the posted
        // logout work before the session is checked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UserSession.getUser());
        // Only the JPush binding is expected to disappear; the Huawei binding is not checked here.
        TestMall.await(() -> server.pushBinding("reg-login") == null);
    }

    /**
     * Builds a notification-opened broadcast whose JPush extra carries the given JSON text.
     */
    private static Intent opened(String extra) {
        return new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extra);
    }
}
