package com.mirito.shinkong.event;

/**
 * Posted after the member's profile is saved.
 */
public class MemberChangedEvent {
}
