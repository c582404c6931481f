/*
 * Shows one venue booking, read from the CustomSpaceOrder that start() puts into the intent,
 * across seven read-only text views: venue, kind, head count, time, name, phone and remark.
 */
package com.mirito.shinkong.ui.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.CustomSpaceOrder;
import com.mirito.shinkong.ui.BaseActivity;

public class SpaceMineDetailActivity extends BaseActivity {

    TextView spaceNameView, kindView, countView, timeView, nameView, phoneView, remarkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_mine_detail);
        setTitle(R.string.title_space_mine);

        // Views are looked up before showOrder writes to them.
        initViews();
        showOrder();
    }

    private void initViews() {
        spaceNameView = (TextView) findViewById(R.id.space_mine_sname);
        kindView = (TextView) findViewById(R.id.space_mine_kind);
        countView = (TextView) findViewById(R.id.space_mine_number);
        timeView = (TextView) findViewById(R.id.space_mine_time);
        nameView = (TextView) findViewById(R.id.space_mine_name);
        phoneView = (TextView) findViewById(R.id.space_mine_phone);
        remarkView = (TextView) findViewById(R.id.space_mine_remark);
    }

    private void showOrder() {
        // Without the extra, the screen keeps the layout's default texts.
        if (getIntent().hasExtra(EXTRA_ORDER)) {
            CustomSpaceOrder order = (CustomSpaceOrder) getIntent().getSerializableExtra(EXTRA_ORDER);

            spaceNameView.setText(order.getSpaceName());
            kindView.setText(order.getKindName());
            countView.setText(order.getTotalCount());
            timeView.setText(order.getTime());
            nameView.setText(order.getName());
            phoneView.setText(order.getPhone());
            remarkView.setText(order.getRemark());
        }
    }

    /**
     * Intent key under which start() stores the Serializable order.
     */
    public static final String EXTRA_ORDER = "EXTRA_ORDER";

    public static void start(Context context, CustomSpaceOrder order) {
        // A null context or a null order starts nothing, so this screen is only opened with an
        // order in its intent.
        if (context != null && order != null) {
            Intent intent = new Intent(context, SpaceMineDetailActivity.class);
            intent.putExtra(EXTRA_ORDER, order);
            context.startActivity(intent);
        }
    }
}
