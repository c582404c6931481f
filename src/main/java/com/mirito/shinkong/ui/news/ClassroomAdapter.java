/*
 * Feeds a two-level expandable list in which each group is a Classroom from the list given to
 * setClassrooms, and each child is one entry of that classroom's activities, bound as a News item.
 * Group rows show the classroom name and floor name. Child rows show the title, the subtitle, a
 * "start ~ end" date range and an icon loaded through Glide. Every count and lookup treats a null
 * classroom list, a null classroom or a null activity list as empty, so the list can ask for views
 * before any data is set. Rows are recycled through holder objects stored as view tags.
 */
package com.mirito.shinkong.ui.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.Classroom;
import com.mirito.shinkong.bean.News;
import com.mirito.shinkong.url.ImageUrlHelper;

import java.util.List;

public class ClassroomAdapter extends BaseExpandableListAdapter {
    /**
     * Backing data set by setClassrooms; while it is null, getGroupCount reports zero groups and
     * getGroup returns null.
     */
    private List<Classroom> classrooms;
    
    public ClassroomAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Context used both to inflate rows and as the Glide request context.
     */
    Context mContext;
    
	public Context getContext() {
		return mContext;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null rather than failing when the classroom or its activity list is missing;
		// getChildView then skips binding, so a recycled row keeps whatever it showed before.
		if(classrooms == null || classrooms.get(groupPosition) == null
				|| classrooms.get(groupPosition).getActivities() == null)
			return null;
		else
			return classrooms.get(groupPosition).getActivities().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ClassroomActivityHolder holder = null;
		// On first use, inflate the row, look up its four views once and keep them in a tag holder
		// so recycled rows skip findViewById.
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.activity_classroom_list_item, null);
			holder = new ClassroomActivityHolder();
			holder.image = (ImageView)convertView.findViewById(R.id.venue_activity_image);
			holder.title = (TextView)convertView.findViewById(R.id.venue_activity_title);
			holder.desc = (TextView)convertView.findViewById(R.id.venue_activity_desc);
			holder.date = (TextView)convertView.findViewById(R.id.venue_activity_date);
			
			convertView.setTag(holder);
		}else{
			holder = (ClassroomActivityHolder)convertView.getTag();
		}
		Object obj = getChild(groupPosition, childPosition);
		if(obj != null){
			// The cast assumes each activity entry is a News object.
			News news = (News)obj;
			holder.title.setText(news.getTitle());
			holder.desc.setText(news.getSubTitle());
			// Both dates pass through %s unchanged, so a null date prints as "null" on its side of
			// the tilde.
			holder.date.setText(String.format("%s ~ %s", news.getStartDate(), news.getEndDate()));
			Glide.with(getContext()).load(ImageUrlHelper.getImageUrl(news.getIcon())).into(holder.image);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Same null guards as getChild, so a classroom without an activity list expands to no
		// children.
		if(classrooms == null || classrooms.get(groupPosition) == null
				|| classrooms.get(groupPosition).getActivities() == null)
			return 0;
		else
			return classrooms.get(groupPosition).getActivities().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// A null list yields a null group, and getGroupView then leaves the header texts as they
		// were.
		return classrooms == null ? null : classrooms.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return classrooms == null ? 0 : classrooms.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ClassroomHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.activity_classroom_list_section, null);
			holder = new ClassroomHolder();
			holder.name = (TextView)convertView.findViewById(R.id.venue_item_name);
			holder.floor = (TextView)convertView.findViewById(R.id.venue_item_floor);
			
			convertView.setTag(holder);
		}else{
			holder = (ClassroomHolder)convertView.getTag();
		}
		Object obj = getGroup(groupPosition);
		if(obj != null){
			Classroom classroom = (Classroom)obj;
			holder.name.setText(classroom.getName());
			holder.floor.setText(classroom.getFloorName());
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// False because the ids are positions, which shift whenever the list changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Only swaps the data reference; the list redraws after notifyDataSetChanged is called on this
	 * adapter.
	 */
	public void setClassrooms(List<Classroom> classrooms) {
		this.classrooms = classrooms;
	}
	
	/**
	 * Cached views of a classroom header row.
	 */
	class ClassroomHolder{
		TextView name;
		TextView floor;
	}
	/**
	 * Cached views of one activity row.
	 */
	class ClassroomActivityHolder{
		ImageView image;
		TextView title;
		TextView desc;
		TextView date;
	}
	
}
