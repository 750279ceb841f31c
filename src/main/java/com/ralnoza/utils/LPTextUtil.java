/*
 * Null-or-empty checks: a null reference and a zero-length text or array both count as empty.
 */
package com.ralnoza.utils;

/**
 * @describe 判空
 */
public class LPTextUtil {

    public static boolean isEmpty(CharSequence psText) {
        return psText == null || psText.length() == 0;
    }

    public static boolean isEmpty(Object[] paObjects) {
        return paObjects == null || paObjects.length == 0;
    }
}
