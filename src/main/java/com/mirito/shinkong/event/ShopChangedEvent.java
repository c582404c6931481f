package com.mirito.shinkong.event;

/**
 * Posted when the user picks another mall.
 */
public class ShopChangedEvent {
}
