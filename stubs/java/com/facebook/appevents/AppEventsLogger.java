/* Stand-in for the Facebook SDK's AppEventsLogger: writes each event name to android.util.Log
 * under the tag "AppEventsLogger". Not the real SDK. */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        // The context is ignored, unlike the real logger, which uses it.
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, eventName);
    }
}
