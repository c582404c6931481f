/*
 * Reports page start and end to Baidu statistics, naming the page by the activity's simple class
 * name.
 */
package com.mirito.shinkong.format;

import android.app.Activity;

import com.baidu.mobstat.StatService;

/**
 * Page-view statistics for activities that do not extend AnalysisActivity, named like
 * PermissionFragment's pages (the class's simple name).
 */
public class StatisticsHelper {

    public static void onActivityStart(Activity activity) {
        // Start and stop must pair under the same name. The name comes from the class, so all
        // instances of one activity count as one page.
        StatService.onPageStart(activity, activity.getClass().getSimpleName());
    }

    public static void onActivityStop(Activity activity) {
        StatService.onPageEnd(activity, activity.getClass().getSimpleName());
    }
}
