/* Stand-in for the Facebook SDK's ShareDialog: starts the host's share screen for a result from an
 * activity or a support fragment and turns that result into a FacebookCallback call.
 * Not the real SDK. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    /** Action of the share screen's intent. */
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    /** Extras: quote and url (on the intent); error (on the result). */
    public static final String EXTRA_QUOTE = "quote";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_ERROR = "error";

    private final Activity activity;
    private final Fragment fragment;
    /**
     * Zero until registerCallback sets it, so show called before registering uses request code 0;
     * the real dialog has its own default code.
     */
    private int requestCode;
    private ShareLinkContent shownContent;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public ShareDialog(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /**
     * Result rules: an "error" extra gives onError; OK gives onSuccess with the shown content; any
     * other result gives onCancel.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<ShareLinkContent> callback,
                                 int requestCode) {
        this.requestCode = requestCode;
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    // Passes back the shown content, where the real dialog's success gives a
                    // Sharer.Result carrying the post id.
                    callback.onSuccess(shownContent);
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    public void show(ShareLinkContent content) {
        shownContent = content;
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra(EXTRA_QUOTE, content.getQuote());
        intent.putExtra(EXTRA_URL, String.valueOf(content.getContentUrl()));
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
