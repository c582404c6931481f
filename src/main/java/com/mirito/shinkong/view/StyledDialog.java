/*
 * Dialog subclass whose only addition is a constructor that takes both a theme and a layout
 * resource.
 */
package com.mirito.shinkong.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog with the given style whose layout is set at once, so its views can be looked up
 * before it is shown.
 */
public class StyledDialog extends Dialog {

    public StyledDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        setContentView(layoutResId);
    }
}
