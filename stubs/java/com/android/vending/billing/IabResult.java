/*
 * Stand-in for the Play billing helper's IabResult: not the real library. A response code
 * (0 is success) and a message.
 */
package com.android.vending.billing;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public String getMessage() {
        // Appends the bare code, where the real IabResult appends a text description of it.
        return message + " (response: " + response + ")";
    }
}
