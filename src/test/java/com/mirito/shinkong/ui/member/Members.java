package com.mirito.shinkong.ui.member;

import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.session.UserSession;

import java.io.IOException;

/** A member of its own for tests that change a member's data on the server. */
final class Members {

    static User signInNew(String phone) throws IOException {
        TestMall.server();
        ApiClient.getApiService().sendQuickLoginCode(phone, "", "").execute();
        User user = ApiClient.getApiService().quickLogin(phone, TestMall.server().lastSmsCode(phone)).execute().body();
        UserSession.saveUser(user);
        return user;
    }
}
