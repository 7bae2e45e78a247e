/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.dataeye.telephony;

import android.util.Log;

/**
 * Debug output of the device-ID helpers.
 */
public class DebugLog {
    public static void log(String msg) {
        Log.d("DebugLog", "" + msg);
    }
}
