/*
 * Checks that UserSession keeps its user and current shop across a simulated process restart, and
 * that signing out clears only the user. restart sets both static fields back to null through
 * reflection and runs the application's onCreate again, so the values read afterwards are whatever
 * start-up restores.
 */
package com.mirito.shinkong.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mirito.shinkong.bean.Shop;
import com.mirito.shinkong.bean.User;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @Test
    public void signedInUserAndShopSurviveARestartAndSignOutDoesToo() throws Exception {
        User user = new User();
        user.setId("u1");
        user.setMembershipCardNumber("C100");
        UserSession.saveUser(user);
        Shop shop = new Shop();
        shop.setId("2");
        UserSession.setCurrentShop(shop);

        restart();
        // The card number comes back after the restart, so more than the id is kept.
        assertEquals("C100", UserSession.getUser().getMembershipCardNumber());
        assertEquals("2", UserSession.getCurrentShop().getId());

        UserSession.clearUser();
        restart();
        assertNull(UserSession.getUser());
        // The current shop stays selected after signing out.
        assertEquals("2", UserSession.getCurrentShop().getId());
    }

    /**
     * A new process starts with the session's fields unset, then the application starts.
     */
    private static void restart() throws Exception {
        // Both fields are nulled so nothing kept in memory can satisfy the assertions.
        for (String name : new String[] {"user", "currentShop"}) {
            Field field = UserSession.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Runs the same application start a new process would.
        RuntimeEnvironment.getApplication().onCreate();
    }
}
