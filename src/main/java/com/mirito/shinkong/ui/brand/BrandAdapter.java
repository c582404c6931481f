/*
 * Adapts a list of Brand items to rows showing an image, a name, a floor and an optional letter
 * header. It indexes the rows by the upper-cased first character of each brand's initial. getView
 * asks getPositionForSection for the first row with the same letter and shows the header only when
 * that row is the one being drawn. A header therefore appears once per letter only if brands
 * sharing a letter sit next to each other, which relies on the caller sorting the list.
 * setSectionEnabled switches the headers off without affecting the index.
 */
package com.mirito.shinkong.ui.brand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.Brand;
import com.mirito.shinkong.format.ViewUtils;

public class BrandAdapter extends ArrayAdapter<Brand> implements SectionIndexer {

    /**
     * When false, getView hides every section header, while getPositionForSection still serves
     * side-bar jumps.
     */
    private boolean sectionEnabled = true;

    public BrandAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated and styled only once, and the holder kept as the tag lets a recycled
        // row skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_brand_list_item,
                    null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.brand_item_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.brand_item_name);
            holder.sectionView = (TextView) convertView.findViewById(R.id.brand_item_section);
            holder.floorView = (TextView) convertView.findViewById(R.id.brand_item_floor);
            ViewUtils.applyStyle(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Brand brand = getItem(position);
        holder.nameView.setText(brand.getName());
        holder.floorView.setText(brand.getFloorString());

        Glide.with(getContext()).load(brand.getImage()).into(holder.imageView);

        // the section header is shown only on the first item of each initial
        char initial = brand.getInitial().toUpperCase().charAt(0);
        // Each call scans from row 0, so drawing row n reads up to n items; e.g. with rows Apple,
        // Avon, Bose, row 1 finds 'A' at row 0 and its header is hidden.
        if (sectionEnabled && getPositionForSection(initial) == position) {
            holder.sectionView.setVisibility(View.VISIBLE);
            holder.sectionView.setText(brand.getInitial().toUpperCase());
        } else {
            holder.sectionView.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView sectionView;
        TextView floorView;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the character code, so an initial of "b" gives 'B', i.e. 66, the same int that
        // getPositionForSection compares against.
        return getItem(position).getInitial().toUpperCase().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear search for the first match; returns -1 when no brand has that letter, which the
        // caller treats as nothing to jump to.
        for (int i = 0; i < getCount(); i++) {
            char sectionChar = getItem(i).getInitial().toUpperCase().charAt(0);
            if (sectionChar == section) {
                return i;
            }
        }
        return -1;
    }

    public void setSectionEnabled(boolean sectionEnabled) {
        this.sectionEnabled = sectionEnabled;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
