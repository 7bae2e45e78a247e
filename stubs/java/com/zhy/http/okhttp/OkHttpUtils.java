/* Stand-in for the com.zhy okhttputils library's OkHttpUtils: only the form POST the SDK uses,
 * handed on to okhttp3. Not the real library. */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static OkHttpClient mOkHttpClient;

    /**
     * okhttputils builds a default client when this is never called; here execute needs this call
     * first.
     */
    public static void initClient(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static class PostFormBuilder {
        private String url;
        private Map<String, String> params;

        public PostFormBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostFormBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestCall build() {
            FormBody.Builder body = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getValue() != null) {
                        body.add(e.getKey(), e.getValue());
                    }
                }
            }
            return new RequestCall(new Request.Builder().url(url).post(body.build()).build());
        }
    }

    /**
     * Sends the request on the client given to initClient; the callback runs on the main thread.
     * A non-2xx answer goes to onError.
     */
    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public void execute(final Callback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // The id is always 0 here, where okhttputils passes the id set with
                            // the builder's id method.
                            callback.onError(call, e, 0);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        final int code = response.code();
                        final String body = response.body().string();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (code >= 200 && code < 300) {
                                    callback.onResponse(body, 0);
                                } else {
                                    callback.onError(call, new IOException("HTTP " + code), 0);
                                }
                            }
                        });
                    } catch (IOException e) {
                        onFailure(call, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
