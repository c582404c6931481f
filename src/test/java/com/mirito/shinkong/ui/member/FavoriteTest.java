/*
 * Exercises the favourites screen's brand and activity tabs for mall "2": listing, opening a row,
 * removing rows through the long-press dialog, and the empty text. The tab helper builds the
 * activity on its first call and reuses it for later tabs. Sign-in and mall choice must therefore
 * come before the first tab lookup. Removal is checked by waiting for the list count to drop, and
 * for brands also by a direct API query.
 */
package com.mirito.shinkong.ui.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.Brand;
import com.mirito.shinkong.bean.News;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.url.WebUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The brand and activity tabs of the favourites, their empty text, opening and removing one. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    private FavoriteActivity favorites;

    private <T extends android.support.v4.app.Fragment> T tab(Class<T> type) {
        // Built lazily and kept in the field, so both tab lookups in one test see the same
        // activity. JUnit gives each test a new instance, so the field starts null every time.
        favorites = favorites != null ? favorites : Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        for (android.support.v4.app.Fragment fragment : favorites.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Reached only when no fragment of the requested type is attached to the activity.
        throw new AssertionError("no tab " + type);
    }

    private static void removeRow(ListView list, int row) {
        // Calls the long-click listener directly to open the row's dialog, then clicks dialog item
        // 0, which removes the row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void brandTabListsTheMembersBrandsAndRemovesOne() throws Exception {
        TestMall.signIn();
        TestMall.mall("2");
        ListView list = tab(BrandFavoriteFragment.class).getItemListView();
        TestMall.await(() -> list.getCount() == 2);
        Brand first = (Brand) list.getItemAtPosition(0);
        list.performItemClick(null, 0, 0);
        assertEquals(WebUrls.brandInfoUrl(first.getId()), shadowOf(favorites).getNextStartedActivity().getDataString());

        removeRow(list, 0);
        TestMall.await(() -> list.getCount() == 1);
        // Querying the API after removal shows that only one collected brand remains for mall "2"
        // on the server side, not just in the list.
        assertEquals(1, ApiClient.getApiService().getCollectedBrands("2", "10001").execute().body().getData().size());
    }

    @Test
    public void activityTabListsCollectedActivitiesAndEmptyTabsSayso() throws Exception {
        User user = TestMall.signInNew("13755500003");
        TestMall.mall("2");
        // The member's two activities are collected through the API before the screen is built, so
        // the first load of the activity tab already holds them.
        ApiClient.getApiService().collectActivity("a1", user.getId()).execute();
        ApiClient.getApiService().collectActivity("a2", user.getId()).execute();

        BrandFavoriteFragment brands = tab(BrandFavoriteFragment.class);
        TestMall.await(() -> brands.getEmptyTextView().getVisibility() == View.VISIBLE);
        assertEquals("您还没有收藏", brands.getEmptyTextView().getText().toString());

        NewsFavoriteFragment news = tab(NewsFavoriteFragment.class);
        ListView list = news.getItemListView();
        TestMall.await(() -> list.getCount() == 2);
        list.performItemClick(null, 1, 1);
        // The detail intent carries the id of the activity at row 1, so the row and the started
        // detail must match.
        assertEquals(((News) list.getItemAtPosition(1)).getId(),
                shadowOf(favorites).getNextStartedActivity().getStringExtra("EXTRA_NEWS_ID"));

        removeRow(list, 0);
        TestMall.await(() -> list.getCount() == 1);
        removeRow(list, 0);
        // Removing the last row leaves an empty list and shows the empty text.
        TestMall.await(() -> news.getEmptyTextView().getVisibility() == View.VISIBLE);
        assertEquals(0, list.getCount());
    }
}
