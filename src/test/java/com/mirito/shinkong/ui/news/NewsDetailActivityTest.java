/*
 * Drives the news detail screen against the test mall server. One test signs in, loads an item and
 * toggles its favourite state twice, reading the header button's tag and icon after each server
 * reply, then checks that sharing toasts its failure. The other shows a guest's favourite tap
 * being routed to login. Both build the screen through open, which passes only the news id.
 */
package com.mirito.shinkong.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.ui.member.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    @Test
    public void favouriteToggleFollowsTheServerAndShareReportsItsOutcome() throws Exception {
        TestMall.signIn();
        TestMall.mall("2");
        final NewsDetailActivity activity = open("a2");
        final ImageButton favourite = activity.getRightButton1();
        // The item arrives asynchronously, so news stays null until the reply is bound. A null tag
        // means the item is not yet a favourite.
        TestMall.await(() -> activity.news != null);
        assertEquals("插花美学课", activity.news.getTitle());
        assertNull(favourite.getTag());

        favourite.performClick();
        // Each click waits on the tag rather than the icon, because the tag changes only after the
        // server has answered the toggle.
        TestMall.await(() -> favourite.getTag() != null);
        assertEquals(R.drawable.icon_head_favorited, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        favourite.performClick();
        TestMall.await(() -> favourite.getTag() == null);
        assertEquals(R.drawable.icon_head_favorite, shadowOf(favourite.getDrawable()).getCreatedFromResId());

        activity.getRightButton2().performClick();
        assertEquals(activity.getString(R.string.share_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteWhenLoggedOutOpensLogin() throws Exception {
        TestMall.mall("2");
        NewsDetailActivity activity = open("a1");
        activity.getRightButton1().performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static NewsDetailActivity open(String newsId) {
        // setup() takes the screen through create, start and resume, so its load has already begun
        // when the activity is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("EXTRA_NEWS_ID", newsId);
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }
}
