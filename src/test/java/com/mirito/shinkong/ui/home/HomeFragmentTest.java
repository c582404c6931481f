/*
 * Tests the home fragment inside the main activity: choosing a mall, the location-based switch
 * offer, the mall picker and the header and popup menu entries that start other activities.
 * startHome builds the activity and keeps the main activity and the home fragment in fields that
 * every helper reads, so each test must call it first. The header and page helpers report the shop
 * name shown and the URL last loaded into the fragment's web view. The home URL's last parameter
 * follows the current mall id (1, 2, then 4), and the visible bottom tabs change with the mall.
 */
package com.mirito.shinkong.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.MainActivity;
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.ui.brand.BrandActivity;
import com.mirito.shinkong.ui.floor.FloorActivity;
import com.mirito.shinkong.ui.member.LoginActivity;
import com.mirito.shinkong.ui.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private MainActivity main;
    private HomeFragment home;

    /**
     * Any TestMall.mall choice must come before this call to take effect on the first load.
     */
    private void startHome() {
        TestMall.server();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
    }

    private String header() {
        return ((TextView) home.getView().findViewById(R.id.header_shop)).getText().toString();
    }

    private String page() {
        // Reads the web view's last loaded URL, so it only shows the latest navigation, not the
        // earlier ones.
        return shadowOf(home.webView).getLastLoadedUrl();
    }

    @Test
    public void firstMallIsChosenThenTheLocatedMallIsOfferedAndSwitchedOnConfirm() throws Exception {
        startHome();
        // With no mall chosen beforehand, the first of the 4 malls in the city adapter becomes
        // current.
        TestMall.await(() -> UserSession.getCurrentShop() != null);
        assertEquals("星光广场", header());
        assertEquals("https://www.mall.example/mobile/home/new?member_id=1", page());
        assertEquals(4, home.cityAdapter.getCount());

        // The location prompt arrives after the first mall is shown, so the test waits for the
        // dialog before checking its message.
        TestMall.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("系统定位到您在星光购物中心，需要切换到星光购物中心吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMall.await(() -> "2".equals(UserSession.getCurrentShop().getId()));
        assertEquals("星光购物中心", header());
        assertEquals("https://www.mall.example/mobile/home/new?member_id=2", page());
        // For mall "2", tab 2 is hidden and tab 6 (the brand tab used in the brand tests) is
        // shown.
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_2).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_6).getVisibility());

        // the mall picker: mall "4" brings the brand entry into the menu
        home.getView().findViewById(R.id.header_shop).performClick();
        assertTrue(home.cityPopup.isShowing());
        ListView malls = home.cityPopup.getContentView().findViewById(R.id.pop_listview);
        // Picker row 3 is mall "4", which changes the header and page URL at once. Its menu has 4
        // entries and tab 6 is hidden again.
        malls.performItemClick(null, 3, 3);
        assertEquals("星光重庆店", header());
        assertEquals("https://www.mall.example/mobile/home/new?member_id=4", page());
        assertEquals(4, home.menuAdapter.getCount());
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_6).getVisibility());
    }

    @Test
    public void menuAndHeaderOpenMessagesBrandsFloorGuideSearchAndTheScanner() throws Exception {
        // Choosing mall "4" before startHome gives the 4-entry menu from the start.
        TestMall.mall("4");
        startHome();
        home.getView().findViewById(R.id.header_btn_message).performClick();
        assertTrue(home.menuPopup.isShowing());
        ListView menu = home.menuPopup.getContentView().findViewById(R.id.pop_listview);
        assertEquals(4, menu.getCount());

        // Entry 0 leads to the login screen until a member is signed in; after that it opens the
        // messages page.
        menu.performItemClick(null, 0, 0);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        TestMall.signIn();
        menu.performItemClick(null, 0, 0);
        Intent messages = next();
        assertEquals(WebBrowserActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals("https://www.mall.example/mobile/push_messages", messages.getDataString());
        menu.performItemClick(null, 1, 1);
        assertEquals(BrandActivity.class.getName(), next().getComponent().getClassName());
        // Entry 2 carries a red mark until it is opened, and opening the floor guide clears it.
        assertTrue(home.menuAdapter.getItem(2).isRed());
        menu.performItemClick(null, 2, 2);
        assertEquals(FloorActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(home.menuAdapter.getItem(2).isRed());
        menu.performItemClick(null, 3, 3);
        assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());

        home.getView().findViewById(R.id.header_btn_brand).performClick();
        assertEquals(BrandActivity.class.getName(), next().getComponent().getClassName());
        // the scanner asks for the camera, and opens once it is allowed
        View scan = home.getView().findViewById(R.id.header_btn_search);
        scan.performClick();
        // Without the camera permission, the first click only asks for it, which shows up as a
        // permission request intent rather than the scanner.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan.performClick();
        assertEquals(CaptureActivity.class.getName(), next().getComponent().getClassName());
    }

    private Intent next() {
        // Each call takes the next recorded start off the queue, so the asserts must follow the
        // order in which the activities were started.
        return shadowOf(main).getNextStartedActivity();
    }
}
