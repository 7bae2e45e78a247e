/*
 * Writes error-level log lines only while the static isLog flag is true, and prefixes every tag
 * with TAG_START; the class overload uses the simple class name as its tag.
 */
package com.fenteria.fenteria.utils;

import android.util.Log;

public class MLog {

    private static boolean isLog;
    public static final String TAG_START = "---mlog----";

    private MLog() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void e(Class<?> cls, String s) {
        if (isLog) {
            e(cls.getSimpleName(), s);
        }
    }

    public static void e(String tag, String msg) {
        if (isLog) {
            Log.e(TAG_START + tag, "" + msg);
        }
    }

    public static void e(String msg) {
        if (isLog) {
            Log.e(TAG_START, "" + msg);
        }
    }

}
