/* Stand-in for the Facebook SDK's FacebookCallback: the outcome of a login or share screen.
 * Not the real SDK. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
