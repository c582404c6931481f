/*
 * Covers how the app starts: the splash screen's permission check and timed hand-off to
 * MainActivity, the main tabs for each mall, the checks MainActivity runs on every start, deep
 * links, re-login Intents and the guide pages. Timers run by advancing the main looper's clock
 * through idle(seconds). Background calls to the TestMall server are waited for with
 * TestMall.await. The helpers click, assertShown and assertTabs idle the looper or read the
 * fragment manager and tab views after each tap.
 */
package com.mirito.shinkong.ui.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ixnelio.framework.LibApplication;
import com.ixnelio.framework.util.PrefsStore;
import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.event.ShopChangedEvent;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.GuideActivity;
import com.mirito.shinkong.ui.LauncherActivity;
import com.mirito.shinkong.ui.MainActivity;
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.ui.brand.BrandFragment;
import com.mirito.shinkong.ui.home.HomeFragment;
import com.mirito.shinkong.ui.member.ChangePhoneActivity;
import com.mirito.shinkong.ui.member.LoginActivity;
import com.mirito.shinkong.ui.member.MemberFragment;
import com.mirito.shinkong.ui.news.NewsDetailActivity;
import com.mirito.shinkong.ui.news.SpaceMineActivity;
import com.mirito.shinkong.ui.shop.YouZanActivity;
import com.mirito.shinkong.ui.ticket.TicketFragment;

