/*
 * Turns each DeliveryPackage into a list row showing the order number, recipient address, apply
 * date, status text and a status icon. Rows follow the view-holder pattern. A new row is inflated
 * and its child views are cached in a ViewHolder stored as the view's tag. A recycled row reuses
 * that holder, so only the binding step runs for it.
 */
package com.mirito.shinkong.ui.delivery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.DeliveryPackage;
import com.mirito.shinkong.format.ViewUtils;

/**
 * 货件列表数据组件
 */
public class DeliveryPackageAdapter extends ArrayAdapter<DeliveryPackage> {

    public DeliveryPackageAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own row layout instead of relying
        // on ArrayAdapter's default.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            // Inflated with a null parent, so the row is not attached here; the ListView attaches
            // the returned view.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_delivery_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.pkg_icon);
            viewHolder.packageNumberView = (TextView) convertView.findViewById(R.id.pkg_package_number);
            viewHolder.addressView = (TextView) convertView.findViewById(R.id.pkg_recipient_address);
            viewHolder.applyTimeView = (TextView) convertView.findViewById(R.id.pkg_apply_time);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.pkg_status_text);

            // ViewUtils.applyStyle runs only on first inflation, not each time a row is rebound.
            ViewUtils.applyStyle(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 显示货件信息
        DeliveryPackage dp = getItem(position);
        if (dp != null) {
            // Every displayed field, including the icon, is set on each bind, because a recycled
            // row still carries the values of the package it showed last.
            viewHolder.packageNumberView.setText(String.format("订单号：%s", dp.getPackageNumber()));
            viewHolder.addressView.setText(String.format("收件地址：%s", dp.getRecipientAddress()));
            viewHolder.applyTimeView.setText(String.format("寄件日期：%s", dp.getShowApplyTime()));
            viewHolder.statusView.setText(dp.getStatusText());
            // Same gray-for-completed, red-otherwise rule as the detail screen header.
            if (dp.isCompleted()) {
                viewHolder.icon.setImageResource(R.drawable.delivery_status_gray);
            } else {
                viewHolder.icon.setImageResource(R.drawable.delivery_status_red);
            }
        }
        return convertView;
    }

    /**
     * ViewHolder
     */
    class ViewHolder {

        /**
         * Child views looked up once per inflated row and reused on every later bind.
         */
        ImageView icon;
        TextView packageNumberView;
        TextView addressView;
        TextView applyTimeView;
        TextView statusView;
    }
}
