/*
 * Lists the logged-in user's venue bookings in a pull-to-refresh list and opens a detail screen
 * when a row is tapped. loadOrders runs once in onCreate and again on each pull. It fetches the
 * orders by user id, replaces the adapter contents on success and shows or hides the no-data view
 * based on the resulting count. Both the swipe spinner and the loading indicator are turned on for
 * each load and turned off on response or failure.
 */
package com.mirito.shinkong.ui.news;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnelio.framework.log.Logger;
import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.CustomSpaceOrder;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;

import java.util.List;

public class SpaceMineActivity extends BaseActivity {

    SwipeRefreshLayout refreshLayout;
    ListView listView;
    /**
     * Holds the orders from the most recent successful load.
     */
    SpaceOrderAdapter orderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_mine);
        setTitle(R.string.title_space_mine);

        initViews();
        loadOrders();
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.space_mine_swipe_container);
        refreshLayout.setColorSchemeResources(R.color.btn_red_inactive, R.color.btn_red_active);

        listView = (ListView) findViewById(R.id.space_mine_listview);
        orderAdapter = new SpaceOrderAdapter(this);
        listView.setAdapter(orderAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The row item is cast to CustomSpaceOrder; any exception from the cast or
                    // from starting the detail screen is logged instead of crashing.
                    CustomSpaceOrder order = (CustomSpaceOrder) parent.getItemAtPosition(position);
                    SpaceMineDetailActivity.start(SpaceMineActivity.this, order);
                } catch (Exception e) {
                    Logger.error("", "", e);
                }
            }
        });

        /** 刷新 */
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadOrders();
            }
        });
    }

    private void loadOrders() {
        // The spinner is set explicitly because loadOrders also runs from onCreate, where no swipe
        // started it.
        refreshLayout.setRefreshing(true);
        showLoading();
        // Requires a logged-in user, since the id is read without a null check.
        String userId = UserSession.getUser().getId();
        Call<SkmResult<List<CustomSpaceOrder>>> call = ApiClient.getApiService().getMyCustomOrders(userId);
        call.enqueue(new Callback<SkmResult<List<CustomSpaceOrder>>>() {

            @Override
            public void onResponse(Call<SkmResult<List<CustomSpaceOrder>>> call,
                    Response<SkmResult<List<CustomSpaceOrder>>> response) {
                hideLoading();
                refreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    SkmResult<List<CustomSpaceOrder>> result = response.body();
                    if (result.isSuceed()) {
                        // Clearing before addAll makes a reload replace the rows instead of
                        // appending to them.
                        orderAdapter.clear();
                        orderAdapter.addAll(result.getData());
                        orderAdapter.notifyDataSetChanged();
                    }
                }

                // Runs after any response, successful or not, so a failed reload keeps the old
                // rows and shows the empty view only when none were ever loaded.
                if (orderAdapter.getCount() != 0) {
                    setNoDataVisible(false);
                } else {
                    setNoDataVisible(true);
                }

            }

            @Override
            public void onFailure(Call<SkmResult<List<CustomSpaceOrder>>> call, Throwable t) {
                hideLoading();
                refreshLayout.setRefreshing(false);
                // On failure the no-data view is not touched and the previous rows stay visible.
                t.printStackTrace();
            }
        });
    }
}
