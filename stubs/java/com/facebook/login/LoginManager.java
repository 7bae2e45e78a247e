/* Stand-in for the Facebook SDK's LoginManager: starts the host's login screen for a result and
 * turns that result into a FacebookCallback call. Not the real SDK. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** Action of the login screen's intent. */
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    /** Request code the login screen is started with. */
    public static final int REQUEST_CODE = 64206;
    /** Extras: asked permissions (on the intent); user id, token or error (on the result). */
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error";

    private static final LoginManager instance = new LoginManager();
    private AccessToken currentToken;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Result rules: an "error" extra gives onError; OK with "user_id" and "access_token" gives
     * onSuccess, OK without them onError; any other result gives onCancel.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                    String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
                    if (userId == null || token == null) {
                        callback.onError(new FacebookException("no user_id or access_token"));
                        return;
                    }
                    // Kept only here, for logOut's log; the real SDK makes it the current access
                    // token.
                    currentToken = new AccessToken(token, userId);
                    callback.onSuccess(new LoginResult(currentToken));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        // Starts whatever host activity answers ACTION_LOGIN; the real SDK runs its own login
        // activity or the Facebook app.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        Log.i("LoginManager", "logOut " + (currentToken == null ? "" : currentToken.getUserId()));
        // The real logOut also clears the current access token and profile.
        currentToken = null;
    }
}
