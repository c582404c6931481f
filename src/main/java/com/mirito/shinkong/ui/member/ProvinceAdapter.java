/*
 * Adapts a list of Province items to rows built from a country-list item layout, showing only the
 * province name with the code cleared and the section header hidden. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.mirito.shinkong.ui.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.Province;
import com.mirito.shinkong.format.ViewUtils;

public class ProvinceAdapter extends ArrayAdapter<Province> {

    /**
     * Passes 0 as the resource id because getView inflates its own layout; items are added through
     * ArrayAdapter's own methods.
     */
    public ProvinceAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder entry;
        // A new row is inflated and styled once; a recycled row reuses the holder stored in its
        // tag, which saves repeating the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_country_list_item, null);
            entry = new ViewHolder();
            entry.sectionView = (TextView) convertView.findViewById(R.id.country_item_section);
            entry.nameView = (TextView) convertView.findViewById(R.id.country_name);
            entry.codeView = (TextView) convertView.findViewById(R.id.country_code);
            ViewUtils.applyStyle(convertView);
            convertView.setTag(entry);
        } else {
            entry = (ViewHolder) convertView.getTag();
        }

        Province province = getItem(position);

        // If the item is null, a recycled row keeps the text it showed before.
        if (province != null) {
            entry.nameView.setText(province.getName());
            // The code text and the section header are reset on every bind because the row layout
            // is shared with the country list, where they are used.
            entry.codeView.setText("");
            entry.sectionView.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView sectionView;
        TextView nameView;
        TextView codeView;
    }
}
