/*
 * Draws a vertical column of the letters A to Z plus "#" and reports which one the finger is over.
 * The view's height is split into equal bands, one per letter. onDraw puts each letter at the
 * bottom of its band, and onTouchEvent maps the touch's y coordinate to the same band and passes
 * that letter to the registered OnSelectListener.
 */
package com.mirito.shinkong.ui.brand;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixnelio.framework.util.DensityUtils;

/**
 * Description: brand sidebar with all letters
 * */
public class SideBar extends View {

  public SideBar(Context context) {
    super(context);
    initPaint();
  }

  public SideBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint();
  }

  public SideBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPaint();
  }

  private String[] letters;
  private int textColor = 0xff858c94;
  private Paint paint;
  private OnSelectListener selectListener;

  private void initPaint() {
    letters = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
        "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
        "W", "X", "Y", "Z", "#" };
    paint = new Paint();
    paint.setColor(textColor);
    paint.setTextSize(DensityUtils.dip2px(getContext(), 10));
    paint.setAntiAlias(true);
    paint.setFakeBoldText(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setTextAlign(Paint.Align.CENTER);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    super.onTouchEvent(event);

    // Bands are computed with integer division. With a measured height of 540 the band is 540 / 27
    // = 20 pixels, so a touch at y = 45 gives index 2, "C". Touches above or below the view are
    // clamped to the first or last letter.
    int index = (int) event.getY() / (getMeasuredHeight() / letters.length);
    if (index >= letters.length) {
      index = letters.length - 1;
    } else if (index < 0) {
      index = 0;
    }

    // Only down and move events report a letter, so dragging along the bar selects letters
    // continuously while lifting the finger reports nothing.
    if ((event.getAction() == MotionEvent.ACTION_DOWN)
        || (event.getAction() == MotionEvent.ACTION_MOVE)) {
      if (selectListener != null) {
        selectListener.onSectionSelected(letters[index]);
      }
    }
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        break;
      case MotionEvent.ACTION_MOVE:
        break;
      case MotionEvent.ACTION_UP:
        break;
    }
    // Returning true keeps this view receiving the rest of the gesture's events.
    return true;
  }

  @Override
  protected void onDraw(Canvas canvas) {

    float centerX = getMeasuredWidth() / 2;

    if (letters.length > 0) {
      float step = getMeasuredHeight() / letters.length;
      for (int i = 0; i < letters.length; i++) {
        // The baseline of letter i is step * (i + 1), the bottom of its band, matching the bands
        // used in onTouchEvent.
        canvas.drawText(letters[i], centerX, step * (i + 1), paint);
      }
    }
    invalidate();
    super.onDraw(canvas);
  }

  public void setOnSelectListener(OnSelectListener onSelectListener) {
    this.selectListener = onSelectListener;
  }

  public interface OnSelectListener {

    public void onSectionSelected(String letter);

  }
}
