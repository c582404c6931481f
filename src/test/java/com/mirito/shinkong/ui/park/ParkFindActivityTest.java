/*
 * Follows the find-my-car flow. The parking info screen for a car starts the find screen, and that
 * intent is replayed here. Search checks the position and floor fields and warns by dialog when
 * the chosen floor differs from the car's; otherwise it opens a route page. A scan result fills
 * both fields from one value before the final search.
 */
package com.mirito.shinkong.ui.park;

import static com.mirito.shinkong.TestMall.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.ui.WebBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParkFindActivityTest {

    @Test
    public void findCarChecksFloorAndPositionAndOpensTheRouteFromAScan() throws Exception {
        TestMall.mall("2");
        TestMall.signIn();
        ParkInfoActivity info = ParkInfoActivityTest.open("沪A12345");
        // The lookup action is shown only once the car's record has loaded.
        TestMall.await(() -> info.findViewById(R.id.park_action_lookup).getVisibility() == android.view.View.VISIBLE);
        info.findViewById(R.id.park_action_lookup).performClick();
        ParkFindActivity find = Robolectric.buildActivity(ParkFindActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        // The car's own spot, floor plus bay, is shown and becomes the route's end.
        assertEquals("B3C171", text(find, R.id.park_start_car_position));
        TextView floor = find.findViewById(R.id.park_start_floor);
        TextView position = find.findViewById(R.id.park_start_position);

        // The floor starts filled and the position empty, so the position message comes first.
        // Clearing the floor then shows that the floor is checked before the position.
        find.findViewById(R.id.park_start_search).performClick();
        assertEquals("请输入附近车位号，例如：C171", ShadowToast.getTextOfLatestToast());
        floor.setText("");
        find.findViewById(R.id.park_start_search).performClick();
        assertEquals("请输入当前楼层，例如：B1", ShadowToast.getTextOfLatestToast());
        floor.setText("B2");
        position.setText("C100");
        find.findViewById(R.id.park_start_search).performClick();
        // Floor B2 against a car on B3 gives a dialog, not a route.
        assertEquals("您的爱车在B3，不在当前楼层，请前往B3寻车。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        find.findViewById(R.id.park_start_scan).performClick();
        Intent scan = shadowOf(find).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("park_scan", false));
        // The result "B3-C105" is split at the hyphen into floor B3 and position C105.
        shadowOf(find).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("park_id", "B3-C105"));
        assertEquals("B3", floor.getText().toString());
        assertEquals("C105", position.getText().toString());

        find.findViewById(R.id.park_start_search).performClick();
        // The route opens after a server reply, so the test waits for a started activity.
        TestMall.await(() -> shadowOf(find).peekNextStartedActivity() != null);
        Intent route = shadowOf(find).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), route.getComponent().getClassName());
        // Both ends join floor and position: B3 with C105 gives B3C105, and the car's spot gives
        // B3C171.
        assertTrue(route.getDataString().endsWith("?begin_space=B3C105&end_space=B3C171"));
    }
}
