/*
 * Checks that UserApi.loginWithPassword reaches the server that TestMall.server() sets up. The
 * right password gives a succeeded user with id "10001"; a wrong password gives a user that has
 * not succeeded.
 */
package com.mirito.shinkong.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

    @Test
    public void signedRequestsGoToTheServerTheSettingNames() {
        TestMall.server();
        User user = UserApi.loginWithPassword("13800000000", "123456");
        assertTrue(user.isSuceed());
        assertEquals("10001", user.getId());
        assertFalse(UserApi.loginWithPassword("13800000000", "654321").isSuceed());
    }
}
