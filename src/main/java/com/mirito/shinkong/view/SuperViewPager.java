/*
 * ViewPager subclass whose two constructors only pass their arguments through, so it behaves as a
 * plain ViewPager, including when inflated from XML.
 */
package com.mirito.shinkong.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class SuperViewPager extends ViewPager {

    public SuperViewPager(Context context) {
        super(context);
    }

    public SuperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
