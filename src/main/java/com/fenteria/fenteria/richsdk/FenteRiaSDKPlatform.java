/*
 * Connects a game to the SDK's server, login, sharing, analytics and Google payment flows. Most
 * public methods post one request through PackOkHttpUtils, usually adding the saved loginName from
 * SPUtils, and turn the reply into an integer code for a listener. setCallBack feeds the general
 * listener and setOrderBack feeds the order listener. Either call drops the code while its
 * listener is unset, so setListener should run before init. SPUtils holds the shared user and
 * payment state, and mDialog holds the last update dialog. Payment takes two calls: doPay gets an
 * order number, then payGooglePay reports the purchase.
 */
package com.fenteria.fenteria.richsdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.activity.BindAccountActivity;
import com.fenteria.fenteria.activity.ChangeAccountActivity;
import com.fenteria.fenteria.activity.LoginActivity;
import com.fenteria.fenteria.entity.BindAccountBean;
import com.fenteria.fenteria.entity.GetOrderNoBean;
import com.fenteria.fenteria.entity.GetShareBean;
import com.fenteria.fenteria.entity.GetVersionBean;
import com.fenteria.fenteria.entity.GooglePayBean;
import com.fenteria.fenteria.entity.HttpBaseBean;
import com.fenteria.fenteria.entity.LoginBean;
import com.fenteria.fenteria.entity.LoginInitBean;
import com.fenteria.fenteria.entity.PaySpPutBean;
import com.fenteria.fenteria.entity.SysInitBean;
import com.fenteria.fenteria.googlepayutils.GooglePayUtils;
import com.fenteria.fenteria.http.ApiConfig;
import com.fenteria.fenteria.http.PackOkHttpUtils;
import com.fenteria.fenteria.utils.Constant;
import com.fenteria.fenteria.utils.FaceBookUtils;
import com.fenteria.fenteria.utils.GoogleUtils;
import com.fenteria.fenteria.utils.JsonUtils;
import com.fenteria.fenteria.utils.MDialog;
import com.fenteria.fenteria.utils.MLog;
import com.fenteria.fenteria.utils.MStringUtils;
import com.fenteria.fenteria.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * One lazily created instance, reached through getInstance, holds both listeners and the update
 * dialog.
 */
