/*
 * Changes how letters look while the user types, without changing the text.
 * ReplacementTransformationMethod maps each character of getOriginal to the character at the same
 * index in getReplacement.
 */
package com.mirito.shinkong.ui.park;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows lower-case letters in upper case (parking positions look like "C171" or "B1"). Only the
 * display changes; the text read from the field is what was typed.
 */
public class PositionTransformationMethod extends ReplacementTransformationMethod {

    /**
     * The two arrays must stay the same length and in the same order. Digits, other symbols and
     * Chinese characters are left as they are, so "c171" shows as "C171".
     */
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
