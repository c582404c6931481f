/*
 * Checks that the floor guide for mall "2" builds one radio button per floor, with a matching page
 * count in the view pager. Picking a button moves the pager to that page, colours the picked
 * button white and leaves the others black.
 */
package com.mirito.shinkong.ui.home;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.ui.floor.FloorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloorActivityTest {

    @Test
    public void oneButtonPerFloorOfTheMallAndChoosingOneShowsItsPage() throws Exception {
        TestMall.mall("2");
        FloorActivity activity = Robolectric.buildActivity(FloorActivity.class).setup().get();
        final RadioGroup radios = activity.findViewById(R.id.floor_radios);
        ViewPager pager = activity.findViewById(R.id.floor_viewpager);
        // The buttons are added once the floors load, so the test waits for 3 children before
        // reading their labels.
        TestMall.await(() -> radios.getChildCount() == 3);
        assertEquals("B1", ((RadioButton) radios.getChildAt(0)).getText().toString());
        assertEquals("2F", ((RadioButton) radios.getChildAt(2)).getText().toString());
        assertEquals(3, pager.getAdapter().getCount());

        // The radios and the pager share positions, so clicking button 2 must set the pager's
        // current item to 2.
        radios.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        int white = activity.getResources().getColor(R.color.white);
        assertEquals(white, ((RadioButton) radios.getChildAt(2)).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.black), ((RadioButton) radios.getChildAt(0)).getCurrentTextColor());
    }
}
