/* Stand-in for the AppsFlyer SDK's AppsFlyerLib: keeps the dev key and writes tracking and each
 * event to android.util.Log under the tag "AppsFlyer". There is no attribution server, so the
 * conversion listener is never called. Not the real SDK. */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    public static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        // The context and listener are ignored; only the key is kept.
        this.devKey = devKey;
        return this;
    }

    public void startTracking(Application application) {
        Log.i(TAG, "startTracking " + application.getPackageName() + " key " + devKey);
    }

    /** Logs "<event name> <values>"; values may be null. */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, eventName + " " + eventValues);
    }
}
