/*
 * Carries whether the user is now logged in.
 */
package com.mirito.shinkong.event;

/**
 * Posted after a login (no argument) or a logout (false).
 */
public class LoginStateEvent {
    private boolean loggedIn;

    public LoginStateEvent() {
        // The no-argument form means a login, so it passes true.
        this(true);
    }

    public LoginStateEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
