/*
 * A blocking form POST that returns the whole response, or null on an I/O error.
 */
package com.mirito.shinkong.http;

import com.ixnelio.framework.log.Logger;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientHelper {

    /**
     * Posts the parameters form-encoded in UTF-8 with the headers and waits for the reply, whose
     * body is read in full so that it stays readable. Null when the request fails.
     * DefaultHttpClient is the client Android's own org.apache.http classes work with.
     */
    @SuppressWarnings("deprecation")
    public static HttpResponse post(String url, Header[] headers, List<NameValuePair> params) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost post = new HttpPost(url);
            // The headers replace any that the request already has.
            post.setHeaders(headers);
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = httpClient.execute(post);
            if (response.getEntity() != null) {
                // The connection manager is shut down in the finally block before the caller reads
                // the body. Buffering the entity first keeps the body in memory, so it can still
                // be read afterwards.
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            return response;
        } catch (IOException e) {
            Logger.error("HttpClientHelper", e.getMessage(), e);
            return null;
        } finally {
            // Runs on every path, so each call opens its own client and keeps no connection for
            // the next call.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
