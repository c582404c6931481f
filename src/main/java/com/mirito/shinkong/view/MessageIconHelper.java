/*
 * Sets a header ImageView to the active or plain message icon, depending on
 * UserSession.hasNewMessage(); a null view is ignored.
 */
package com.mirito.shinkong.view;

import android.widget.ImageView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.session.UserSession;

public class MessageIconHelper {

	public static void updateMessageIcon(ImageView view) {
		if (view == null) {
			return;
		}
		if (UserSession.hasNewMessage()) {
			view.setImageResource(R.drawable.icon_head_message_active);
		} else {
			view.setImageResource(R.drawable.icon_head_message);
		}
	}

}
