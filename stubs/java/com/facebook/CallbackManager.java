/* Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the handler
 * registered for its request code. Not the real SDK. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns true when a handler was registered for requestCode and took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
