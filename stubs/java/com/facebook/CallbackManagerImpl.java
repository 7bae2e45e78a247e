/* Stand-in for the Facebook SDK's callback registry behind CallbackManager: a map from request
 * code to handler. Not the real SDK. */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {

    /** Handles the result of one screen started for a result. */
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        // Any registered handler counts as taking the result; the real Callback returns its own
        // boolean.
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
