/*
 * Shows the signed-in member's delivery orders as a pull-to-refresh list and opens the detail
 * screen for a tapped row. onCreate builds the views first and then fetches, and each swipe runs
 * the same fetch again. The fetch asks the API for the packages under the user's membership card
 * number. On a successful result it replaces the adapter's contents, and the empty-state text is
 * then shown or hidden from the adapter's count. The loading indicator and the refresh spinner are
 * both turned on before the request and turned off in either callback.
 */
package com.mirito.shinkong.ui.delivery;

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
import com.mirito.shinkong.bean.DeliveryPackage;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;

import java.util.List;

/**
 * 宅配订单列表
 */
public class DeliveryActivity extends BaseActivity {

    ListView listView;
    SwipeRefreshLayout refreshLayout;

    /**
     * Holds the rows currently shown; its count decides whether the empty-state text is visible.
     */
    DeliveryPackageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls look up views inside
        // it; loadPackages in turn needs refreshLayout and adapter from initViews.
        setContentView(R.layout.activity_delivery);
        setTitle(R.string.title_delivery);

        // 初始化视图
        initViews();

        // 加载数据
        loadPackages();
    }

    // 初始化视图
    private void initViews() {
        // Message shown when the fetched list ends up empty.
        getNoDataText().setText("抱歉，暂无宅配订单");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.delivery_swipe_container);
        refreshLayout.setColorSchemeResources(R.color.btn_red_inactive, R.color.btn_red_active);

        listView = (ListView) findViewById(R.id.delivery_listview);
        adapter = new DeliveryPackageAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // getItemAtPosition returns this row's DeliveryPackage from the adapter; any
                    // exception from the cast or the launch is logged and the tap is ignored.
                    DeliveryPackage dp = (DeliveryPackage) adapterView.getItemAtPosition(position);
                    DeliveryDetailActivity.start(DeliveryActivity.this, dp);

                } catch (Exception e) {
                    Logger.error("", "", e);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reruns the full fetch, which replaces the list rather than appending to
                // it.
                loadPackages();
            }
        });
    }

    /**
     * 加载宅配订单列表
     */
    private void loadPackages() {
        refreshLayout.setRefreshing(true);
        showLoading();
        // The current session user's membership card number is the key the API uses to select the
        // packages.
        String accountNumber = UserSession.getUser().getMembershipCardNumber();
        Call<SkmResult<List<DeliveryPackage>>> call = ApiClient.getApiService().getDeliveryPackages(accountNumber);
        // enqueue runs the request asynchronously; on Android, Retrofit delivers these callbacks
        // on the main thread, so the views can be updated directly inside them.
        call.enqueue(new Callback<SkmResult<List<DeliveryPackage>>>() {
            @Override
            public void onResponse(Call<SkmResult<List<DeliveryPackage>>> call, Response<SkmResult<List<DeliveryPackage>>> response) {
                hideLoading();
                refreshLayout.setRefreshing(false);
                // Only a successful HTTP response whose body reports success replaces the list;
                // otherwise the previous rows stay, and the count check below reflects them.
                if (response.isSuccessful() && response.body().isSuceed()) {
                    // Clearing first keeps a refresh from duplicating rows that are already shown.
                    adapter.clear();
                    adapter.addAll(response.body().getData());
                    adapter.notifyDataSetChanged();
                }
                // 判断数量信息
                if (adapter.getCount() != 0) {
                    setNoDataVisible(false);
                } else {
                    setNoDataVisible(true);
                }
            }

            @Override
            public void onFailure(Call<SkmResult<List<DeliveryPackage>>> call, Throwable t) {
                hideLoading();
                refreshLayout.setRefreshing(false);
                // On a network or conversion failure only the indicators are cleared; the list and
                // the empty-state view keep their previous state.
                t.printStackTrace();
            }
        });
    }
}
