/*
 * Shows one consumption record passed in as a serialized Consume extra. Shop, company, amount and
 * time go into text views, and its goods go into a list built by the inner GoodsAdapter. Data
 * flows one way, from the intent into the views, once in onCreate after bindViews has looked them
 * up.
 */
package com.mirito.shinkong.ui.member;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.Consume;
import com.mirito.shinkong.bean.Goods;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.format.ViewUtils;

public class ConsumeDetailActivity extends BaseActivity {

    /**
     * Key ConsumeActivity uses to pass the tapped record.
     */
    public static final String EXTRA_CONSUME = "obj_consume";

    TextView shopNameView;
    TextView companyView;
    TextView amountView;
    TextView timeView;
    ListView goodsListView;

    GoodsAdapter goodsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume_detail);
        setTitle(R.string.member_page_consume_detail);
        // bindViews must run first, because fillDetail writes into the fields it sets.
        bindViews();
        fillDetail();
    }

    private void bindViews() {
        shopNameView = (TextView) findViewById(R.id.consume_detail_card);
        companyView = (TextView) findViewById(R.id.consume_detail_company);
        amountView = (TextView) findViewById(R.id.consume_detail_amount);
        timeView = (TextView) findViewById(R.id.consume_detail_time);
        goodsListView = (ListView) findViewById(R.id.consume_detail_listview);
        goodsAdapter = new GoodsAdapter(this);
    }

    private void fillDetail() {
        // A missing extra or a null record leaves every view at its layout default.
        if (getIntent().hasExtra(EXTRA_CONSUME)) {
            Consume consume = (Consume) getIntent().getSerializableExtra(
                    EXTRA_CONSUME);
            if (consume != null) {
                shopNameView.setText(consume.getShopName());
                companyView.setText(consume.getCompany());
                amountView.setText(consume.getAmount());
                timeView.setText(consume.getDatetime());
                // A null goods list leaves the ListView without an adapter; the adapter is
                // attached only when there are goods to show, and only once.
                if (consume.getGoodsList() != null) {
                    if (goodsListView.getAdapter() == null) {
                        goodsListView.setAdapter(goodsAdapter);
                    }
                    goodsAdapter.addAll(consume.getGoodsList());
                    goodsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Caches a row's three text views; it is stored as the row's tag.
     */
    class GoodsViewHolder {
        TextView nameView;
        TextView countView;
        TextView priceView;
    }

    class GoodsAdapter extends ArrayAdapter<Goods> {

        public GoodsAdapter(Context context) {
            // Resource id 0 is fine because getView inflates its own layout and never uses the
            // adapter's default view.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            GoodsViewHolder holder = null;
            // Recycled rows already carry their holder as a tag, so view lookups and styling run
            // only when a row is first inflated.
            if (convertView != null) {
                view = convertView;
                holder = (GoodsViewHolder) convertView.getTag();
            } else {
                view = getLayoutInflater().inflate(
                        R.layout.activity_consume_detail_item, null);
                holder = new GoodsViewHolder();
                holder.nameView = (TextView) view
                        .findViewById(R.id.goods_name);
                holder.countView = (TextView) view
                        .findViewById(R.id.goods_count);
                holder.priceView = (TextView) view
                        .findViewById(R.id.goods_price);
                ViewUtils.applyStyle(holder.nameView);
                ViewUtils.applyStyle(holder.countView);
                ViewUtils.applyStyle(holder.priceView);
                view.setTag(holder);
            }

            Goods goods = getItem(position);
            // An empty or null name falls back to a fixed placeholder label.
            if (!TextUtils.isEmpty(goods.getName())) {
                holder.nameView.setText(goods.getName());
            } else {
                holder.nameView.setText("未知商品");
            }
            holder.priceView.setText(goods.getPriceShow());
            holder.countView.setText(goods.getCount());
            return view;
        }
    }

}
