/*
 * Sends form-encoded POST requests through OkHttpUtils and hands the parsed answer to an
 * HttpCallBackListener. Both postHttp and postPay pass the caller's map through getParamsMap,
 * which adds the shared client fields read from SPUtils and the app context. The JSON body is
 * parsed into an HttpBaseBean subclass, and a code of Constant.HTTP_SUCCESS is routed to onSuccess
 * while any other code, a parse failure or a network failure goes to onError and is reported to
 * Bugly. postPay reports a Google payment and, on a network error, saves the order through SPUtils
 * and schedules itself again after ten seconds with a higher type.
 */
package com.fenteria.fenteria.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.entity.GooglePayBean;
import com.fenteria.fenteria.entity.HttpBaseBean;
import com.fenteria.fenteria.entity.PaySpPutBean;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.Constant;
import com.fenteria.fenteria.utils.JsonUtils;
import com.fenteria.fenteria.utils.MLog;
import com.fenteria.fenteria.utils.MStringUtils;
import com.fenteria.fenteria.utils.MyToast;
import com.fenteria.fenteria.utils.NetUtils;
import com.fenteria.fenteria.utils.NewDialogUtils;
import com.fenteria.fenteria.utils.SPUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;

/**
 * Holds only static helpers and keeps no state of its own; the loading dialog is shared through
 * NewDialogUtils.
 */
public class PackOkHttpUtils {

    /**
     * @param context  上下文
     * @param bean     实体类的class 对象，例如Album.class
     * @param url      请求地址
     * @param isDialog 是否显示加载框和提示
     * @param params   普通的post参数
     * @param listener 返回的结果
     * @category POST请求
     */

