/*
 * Binds Shop objects to the rows of the shop picker popup, showing only each shop's name. Rows are
 * inflated once and then recycled, with a view holder kept in the row's tag.
 */
package com.mirito.shinkong.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.Shop;

public class CityAdapter extends ArrayAdapter<Shop> {

	public CityAdapter(Context context) {
		// Resource id 0 works here because getView always inflates its own row layout, so
		// ArrayAdapter never builds a view from it.
		super(context, 0);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        if(convertView == null) {
            convertView = View.inflate(getContext(), R.layout.pop_citys_item, null);
            holder = new CityViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.pop_item_name);
            convertView.setTag(holder);
        }else{
            holder = (CityViewHolder) convertView.getTag();
        }

        Shop shop = getItem(position);
        // A null item leaves the recycled row showing whatever name it last held.
        if(shop != null){
        	holder.nameView.setText(shop.getName());
        }

        return convertView;
    }
	
	class CityViewHolder {
		TextView nameView;
	}
}
