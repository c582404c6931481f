/*
 * Joins a dial code and a number into the one phone string sent to the server.
 */
package com.mirito.shinkong.format;

public class PhoneNumbers {

    /**
     * The one phone string the server gets: the dial code (without '+'), a dash, then the number,
     * e.g. "86-13800138000". The SMS request and the later submit both go through here.
     */
    public static String format(String countryCode, String number) {
        return countryCode + "-" + number;
    }
}
