/* Stand-in for the com.zhy okhttputils library's StringCallback: the answer body as a String.
 * Not the real library. */
package com.zhy.http.okhttp.callback;

public abstract class StringCallback extends Callback {
}
