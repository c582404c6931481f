/*
 * Checks the brand directory against mall "2", both as a standalone activity and as the brand tab
 * of the main screen. The tests read the brand list, the category, sub-category and floor filter
 * lists and the empty-data view, and drive them with item clicks. Each filter click reloads the
 * list asynchronously, so every step waits on a list count before asserting. One shared helper
 * replays the category-switch case against either host's root view, and the row helper reads text
 * from adapter-built rows.
 */
package com.mirito.shinkong.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.ui.MainActivity;
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.ui.brand.BrandActivity;
import com.mirito.shinkong.ui.brand.BrandFragment;
import com.mirito.shinkong.ui.member.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrandListTest {

    @Test
    public void brandsOfTheMallSortedInSectionsAndTheFiltersSendTheirIds() throws Exception {
        // Choosing mall "2" before the activity is built makes the first load fetch that mall's
        // brands, categories and floors.
        TestMall.mall("2");
        BrandActivity activity = Robolectric.buildActivity(BrandActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.brand_list);
        final ListView categories = activity.findViewById(R.id.brand_category_list);
        final ListView floors = activity.findViewById(R.id.brand_floor_list);
        // All three lists fill asynchronously, so the test waits for every count before reading
        // rows: 5 brands, 4 categories and 4 floors.
        TestMall.await(() -> list.getCount() == 5 && categories.getCount() == 4 && floors.getCount() == 4);
        assertEquals("Apple Tree咖啡", row(list, 0, R.id.brand_item_name));
        assertEquals("A", row(list, 0, R.id.brand_item_section));
        assertEquals("北岸男装", row(list, 1, R.id.brand_item_name));
        assertEquals("B", row(list, 1, R.id.brand_item_section));
        // The floor cell of a brand on several floors joins them with a space, as "1F 2F".
        assertEquals("1F 2F", row(list, 3, R.id.brand_item_floor));

        ListView subCategories = activity.findViewById(R.id.brand_subcategory_list);
        // Picking category 1 fills the sub-category list at once, with 3 entries and no wait,
        // before any brand reload is awaited.
        categories.performItemClick(null, 1, 1);
        assertEquals(3, subCategories.getCount());
        subCategories.performItemClick(null, 1, 1);
        TestMall.await(() -> list.getCount() == 1);
        assertEquals("川味小馆", row(list, 0, R.id.brand_item_name));

        // Floor 3 still applies the sub-category picked above, so no brand matches, the list
        // empties and the no-data view shows its text.
        floors.performItemClick(null, 3, 3);
        final View noData = activity.findViewById(R.id.base_nodata);
        TestMall.await(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getCount());
        assertEquals("暂无品牌", ((TextView) noData).getText().toString());

        // Category 0 widens the category filter while floor 3 stays picked, giving 3 brands and
        // hiding the no-data view again. Floor 0 then brings back the full 5 from the first load.
        categories.performItemClick(null, 0, 0);
        TestMall.await(() -> list.getCount() == 3);
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals("北岸男装", row(list, 0, R.id.brand_item_name));
        floors.performItemClick(null, 0, 0);
        TestMall.await(() -> list.getCount() == 5);
    }

    @Test
    public void brandTabListsTheMallJumpsByLetterAndOpensBrandPagesMessagesAndTheScanner() throws Exception {
        TestMall.mall("2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click only queues the fragment change, so the main looper is idled first; without
        // that, findFragmentByTag would return null here.
        View tab = main.getSupportFragmentManager().findFragmentByTag(BrandFragment.class.getName()).getView();
        final ListView list = tab.findViewById(R.id.brand_list);
        TestMall.await(() -> list.getCount() == 5);

        // the side bar's slot for J (A is slot 0)
        View sideBar = tab.findViewById(R.id.brand_list_side_bar);
        // getMeasuredHeight is an int, so the division truncates before widening to float. With a
        // height of 540, slot is 20 and the touch lands at y = 181, inside slot 9. The +1 keeps it
        // inside that slot even after truncation.
        float slot = sideBar.getMeasuredHeight() / 27;
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, slot * 9 + 1, 0));
        // Touching the J slot selects list row 3 without any click.
        assertEquals(3, list.getSelectedItemPosition());

        // Row 3 holds brand b5, so its page opens in the in-app browser with that brand id in the
        // URL.
        list.performItemClick(null, 3, 3);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.mall.example/mobile/brands/info?brand_id=b5", page.getDataString());

        // No member is signed in here, so the right header button goes to login. The left one
        // opens the scanner only after the camera permission is granted.
        tab.findViewById(R.id.header_btn_right1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tab.findViewById(R.id.header_btn_left1).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherCategoryDropsTheSubCategoryPickedUnderTheFirst() throws Exception {
        TestMall.mall("2");
        // Passing the decor view lets the shared helper find the same ids it finds in the brand
        // tab's fragment view.
        otherCategoryAfterASubCategory(Robolectric.buildActivity(BrandActivity.class).setup().get().getWindow().getDecorView());
    }

    @Test
    public void onTheBrandTabAnotherCategoryDropsTheSubCategoryPickedUnderTheFirst() throws Exception {
        TestMall.mall("2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        otherCategoryAfterASubCategory(main.getSupportFragmentManager().findFragmentByTag(BrandFragment.class.getName()).getView());
    }

    /**
     * Works on any root view holding the brand list ids, so the activity and the tab are checked
     * by the same steps. After category 1 and its sub-category 1 narrow the list to 1 brand,
     * category 2 with floor 0 must give 2 brands. That count proves the first category's
     * sub-category was not carried over.
     */
    private static void otherCategoryAfterASubCategory(View root) throws Exception {
        final ListView list = root.findViewById(R.id.brand_list);
        final ListView categories = root.findViewById(R.id.brand_category_list);
        final ListView floors = root.findViewById(R.id.brand_floor_list);
        TestMall.await(() -> list.getCount() == 5 && categories.getCount() == 4 && floors.getCount() == 4);
        categories.performItemClick(null, 1, 1);
        ((ListView) root.findViewById(R.id.brand_subcategory_list)).performItemClick(null, 1, 1);
        TestMall.await(() -> list.getCount() == 1);
        categories.performItemClick(null, 2, 2);
        floors.performItemClick(null, 0, 0);
        TestMall.await(() -> list.getCount() == 2);
    }

    private static String row(ListView list, int position, int id) {
        // A fresh row is built through the adapter with a null convertView, so reading it does not
        // depend on the ListView having laid out its children. The position must be below the
        // adapter count.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
