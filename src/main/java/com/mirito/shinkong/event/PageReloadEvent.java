package com.mirito.shinkong.event;

/**
 * Asks the home page to reload.
 */
public class PageReloadEvent {
}
