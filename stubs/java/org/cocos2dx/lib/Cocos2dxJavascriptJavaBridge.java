/* Stand-in for the Cocos2d-x engine's Java side (Cocos2dxJavascriptJavaBridge): writes each script
 * to the log under the tag "Cocos2dxJS" instead of running it. Not the real engine; no GL, no JS VM. */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJS";

    /**
     * Logs the script and returns 0; nothing is evaluated.
     */
    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}
