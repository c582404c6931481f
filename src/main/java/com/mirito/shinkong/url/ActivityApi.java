/*
 * Builds activity page addresses and wraps the two activity endpoints. Each request collects its
 * own form fields, posts them through ApiClient.sendApiRequest, which appends the shared device,
 * signature and session fields, and parses the body only for an HTTP 200 reply. A null response,
 * any other status or a null body all give null.
 */
package com.mirito.shinkong.url;

import com.ixnelio.framework.net.ResponseReader;
import com.mirito.shinkong.bean.NewsRegistration;
import com.mirito.shinkong.bean.SkmResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityApi {

	/**
	 * The id is appended without URL encoding, so it must already be safe inside a query string; a
	 * null id becomes the text "null".
	 */
	public static String activityInfoUrl(String id) {
		return "https://www.mall.example/mobile/activity_info?id=" + id;
	}

	public static String activityRegistrationInfoUrl(String id) {
		return "https://www.mall.example/mobile/activity/registration_info?id=" + id;
	}

	/**
	 * 获取用户全部活动列表
	 */
	public static List<NewsRegistration> getMyActivities(String userId,
														 int page) {
		// Sends status 0, so this request is exactly getMyActivitiesByStatus(userId, page, 0).
		return getMyActivitiesByStatus(userId, page, 0);
	}

	/**
	 * 按状态获取用户活动列表
	 */
	public static List<NewsRegistration> getMyActivitiesByStatus(String userId,
																 int page, int status) {
		// Stays null unless a 200 reply with a body arrives, so on failure callers get null, not
		// an empty list.
		List<NewsRegistration> news = null;
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("user_id", userId));
		parameters.add(new BasicNameValuePair("page", String.valueOf(page)));
		parameters.add(new BasicNameValuePair("status", String.valueOf(status)));
		HttpResponse response = ApiClient.sendApiRequest("/activities/mine", parameters);
		if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String resultString = ResponseReader.read(response);
			if (resultString != null) {
				news = NewsRegistration.fromArray(resultString);
			}
		}
		return news;
	}

	/**
	 * 活动报名
     */
	public static SkmResult registerActivity(String activityId, String userName, String userPhone){
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("activity_id", activityId));
		parameters.add(new BasicNameValuePair("user_name", userName));
		parameters.add(new BasicNameValuePair("user_phone", userPhone));
		HttpResponse response = ApiClient.sendApiRequest("/activities/registration", parameters);
		if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String resultString = ResponseReader.read(response);
			if (resultString != null) {
				return SkmResult.fromJson(resultString);
			}
		}
		return null;
	}
}