public final class FenteRiaSDKPlatform {
    /**
     * volatile makes a thread that skips the lock see a fully built instance, not a partly
     * constructed one.
     */
    private static volatile FenteRiaSDKPlatform instance = null;
    private FenteRiaSDKListener fenteRiaSDKListener;
    private FenteRiaOrderSDKListener fenteRiaOrderSDKListener;
    //Dialog
    private MDialog mDialog;
    /**
     * The first null check avoids locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static FenteRiaSDKPlatform getInstance() {
        if (instance == null) {
            synchronized (FenteRiaSDKPlatform.class) {
                if (instance == null) {
                    instance = new FenteRiaSDKPlatform();
                }
            }
        }
        return instance;
    }
    /**
     * Resends stored unfinished payments first, then saves the platform code for dialogForUpdate
     * and posts upMap to SYS_INIT. A success code saves the share title, share URL and protocol
     * URL and reports 1. Any other code, or a network error, reports 2. upMap must not be null,
     * because get is called on it directly.
     */
    public void init(Map<String, String>upMap){
        //獲取未完成的訂單
        getUnfinishedOrder();
        //獲取到CP的渠道號
        if(!MStringUtils.isNullOrEmpty(upMap.get("platformCode"))) {
            // A missing or empty platformCode leaves any earlier saved value in place.
            SPUtils.putString("platformCode",upMap.get("platformCode"));
        }
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), SysInitBean.class, ApiConfig.SYS_INIT, true, upMap, new PackOkHttpUtils.HttpCallBackListener<SysInitBean>() {
            @Override
            public void onSuccess(SysInitBean sysInitBean, String errMsg) {
                if (sysInitBean.getCode() == Constant.HTTP_SUCCESS) {
                    SPUtils.putString("shareTitle", sysInitBean.getShareTitle());
                    SPUtils.putString("shareUrl", sysInitBean.getShareUrl());
                    SPUtils.putString("protocolUrl",sysInitBean.getProtocolUrl());
                    setCallBack(1,null);//初始化成功
                } else {
                    setCallBack(2,null);//初始化失败
                }
            }
            @Override
            public void onError(String err) {
                setCallBack(2,null);//初始化失败
            }
        });
    }
    /**
     * Logs the same event name twice: once to Facebook's logger, bound to the current top
     * activity, and once to AppsFlyer with no event values.
     */
    public void setEvent(String eventName) {
        AppEventsLogger logger = AppEventsLogger.newLogger(MyApp.getAppContext().getTopActivity());
        logger.logEvent(eventName);
        setAfEvent(eventName, null);
    }
    /**
     * eventValues is passed unchanged; setEvent passes null, which tracks the event with no
     * values.
     */
    public void setAfEvent(String eventName, Map<String,Object> eventValues) {
        AppsFlyerLib.getInstance().trackEvent(MyApp.getAppContext(), eventName, eventValues);
    }
    /**
     * Code 34 is reported when there is no version data, the app is the latest (must 0) or the
     * request fails. A non-zero response code reports nothing and shows no dialog.
     */
    public void getVersion(final Activity activity){
        // The version check sends no parameters of its own.
        Map<String, String> upMap = new HashMap<>();
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), GetVersionBean.class, ApiConfig.SYS_GETVERSION, true, upMap, new PackOkHttpUtils.HttpCallBackListener<GetVersionBean>() {
            @Override
            public void onSuccess(GetVersionBean getVersionBean, String errMsg) {
                if (getVersionBean.getCode() == Constant.HTTP_SUCCESS) {
                    // A must value of 1 or 2 builds the dialog. dialogForUpdate assigns mDialog
                    // before the check below runs, so the check tests the newly built dialog.
                    if(getVersionBean.getData() == null || getVersionBean.getData().getMust() == 0) {
                        setCallBack(34,null);
                    } else {
                        dialogForUpdate(activity,getVersionBean.getData().getMust());
                        if(mDialog != null && !mDialog.isShowing()) {
                            mDialog.show();
                        }
                    }
                }
            }
            @Override
            public void onError(String err) {
                setCallBack(34,null);
            }
        });
    }
    /**
     * Builds the update dialog and stores it in mDialog without showing it; the caller shows it. A
     * saved platform code equal to "02" picks the Google Play wording, and its positive button
     * opens GoogleUtils.rateNow. Any other code picks the official-site wording, and its positive
     * button reports 33 so the game can open its own link. The negative button dismisses the
     * dialog and reports 34.
     */
    private void dialogForUpdate(final Activity activity, int must) {
        //渠道检索，如果是google推荐使用内置GooglePlay市场评分，如果是第三方仅打开当期注册数据的地址
        final boolean isGoogle = SPUtils.getString("platformCode").equals("02");
        //檢測版本號 判定对应的更新弹窗类型 0最新版本(不弹出) 1非强制更新 2强制更新
        MLog.e("platformCode:" + SPUtils.getString("platformCode") + " isGoogle:" + isGoogle);
        String title = isGoogle ? MyApp.getStr(R.string.str_download_google): MyApp.getStr(R.string.str_download_official_website);
        MDialog.Builder builder = new MDialog.Builder(activity, title, "");//去谷歌商店更新
        builder.setPositiveButton(isGoogle ? MyApp.getStr(R.string.str_update_immediately):MyApp.getStr(R.string.str_confirm),  // 去下载
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //谷歌款式
                        if(isGoogle) {
                            GoogleUtils.rateNow(activity);
                        } else { //自定义链接
                            setCallBack(33,null);
                        }
                    }
                });
        builder.setNegativeButton( isGoogle ? MyApp.getStr(R.string.str_talk_about_it_later):MyApp.getStr(R.string.str_cancel),  // 取消
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setCallBack(34,null);
                }
            });
        // Both branches call setCancelable(false), so the two update types differ only in the flag
        // passed to isNega.
        if (must == 2) { //强制更新
            builder.isNega(false);
            builder.setCancelable(false);
        } else { //不强制更新
            builder.isNega(true);
            builder.setCancelable(false);
        }
        // Replaces any earlier dialog reference; the earlier dialog is not dismissed here.
        mDialog = builder.create();
    }
    /**
     * Asks the server whether the saved loginName may log in without the login screen. When lgFlag
     * is true, the saved token, loginName and login type (sent under the key platform) are
     * reported with code 3 so the game can finish the login. When lgFlag is false, or the request
     * fails, LoginActivity opens instead. A non-success code does nothing.
     */
    public void loginInit(){
        Map<String, String> upMap=new HashMap<>();
        upMap.put("loginName", SPUtils.getString("loginName"));
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), LoginInitBean.class,ApiConfig.USER_LOGIN_INIT,true,upMap, new PackOkHttpUtils.HttpCallBackListener<LoginInitBean>() {
            @Override
            public void onSuccess(LoginInitBean loginInitBean, String errMsg) {
                if (loginInitBean.getCode() == Constant.HTTP_SUCCESS) {
                    //false不自动登录，点击显示登录框
                    if (loginInitBean.getData().isLgFlag()) {
                        Map<String, String> upMap = new HashMap<>();
                        upMap.put("token", SPUtils.getString("token"));
                        upMap.put("loginName",SPUtils.getString("loginName"));
                        upMap.put("platform",SPUtils.getString("type"));
                        setCallBack(3,upMap);//默认自动登录
                    } else {
                        MyApp.getAppContext().startMyAppAct(LoginActivity.class);//游戏方启动登录页
                    }
                }
            }
            @Override
            public void onError(String err) {
                MyApp.getAppContext().startMyAppAct(LoginActivity.class);//游戏方启动登录页
            }
        });
    }
    /**
     * Without a saved login name there is no session to resume, so the login screen opens at once.
     * Otherwise loginInit chooses between automatic login and the login screen.
     */
    public void doLogin() {
        if (MStringUtils.isNullOrEmpty(SPUtils.getString("loginName"))) {
            MyApp.getAppContext().startMyAppAct(LoginActivity.class);
        } else {
            getInstance().loginInit();
        }
    }
    //切换账号
    public void changeAccount() {
        MyApp.getAppContext().startMyAppAct(ChangeAccountActivity.class);
    }
    //绑定账号
    public void bindAccount() {
        Map<String, String> upMap = new HashMap<>();
        upMap.put("loginName", SPUtils.getString("loginName"));
        // Checks whether the saved account is already bound. A network error reports 49.
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), BindAccountBean.class, ApiConfig.USER_BINDINGCHECK, true, upMap, new PackOkHttpUtils.HttpCallBackListener<BindAccountBean>() {
            @Override
            public void onSuccess(BindAccountBean bindAccountBean, String errMsg) {
                // Any reply, success code or not, first signs out the Facebook or Google session
                // that matches the saved login type.
                if (SPUtils.getString("type").equals(Constant.LOGIN_TYPE_FACEBOOKE)) {
                    FaceBookUtils.getInstance().loginOut();
                } else if (SPUtils.getString("type").equals(Constant.LOGIN_TYPE_GOOGLE)) {
                    GoogleUtils.getInstance().loginOut();
                }
                if (bindAccountBean.getCode() == Constant.HTTP_SUCCESS) {
                    // BindAccountActivity opens only for a success code with bgFlag true; every
                    // other reply opens nothing and reports nothing.
                    if (bindAccountBean.getData().isBgFlag()) { //绑定过就退到绑定的页面
                        MyApp.getAppContext().startMyAppAct(BindAccountActivity.class);
                    }
                }
            }
            @Override
            public void onError(String err) {
                FenteRiaSDKPlatform.getInstance().setCallBack(49, null);//网络异常
            }
        });
    }
    /**
     * Writes loginName into the caller's map, so the caller sees that change. A success code
     * reports 41, a network error reports 42, and any other code reports nothing.
     */
    public void setRoleInfo(Map<String, String> upMap){
        upMap.put("loginName",  SPUtils.getString("loginName"));
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), LoginBean.class,ApiConfig.USER_SETTING_INFO,false,upMap,new PackOkHttpUtils.HttpCallBackListener<LoginBean>() {
            @Override
            public void onSuccess(LoginBean loginBean, String errMsg) {
                if (loginBean.getCode() == Constant.HTTP_SUCCESS) {
                    setCallBack(41,null);
                }
            }
            @Override
            public void onError(String err) {
                setCallBack(42,null);
            }
        });
    }
    /**
     * Adds loginName to the caller's map, then returns without a request when roleLevel is missing
     * or empty.
     */
    public void onRoleLevelUpgrade(Map<String, String> upMap){
        upMap.put("loginName",  SPUtils.getString("loginName"));
        final String roleLevel = upMap.get("roleLevel");
        if(MStringUtils.isNullOrEmpty(roleLevel)) {
            return;
        }
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), HttpBaseBean.class,ApiConfig.USER_UPGRADEROLELEVEL,false,upMap, new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
            @Override
            public void onSuccess(HttpBaseBean result, String errMsg) {
                if (result.getCode() == Constant.HTTP_SUCCESS) {
                    // Only these exact strings also log an analytics event. For example, roleLevel
                    // "50" calls setEvent("level50"), but "050" matches none of them. Code 39 is
                    // still reported for every level once the server accepts it.
                    if(roleLevel.equals("24")
                            || roleLevel.equals("50")
                            || roleLevel.equals("80")
                            || roleLevel.equals("81")
                            || roleLevel.equals("82")
                            || roleLevel.equals("83")
                            || roleLevel.equals("90")
                            || roleLevel.equals("95")
                            || roleLevel.equals("100")) {
                        FenteRiaSDKPlatform.getInstance().setEvent("level" + roleLevel);//根据不同等级统计不同的事件
                    }
                    setCallBack(39,null);
                }
            }
            @Override
            public void onError(String err) {
                setCallBack(40,null);
            }
        });
    }
    /**
     * Adds loginName and posts the new role name. A success code reports 37, a network error
     * reports 38, and any other code reports nothing.
     */
    public void onRoleNameUpdate(Map<String, String> upMap){
        upMap.put("loginName", SPUtils.getString("loginName"));
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), HttpBaseBean.class,ApiConfig.USER_UPDATEROLENAME,false,upMap, new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
            @Override
            public void onSuccess(HttpBaseBean result, String errMsg) {
                if (result.getCode() == Constant.HTTP_SUCCESS) {
                    setCallBack(37,null);
                }
            }
            @Override
            public void onError(String err) {
                setCallBack(38,null);
            }
        });
    }
    /**
     * Adds loginName and posts the map; the reply reaches no listener.
     */
    public void getUserInfo(Map<String, String> upMap) {
        upMap.put("loginName", SPUtils.getString("loginName"));
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.USER_GETUSERINFO, false, upMap, new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
            @Override
            public void onSuccess(HttpBaseBean commitBean, String errMsg) {
                commitBean.getCode();
            }
            @Override
            public void onError(String err) {
            }
        });
    }
    /**
     * Fetches share text and a link for shareMap. On a success code, these go with the original
     * shareMap to the Activity overload of setShare, which shares through Facebook. A network
     * error reports 36; any other code reports nothing.
     */
    public void doShare(final Activity activity, final Map<String, String> shareMap) {
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), GetShareBean.class, ApiConfig.USER_GETSHARE, true, shareMap, new PackOkHttpUtils.HttpCallBackListener<GetShareBean>() {
            @Override
            public void onSuccess(GetShareBean getShareBean, String errMsg) {
                if (getShareBean.getCode() == Constant.HTTP_SUCCESS) {
                    FenteRiaSDKPlatform.getInstance().setShare(activity, getShareBean.getData().getContent(), getShareBean.getData().getLinkUrl(), shareMap);
                }
            }
            @Override
            public void onError(String err) {
                FenteRiaSDKPlatform.this.setCallBack(36,null);//分享授权错误
            }
        });
    }

    /**
     * Shares from an Activity; the overload below does the same from a support Fragment.
     */
    public void setShare(final Activity activity, String content, String linkUrl,final Map<String, String> shareMap) {
        FaceBookUtils.getInstance().setShareFaceBook(activity, content, linkUrl, shareMap);
    }
    public void setShare(final Fragment fragment, String content, String linkUrl, final Map<String, String> shareMap) {
        FaceBookUtils.getInstance().setShareFaceBook(fragment, content, linkUrl, shareMap);
    }
    /**
     * With no general listener set, the code and data are dropped, not queued.
     */
    public void setCallBack(int code, Map<String, String> dataMap) {
        if (fenteRiaSDKListener != null) {
            fenteRiaSDKListener.onCallBack(code, dataMap);
        }
    }
    /**
     * In this class, only doPay's order results (43 and 44) go here; payment outcomes (7 and 8) go
     * through setCallBack.
     */
    public void setOrderBack(int code, Map<String, String> dataMap) {
        if (fenteRiaOrderSDKListener != null) {
            fenteRiaOrderSDKListener.onCallBack(code, dataMap);
        }
    }

    /**
     * The two overloads are told apart by parameter type; each call replaces the listener set
     * earlier.
     */
    public void setListener(FenteRiaSDKListener fenteRiaSDKListener) {
        this.fenteRiaSDKListener = fenteRiaSDKListener;
    }
    public void setListener(FenteRiaOrderSDKListener fenteRiaOrderSDKListener) {
        this.fenteRiaOrderSDKListener = fenteRiaOrderSDKListener;
    }
    /**
     * Reads the login type and name into locals before the request, because the success callback
     * clears the stored user info. The matching Facebook or Google session is signed out locally
     * before the server is told. Code 31 is reported whether the request succeeds or fails, but
     * stored user info is cleared only on success.
     */
    public void loginOut() {
        final String type = SPUtils.getString("type");
        final String loginName = SPUtils.getString("loginName");
        if (type.equals(Constant.LOGIN_TYPE_FACEBOOKE)) {
            FaceBookUtils.getInstance().loginOut();
        } else if(type.equals(Constant.LOGIN_TYPE_GOOGLE)) {
            GoogleUtils.getInstance().loginOut();
        }
        Map<String, String> upMap = new HashMap<>();
        upMap.put("loginName", loginName);
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.USER_LOGINOUT, false, upMap, new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
            @Override
            public void onSuccess(HttpBaseBean result, String errMsg) {
                SPUtils.clearUserInfo();
                setCallBack(31,null);//退出登录成功
            }
            @Override
            public void onError(String err) {
                setCallBack(31,null);//退出登录失败
            }
        });
    }
    /**
     * Logs the given name out on the server only: third-party sessions and stored user info stay,
     * and no code is reported.
     */
    public void loginOutSilent(String loginName) {
        Map<String, String> upMap = new HashMap<>();
        upMap.put("loginName", loginName);
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.USER_LOGINOUT, false, upMap, new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
            @Override
            public void onSuccess(HttpBaseBean result, String errMsg) {

            }
            @Override
            public void onError(String err) {
            }
        });
    }

    /**
     * Resends each stored payment whose saved request string is not empty. The string is decoded
     * back into a map with JsonUtils.getMap and posted to DO_GOOGLE_PAY, with 1 as the fourth
     * postPay argument, where payGooglePay passes 0. Replies are ignored, and this method does not
     * change the stored list. init and doPay call it before their own requests.
     */
    private void getUnfinishedOrder(){
        ArrayList<PaySpPutBean> payMapList = SPUtils.getPayMapList();
        if(payMapList == null || payMapList.size() == 0) {
            return;
        }
        for(PaySpPutBean bean : payMapList) {
            if(!MStringUtils.isNullOrEmpty(bean.getUpMapStr())) {
                PackOkHttpUtils.postPay(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.DO_GOOGLE_PAY,1,JsonUtils.getMap(bean.getUpMapStr()), new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
                    @Override
                    public void onSuccess(HttpBaseBean result, String errMsg) throws JSONException {
                    }
                    @Override
                    public void onError(String err) {
                    }
                });
            }
        }
    }
    /**
     * Starts Google billing and sets the SKU from productId, then adds payChannelCode "1" and
     * loginName to the caller's map. It resends pending payments and then requests an order
     * number. A success code reports 43 with orderId to the order listener. A network error closes
     * Google billing and reports 44. Any other code reports nothing and leaves billing open.
     */
    public void doPay(Map<String, String> upMap) {
        //初始化谷歌
        GooglePayUtils.init();
        //選取商品的價格
        GooglePayUtils.setSku(upMap.get("productId"));
        upMap.put("payChannelCode", "1");
        upMap.put("loginName", SPUtils.getString("loginName"));
        getUnfinishedOrder();
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), GetOrderNoBean.class, ApiConfig.ORDER_GET_ORDERNO, true, upMap, new PackOkHttpUtils.HttpCallBackListener<GetOrderNoBean>() {
            @Override
            public void onSuccess(GetOrderNoBean getOrderNoBean, String errMsg) throws JSONException {
                if (getOrderNoBean.getCode() == Constant.HTTP_SUCCESS) {
                    Map<String, String> orderMap = new HashMap<>();
                    orderMap.put("orderId", getOrderNoBean.getOrderNo());
                    setOrderBack(43,orderMap);//成功 -》 商品的訂單
                }
            }
            @Override
            public void onError(String err) {
                //关闭google pay
                GooglePayUtils.closeGooglePay();
                FenteRiaSDKPlatform.this.setOrderBack(44,null);//失败
            }
        });
    }
    /**
     * Reports a finished Google purchase to the server. Result 1 under a success code reports 7.
     * Any other result, a non-success code, or a network error reports 8. Google billing is closed
     * on every path: after the callback on a reply, before it on a network error.
     */
    public void payGooglePay(Map<String, String> upMap) {
        upMap.put("loginName", SPUtils.getString("loginName"));
        PackOkHttpUtils.postPay(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.DO_GOOGLE_PAY,0,upMap, new PackOkHttpUtils.HttpCallBackListener<GooglePayBean>() {
            @Override
            public void onSuccess(GooglePayBean googlePayBean, String errMsg) throws JSONException {
                if (googlePayBean.getCode() == Constant.HTTP_SUCCESS) {
                    if (googlePayBean.getResult() ==  1) {//付款成功并发货成功
                        FenteRiaSDKPlatform.this.setCallBack(7,null);//成功
                    } else {//付款成功并发货失败
                        FenteRiaSDKPlatform.this.setCallBack(8,null);//失败
                    }
                } else {//付款失败
                    FenteRiaSDKPlatform.this.setCallBack(8,null);//失败
                }
                //关闭google pay
                GooglePayUtils.closeGooglePay();
            }

            @Override
            public void onError(String err) {
                //关闭google pay
                GooglePayUtils.closeGooglePay();
                FenteRiaSDKPlatform.this.setCallBack(8,null);//失败
            }
        });
    }
}
