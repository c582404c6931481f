/*
 * Helpers shared by the account tests: newMember builds a signed-in member with a known password
 * and profile, and text resolves a string resource.
 */
package com.mirito.shinkong.ui.account;

import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.url.UserApi;

import org.robolectric.RuntimeEnvironment;

/** Members of their own for tests that change a member's phone, password or birth. */
final class Members {

    /**
     * Every member from newMember gets this password; tests log in with it to check whether a
     * change took effect.
     */
    static final String PASSWORD = "secret1";

    /** Signs a new member up by SMS, gives it PASSWORD and birth 1990-01-05, and keeps it signed in. */
    static User newMember(String phone) throws Exception {
        // Order matters: setPassword acts on the session that signInNew opened, and the user is
        // saved again after updateProfile so the session holds the changed profile.
        TestMall.signInNew(phone);
        UserApi.setPassword(PASSWORD);
        User user = UserApi.loginWithPassword(phone, PASSWORD);
        UserSession.saveUser(user);
        user.setName("李四");
        user.setBirth("19900105");
        UserApi.updateProfile(user);
        UserSession.saveUser(user);
        return user;
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
