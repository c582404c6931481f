/*
 * Gives text views the default typeface while keeping their bold or italic style. It walks a view
 * tree depth first.
 */
package com.mirito.shinkong.format;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the app's typeface (the default one: no font file ships with the app) to text views.
 */
public class ViewUtils {

    /**
     * The TextView itself, or every TextView inside the given view tree.
     */
    public static void applyStyle(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface typeface = textView.getTypeface();
            // Only the family changes: the style of the current typeface (for example bold) is
            // kept, and a view with no typeface gets NORMAL.
            textView.setTypeface(Typeface.DEFAULT, typeface == null ? Typeface.NORMAL : typeface.getStyle());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Views that are neither TextView nor ViewGroup are skipped. Buttons and edit fields
            // are TextView subclasses and so are styled too.
            for (int i = 0; i < group.getChildCount(); i++) {
                applyStyle(group.getChildAt(i));
            }
        }
    }

    /**
     * Every TextView of the activity's content.
     */
    public static void setup(Activity activity) {
        // It should be called after the content view is set. Views added later are not touched and
        // need their own applyStyle call.
        applyStyle(activity.findViewById(android.R.id.content));
    }
}
