package com.mirito.shinkong.event;

/**
 * Posted after the user's data is saved, so that pages showing it reload.
 */
public class UserUpdatedEvent {
}
