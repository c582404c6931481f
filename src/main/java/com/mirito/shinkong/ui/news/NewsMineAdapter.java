/*
 * Binds NewsRegistration entries to news_mine_item rows. Each row shows the linked News title, the
 * registration's item string as subtitle, a status, a validity line built from the deadline, an
 * optional deadline-day label and the News icon. Entries without a linked News leave the row as it
 * was inflated or recycled. Views are found once per row and kept in a tag holder.
 */
package com.mirito.shinkong.ui.news;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.NewsRegistration;
import com.mirito.shinkong.format.ViewUtils;
import com.mirito.shinkong.url.ImageUrlHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewsMineAdapter extends ArrayAdapter<NewsRegistration> {

	public NewsMineAdapter(Context context) {
		// The resource id is 0 because getView inflates news_mine_item itself.
		super(context, 0);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		NewsMineHolder holder = null;
		// First use: find the six views and style the five text views once; recycled rows read the
		// holder back from the tag.
		if(convertView == null){
			convertView = View.inflate(getContext(), R.layout.news_mine_item, null);
			
			holder = new NewsMineHolder();
			
			holder.titleView = (TextView)convertView.findViewById(R.id.news_list_item_title);
			holder.timeView = (TextView)convertView.findViewById(R.id.news_list_item_time);
			holder.subtitleView = (TextView)convertView.findViewById(R.id.news_list_item_subtitle);
			holder.iconView = (ImageView)convertView.findViewById(R.id.news_list_item_icon);
			
			holder.statusView = (TextView)convertView.findViewById(R.id.news_list_item_status);
			holder.deadlineView = (TextView)convertView.findViewById(R.id.news_list_item_deadline);
			
			ViewUtils.applyStyle(holder.titleView);
			ViewUtils.applyStyle(holder.subtitleView);
			ViewUtils.applyStyle(holder.timeView);
			ViewUtils.applyStyle(holder.statusView);
			ViewUtils.applyStyle(holder.deadlineView);
			
			convertView.setTag(holder);
		}else{
			holder = (NewsMineHolder)convertView.getTag();
		}
		
		NewsRegistration nr = getItem(position);
		// Both the registration and its News must be present, or the row is returned unbound and
		// may still show a recycled entry.
		if(nr != null && nr.getNews() != null){
			holder.titleView.setText(nr.getNews().getTitle());
			holder.subtitleView.setText(nr.getNewsItemsString());
			holder.statusView.setText(nr.getStatus());
			// An empty or null deadline selects one fixed text; otherwise a fixed prefix is joined
			// directly with the deadline string.
			if (TextUtils.isEmpty(nr.getDeadline())) {
			    holder.timeView.setText("\u6709\u6548\u671f\u4e0d\u9650");
			} else {
			    holder.timeView.setText("\u6709\u6548\u671f\u81f3" + nr.getDeadline());
			}
			// INVISIBLE rather than GONE keeps the label's space in the layout, so rows line up
			// whether or not a deadline day is present.
			if(TextUtils.isEmpty(nr.getDeadline_day())){
				holder.deadlineView.setText("");
				holder.deadlineView.setVisibility(View.INVISIBLE);
			}else{
				holder.deadlineView.setText(nr.getDeadline_day());
				holder.deadlineView.setVisibility(View.VISIBLE);
			}
			ImageLoader.getInstance().displayImage(ImageUrlHelper.getImageUrl(nr.getNews().getIcon()), holder.iconView);
		}
		
		return convertView;
	}

	class NewsMineHolder{
		TextView titleView;
		TextView timeView;
		TextView subtitleView;
		TextView statusView;
		TextView deadlineView;
		ImageView iconView;
	}
	
}
