/* Stand-in for the Cocos2d-x engine's Java side (Cocos2dxActivity): keeps the running activity and
 * runs "GL thread" work on the UI thread. Not the real engine; no GL, no JS VM. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;

    /**
     * The activity created last; null before any onCreate.
     */
    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    /**
     * There is no GL thread here, so the runnable goes to the UI thread.
     */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
