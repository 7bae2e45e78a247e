/*
 * Drives Facebook sign-in, account binding and link sharing, and reports outcomes through
 * FenteRiaSDKPlatform callback codes. A single lazily created CallbackManager is registered with
 * LoginManager for sign-in and with each ShareDialog for sharing, so both flows report through it.
 * A successful sign-in goes to onSuccessLogin, which sends either a login or a bind request
 * depending on the FACEBOOK_BIND preference. Sharing stores the caller's map in shareMap, and the
 * share callback later adds the outcome status to it and posts it to the share endpoint.
 */
package com.fenteria.fenteria.utils;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.activity.BindConfirmActivity;
import com.fenteria.fenteria.activity.LoginActivity;
import com.fenteria.fenteria.entity.HttpBaseBean;
import com.fenteria.fenteria.entity.LoginBean;
import com.fenteria.fenteria.entity.SysInitBean;
import com.fenteria.fenteria.http.ApiConfig;
import com.fenteria.fenteria.http.PackOkHttpUtils;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;

import java.util.HashMap;
import java.util.Map;

public class FaceBookUtils {
    /**
     * Static and shared by sign-in and sharing; the Facebook SDK delivers results to it only when
     * activity results are forwarded to its onActivityResult.
     */
    private static CallbackManager callbackManager;
    private static volatile FaceBookUtils instance;
    private ShareDialog shareDialog;
    /**
     * Request code under which the share dialog's callback is registered on the shared
     * CallbackManager.
     */
    public static final int SHARE_REQUEST_CODE = 10010;

    public static FaceBookUtils getInstance() {
        if (instance == null) {
            synchronized (FaceBookUtils.class) {
                if (instance == null) {
                    instance = new FaceBookUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the manager and registers the sign-in callback under the class lock exactly once, so
     * repeated calls return the same manager without adding more LoginManager callbacks.
     */
    public CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            synchronized (FaceBookUtils.class) {
                if (callbackManager == null) {
                    callbackManager = CallbackManager.Factory.create();
                    //1第一步 声明LoginManager  CallbackManager
                    LoginManager.getInstance().registerCallback(callbackManager,
                            new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(LoginResult loginResult) {
                                    //2、成功
                                    onSuccessLogin(loginResult);
                                }

                                @Override
                                public void onCancel() {
                                    //3、取消
                                    MLog.e("onCancel");
                                }

                                @Override
                                public void onError(FacebookException e) {
                                    //4、失败
                                    MLog.e("onError:" + e.getMessage());
                                    // Any sign-in error, whatever its cause, is shown to the user
                                    // as the no-network toast.
                                    MyToast.showMessage(MyApp.getStr(R.string.str_no_network_down_toast));
                                }
                            });
                }
            }
        }
        return callbackManager;
    }

    // 5、成功后对结果进行自定义处理
    public void onSuccessLogin(LoginResult loginResult) {
        AccessToken accessToken = loginResult.getAccessToken();
        String userId = accessToken.getUserId();
        String token = accessToken.getToken();
        Log.e("onSuccessLogin", "userId:" + userId);
        // Request body: the Facebook user id, its access token and login type "1".
        Map<String, String> map = new HashMap<String, String>();
        map.put("facebookNo", userId);
        map.put("accessToken", token);
        map.put(Constant.LOGIN_TYPE, Constant.LOGIN_TYPE_FACEBOOKE);

        // An empty or missing FACEBOOK_BIND preference means a plain login; otherwise the current
        // loginName is added and the same credentials are bound to that account.
        if (MStringUtils.isNullOrEmpty(SPUtils.getString(Constant.FACEBOOK_BIND)))
            loginFaceBook(map);
        else {
            //说明是绑定
            map.put(Constant.LOGIN_NAME, SPUtils.getString(Constant.LOGIN_NAME));
            facebookBind(map);
        }
    }

    /**
     * On a success code the login is saved through SPUtils.putLoginName and the login screen is
     * closed if it is on top; a non-success code does nothing, and a transport error reports code
     * 4.
     */
    private void loginFaceBook(Map<String, String> map) {
        PackOkHttpUtils.postHttp(MyApp.getAppContext(),
                LoginBean.class,
                ApiConfig.USER_FBLOGIN,
                true,
                map,
                new PackOkHttpUtils.HttpCallBackListener<LoginBean>() {
                    @Override
                    public void onSuccess(LoginBean loginBean, String json) {
                        if (loginBean.getCode() == Constant.HTTP_SUCCESS) {
                            SPUtils.putLoginName(loginBean, Constant.LOGIN_TYPE_FACEBOOKE);
                            //去登录
                            if (MyApp.getAppContext().getTopActivity().getClass().equals(LoginActivity.class))
                                MyApp.getAppContext().removeActivity(MyApp.getAppContext().getTopActivity());
                        }
                    }

                    @Override
                    public void onError(String e) {
                        FenteRiaSDKPlatform.getInstance().setCallBack(4, null);
                    }
                });
    }

    /**
     * Unlike login, a non-success code or an error leaves FACEBOOK_BIND set, so the next Facebook
     * sign-in is again treated as a bind.
     */
    private static void facebookBind(Map<String, String> map) {
        PackOkHttpUtils.postHttp(MyApp.getAppContext(),
                HttpBaseBean.class,
                ApiConfig.USER_BINDING,
                true,
                map,
                new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
                    @Override
                    public void onSuccess(HttpBaseBean result, String json) {
                        if (result.getCode() == Constant.HTTP_SUCCESS) {
                            if (MyApp.getAppContext().getTopActivity().getClass().equals(BindConfirmActivity.class))
                                MyApp.getAppContext().removeActivity(MyApp.getAppContext().getTopActivity());
                            // Clearing the flag sends later Facebook sign-ins back to the login
                            // path.
                            SPUtils.putString(Constant.FACEBOOK_BIND, "");
                            FenteRiaSDKPlatform.getInstance().setCallBack(45, null);
                        }
                    }

                    @Override
                    public void onError(String e) {
                        FenteRiaSDKPlatform.getInstance().setCallBack(46, null);
                    }
                });
    }

