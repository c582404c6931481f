/*
 * Declares the single YouZan SSO call, a form POST to login relative to ApiClient's base URL,
 * returning a token in YouZanResult. The call shares the mall interceptors, so it also carries the
 * common fields.
 */
package com.mirito.shinkong.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.Call;

import com.mirito.shinkong.bean.YouZanResult;
import com.mirito.shinkong.bean.YouZanToken;

public interface YouZanApiService {

    @POST("login")
    @FormUrlEncoded
    Call<YouZanResult<YouZanToken>> login(@Field("client_id") String clientId,
                                          @Field("client_secret") String clientSecret,
                                          @Field("open_user_id") String openUserId);

}
