/*
 * Drives CalendarActivity for mall "2". Venues fill a drop-down list, all activities fill
 * newsAdapter, and the calendar gets a decorator that marks the days that have activities.
 * Choosing a venue narrows the list, clicking a day narrows it further, and a row opens the news
 * detail with its id; a day without activities empties the list. The calendar's decorator list and
 * onDateClicked are reached through ReflectionHelpers.
 */
package com.mirito.shinkong.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    @Test
    public void venuesDaysAndTheirActivitiesFilterTheListAndARowOpensItsDetail() throws Exception {
        TestMall.mall("2");
        final CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        final ListView venues = activity.findViewById(R.id.brand_floor_list);
        // Three things load separately, so the test waits for all of them: three venues, four
        // activities and at least one decorator.
        TestMall.await(() -> venues.getCount() == 3 && activity.newsAdapter.getCount() == 4 && decorator(activity) != null);

        // After the shown month changes, the decorator must mark the 7th of that month, which has
        // an activity, and leave the 8th unmarked.
        activity.calendarView.setCurrentDate(CalendarDay.from(2026, 9, 1));
        TestMall.await(() -> decorator(activity).shouldDecorate(CalendarDay.from(2026, 9, 7)));
        assertFalse(decorator(activity).shouldDecorate(CalendarDay.from(2026, 9, 8)));

        ViewGroup tabs = (ViewGroup) activity.dropDownMenu.getChildAt(0);
        tabs.getChildAt(0).performClick();
        // Opening the first tab and picking row 2 selects the third venue; the tab takes that
        // venue's name and the list drops to its two activities.
        venues.performItemClick(null, 2, 2);
        assertEquals("美学教室", ((TextView) tabs.getChildAt(0)).getText().toString());
        TestMall.await(() -> activity.newsAdapter.getCount() == 2);

        // onDateClicked is called by reflection with selected set to true, as a tap on that day
        // would; the list then holds one activity.
        ReflectionHelpers.callInstanceMethod(activity.calendarView, "onDateClicked",
                ClassParameter.from(CalendarDay.class, CalendarDay.from(2026, 11, 19)), ClassParameter.from(boolean.class, true));
        TestMall.await(() -> activity.newsAdapter.getCount() == 1);
        assertEquals("插花美学课", activity.newsAdapter.getItem(0).getTitle());

        ListView list = activity.findViewById(R.id.news_listview);
        list.performItemClick(null, 0, 0);
        // Row 0 starts the detail screen with the activity's id in EXTRA_NEWS_ID.
        assertEquals("a2", shadowOf(activity).getNextStartedActivity().getStringExtra("EXTRA_NEWS_ID"));
    }

    @Test
    public void aDayWithoutActivitiesEmptiesTheList() throws Exception {
        TestMall.mall("2");
        final CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        TestMall.await(() -> activity.newsAdapter.getCount() == 4);
        // No venue is chosen here, and a day with no activities leaves the adapter empty.
        ReflectionHelpers.callInstanceMethod(activity.calendarView, "onDateClicked",
                ClassParameter.from(CalendarDay.class, CalendarDay.from(2026, 10, 8)), ClassParameter.from(boolean.class, true));
        TestMall.await(() -> activity.newsAdapter.getCount() == 0);
    }

    /**
     * Reads the calendar's dayViewDecorators field and returns null until the activity has added a
     * decorator, which lets await wait for it.
     */
    private static DayViewDecorator decorator(CalendarActivity activity) {
        List<DayViewDecorator> decorators = ReflectionHelpers.getField(activity.calendarView, "dayViewDecorators");
        return decorators.isEmpty() ? null : decorators.get(0);
    }
}
