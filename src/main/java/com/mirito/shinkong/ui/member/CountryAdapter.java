/*
 * Lists countries by English name with a "+code" dial label, and shows a letter header above the
 * first row for each initial. The header test in getView calls getPositionForSection with the
 * upper-cased initial. That method scans from the top for the first match, so the items need to be
 * ordered by English name to get one header per letter.
 */
package com.mirito.shinkong.ui.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.Country;
import com.mirito.shinkong.format.ViewUtils;

public class CountryAdapter extends ArrayAdapter<Country> implements SectionIndexer {

    public CountryAdapter(Context context) {
        super(context, 0);
    }

    /**
     * Nothing in the class changes this flag, so it stays true here. When false, every header is
     * hidden.
     */
    private boolean sectionEnabled = true;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_country_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.sectionView = (TextView) convertView.findViewById(R.id.country_item_section);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.country_name);
            viewHolder.codeView = (TextView) convertView.findViewById(R.id.country_code);
            ViewUtils.applyStyle(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Country country = getItem(position);
        // Items that are null or have no English name are not bound at all.
        if (country != null && 
                country.getNameEn() != null &&
                country.getNameEn().length() != 0) {
            viewHolder.nameView.setText(country.getNameEn());
            viewHolder.codeView.setText(String.format("+%s", country.getCode()));
            // This char is widened to an int when passed to getPositionForSection; for "Chile" the
            // value is 'C' (67).
            char sectionCharacter = country.getNameEn().toUpperCase().charAt(0);
            // Example: with Canada at position 3 and Chile at 4, both give 'C' and the scan
            // returns 3, so only Canada's row shows the "C" header. The else branch hides the
            // header because a recycled row may have had it visible.
            if (sectionEnabled && getPositionForSection(sectionCharacter) == position) {
                viewHolder.sectionView.setVisibility(View.VISIBLE);
                viewHolder.sectionView.setText( country.getNameEn().substring(0, 1).toUpperCase() );
            } else {
                viewHolder.sectionView.setVisibility(View.GONE);
            }
        }
        return convertView;
      }

    @Override
    public int getSectionForPosition(int position) {
        // This returns the raw first character as an int, not upper-cased. For example, "Chile"
        // gives 67 ('C'). A row without an English name gives 0.
        String nameEn = getItem(position).getNameEn();
        return nameEn != null && nameEn.length() != 0 ? nameEn.charAt(0) : 0;
    }

    @Override
    public int getPositionForSection(int index) {
        // This is a linear scan, so each header check in getView costs time in proportion to the
        // list length.
        for (int i = 0; i < getCount(); i++) {
            String nameEn = getItem(i).getNameEn();
            // Names are upper-cased before comparing, so index must be an upper-case code such as
            // 67 for 'C'; lower-case values never match. The method returns -1 when no name starts
            // with that letter.
            if (nameEn != null && nameEn.length() != 0 && nameEn.toUpperCase().charAt(0) == index) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section labels are returned; the letter headers are drawn by getView instead.
        return null;
    }

    class ViewHolder {
        TextView sectionView;
        TextView nameView;
        TextView codeView;
    }
}
