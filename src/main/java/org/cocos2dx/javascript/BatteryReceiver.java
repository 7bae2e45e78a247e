/*
 * Tracks the battery charge as percent text, read from battery-changed broadcasts.
 */
package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery charge in percent (level * 100 / scale) as text for getBatteryUsage.
 */
public class BatteryReceiver extends BroadcastReceiver {
    /**
     * Stays "0" until the first matching broadcast arrives.
     */
    public String batteryPercent = "0";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Integer division truncates: level 2 of scale 3 gives 200 / 3 = 66. A missing scale
            // counts as 100, so the level then passes unchanged.
            batteryPercent = String.valueOf(level * 100 / scale);
        }
    }
}
