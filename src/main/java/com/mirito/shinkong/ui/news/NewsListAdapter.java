/*
 * Binds News items held by this ArrayAdapter to news_list_item rows and reuses views through a tag
 * holder. Each row gets the title, the subtitle, an optional "start ~ end" time range and an icon
 * that the shared Universal Image Loader instance fetches from the URL built by ImageUrlHelper.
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
import com.mirito.shinkong.bean.News;
import com.mirito.shinkong.format.ViewUtils;
import com.mirito.shinkong.url.ImageUrlHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewsListAdapter extends ArrayAdapter<News> {

	public NewsListAdapter(Context context) {
		// The resource id is 0 because getView inflates its own layout and never uses
		// ArrayAdapter's default row.
		super(context, 0);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		NewsItemHolder holder = null;
		// Lookups and styling run only when a row is first inflated, since a recycled row keeps
		// both.
		if(convertView == null){
			convertView = View.inflate(getContext(), R.layout.news_list_item, null);
			
			holder = new NewsItemHolder();
			
			holder.titleView = (TextView)convertView.findViewById(R.id.news_list_item_title);
			holder.timeView = (TextView)convertView.findViewById(R.id.news_list_item_time);
			holder.subtitleView = (TextView)convertView.findViewById(R.id.news_list_item_subtitle);
			holder.iconView = (ImageView)convertView.findViewById(R.id.news_list_item_icon);
			holder.tagView = (ImageView)convertView.findViewById(R.id.news_list_item_tag);
			
			ViewUtils.applyStyle(holder.titleView);
			ViewUtils.applyStyle(holder.subtitleView);
			ViewUtils.applyStyle(holder.timeView);
			
			convertView.setTag(holder);
		}else{
			holder = (NewsItemHolder)convertView.getTag();
		}
		
		News news = getItem(position);
		if(news != null){
			holder.titleView.setText(news.getTitle());
			// Cleared first so a recycled row does not keep the previous item's range when this
			// item lacks a date.
			holder.timeView.setText("");
			// The range appears only when both dates are non-empty; a start date with an empty end
			// date leaves the time blank.
			if(!TextUtils.isEmpty(news.getStartDate()) && !TextUtils.isEmpty(news.getEndDate())){
				holder.timeView.setText(String.format("%s ~ %s", news.getStartDate(), news.getEndDate()));
			}
			holder.subtitleView.setText(news.getSubTitle());
			// A placeholder is set before loading so a recycled row does not show the previous
			// item's icon while the new image arrives.
			holder.iconView.setImageResource(R.drawable.img_default);
			ImageLoader.getInstance().displayImage(ImageUrlHelper.getImageUrl(news.getIcon()), holder.iconView);
		}
		
		return convertView;
	}

	class NewsItemHolder{
		TextView titleView;
		TextView timeView;
		TextView subtitleView;
		ImageView iconView;
		ImageView tagView;

	}
	
}
