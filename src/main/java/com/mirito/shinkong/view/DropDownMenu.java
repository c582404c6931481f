/*
 * Builds a vertical layout with a fixed tab bar, a one-pixel divider and a content area that fills
 * the remaining height. setupMenu fills that area with the content, a clickable dim mask and a
 * popup holder, in that order, so the popup sits above the mask and the mask above the content.
 * Tab clicks go through switchMenu, which shows the matching popup child. closeMenu hides the
 * holder and the mask. The open index in currentTab ties the tab bar and the popup holder
 * together, so both must have children in the same order.
 */
package com.mirito.shinkong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelio.framework.util.DensityUtils;
import com.mirito.shinkong.R;

import java.util.List;

/**
 * A bar of tabs above a content view. Tapping a tab drops its popup view (same index) down over
 * the content, on a dim mask; tapping the tab again or the mask closes it. The open tab's text is
 * red. Children come only from setupMenu.
 */
public class DropDownMenu extends LinearLayout {

    private final LinearLayout tabBar;
    private final FrameLayout containerView;
    /**
     * Created in setupMenu, so switchMenu and closeMenu cannot be used before setupMenu has run.
     */
    private FrameLayout popupContainer;
    private View maskView;
    /**
     * Index of the open tab, or -1 when nothing is open.
     */
    private int currentTab = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabBar = new LinearLayout(context);
        tabBar.setOrientation(HORIZONTAL);
        tabBar.setBackgroundColor(getResources().getColor(R.color.white));
        // The bar has a fixed 44dp height, converted to pixels for this screen's density.
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 44)));
        View divider = new View(context);
        divider.setBackgroundColor(getResources().getColor(R.color.divider));
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        containerView = new FrameLayout(context);
        // Zero height with weight 1 makes the container take whatever height is left below the bar
        // and the divider.
        addView(containerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Every call clears and rebuilds the bar and the container, so a second call replaces the
     * whole menu. popupViews needs at least as many entries as tabTexts; popup i belongs to tab i.
     */
    public void setupMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        tabBar.removeAllViews();
        containerView.removeAllViews();
        containerView.addView(contentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskView = new View(getContext());
        maskView.setBackgroundColor(getResources().getColor(R.color.mask));
        maskView.setVisibility(GONE);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        containerView.addView(maskView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        popupContainer = new FrameLayout(getContext());
        popupContainer.setVisibility(GONE);
        // WRAP_CONTENT height lets the popup drop only as far as its content reaches, with the
        // mask visible below it.
        containerView.addView(popupContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < tabTexts.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabTexts.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(getResources().getColor(R.color.font_gray));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchMenu(position);
                }
            });
            tabBar.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            View popupView = popupViews.get(i);
            popupView.setVisibility(GONE);
            // Each popup starts hidden, so opening the menu shows only the one switchMenu picks.
            popupContainer.addView(popupView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Tapping the open tab closes the menu. Tapping another tab switches in place without closing:
     * with tab 0 open, tapping tab 2 shows popup 2, hides popup 0, colors tab 2 red and tab 0
     * gray.
     */
    private void switchMenu(int position) {
        if (position == currentTab) {
            closeMenu();
            return;
        }
        // The loop is bounded by the tab count but also indexes popupContainer, which relies on
        // both having one child per index.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            popupContainer.getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
            ((TextView) tabBar.getChildAt(i)).setTextColor(getResources().getColor(i == position ? R.color.red : R.color.font_gray));
        }
        popupContainer.setVisibility(VISIBLE);
        maskView.setVisibility(VISIBLE);
        currentTab = position;
    }

    /**
     * Sets the label of the open tab.
     */
    public void setTabText(String text) {
        // When no tab is open the call does nothing.
        if (currentTab != -1) {
            ((TextView) tabBar.getChildAt(currentTab)).setText(text);
        }
    }

    public void closeMenu() {
        if (currentTab == -1) {
            return;
        }
        ((TextView) tabBar.getChildAt(currentTab)).setTextColor(getResources().getColor(R.color.font_gray));
        // The popup children keep their own visibility; hiding the holder is enough, and the next
        // switchMenu sets them again.
        popupContainer.setVisibility(GONE);
        maskView.setVisibility(GONE);
        currentTab = -1;
    }
}
