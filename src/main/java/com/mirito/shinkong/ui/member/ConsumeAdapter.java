/*
 * Builds one list row per Consume record, showing its shop name, company, time and amount as text.
 * A row is inflated and styled once, then recycled through a ViewHolder kept in the view's tag, so
 * later calls only rebind the text.
 */
package com.mirito.shinkong.ui.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.Consume;
import com.mirito.shinkong.format.ViewUtils;

public class ConsumeAdapter extends ArrayAdapter<Consume> {

    /**
     * Passing 0 as the layout resource is harmless, because getView is overridden and inflates its
     * own layout.
     */
    public ConsumeAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view already carries the ViewHolder set in the inflate branch, so this cast
        // relies on every row having been created by this method.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.activity_consume_item, null);
            viewHolder = new ViewHolder();
            viewHolder.shopNameView = (TextView) convertView.findViewById(R.id.consume_shop_name);
            viewHolder.companyView = (TextView) convertView.findViewById(R.id.consume_company_name);
            viewHolder.datetimeView = (TextView) convertView.findViewById(R.id.consume_time);
            viewHolder.amountView = (TextView) convertView.findViewById(R.id.consume_amount);
            // Styling is applied only when a row is first created, and recycled rows keep it.
            ViewUtils.applyStyle(viewHolder.shopNameView);
            ViewUtils.applyStyle(viewHolder.companyView);
            ViewUtils.applyStyle(viewHolder.datetimeView);
            ViewUtils.applyStyle(viewHolder.amountView);
            convertView.setTag(viewHolder);
        }

        // All four fields are rebound on every call, because a recycled row still shows the
        // previous item's text.
        Consume consume = getItem(position);
        viewHolder.shopNameView.setText(consume.getShopName());
        viewHolder.companyView.setText(consume.getCompany());
        viewHolder.datetimeView.setText(consume.getDatetime());
        viewHolder.amountView.setText(consume.getAmount());
        return convertView;
    }

    /**
     * Caches the four text views so that findViewById runs only once per inflated row.
     */
    class ViewHolder {
        TextView shopNameView;
        TextView companyView;
        TextView datetimeView;
        TextView amountView;
    }
}
