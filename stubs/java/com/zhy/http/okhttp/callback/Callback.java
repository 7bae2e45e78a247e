/* Stand-in for the com.zhy okhttputils library's Callback: what OkHttpUtils calls when a request
 * ends. Not the real library. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Unlike okhttputils' generic Callback<T>, this one is not generic, and the body always arrives as
 * a String.
 */
public abstract class Callback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
