/*
 * Adapter that renders each CustomSpaceOrder as a row showing the space name, kind, count and
 * time. It inflates and styles a row only when no recycled view is given. The row's text views are
 * kept in a holder stored in the view's tag, so a reused row skips the findViewById lookups.
 */
package com.mirito.shinkong.ui.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.CustomSpaceOrder;
import com.mirito.shinkong.format.ViewUtils;

public class SpaceOrderAdapter extends ArrayAdapter<CustomSpaceOrder> {

	public SpaceOrderAdapter(Context context) {
		// Passes resource 0 because getView inflates its own layout and never uses ArrayAdapter's
		// default.
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.activity_space_mine_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.space_mine_sname);
			holder.kindView = (TextView) convertView.findViewById(R.id.space_mine_kind);
			holder.numberView = (TextView) convertView.findViewById(R.id.space_mine_number);
			holder.timeView = (TextView) convertView.findViewById(R.id.space_mine_time);
			// Styling is applied once, when the row is first inflated; recycled rows keep it.
			ViewUtils.applyStyle(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CustomSpaceOrder order = getItem(position);
		// A null item leaves a recycled row showing the previous order's values.
		if (order != null) {
			holder.nameView.setText(order.getSpaceName());
			holder.kindView.setText(order.getKindName());
			holder.numberView.setText(order.getTotalCount());
			holder.timeView.setText(order.getTime());
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView nameView;
		TextView kindView;
		TextView numberView;
		TextView timeView;
	}
}
