/*
 * Tests the park tab of MainActivity. With a member signed in, the first test waits for the bound
 * cars and the mall's free-space count. It then binds a second plate, unbinds it by long press and
 * confirm, and opens both the first car's info screen and the parking rules page. The second test
 * shows binding refused for a guest, for an empty number and for an invalid plate. carRow and
 * plates find rows by their car_number text, which lets the test follow rows as the list is
 * rebuilt.
 */
package com.mirito.shinkong.ui.park;

import static com.mirito.shinkong.TestMall.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.ui.MainActivity;
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.ui.member.LoginActivity;
import com.mirito.shinkong.url.WebUrls;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParkFragmentTest {

    @Test
    public void parkTabShowsFreeSpacesBindsUnbindsAndOpensTheParkedCar() throws Exception {
        TestMall.mall("2");
        TestMall.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View park = openParkTab(main);
        // A car's action is enabled only once its row has fully loaded, so the wait checks both
        // the row and its button.
        TestMall.await(() -> carRow(park, "沪A12345") != null
                && carRow(park, "沪A12345").findViewById(R.id.car_action).isEnabled());
        // The free spaces arrive in their own reply and count up for a second.
        TestMall.await(() -> {
            // Each pass advances the main looper's clock by two seconds so the counting animation
            // can reach its final value.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return "599".equals(text(park, R.id.park_city_count));
        });

        ((TextView) park.findViewById(R.id.park_bind_car_number)).setText("b67890");
        // Lower-case input is shown as an upper-case plate with a prefix, as the following wait
        // expects.
        park.findViewById(R.id.park_bind_car).performClick();
        TestMall.await(() -> plates(park).contains("沪B67890"));

        carRow(park, "沪B67890").performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first car's action is awaited as well, so the list has settled before that row is
        // clicked.
        TestMall.await(() -> !plates(park).contains("沪B67890")
                && carRow(park, "沪A12345").findViewById(R.id.car_action).isEnabled());

        carRow(park, "沪A12345").performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(ParkInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("沪A12345", info.getStringExtra("EXTRA_PARK_INFO"));

        // The header's left button opens the rules page.
        park.findViewById(R.id.header_btn_left1).performClick();
        Intent rules = shadowOf(main).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals(WebUrls.parkingRuleUrl(), rules.getDataString());
    }

    @Test
    public void bindingNeedsALoginANumberAndAValidPlate() throws Exception {
        TestMall.mall("4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View park = openParkTab(main);
        park.findViewById(R.id.park_bind_car).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The bind form stays hidden for a guest.
        assertEquals(View.GONE, park.findViewById(R.id.park_bind_car_container).getVisibility());

        TestMall.signIn();
        // Only the toast count is checked here, not the text: one more toast must appear for the
        // empty number.
        int toasts = ShadowToast.shownToastCount();
        park.findViewById(R.id.park_bind_car).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        ((TextView) park.findViewById(R.id.park_bind_car_number)).setText("12");
        park.findViewById(R.id.park_bind_car).performClick();
        // The invalid-plate message is awaited rather than read at once.
        TestMall.await(() -> "请输入正确的车牌号".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static View openParkTab(MainActivity main) {
        main.findViewById(R.id.main_tab_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the tab switch commit first; the fragment is then found by a tag equal to
        // its class name.
        return main.getSupportFragmentManager().findFragmentByTag(ParkFragment.class.getName()).getView();
    }


    private static View carRow(View park, String plate) {
        // Returns the first row whose car_number reads plate, or null if there is none. Rows
        // without that view are skipped.
        ViewGroup list = park.findViewById(R.id.park_bind_car_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = list.getChildAt(i).findViewById(R.id.car_number);
            if (number != null && plate.equals(number.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Collects every row's plate in list order, skipping rows without a car_number view.
     */
    private static List<String> plates(View park) {
        List<String> plates = new ArrayList<>();
        ViewGroup list = park.findViewById(R.id.park_bind_car_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = list.getChildAt(i).findViewById(R.id.car_number);
            if (number != null) {
                plates.add(number.getText().toString());
            }
        }
        return plates;
    }
}
