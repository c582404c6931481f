/*
 * Builds a shared frame for fragments: a header bar with two left and two right image buttons and
 * a title, a no-data label, and a container for the subclass's content. onCreateView inflates that
 * frame and asks createContentView for the subclass view, which it stretches to fill the
 * container. The header bar is hidden unless shouldShowHeaderBar is overridden to return true.
 * Every view reference and the loading dialog are assigned in onCreateView, so the setters and the
 * show/hide helpers only work after it has run.
 */
package com.mirito.shinkong.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.format.ViewUtils;
import com.mirito.shinkong.view.LoadingDialog;

public class BaseFragment extends PermissionFragment {

    private View headerBar;

    private ImageButton leftButton1;
    private ImageButton leftButton2;
    private ImageButton rightButton1;
    private ImageButton rightButton2;
    private TextView titleView;
    private TextView noDataView;

    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new dialog is made each time the view is created, so showLoading and hideLoading
        // depend on onCreateView having run first.
        loadingDialog = new LoadingDialog(getActivity());

        // The layout is inflated with no parent, so the container's layout params are not applied
        // here; the fragment framework attaches the returned root.
        View layout = inflater.inflate(R.layout.activity_base, null);
        headerBar = layout.findViewById(R.id.header_bar);
        leftButton1 = (ImageButton) layout.findViewById(R.id.header_btn_left1);
        leftButton2 = (ImageButton) layout.findViewById(R.id.header_btn_left2);
        rightButton1 = (ImageButton) layout.findViewById(R.id.header_btn_right1);
        rightButton2 = (ImageButton) layout.findViewById(R.id.header_btn_right2);
        titleView = (TextView) layout.findViewById(R.id.header_title);
        noDataView = (TextView) layout.findViewById(R.id.base_nodata);

        // The first left button closes the whole hosting activity, not just this fragment.
        leftButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        FrameLayout frameLayout = (FrameLayout) layout.findViewById(R.id.base_container);

        // Subclasses supply their content through createContentView
        View view = createContentView(inflater, container, savedInstanceState);
        // The default createContentView returns null, which leaves the container empty.
        if (view != null) {
            frameLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // This check runs once, after the content is added, and the header stays hidden by
        // default.
        if (!shouldShowHeaderBar()) {
            hideHeaderBar();
        }
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewUtils.setup(getActivity());
    }

    public void setHeaderTitle(int resourceId) {
        setHeaderTitle(getString(resourceId));
    }

    public void setHeaderTitle(String title) {
        // The null check makes a call before onCreateView a silent no-op instead of a crash.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public ImageButton getLeftButton1() {
        return leftButton1;
    }

    public ImageButton getRightButton1() {
        return rightButton1;
    }

    public void setNoDataVisible(boolean visible) {
        if (visible) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a hidden label takes no space in the layout.
            noDataView.setVisibility(View.GONE);
        }
    }

    public void hideHeaderBar() {
        headerBar.setVisibility(View.GONE);
    }

    /**
     * This is read only inside onCreateView, so a later change in the returned value has no effect
     * on an existing view.
     */
    public boolean shouldShowHeaderBar() {
        return false;
    }

    public View createContentView(LayoutInflater inflater,
                                  ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void showLoading() {
        loadingDialog.show();
    }

    public void hideLoading() {
        loadingDialog.dismiss();
    }

    public TextView getNoDataView() {
        return noDataView;
    }
}
