/*
 * Decides at click time from UserSession: a logged-in user gets the push message page in the
 * in-app browser, and anyone else is sent to login.
 */
package com.mirito.shinkong.ui.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.ui.member.LoginActivity;
import com.mirito.shinkong.url.WebUrls;

/**
 * 消息点击事件
 * 
 *
 */
public class MessageClickListener implements View.OnClickListener {

	Context context;
	
	public MessageClickListener(Context context) {
		this.context = context;
	}
	
	@Override
	public void onClick(View v) {
		
		// With a null context the click does nothing.
		if(context == null ) {
			return;
		}
		
		if(UserSession.getUser() == null) {
			context.startActivity(new Intent(context, LoginActivity.class));
		}else {
			WebBrowserActivity.launch(context, WebUrls.pushMessagesUrl());
		}
	}

}