    /**
     * Share outcome handler: success reports status "1" and then code 35, cancel reports "0" and
     * then 30, and error reports "0" and then 36.
     */
    private FacebookCallback facebookCallback = new FacebookCallback() {
        @Override
        public void onSuccess(Object o) {
            doFbShare("1");
            FenteRiaSDKPlatform.getInstance().setCallBack(35, null);
        }

        @Override
        public void onCancel() {
            doFbShare("0");
            FenteRiaSDKPlatform.getInstance().setCallBack(30, null);
        }

        @Override
        public void onError(FacebookException e) {
            doFbShare("0");
            FenteRiaSDKPlatform.getInstance().setCallBack(36, null);
        }
    };

    /**
     * Builds a dialog for this activity, attaches the share callback to the shared manager, shows
     * the link, and keeps the map that doFbShare later extends with the outcome.
     */
    public void setShareFaceBook(Activity activity, String quote, String url, Map<String, String> map) {
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(getCallbackManager(), facebookCallback, SHARE_REQUEST_CODE);
        share(quote, url);
        this.shareMap = map;
    }

    /**
     * Fragment variant of the activity overload, with the same steps in the same order.
     */
    public void setShareFaceBook(Fragment fragment, String quote, String url, Map<String, String> map) {
        shareDialog = new ShareDialog(fragment);
        shareDialog.registerCallback(getCallbackManager(), facebookCallback, SHARE_REQUEST_CODE);
        share(quote, url);
        this.shareMap = map;
    }

    public void share(String quote, String url) {
        // When the device cannot show a link share, nothing is displayed and no share callback or
        // status report follows.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setQuote(quote)
                    .setContentUrl(Uri.parse(url))
                    .build();
            shareDialog.show(shareLinkContent);
        }
    }

    public void loginOut() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Caller-supplied request map kept between showing the dialog and the share result; doFbShare
     * writes into this same map.
     */
    Map<String, String> shareMap;

    /**
     * Adds the outcome status and the current loginName to shareMap and posts it; neither result
     * of the post is passed back to any caller.
     */
    public void doFbShare(String status) {
        shareMap.put("status", status);
        shareMap.put(Constant.LOGIN_NAME, SPUtils.getString(Constant.LOGIN_NAME));
        PackOkHttpUtils.postHttp(MyApp.getAppContext(),
                SysInitBean.class,
                ApiConfig.USER_DOFBSHARE,
                false,
                shareMap,
                new PackOkHttpUtils.HttpCallBackListener<SysInitBean>() {
                    @Override
                    public void onSuccess(SysInitBean sysInitBean, String json) {
                        if (sysInitBean.getCode() == Constant.HTTP_SUCCESS) {

                        }
                    }

                    @Override
                    public void onError(String e) {

                    }
                });
    }
}