import java.lang.reflect.Field;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The splash, the main screen's tabs, its start-up and resume checks, links, the guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Starts the shared test server before each test; the returned MallServer is not kept,
        // because these tests only need it running.
        TestMall.server();
    }

    @Test
    public void launcherOpensMainWithItsLinkWhenTheTimerEnds() {
        // All three permissions are granted, so the splash screen asks for nothing and only its
        // timer decides when MainActivity opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The deep link must reach MainActivity unchanged, which the data check below verifies.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("shinkong://launchWebview?url=x"));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, link).setup().get();
        // Two seconds in, nothing has started; one more second starts MainActivity. The splash
        // delay therefore ends after more than two seconds and by three.
        idle(2);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        idle(1);
        Intent main = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(link.getData(), main.getData());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void aDeniedPermissionAsksToGrantItOrCloses() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the phone state permission stays denied. Its PermissionInfo and group are
        // registered so the dialog can show its label in the list of missing permissions.
        PermissionInfo phone = new PermissionInfo();
        phone.name = Manifest.permission.READ_PHONE_STATE;
        phone.group = "android.permission-group.PHONE";
        phone.nonLocalizedLabel = "读取手机状态";
        PermissionGroupInfo group = new PermissionGroupInfo();
        group.name = phone.group;
        shadowOf(app.getPackageManager()).addPermissionInfo(phone);
        shadowOf(app.getPackageManager()).addPermissionGroupInfo(group);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(phone.name, shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        // Discards one pending started Intent, so the null check after the denial looks only at
        // what the denial itself starts.
        shadowOf(launcher).getNextStartedActivity();
        // Simulates the user denying the phone state request.
        launcher.onRequestPermissionsResult(1, new String[] {phone.name},
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists each denied permission's label on its own line after "- ". With one
        // denial, that is the question plus a single line.
        assertEquals("软件需要开通以下权限，立即前往授权？\n- 读取手机状态", shadowOf(dialog).getMessage().toString());
        // While the dialog is open, three seconds pass and MainActivity still does not start.
        idle(3);
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Granting opens this app's system details page, addressed as "package:" followed by the
        // package name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent settings = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Refusing closes the splash screen instead.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void tabsFollowTheMallAndShowTheirScreens() throws Exception {
        // Mall "4" shows tabs 1 to 5 and hides tab 6; the values passed to assertTabs are in tab
        // order.
        TestMall.mall("4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTabs(main, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
        assertShown(main, HomeFragment.class);
        click(main, R.id.main_tab_2);
        assertShown(main, TicketFragment.class);
        // The selected tab is disabled and the tab left behind is enabled again.
        assertFalse(main.findViewById(R.id.main_tab_2).isEnabled());
        assertTrue(main.findViewById(R.id.main_tab_1).isEnabled());
        click(main, R.id.main_tab_5);
        assertShown(main, MemberFragment.class);
        // Tab 3 swaps in no fragment. It starts YouZanActivity, which is why the next started
        // Intent is checked instead of a fragment.
        click(main, R.id.main_tab_3);
        assertEquals(YouZanActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TestMall.mall("2");
        // Changing the mall alone does not change the tabs; they are recomputed when
        // ShopChangedEvent is posted. Mall "2" hides tabs 2 and 3 and shows tab 6.
        EventBus.getDefault().post(new ShopChangedEvent());
        assertTabs(main, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
        click(main, R.id.main_tab_6);
        assertShown(main, BrandFragment.class);
        // Mall "1" also hides tab 4.
        TestMall.mall("1");
        EventBus.getDefault().post(new ShopChangedEvent());
        assertTabs(main, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);

        // The first back press only shows the press-again toast and keeps the activity open.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void startAndResumeFetchTheConfigRecheckTheSessionAndTheUnreadFlag() throws Exception {
        TestMall.mall("2");
        final User signedIn = TestMall.signIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        // A start is expected to load the app config, set the unread-message flag and replace the
        // stored user object. The checks after it show that the replacement keeps the same id and
        // password hash.
        TestMall.await(() -> UserSession.getAppConfig() != null && UserSession.hasNewMessage()
                && UserSession.getUser() != signedIn);
        assertTrue(UserSession.getAppConfig().isPerfect_information_on_use_parking_discount());
        assertEquals(signedIn.getPasswordEncode(), UserSession.getUser().getPasswordEncode());
        assertEquals(signedIn.getId(), UserSession.getUser().getId());

        // A first login without a phone number is sent to verify one.
        User noPhone = UserSession.getUser();
        // Editing the session's current user is enough. The next MainActivity start sees a first
        // login without a phone number and opens phone verification.
        noPhone.setFirstLogin(true);
        noPhone.setPhone(null);
        Intent verify = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(ChangePhoneActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("手机号验证", verify.getStringExtra(Intent.EXTRA_TITLE));

        // The password was changed elsewhere: the stored hash no longer logs in.
        signedIn.setPasswordEncode("0000000000000000000000000000000000000000000000000000000000000000");
        UserSession.saveUser(signedIn);
        // With the last session check time at zero, the session check is due on this start.
        PrefsStore.putLong(app, "LastCheckSessionTime", 0L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A failed session check clears the user, shows the re-login toast and starts an Intent
        // that carries flag_re_login.
        TestMall.await(() -> UserSession.getUser() == null);
        assertEquals(app.getString(R.string.error_relogin_need), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(main).getNextStartedActivity().hasExtra("flag_re_login"));
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogOncePerTwoWeeks() throws Exception {
        // An installed app older than the server's latest version (version_code 1).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // LibApplication keeps its own private copy of the version code, so it is set through
        // reflection next to the package manager's value. Both must read 0 for the server's
        // version 1 to count as newer.
        Field versionCode = LibApplication.class.getDeclaredField("versionCode");
        versionCode.setAccessible(true);
        versionCode.setInt(app, 0);
        TestMall.mall("2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The version check runs in the background, so the test waits until a dialog exists.
        TestMall.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) update.findViewById(R.id.update_title)).getText().toString());
        assertEquals("修复已知问题", ((TextView) update.findViewById(R.id.update_content)).getText().toString());
        // A visible cancel button means the update is not forced, and tapping it dismisses the
        // dialog.
        View cancel = update.findViewById(R.id.versionchecklib_version_dialog_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertFalse(update.isShowing());

        // The park tab asks once for its own page; a second start asks for the home page again.
        click(main, R.id.main_tab_4);
        // The park tab's own version check shows a second update dialog.
        TestMall.await(() -> updateDialogs() == 2);
        // A further start loads the config again. The short sleep and idle give any late version
        // response time to show a dialog, and the count staying at 2 shows that no new update
        // prompt appeared.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestMall.await(() -> UserSession.getAppConfig() != null);
        Thread.sleep(500);
        idle(0);
        assertEquals(2, updateDialogs());
    }

    private static long updateDialogs() {
        // Only shown dialogs that contain update_title are counted, so other dialogs never change
        // the total.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.update_title) != null).count();
    }

    @Test
    public void linksAndReLoginIntentsOpenTheirScreens() {
        // The url parameter of the launchWebview link is decoded and passed on as the data of a
        // WebBrowserActivity Intent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("shinkong://launchWebview?url="
                        + Uri.encode("https://www.mall.example/mobile/promo")))).setup();
        MainActivity main = controller.get();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.mall.example/mobile/promo", web.getDataString());

        // newIntent delivers each further link to the same running MainActivity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("shinkong://open_push_message?activity_id=a1")));
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("a1", news.getStringExtra("EXTRA_NEWS_ID"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("shinkong://open_push_message?link="
                + Uri.encode("https://www.mall.example/mobile/push_messages"))));
        web = shadowOf(main).getNextStartedActivity();
        assertEquals("https://www.mall.example/mobile/push_messages", web.getDataString());
        assertEquals(WebBrowserActivity.Mode.MODE_SIMPLE, web.getSerializableExtra("mode"));
        // An open_push_message link with neither activity_id nor link starts nothing.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("shinkong://open_push_message")));
        assertNull(shadowOf(main).getNextStartedActivity());

        // flag_re_login first shows the re-login alert, and only its positive button starts
        // LoginActivity.
        controller.newIntent(new Intent().putExtra("flag_re_login", true));
        AlertDialog relogin = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.error_relogin_need), shadowOf(relogin).getMessage().toString());
        relogin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // flag_re_login_without_alert goes straight to LoginActivity, and show_kzhd opens
        // SpaceMineActivity.
        controller.newIntent(new Intent().putExtra("flag_re_login_without_alert", true));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.newIntent(new Intent().putExtra("show_kzhd", true));
        assertEquals(SpaceMineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideShowsItsPagesThenOpensMain() {
        // The close button starts out invisible. After five seconds all four pages and the close
        // button are visible.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View close = guide.findViewById(R.id.guide_close);
        assertEquals(View.INVISIBLE, close.getVisibility());
        idle(5);
        for (int id : new int[] {R.id.guide1, R.id.guide2, R.id.guide3, R.id.guide4, R.id.guide_close}) {
            assertEquals(View.VISIBLE, guide.findViewById(id).getVisibility());
        }
        // Closing starts MainActivity, finishes the guide and stores the flag that the guide has
        // been shown.
        close.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertTrue(PrefsStore.getBoolean(guide, "PREFERENCE_HAS_SHOW_GUIDE", false));
    }

    /**
     * Advances the main looper's clock and runs every task that falls due; idle(0) runs only the
     * tasks already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void click(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        // Fragment changes after a tap are posted to the main looper, so idling here applies them
        // before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertShown(MainActivity main, Class<?> tab) {
        // Tab fragments are found by tag, and the tag is the fragment's class name. Being attached
        // is not enough: the fragment must also be visible.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tab.getName());
        assertNotNull(fragment);
        assertTrue(fragment.isVisible());
    }

    /**
     * Expects one visibility value per tab, in the order tab 1 to tab 6. Fewer than six values
     * throws ArrayIndexOutOfBoundsException, and a mismatch names the failing tab in its message.
     */
    private static void assertTabs(MainActivity main, int... visibility) {
        int[] tabs = {R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_3, R.id.main_tab_4, R.id.main_tab_5,
                R.id.main_tab_6};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals("tab " + (i + 1), visibility[i], main.findViewById(tabs[i]).getVisibility());
        }
    }
}
