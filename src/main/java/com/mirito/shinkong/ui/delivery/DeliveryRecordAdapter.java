/*
 * Turns each DeliveryPackageRecord into a timeline row with route text, a time and an icon,
 * reusing row views through a ViewHolder kept in the view's tag. Styling depends only on position:
 * row 0 gets the current-record icon and red text, and every other row gets the history icon and
 * gray text. The highlight is therefore correct only when the records arrive newest first, which
 * the detail screen's sort provides.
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
import com.mirito.shinkong.bean.DeliveryPackageRecord;
import com.mirito.shinkong.format.ViewUtils;

/**
 * 货件记录列表数据组件
 */
public class DeliveryRecordAdapter extends ArrayAdapter<DeliveryPackageRecord> {

    public DeliveryRecordAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own row layout instead of relying
        // on ArrayAdapter's default.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_delivery_record_item, null);
            viewHolder = new ViewHolder();

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.record_icon);
            viewHolder.routeView = (TextView) convertView.findViewById(R.id.record_text);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.record_time);

            // Styling is applied once, when a row is first inflated, not on each rebind.
            ViewUtils.applyStyle(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 显示记录信息
        DeliveryPackageRecord record = getItem(position);
        // Text is bound only for a non-null item, while the icon and colors below are set
        // regardless of the item.
        if (record != null) {
            viewHolder.routeView.setText(record.getRouteText());
            viewHolder.timeView.setText(record.getShowRecordTime());
        }

        // 判断记录图标
        if (position == 0) {
            // Position 0 holds the newest record after the detail screen's sort, so it is marked
            // as current.
            viewHolder.icon.setImageResource(R.drawable.delivery_record_current);
            viewHolder.routeView.setTextColor(getContext().getResources().getColor(R.color.red));
            viewHolder.timeView.setTextColor(getContext().getResources().getColor(R.color.red));
        } else {
            // Both colors and the icon are reset here, because a view recycled from row 0 would
            // otherwise keep the red text and current icon when rebound to, say, row 5.
            viewHolder.icon.setImageResource(R.drawable.delivery_record_history);
            viewHolder.routeView.setTextColor(getContext().getResources().getColor(R.color.font_gray_200));
            viewHolder.timeView.setTextColor(getContext().getResources().getColor(R.color.font_gray_200));
        }
        return convertView;
    }

    /**
     * ViewHolder
     */
    class ViewHolder {

        ImageView icon;
        TextView routeView;
        TextView timeView;
    }
}
