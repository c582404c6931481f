/*
 * Checks the search screen for mall "2": an empty keyword sets an input error, and a keyword lists
 * matching brands before matching activities, each under its own section label. Brand rows open
 * the brand page in the browser, and activity rows open the news detail with the activity id. A
 * keyword with no match shows the no-data view, and the clear button empties the input and hides
 * itself. The enter helper focuses the input and sends Enter, which starts each search.
 */
package com.mirito.shinkong.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.ui.news.NewsDetailActivity;
import com.mirito.shinkong.ui.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void keywordListsBrandsThenActivitiesOfTheMallAndRowsOpenTheirPages() throws Exception {
        TestMall.mall("2");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.search_text);
        final ListView list = activity.findViewById(R.id.search_result_list);
        final View noData = activity.findViewById(R.id.base_nodata);

        enter(input);
        // With no text entered, no request is made and the error is set on the field at once.
        assertEquals(activity.getString(R.string.search_error_keywords_is_empty), input.getError().toString());

        input.setText("咖啡");
        enter(input);
        // The keyword search returns 1 brand and 1 activity, so the list holds 2 rows: the brand
        // section comes first, then the activity section.
        TestMall.await(() -> list.getCount() == 2);
        assertEquals("品牌", row(list, 0, R.id.brand_item_section));
        assertEquals("Apple Tree咖啡", row(list, 0, R.id.brand_item_name));
        assertEquals("活动", row(list, 1, R.id.news_list_item_section));
        assertEquals("咖啡拉花课", row(list, 1, R.id.news_list_item_title));
        // An activity whose start and end fall on the same day still shows both dates around a
        // "~".
        assertEquals("2026-12-26 ~ 2026-12-26", row(list, 1, R.id.news_list_item_time));

        list.performItemClick(null, 0, 0);
        Intent brand = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), brand.getComponent().getClassName());
        assertEquals("https://www.mall.example/mobile/brands/info?brand_id=b1", brand.getDataString());
        list.performItemClick(null, 1, 1);
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        // An activity row hands its id to the detail screen through the EXTRA_NEWS_ID extra, not
        // through a URL.
        assertEquals("a3", news.getStringExtra("EXTRA_NEWS_ID"));

        input.setText("火锅");
        enter(input);
        TestMall.await(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getCount());

        activity.findViewById(R.id.search_clear_text).performClick();
        assertEquals("", input.getText().toString());
        // The button turns INVISIBLE rather than GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.search_clear_text).getVisibility());
    }

    private static void enter(EditText input) {
        // Enter is handled through the activity's current focus, so focus is set on the input
        // first. The cast assumes the input was inflated with the SearchActivity as its context.
        shadowOf((SearchActivity) input.getContext()).setCurrentFocus(input);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
