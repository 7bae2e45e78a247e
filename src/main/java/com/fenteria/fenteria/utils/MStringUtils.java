/*
 * Treats only null and zero-length strings as empty; a string of spaces counts as non-empty.
 */
package com.fenteria.fenteria.utils;

public class MStringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
