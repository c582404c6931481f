/*
 * Asks the server to send a password-reset code to a phone number. The request posts through
 * ApiClient.sendApiRequest and returns the parsed SkmResult only for a 200 reply with a body.
 */
package com.mirito.shinkong.url;

import com.ixnelio.framework.net.ResponseReader;
import com.mirito.shinkong.bean.SkmResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SmsApi {
    
    @Deprecated
    public static SkmResult sendResetPasswordSms(String phone) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("phone", phone));
        HttpResponse response = ApiClient.sendApiRequest("/sms/reset_password", parameters);
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String resultString = ResponseReader.read(response);
            if (resultString != null) {
                return SkmResult.fromJson(resultString);
            }
        }
        // Null covers a failed post, a non-200 status and a null body alike; callers cannot tell
        // these apart.
        return null;
    }

}
