/*
 * Wraps every screen's content in a shared layout with a header bar, a no-data text and a loading
 * dialog, and exposes those header views to subclasses. Both simpler setContentView overloads
 * funnel into the two-argument one. That overload inflates the base layout, puts the content into
 * its container and installs the base layout as the real content view.
 */
package com.mirito.shinkong.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.util.StatusBarUtil;
import com.mirito.shinkong.format.ViewUtils;
import com.mirito.shinkong.view.LoadingDialog;

public class BaseActivity extends AnalysisActivity {

  /*
   * Header Views
   */
  private View headerBar;
  private ImageButton leftButton1, leftButton2, rightButton1, rightButton2;
  private TextView titleText, rightText1, noDataText;

  private LoadingDialog loadingDialog;
  private final String TAG = getClass().getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void setContentView(int layoutResID) {
    setContentView(View.inflate(this, layoutResID, null));
  }

  @Override
  public void setContentView(View view) {
    setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    // The dialog and the header views exist only after setContentView, so showLoading, hideLoading
    // and setTitleText do nothing before then.
    loadingDialog = new LoadingDialog(this);

    View baseView = View.inflate(this, R.layout.activity_base, null);
    headerBar = baseView.findViewById(R.id.header_bar);
    leftButton1 = (ImageButton) baseView.findViewById(R.id.header_btn_left1);
    leftButton2 = (ImageButton) baseView.findViewById(R.id.header_btn_left2);
    rightButton1 = (ImageButton) baseView.findViewById(R.id.header_btn_right1);
    rightButton2 = (ImageButton) baseView.findViewById(R.id.header_btn_right2);
    titleText = (TextView) baseView.findViewById(R.id.header_title);
    rightText1 = (TextView) baseView.findViewById(R.id.header_text_right1);
    noDataText = (TextView) baseView.findViewById(R.id.base_nodata);

    FrameLayout container = (FrameLayout) baseView.findViewById(R.id.base_container);
    // The content always fills the container; the params passed in apply to the base layout
    // instead.
    container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // The first left header button closes the screen by default. Subclasses can replace this
    // listener through getLeftButton1.
    leftButton1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    super.setContentView(baseView, params);
    // The status bar is colored red to match the header; hideHeader switches it to black.
    StatusBarUtil.setColor(this, getResources().getColor(R.color.red));
    ViewUtils.setup(this);
  }

  /**
   * Resource titles go to the header text, not the window title.
   */
  @Override
  public void setTitle(int titleId) {
    setTitleText(getString(titleId));
  }

  public void setTitleText(String text) {
    if (titleText != null) {
      titleText.setText(text);
    }
  }

  public ImageButton getLeftButton1() {
    return leftButton1;
  }

  public ImageButton getRightButton1() {
    return rightButton1;
  }

  public ImageButton getRightButton2() {
    return rightButton2;
  }

  public TextView getRightText1() {
    return rightText1;
  }

  /**
   * GONE is used so that the hidden no-data text takes no space.
   */
  public void setNoDataVisible(boolean visible) {
    if (visible) {
      noDataText.setVisibility(View.VISIBLE);
    } else {
      noDataText.setVisibility(View.GONE);
    }
  }

  public void hideHeader() {
    if (headerBar != null) {
      headerBar.setVisibility(View.GONE);
      StatusBarUtil.setColor(this, getResources().getColor(R.color.black));
    }
  }

  public void showLoading() {
    if (loadingDialog != null) {
      loadingDialog.show();
    }
  }

  public void hideLoading() {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  public TextView getNoDataText() {
    return noDataText;
  }

}
