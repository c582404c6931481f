/*
 * Checks the space picker for mall "2", which shows one tab per space from the server, a
 * description and a photo pager. Its next button sends a guest to login. After signing in, picking
 * the second tab and pressing next opens the booking form with that space passed as a serializable
 * extra.
 */
package com.mirito.shinkong.ui.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.bean.CustomSpace;
import com.mirito.shinkong.ui.member.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpaceActivityTest {

    @Test
    public void aTabPerSpaceWithItsPhotosAndNextAsksForLoginThenOpensTheForm() throws Exception {
        TestMall.mall("2");
        final SpaceActivity activity = Robolectric.buildActivity(SpaceActivity.class).setup().get();
        final ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.space_tabs)).getChildAt(0);
        // The tabs and the description appear only after the spaces load, so the test waits for
        // both.
        TestMall.await(() -> tabs.getChildCount() == 2 && activity.findViewById(R.id.space_desc) != null);
        assertEquals("多功能厅", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("一楼中庭，约300平方米，可容纳200人", ((TextView) activity.findViewById(R.id.space_desc)).getText().toString());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.space_image_pager)).getAdapter().getCount());

        activity.findViewById(R.id.space_next).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Signing in does not rebuild the screen; the next press reads the login state again.
        TestMall.signIn();
        tabs.getChildAt(1).performClick();
        activity.findViewById(R.id.space_next).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpaceApplyActivity.class.getName(), form.getComponent().getClassName());
        // The second tab maps to the space with id "s2".
        assertEquals("s2", ((CustomSpace) form.getSerializableExtra(SpaceApplyActivity.EXTRA_SPACE)).getId());
    }
}
