/*
 * Shows one delivery package passed in by the Intent, with its header fields above a
 * pull-to-refresh list of its tracking records, newest first. start puts the package into the
 * Intent under EXTRA_DELIVERY_PACKAGE. onCreate then finds the views, and bindPackage reads that
 * extra back, fills the header and calls loadRecords. loadRecords fetches the records by package
 * number, sorts them by record time in descending order, replaces the adapter contents and toggles
 * the empty-state view from the adapter's count. The deliveryPackage field links these steps: a
 * swipe refresh does nothing until bindPackage has set it.
 */
package com.mirito.shinkong.ui.delivery;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.DeliveryPackage;
import com.mirito.shinkong.bean.DeliveryPackageRecord;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.ui.BaseActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 货件详情
 */
public class DeliveryDetailActivity extends BaseActivity {
    public final String TAG = DeliveryDetailActivity.class.getSimpleName();

    ListView listView;
    SwipeRefreshLayout refreshLayout;

    /**
     * Holds the records in display order; the adapter treats row 0 as the current status.
     */
    DeliveryRecordAdapter adapter;

    // 货件信息视图
    ImageView statusIcon;
    TextView packageNumberView;
    TextView recipientNameView;
    TextView recipientPhoneView;
    TextView recipientAddressView;
    // 当前货件
    DeliveryPackage deliveryPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run after the layout is set and before bindPackage, which writes into the
        // header views and calls loadRecords, which uses refreshLayout and adapter.
        setContentView(R.layout.activity_delivery_record);
        setTitle(R.string.title_delivery);

        // 初始化视图
        initViews();

        // 显示货件信息
        bindPackage();
    }

    // 显示货件信息
    private void bindPackage() {
        // Without the extra, the header keeps the layout's defaults, deliveryPackage stays null
        // and no records are loaded.
        if (getIntent().hasExtra("EXTRA_DELIVERY_PACKAGE")) {
            // The key string must be the same one start uses when it puts the package into the
            // Intent.
            deliveryPackage = (DeliveryPackage) getIntent().getSerializableExtra("EXTRA_DELIVERY_PACKAGE");
            // 显示货件信息
            if (deliveryPackage.isCompleted()) {
                // Completed packages get the gray status icon and all others get the red one, the
                // same rule the list rows use.
                statusIcon.setImageResource(R.drawable.delivery_status_gray);
            } else {
                statusIcon.setImageResource(R.drawable.delivery_status_red);
            }
            // Each header line is a fixed label followed by the package value through %s; a null
            // value prints as the text "null".
            packageNumberView.setText(String.format("订单号：%s", deliveryPackage.getPackageNumber()));
            recipientNameView.setText(String.format("收件人：%s", deliveryPackage.getRecipientName()));
            recipientAddressView.setText(String.format("收件地址：%s", deliveryPackage.getRecipientAddress()));
            recipientPhoneView.setText(String.format("联系电话：%s", deliveryPackage.getRecipientPhone()));

            // 显示货件记录
            loadRecords();
        }
    }

    // 初始化视图
    private void initViews() {
        // 货件信息
        statusIcon = (ImageView) findViewById(R.id.pkg_icon);
        packageNumberView = (TextView) findViewById(R.id.pkg_package_number);
        recipientNameView = (TextView) findViewById(R.id.pkg_recipient_name);
        recipientPhoneView = (TextView) findViewById(R.id.pkg_recipient_phone);
        recipientAddressView = (TextView) findViewById(R.id.pkg_recipient_address);

        // 货件记录
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.delivery_record_swipe_container);
        refreshLayout.setColorSchemeResources(R.color.btn_red_inactive, R.color.btn_red_active);

        listView = (ListView) findViewById(R.id.delivery_record_listview);
        adapter = new DeliveryRecordAdapter(this);
        listView.setAdapter(adapter);

        // A refresh reloads only the records; the header fields are not fetched again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords();
            }
        });
    }

    /**
     * 加载货件记录
     */
    private void loadRecords() {
        // Covers a refresh that arrives when no package came in the Intent.
        if (deliveryPackage == null)
            return;
        refreshLayout.setRefreshing(true);
        showLoading();
        String packageNumber = deliveryPackage.getPackageNumber();
        // Records are looked up by the package's number, not by the member.
        Call<SkmResult<List<DeliveryPackageRecord>>> call = ApiClient.getApiService().getDeliveryPackageInfo(packageNumber);
        call.enqueue(new Callback<SkmResult<List<DeliveryPackageRecord>>>() {
            @Override
            public void onResponse(Call<SkmResult<List<DeliveryPackageRecord>>> call, Response<SkmResult<List<DeliveryPackageRecord>>> response) {
                hideLoading();
                refreshLayout.setRefreshing(false);
                // Only a successful HTTP response whose body reports success changes the list;
                // otherwise the old rows remain.
                if (response.isSuccessful() && response.body().isSuceed()) {
                    // The list is cleared even when the data is null, so a successful but empty
                    // result shows the empty-state text.
                    adapter.clear();
                    List<DeliveryPackageRecord> records = response.body().getData();
                    if (records != null) {
                        // 按时间倒序排序
                        Collections.sort(records, new Comparator<DeliveryPackageRecord>() {
                            @Override
                            public int compare(DeliveryPackageRecord record1, DeliveryPackageRecord record2) {
                                // Reverses the natural order of getRecordTime, so a greater time
                                // sorts first. For example, times t1 < t2 < t3 come out as t3, t2,
                                // t1, which puts the newest record at position 0, the row the
                                // adapter highlights as current. Equal times return 0, and
                                // Collections.sort is stable, so those keep their server order.
                                if (record1.getRecordTime().compareTo(record2.getRecordTime()) > 0) {
                                    return -1;
                                } else if (record1.getRecordTime().compareTo(record2.getRecordTime()) < 0) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                        adapter.addAll(records);
                    }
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
            public void onFailure(Call<SkmResult<List<DeliveryPackageRecord>>> call, Throwable t) {
                hideLoading();
                refreshLayout.setRefreshing(false);
                // On failure only the indicators are cleared; the list and the empty-state view
                // stay as they were.
                t.printStackTrace();
            }
        });
    }

    /**
     * 启动货件详情页面
     */
    public static void start(Context context, DeliveryPackage dp) {
        // A null context is ignored and no screen is started.
        if (context == null)
            return;
        Intent intent = new Intent(context, DeliveryDetailActivity.class);
        intent.putExtra("EXTRA_DELIVERY_PACKAGE", dp);
        context.startActivity(intent);
    }
}