    public static <T extends HttpBaseBean> void postHttp(final Context context, final Class<T> bean, final String url,
                                                         final boolean isDialog, final Map<String, String> params, final HttpCallBackListener listener) {
        // The dialog is opened only when isDialog is set, but every outcome below dismisses it,
        // whether or not it was opened.
        if (isDialog) {
            NewDialogUtils.setNewDialog();
        }
        MLog.e("--urlEnd--" + url);
        // When offline no request is made: the listener gets onError at once, and the toast in the
        // else branch shows even if isDialog is false.
        if (NetUtils.isConnected(context)) {
            OkHttpUtils.post()
                    .url(url)
                    .params(getParamsMap(params))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Every onError call in this class passes an empty string, so callers
                            // cannot tell a network failure from a server error code.
                            listener.onError("");
                            NewDialogUtils.dismissNewDialog();
                            MLog.e(this.getClass().getSimpleName(), "--onError--" + e.getMessage());
                            if (isDialog) {
                                MyToast.showMessage(MyApp.getStr(R.string.str_no_network_down_toast));
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            NewDialogUtils.dismissNewDialog();
                            MLog.e(this.getClass().getSimpleName(), "--onResponse--" + response);
                            try {
                                // Parses into the caller's bean class; malformed JSON or a null
                                // result throws here, or at the getCode call, and is handled by
                                // the catch below.
                                T result = JsonUtils.fromJson(response, bean);
                                if (result.getCode() == Constant.HTTP_SUCCESS) {
                                    listener.onSuccess(result, response);
                                } else {
                                    if (isDialog) {
                                        // A token-invalid code only suppresses the toast; the
                                        // caller still gets onError and the response is still sent
                                        // to Bugly.
                                        if (result.getCode() != Constant.HTTP_TOKEN_INVALID) {
                                            MyToast.showMessage(result != null && !MStringUtils.isNullOrEmpty(result.getMsg()) ? result.getMsg() : "");
                                        }
                                    }
                                    listener.onError("");
                                    // Stores the request parameters under the key "onMap", so the
                                    // Bugly report shows what was sent.
                                    CrashReport.putUserData(context, "onMap", params.toString());
                                    CrashReport.postCatchedException(new Throwable(response));// bugly会将这个throwable上报
                                }
                            } catch (Exception e) {
                                // An answer that does not parse still ends the call for the caller.
                                listener.onError("");
                                CrashReport.putUserData(context, "onMap", params.toString());
                                CrashReport.postCatchedException(new Throwable(e.getMessage()));// bugly会将这个throwable上报
                                MLog.e(this.getClass().getSimpleName(), "--Exception--" + e.getMessage());
                            }
                        }
                    });
        } else {
            NewDialogUtils.dismissNewDialog();
            listener.onError("");
            CrashReport.putUserData(context, "onMap", params.toString());
            CrashReport.postCatchedException(new Throwable("No_Connected_Exception"));// bugly会将这个throwable上报
            MyToast.showMessage(MyApp.getStr(R.string.str_no_network_down_toast));
        }

    }

    /**
     * @param params
     * @return
     * @category 添加必须的参数
     */
    public static Map<String, String> getParamsMap(Map<String, String> params) {
        // Writes into the caller's map and returns that same object, so a caller key such as
        // "lang" is replaced by the stored value and the caller's map keeps the added fields after
        // the call.
        params.put("versionNo", MyApp.getAppContext().getVersionName());
        params.put("token", SPUtils.getToken());
        params.put("deviceType", "0");
        params.put("lang", SPUtils.getString("lang"));
        params.put("appId", "YOUR_APP_ID");
        params.put("phoneModel", SPUtils.getString("phoneModel"));
        params.put("mobileSysVersion", SPUtils.getString("mobileSysVersion"));
        // Uses "02" when no platformCode has been stored.
        params.put("platformCode", SPUtils.getString("platformCode", "02"));

        // 日志中不输出token
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        MLog.e("--onMap--" + logParams.toString());
        return params;
    }

    /**
     * @return
     * @category 获取HttpHeads
     */
    public static HashMap<String, String> getHeadsMap() {
        // Builds JSON Accept and Content-Type headers on a new map each call; the two post methods
        // here send no headers of their own.
        HashMap<String, String> heads = new HashMap<>();
        MLog.e("--onMapHeads--", heads.toString());
        heads.put("Accept", "application/json");
        heads.put("Content-Type", "application/json; charset=UTF-8");
        return heads;
    }

    /**
     * 回调接口
     */
    public interface HttpCallBackListener<T> {
        /**
         * In postHttp, a JSONException thrown here is caught by the surrounding catch, reported to
         * Bugly and followed by onError.
         */
        void onSuccess(T t, String response) throws JSONException;

        /**
         * Runs once per failed call, after the dialog state is settled in the same callback.
         */
        void onError(String errorMsg);
    }


    /**
     * 谷歌支付上报；type为0时显示加载框和提示，失败后10s重试，重试时type递增
     */
    public static <T extends HttpBaseBean> void postPay(final Context context, final Class<T> bean, final String url, final int type, final Map<String, String> params, final HttpCallBackListener listener) {
        // Type 0 is the first, foreground attempt; the retries pass 2 or 3, so only the first
        // attempt shows a dialog or toast.
        if (type == 0) {
            NewDialogUtils.setNewDialog();
        }
        // orderNoGoogle is taken out so it is not posted; onError puts it back before saving and
        // retrying, so the next postPay call can read and remove it again.
        final String orderNoGoogle = params.get("orderNoGoogle");
        params.remove("orderNoGoogle");
        MLog.e("--orderNoGoogle--" + orderNoGoogle);
        OkHttpUtils.post()
                .url(url)
                .params(getParamsMap(params))
                .build().execute(new StringCallback() {// 在回调里面执行自己其他的操作
            @Override
            public void onError(Call call, Exception e, int id) {
                NewDialogUtils.dismissNewDialog();
                MLog.e("--onError--" + e.getMessage());
                // bugly异常上传
                CrashReport.putUserData(MyApp.getAppContext(), "orderNo", params.get("orderNo"));
                CrashReport.putUserData(MyApp.getAppContext(), "loginName", SPUtils.getString("loginName"));
                CrashReport.putUserData(MyApp.getAppContext(), "entrySignData", params.get("entrySignData"));
                CrashReport.putUserData(MyApp.getAppContext(), "orderNoGoogle", orderNoGoogle);
                // The Bugly throwable message is the orderNo followed directly by the stored
                // loginName.
                CrashReport.postCatchedException(new Throwable(params.get("orderNo") + SPUtils.getString("loginName")));// bugly会将这个throwable上报

                // 保存订单信息，补单
                params.put("orderNoGoogle",orderNoGoogle);
                // Saves the full parameter map as JSON under orderNoGoogle; onResponse removes
                // this entry by the same key.
                SPUtils.addPayMap(new PaySpPutBean(orderNoGoogle, JsonUtils.toJson(params)));
                // 订单失败 保存订单信息，10s后继续异步请求
                TimerTask task = new TimerTask() {
                    public void run() {
                        // The TimerTask serves here only as a Runnable for the Handler. From type
                        // 0, the listener gets onError once and the retry uses type 2; type 1 also
                        // moves to 2; type 2 moves to 3; type 3 schedules nothing, so a chain
                        // started at 0 makes at most three requests: 0, then 2, then 3.
                        if (type == 0) {
                            MyToast.showMessage(MyApp.getStr(R.string.str_no_network_down_toast));
                            listener.onError("");
                            PackOkHttpUtils.postPay(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.DO_GOOGLE_PAY, 2, params, listener);
                        } else if (type == 1) {
                            PackOkHttpUtils.postPay(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.DO_GOOGLE_PAY, 2, params, listener);
                        } else if (type == 2) {
                            PackOkHttpUtils.postPay(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.DO_GOOGLE_PAY, 3, params, listener);
                        }
                    }
                };
                // run() executes on the main thread, where the toast and the listener belong.
                new Handler(Looper.getMainLooper()).postDelayed(task, 10000);

            }

            @Override
            public void onResponse(String response, int id) {
                NewDialogUtils.dismissNewDialog();
                MLog.e("--onResponse--" + response);
                try {
                    // Runs on any HTTP response, before parsing, so an error code or an unparsable
                    // body still clears the saved order.
                    SPUtils.removePayMap(orderNoGoogle);
                    GooglePayBean result = JsonUtils.fromJson(response, GooglePayBean.class);
                    // Only the first attempt reaches the listener or the AF event; a response to a
                    // retry only clears the saved order.
                    if (type == 0) {
                        if (result.getCode() == Constant.HTTP_SUCCESS) {
                            listener.onSuccess(result, response);

                            // A result of 1 logs an af_purchase event from the af_ values the
                            // caller put in params, with quantity fixed at 1 and orderNo as the
                            // receipt id.
                            if (result.getResult() == 1) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("af_revenue", params.get("af_revenue"));
                                map.put("af_currency", params.get("af_currency"));
                                map.put("af_quantity", 1);
                                map.put("af_content_id", params.get("af_content_id"));
                                map.put("af_receipt_id", params.get("orderNo"));
                                MLog.e("AF:" + params.get("orderNo"));
                                FenteRiaSDKPlatform.getInstance().setAfEvent("af_purchase", map);
                            }

                        } else {
                            if (type == 0) {
                                if (result.getCode() != Constant.HTTP_TOKEN_INVALID) {
                                    MyToast.showMessage(result != null && !MStringUtils.isNullOrEmpty(result.getMsg()) ? result.getMsg() : "");
                                }
                            }
                            listener.onError("");
                            CrashReport.putUserData(context, "onMap", params.toString());
                            CrashReport.postCatchedException(new Throwable(response));// bugly会将这个throwable上报
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are always reported to Bugly, but only the type 0 attempt tells
                    // the listener; a type 0 chain already told it when its first request failed.
                    if (type == 0) {
                        listener.onError("");
                    }
                    CrashReport.putUserData(context, "onMap", params.toString());
                    CrashReport.postCatchedException(new Throwable(e.getMessage()));// bugly会将这个throwable上报
                    MLog.e(this.getClass().getSimpleName(), "--Exception--" + e.getMessage());
                }
            }
        });
    }


}
