/*
 * Wraps the account endpoints: captcha, SMS and password sign-in, profile and password changes,
 * reset codes, trade records, points, cash balance and a simple code. Each method builds form
 * fields, posts them through ApiClient.sendApiRequest and, on HTTP 200, reads the body and parses
 * it into the matching bean; any other outcome returns null. Member calls read T0200 (the
 * membership card number) and mostly T0232 (the password encoding) from UserSession.getUser(), so
 * they need a signed-in user.
 */
package com.mirito.shinkong.url;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.net.ResponseReader;
import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.bean.Consume;
import com.mirito.shinkong.bean.ECashBalance;
import com.mirito.shinkong.bean.ScoreBalance;
import com.mirito.shinkong.bean.SimpleCode;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.bean.UmallResult;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.bean.UserScore;
import com.mirito.shinkong.session.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserApi {
    
    /**
     * The udid value is the device UUID, the same value later sent as captcha_key. The captcha
     * image and its check must therefore come from the same installation.
     */
    public static String captchaImageUrl() {
        return String.format("%s/users/get_captcha_image?udid=%s", WebUrls.server("https://www.mall.example/api/v1"), 
                MyApplication.getInstance().getDeviceUuid());
    }

    public static SkmResult verifyPhoneCode(String phone, String captcha) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("phone", phone));
        parameters.add(new BasicNameValuePair("captcha_key", MyApplication.getInstance().getDeviceUuid()));
        parameters.add(new BasicNameValuePair("captcha", captcha));
        HttpResponse response = ApiClient.sendApiRequest("/users/authenticate_code", parameters);
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String resultString = ResponseReader.read(response);
            // Unlike requestPasswordResetCode, this parses the body without a null check, so a
            // null body is passed straight to SkmResult.fromJson.
            return SkmResult.fromJson(resultString);
        }
        return null;
    }
    
    public static User loginWithSmsCode(String phone, String smsCode) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("phone", phone));
        parameters.add(new BasicNameValuePair("code", smsCode));
        HttpResponse response = ApiClient.sendApiRequest("/users/authenticate_app", parameters);
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String userString = ResponseReader.read(response);
            // Gson maps the body directly onto User and returns null for a null body. Nothing here
            // stores the user in UserSession, so the caller must do that.
            return new Gson().fromJson(userString, User.class);
        }
        return null;
    }

    public static User loginWithPassword(String username, String password) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("username", username));
        parameters.add(new BasicNameValuePair("password", password));
        HttpResponse response = ApiClient.sendApiRequest("/users/login", parameters);
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String userString = ResponseReader.read(response);
            return new Gson().fromJson(userString, User.class);
        }
        return null;
    }

    /**
     * Throws NullPointerException when no user is signed in. The credentials come from the session
     * user and the edited fields from the argument. Name and email are always sent; gender, area,
     * street and birth are sent only when non-empty.
     */
    public static UmallResult updateProfile(User user) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("T0200", UserSession.getUser().getMembershipCardNumber()));
        parameters.add(new BasicNameValuePair("T0232", UserSession.getUser().getPasswordEncode()));
        parameters.add(new BasicNameValuePair("name", user.getName()));
        if (!TextUtils.isEmpty(user.getSexy())) {
            parameters.add(new BasicNameValuePair("gender", user.getSexy()));
        }
        parameters.add(new BasicNameValuePair("email", user.getEmail()));
        if (!TextUtils.isEmpty(user.getProvince())) {
            // The area field carries the user's province value.
            parameters.add(new BasicNameValuePair("area", user.getProvince()));
        }
        if (!TextUtils.isEmpty(user.getStreet())) {
            parameters.add(new BasicNameValuePair("street", user.getStreet()));
        }
        if (!TextUtils.isEmpty(user.getBirth())) {
            parameters.add(new BasicNameValuePair("birth", user.getBirth()));
        }
        HttpResponse response = ApiClient.sendApiRequest("/users/change_profile", parameters);
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String resultString = ResponseReader.read(response);
            return UmallResult.fromJson(resultString);
        }
        return null;
    }

    /**
     * Sends only T0200 with the current and new passwords, with no T0232, unlike setPassword.
     */
    public static UmallResult changePassword(String oldPassword, String newPassword) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("T0200", UserSession.getUser().getMembershipCardNumber()));
        parameters.add(new BasicNameValuePair("current_password", oldPassword));
        parameters.add(new BasicNameValuePair("new_password", newPassword));
        HttpResponse response = ApiClient.sendApiRequest("/users/change_password", parameters);
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String resultString = ResponseReader.read(response);
            return UmallResult.fromJson(resultString);
        }
        return null;
    }

    /**
     * Uses the stored T0232 instead of a current password, so it needs no password input from the
     * user.
     */
    public static UmallResult setPassword(String newPassword) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("T0200", UserSession.getUser().getMembershipCardNumber()));
        parameters.add(new BasicNameValuePair("T0232", UserSession.getUser().getPasswordEncode()));
        parameters.add(new BasicNameValuePair("new_password", newPassword));
        HttpResponse response = ApiClient.sendApiRequest("/users/set_password", parameters);
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String resultString = ResponseReader.read(response);
            return UmallResult.fromJson(resultString);
        }
        return null;
    }

    /**
     * The captcha key is the device UUID, so this must follow a captchaImageUrl load on the same
     * device. Only this method and verifyPhoneCode send a captcha.
     */
    public static SkmResult requestPasswordResetCode(String username, String birth, String captcha) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("username", username));
        parameters.add(new BasicNameValuePair("birth", birth));
        parameters.add(new BasicNameValuePair("captcha_key", MyApplication.getInstance().getDeviceUuid()));
        parameters.add(new BasicNameValuePair("captcha", captcha));
        HttpResponse response = ApiClient.sendApiRequest("/users/reset_password_code", parameters);
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String resultString = ResponseReader.read(response);
            if (resultString != null) {
                return SkmResult.fromJson(resultString);
            }
        }
        return null;
    }

    /**
     * The parameter order (username, code, birthday) differs from the field order sent; callers
     * must pass the code second.
     */
    public static SkmResult resetPassword(String username, String code, String birthday) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("username", username));
        parameters.add(new BasicNameValuePair("birth", birthday));
        parameters.add(new BasicNameValuePair("code", code));
        HttpResponse response = ApiClient.sendApiRequest("/users/reset_password", parameters);
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String resultString = ResponseReader.read(response);
            return SkmResult.fromJson(resultString);
        }
        return null;
    }

    /**
     * The month string is sent as T1304 unchanged. Consume.parse turns the body into a UmallResult
     * that wraps the list of records.
     */
    public static UmallResult<List<Consume>> getTradeRecords(String month) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("T0200", UserSession.getUser().getMembershipCardNumber()));
        parameters.add(new BasicNameValuePair("T0232", UserSession.getUser().getPasswordEncode()));
        parameters.add(new BasicNameValuePair("T1304", month));
        HttpResponse response = ApiClient.sendApiRequest("/users/trade_records", parameters);
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String resultString = ResponseReader.read(response);
            return Consume.parse(resultString);
        }
        return null;
    }

    /**
     * Posts to /users/score, a different endpoint from getScoreBalance, which uses
     * /users/point_balance with the same two credentials.
     */
    public static UserScore fetchUserScore() {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("T0200", UserSession.getUser().getMembershipCardNumber()));
        parameters.add(new BasicNameValuePair("T0232", UserSession.getUser().getPasswordEncode()));
        HttpResponse response = ApiClient.sendApiRequest("/users/score", parameters);
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String resultString = ResponseReader.read(response);
            return UserScore.fromJson(resultString);
        }
        return null;
    }

	public static ScoreBalance getScoreBalance() {

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("T0200", UserSession.getUser().getMembershipCardNumber()));
        parameters.add(new BasicNameValuePair("T0232", UserSession.getUser().getPasswordEncode()));
		HttpResponse response = ApiClient.sendApiRequest("/users/point_balance", parameters);
		if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String resultString = ResponseReader.read(response);
			// The raw body is logged under the "dev" tag before parsing.
			Logger.debug("dev","getScoreBalance:" + resultString);
			return ScoreBalance.fromJson(resultString);
		}
		return null;
	}

	public static ECashBalance getECashBalance() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("T0200", UserSession.getUser().getMembershipCardNumber()));
        parameters.add(new BasicNameValuePair("T0232", UserSession.getUser().getPasswordEncode()));
		HttpResponse response = ApiClient.sendApiRequest("/users/cash_balance", parameters);
		if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String resultString = ResponseReader.read(response);
			Logger.debug("dev","getECashBalance:" + resultString);
			return ECashBalance.fromJson(resultString);
		}
		return null;
	}

	/**
	 * Sends only T0200, with no T0232, and throws NullPointerException when no user is signed in.
	 */
	public static SimpleCode getSimpleCode() {

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("T0200", UserSession.getUser().getMembershipCardNumber()));
		HttpResponse response = ApiClient.sendApiRequest("/users/get_simple_code", parameters);
		if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String resultString = ResponseReader.read(response);
			Logger.debug("dev","getSimpleCode:" + resultString);
			return SimpleCode.fromJson(resultString);
		}
		return null;
	}

}
