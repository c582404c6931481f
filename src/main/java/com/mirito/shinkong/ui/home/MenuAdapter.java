/*
 * Binds Menu items to popup rows showing a name with a left icon, choosing the highlighted icon
 * while the item is red. Red flags are stored on the Menu objects: setMenuRed changes them and
 * hasRedItem reports whether any is set. Callers must call notifyDataSetChanged themselves for
 * rows to redraw.
 */
package com.mirito.shinkong.ui.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.Menu;

/**
 * 菜单适配器
 *
 */
public class MenuAdapter extends ArrayAdapter<Menu> {

	public MenuAdapter(Context context) {
		super(context, 0);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;
        if(convertView == null) {
            convertView = View.inflate(getContext(), R.layout.pop_menu_item, null);
            holder = new MenuViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.pop_item_name);
            convertView.setTag(holder);
        }else{
            holder = (MenuViewHolder) convertView.getTag();
        }

        Menu menu = getItem(position);
        if(menu != null){
        	holder.nameView.setText(menu.getName());
        }
        
        // Picks the highlighted icon only while the item's red flag is set.
        if(menu.isRed()) {
        	setIconDrawable(holder.nameView, menu.getIconWithRed());
        }else {
        	setIconDrawable(holder.nameView, menu.getIcon());
        }
        
        return convertView;
    }

	/**
	 * Changes only the first item whose name equals name; an unknown name changes nothing. It does
	 * not notify the list.
	 */
	public void setMenuRed(String name, boolean isRed) {
		if (name == null)
			return;
		
		for(int i =0 ; i < getCount() ; i ++) {
			Menu menu = getItem(i);
			if(name.equals(menu.getName())) {
				menu.setRed(isRed);
				break;
			}
		}
	}

	/**
	 * Stops at the first red item and returns false for an empty adapter.
	 */
	public boolean hasRedItem() {
		boolean hasRed = false;
		for(int i = 0 ; i < getCount() ; i ++) {
			Menu menu = getItem(i);
			if(menu.isRed()) {
				hasRed = true;
				break;
			}
		}
		return hasRed;
	}
	
	class MenuViewHolder {
		TextView nameView;
	}
	
	private void setIconDrawable(TextView view, int iconResource) {
		Drawable drawable = getContext().getResources().getDrawable(iconResource);
		// 必须调用否则显示不出图标
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// The icon goes on the left and the other sides are cleared, so a recycled row's old icon
		// is always replaced.
		view.setCompoundDrawables(drawable, null, null, null);
	}
}
