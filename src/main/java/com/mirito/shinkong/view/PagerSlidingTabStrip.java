/*
 * Builds a horizontally scrolling tab row tied to a ViewPager. setViewPager stores the pager,
 * listens for page changes and builds one TextView per adapter page. Tab clicks call
 * setCurrentItem, and the pager's onPageSelected calls back into selectTab, so taps and swipes
 * take the same path. selectTab stores the index in currentPosition, recolors the tabs, scrolls
 * the chosen one toward the center and triggers a redraw. onDraw then paints the indicator under
 * the tab at that index.
 */
package com.mirito.shinkong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelio.framework.util.DensityUtils;
import com.mirito.shinkong.R;

/**
 * A row of tabs, one per page title of its ViewPager. Tapping a tab opens that page, and the
 * selected tab (red text, red bar below) follows the pager. notifyDataSetChanged rebuilds the
 * tabs from the adapter.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    /**
     * Red paint for the indicator bar drawn in onDraw.
     */
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    private int currentPosition = 0;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the row to the strip's width when the tabs are narrower than the
        // screen.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Without this the scroll view would skip onDraw and the indicator would never be drawn.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(getResources().getColor(R.color.red));
    }

    /**
     * Must be called before notifyDataSetChanged, which reads the adapter from this pager.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager with no adapter gives zero tabs and an empty row.
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = DensityUtils.dip2px(getContext(), 12);
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // WRAP_CONTENT width with weight 1 sizes each tab to its text and then shares any
            // spare width evenly once fill-viewport stretches the row.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        // Rebuilding loses the selection styling, so the pager's current page is selected again.
        selectTab(pager.getCurrentItem());
    }

    /**
     * Also called from the page-change listener, so its work must stay valid for any index the
     * pager reports.
     */
    private void selectTab(int position) {
        currentPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(getResources().getColor(i == position ? R.color.red : R.color.font_gray));
        }
        // For an out-of-range index getChildAt gives null, and then scrolling is skipped.
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centers the tab: with its left edge at 300, a tab width of 100 and a strip width of
            // 400, the strip scrolls to 300 - (400 - 100) / 2 = 150.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        // Requests a redraw so onDraw moves the indicator to the new tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // currentPosition can point past the last tab, for example after the adapter shrinks; then
        // no indicator is drawn.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab != null) {
            // A 2dp bar along the bottom edge, spanning exactly the selected tab's left and right.
            int height = DensityUtils.dip2px(getContext(), 2);
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
