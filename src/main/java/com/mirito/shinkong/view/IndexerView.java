/*
 * Draws a row of dot images with exactly one showing the active drawable. setCount rebuilds the
 * row and then marks a position. setCurrentPosition only swaps drawables on the dots that already
 * exist, so it has no visible effect before setCount.
 */
package com.mirito.shinkong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirito.shinkong.R;

import java.util.ArrayList;
import java.util.List;

public class IndexerView extends FrameLayout {
    private int normalDotRes = R.drawable.dot;
    private int activeDotRes = R.drawable.dot_active;
    private Context context = null;
    /**
     * Dots in display order, so a position is a list index; kept in step with the container's
     * children.
     */
    private List<ImageView> dotViews = null;
    private LinearLayout container = null;
    private int currentPosition = 0;
    /**
     * Space on each side of a dot, in dp, converted to pixels when the dots are built.
     */
    private int dotMargin = 2;

    public IndexerView(Context context) {
        super(context);
        init(context);
    }

    public IndexerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        dotViews = new ArrayList<ImageView>();
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(container);
    }

    public void setCount(int count, int position) {
        // A position at or past count, for example 3 with count 3, leaves the existing dots
        // untouched.
        if (position >= count) {
            return;
        }
        container.removeAllViews();
        dotViews.clear();
        for (int i=0; i<count; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(normalDotRes);
            dotViews.add(imageView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 2 dp margin at density 2.0 gives 4 px per side, so neighbouring dots sit 8 px
            // apart.
            int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dotMargin, context.getResources().getDisplayMetrics());
            params.setMargins(margins, 0, margins, 0);
            container.addView(imageView, params);
        }
        setCurrentPosition(position);
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
        // A position matching no dot, such as a negative one, leaves every dot normal but is still
        // stored.
        for (int i=0;i<dotViews.size(); i++) {
            ImageView imageView = dotViews.get(i);
            if (i == position) {
                imageView.setImageResource(activeDotRes);
            } else {
                imageView.setImageResource(normalDotRes);
            }
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Only dots built by a later setCount use the new margin.
     */
    public void setMargins(int margin) {
        dotMargin = margin;
    }
}
