/*
 * Guards clicks against quick repeats and wraps small View and TextView setters. The click guard
 * keeps one static timestamp shared by every caller.
 */
package com.fenteria.fenteria.utils;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

public class MViewUtils {
    private static final long FAST_CLICK_MS = 500;
    /**
     * -1 means no click yet, so the first call is never fast.
     */
    private static long lastClickTime = -1;

    /**
     * True when this call follows the previous one by less than FAST_CLICK_MS of uptime.
     */
    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = lastClickTime >= 0 && now - lastClickTime < FAST_CLICK_MS;
        // The time is stored even for a rejected click, so taps every 300 ms stay rejected: at 0,
        // 300 and 600 ms only the first passes.
        lastClickTime = now;
        return fast;
    }

    public static void setVisibiVISIBLE(View view) {
        setVisibi(view, View.VISIBLE);
    }

    public static void setVisibiGONE(View view) {
        setVisibi(view, View.GONE);
    }

    public static void setVisibiINVISIBLE(View view) {
        setVisibi(view, View.INVISIBLE);
    }

    public static void setVisibi(View view, int visibility) {
        view.setVisibility(visibility);
    }

    public static void setText(TextView textView, String text) {
        textView.setText(text);
    }

    public static void setTextColorRes(TextView textView, int colorRes) {
        textView.setTextColor(textView.getResources().getColor(colorRes));
    }
}
