/*
 * Shared helpers for the Robolectric tests. server starts one MallServer per JVM and points the
 * mall.server system property at it on every call. The other helpers build on server: they sign a
 * member in by password or by SMS, pick a mall and read TextViews. await drives the main looper
 * while background work finishes, so tests can wait for results that arrive on other threads.
 */
package com.mirito.shinkong;

import static org.robolectric.Shadows.shadowOf;

import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.Shop;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.url.UserApi;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.Callable;

import mallserver.MallServer;

/**
 * The mall server replacement for the whole test run, with the app's server setting pointed at it.
 */
public final class TestMall {

    /**
     * Phone and password of the seed member the tests sign in with.
     */
    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";

    /**
     * One server for the whole run, shared by every test class.
     */
    private static MallServer server;

    /**
     * The property is set again on every call, because tests such as CommonHeaderInterceptorTest
     * point it elsewhere for a while.
     */
    public static synchronized MallServer server() {
        if (server == null) {
            server = MallServer.start();
        }
        System.setProperty("mall.server", server.baseUrl());
        return server;
    }

    /** Signs the seed member in through users/login and keeps the user, as the login screens do. */
    public static User signIn() {
        server();
        // Goes through the same UserApi call as the app, then stores the result the way the app's
        // login path does.
        User user = UserApi.loginWithPassword(PHONE, PASSWORD);
        UserSession.saveUser(user);
        return user;
    }

    /**
     * Runs the main looper until the condition holds (server replies and AsyncTasks arrive on
     * other threads), for at most ten seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds with a 50 ms sleep each, which is where the ten seconds come from;
        // the looper work itself adds to that.
        for (int i = 0; i < 200; i++) {
            // Runs queued main-thread tasks before each check, so callbacks posted by finished
            // background work get delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // A condition still false after the last round fails the test.
        throw new AssertionError("timed out");
    }

    /** Signs a new member up by SMS (quick_login) and keeps it signed in, for tests that change a member's data. */
    public static User signInNew(String phone) throws IOException {
        server();
        // The two empty strings go in the extra arguments of sendQuickLoginCode; the call only has
        // to make the server record a code for this phone.
        ApiClient.getApiService().sendQuickLoginCode(phone, "", "").execute();
        // The code the server recorded for this phone is read back and used to log in.
        User user = ApiClient.getApiService().quickLogin(phone, server.lastSmsCode(phone)).execute().body();
        UserSession.saveUser(user);
        return user;
    }

    /** The text of the TextView with this id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id in a row or a fragment's view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Makes the server's mall with this id the current one. */
    public static Shop mall(String id) throws IOException {
        server();
        // Lists the malls with an empty argument and takes the first one whose id matches. Without
        // a match the test fails.
        for (Shop shop : ApiClient.getApiService().getMembers("").execute().body().getData()) {
            if (id.equals(shop.getId())) {
                UserSession.setCurrentShop(shop);
                return shop;
            }
        }
        throw new AssertionError("no mall " + id);
    }
}
