package com.mirito.shinkong.api;

import a.b.c;
import a.b.e;
import a.b.o;
import a.Call;

import com.mirito.shinkong.bean.YouZanResult;
import com.mirito.shinkong.bean.YouZanToken;

public interface YouZanApiService {

    /**
     * Resolved against the base URL in ApiClient. Field names are sent exactly as written.
     */
    @o(a = "login")
    @e
    Call<YouZanResult<YouZanToken>> login(@c(a = "client_id") String clientId,
                                          @c(a = "client_secret") String clientSecret,
                                          @c(a = "open_user_id") String openUserId);

}
