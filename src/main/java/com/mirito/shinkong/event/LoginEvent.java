/*
 * Carries the unread-message flag; the constructor sets it once.
 */
package com.mirito.shinkong.event;

/**
 * Posted when the login state or the unread push message state changes.
 */
public class LoginEvent {
    private boolean hasNewMessage;

    public LoginEvent(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }
}
