/*
 * Binds News items into ticket rows that show a title, subtitle, floor, price and an image loaded
 * by URL. Rows are recycled through a ViewHolder kept in each row's tag. The image view is sized
 * once, when the row is first inflated, to keep a fixed aspect ratio across the screen width.
 */
package com.mirito.shinkong.ui.ticket;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.News;
import com.mirito.shinkong.format.ViewUtils;
import com.mirito.shinkong.url.ImageUrlHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TicketAdapter extends ArrayAdapter<News> {

  public TicketAdapter(Context context) {
    super(context, 0);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    if (convertView == null) {
      convertView = View.inflate(getContext(), R.layout.fragment_ticket_item, null);
      holder = new ViewHolder();
      holder.nameView = (TextView) convertView.findViewById(R.id.ticket_name);
      holder.descView = (TextView) convertView.findViewById(R.id.ticket_desc);
      holder.priceView = (TextView) convertView.findViewById(R.id.ticket_price);
      holder.imageView = (ImageView) convertView.findViewById(R.id.ticket_image);
      holder.floorView = (TextView) convertView.findViewById(R.id.ticket_floor);

      // 图片宽高比保持 694:326
      DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
      int width = metrics.widthPixels;
      // The height follows the screen width: 1080 pixels wide gives 1080 * 326 / 694 = 507 pixels
      // after integer division.
      int height = width * 326 / 694;

      // Width is MATCH_PARENT with the computed height, so the ratio holds when the row spans the
      // full screen width.
      holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

      ViewUtils.applyStyle(holder.nameView);
      ViewUtils.applyStyle(holder.descView);
      ViewUtils.applyStyle(holder.priceView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    News ticket = getItem(position);
    if (ticket != null) {
      // Every field is set on each bind, with empty text when the value is empty, so a recycled
      // row never shows the previous ticket's values.
      if (!TextUtils.isEmpty(ticket.getTitle())) {
        holder.nameView.setText(ticket.getTitle());
      } else {
        holder.nameView.setText("");
      }
      if (!TextUtils.isEmpty(ticket.getSubTitle())) {
        holder.descView.setText(ticket.getSubTitle());
      } else {
        holder.descView.setText("");
      }
      if (!TextUtils.isEmpty(ticket.getFloor())) {
    	  holder.floorView.setText(ticket.getFloor());
      } else {
    	  holder.floorView.setText("");
      }
      if (!TextUtils.isEmpty(ticket.getPrice())) {
        // The price gets a yuan sign in front; for example "25" becomes "￥25".
        holder.priceView.setText(String.format("￥%s", ticket.getPrice()));
      } else {
        holder.priceView.setText("");
      }
      // ImageUrlHelper turns the icon value into a full URL, and the image is loaded
      // asynchronously into the row's image view.
      ImageLoader.getInstance().displayImage(ImageUrlHelper.getImageUrl(ticket.getIcon()), holder.imageView);
    }

    return convertView;
  }

  /**
   * Caches the row's child views so findViewById runs only when a row is first inflated.
   */
  class ViewHolder {
    TextView nameView;
    TextView descView;
    TextView priceView;
    TextView floorView;
    ImageView imageView;
  }
}
