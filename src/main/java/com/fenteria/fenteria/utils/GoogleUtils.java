/*
 * Handles Google sign-in for login and account binding, plus sign-out and a store rating shortcut.
 * A single static GoogleSignInClient, which requests email and an ID token, is built lazily by
 * init and supplies the sign-in intent. The caller starts that intent and hands the returned data
 * and request code to setActivityResult, which extracts the account and sends either a login or a
 * bind request. Results go to SPUtils and to FenteRiaSDKPlatform callback codes.
 */
package com.fenteria.fenteria.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.activity.BindConfirmActivity;
import com.fenteria.fenteria.activity.LoginActivity;
import com.fenteria.fenteria.entity.HttpBaseBean;
import com.fenteria.fenteria.entity.LoginBean;
import com.fenteria.fenteria.http.ApiConfig;
import com.fenteria.fenteria.http.PackOkHttpUtils;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

public class GoogleUtils {
    /**
     * Created on first need by init and reused for sign-in intents and sign-out.
     */
    private static GoogleSignInClient mGoogleSignInClient;
    private static volatile GoogleUtils instance;
    /**
     * Request codes that setActivityResult uses to choose between login (902) and bind (903).
     */
    public static int RC_SIGN_LOGIN = 902;
    //google 绑定账号
    public static int RC_SIGN_BIND = 903;

    public static GoogleUtils getInstance() {
        if (instance == null) {
            synchronized (GoogleUtils.class) {
                if (instance == null) {
                    instance = new GoogleUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the client only if none exists, using the context from MyApp.getAppContext.
     */
    protected static void init() {
        if (mGoogleSignInClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(MyApp.getAppContext(), gso);
        }
    }

    /**
     * Initialises the client if needed, then stores GOOGLE_CLICK as a preference whose key and
     * value are the same string, and returns the intent for the caller to start.
     */
    public static Intent getGoogleIntent() {
        if (mGoogleSignInClient == null) {
            init();
        }
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        SPUtils.putString(Constant.GOOGLE_CLICK, Constant.GOOGLE_CLICK);
        return signInIntent;
    }

    public static void setActivityResult(Intent data, int requestCode) {
        MLog.e("setActivityResultGoogle");
        // Parses the sign-in result from the returned intent; a failure surfaces as an
        // ApiException inside handleSignInResult.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        handleSignInResult(task, requestCode);
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled; that case is logged,
     * reported to Bugly and shown as a pick-an-account toast, and no request is sent.
     */
    private static void handleSignInResult(Task<GoogleSignInAccount> completedTask, int requestCode) {
        try {
            MLog.e("dev", "GoogleSignInAccount");
//            获取account实例
            GoogleSignInAccount signInAccount = completedTask.getResult(ApiException.class);
//            获取成功后的用户信息

            MLog.e("dev", "用户名是:" + signInAccount.getDisplayName());
            MLog.e("dev", "用户email是:" + signInAccount.getEmail());
            MLog.e("dev", "用户头像是:" + signInAccount.getPhotoUrl());
            MLog.e("dev", "用户Id是:" + signInAccount.getId());

            Map<String, String> map = new HashMap<String, String>();
            map.put("googleNo", signInAccount.getId());
            map.put("tokenId", signInAccount.getIdToken());
            map.put(Constant.LOGIN_TYPE, Constant.LOGIN_TYPE_GOOGLE);
            map.put("email", signInAccount.getEmail());
            map.put("userName", signInAccount.getDisplayName());
            // String.valueOf turns a missing photo Uri into the text "null" rather than leaving
            // the field out.
            map.put("headUrl", String.valueOf(signInAccount.getPhotoUrl()));
            // Any request code other than 902 or 903 builds the map but sends nothing.
            if (requestCode == RC_SIGN_LOGIN)
                googleLogin(map);
            else if (requestCode == RC_SIGN_BIND) {
                //说明是绑定
                map.put(Constant.LOGIN_NAME, SPUtils.getString(Constant.LOGIN_NAME));
                googleBind(map);
            }
        } catch (ApiException e) {
            MLog.e("GoogleSignInAccount", "signInResult:failed code=" + e.getStatusCode() + ":" + e);
            CrashReport.postCatchedException(e);
            MyToast.showMessage(MyApp.getStr(R.string.str_please_select_an_account));
        }
    }

    /**
     * On a success code the login is saved with type "2" and the login screen is closed if it is
     * on top; a non-success code does nothing, and a transport error reports code 4.
     */
    private static void googleLogin(Map<String, String> map) {
        PackOkHttpUtils.postHttp(MyApp.getAppContext(),
                LoginBean.class,
                ApiConfig.USER_GOOGLELOGIN,
                true,
                map,
                new PackOkHttpUtils.HttpCallBackListener<LoginBean>() {
                    @Override
                    public void onSuccess(LoginBean googleBean, String json) {
                        if (googleBean.getCode() == Constant.HTTP_SUCCESS) {
                            //去登录
                            SPUtils.putLoginName(googleBean, Constant.LOGIN_TYPE_GOOGLE);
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
     * Bind success closes the bind-confirm screen if it is on top and reports code 47; an error
     * reports 46, the same code the Facebook bind uses. No preference is cleared here.
     */
    private static void googleBind(Map<String, String> map) {
        PackOkHttpUtils.postHttp(MyApp.getAppContext(),
                HttpBaseBean.class,
                ApiConfig.USER_BINDING,
                true,
                map,
                new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
                    @Override
                    public void onSuccess(HttpBaseBean googleBean, String json) {
                        if (googleBean.getCode() == Constant.HTTP_SUCCESS) {
                            if (MyApp.getAppContext().getTopActivity().getClass().equals(BindConfirmActivity.class))
                                MyApp.getAppContext().removeActivity(MyApp.getAppContext().getTopActivity());
                            FenteRiaSDKPlatform.getInstance().setCallBack(47, null);
                        }
                    }

                    @Override
                    public void onError(String e) {
                        FenteRiaSDKPlatform.getInstance().setCallBack(46, null);
                    }
                });
    }

    /**
     * Sign-out runs asynchronously and its completion is ignored, so callers cannot tell when or
     * whether it finished.
     */
    public void loginOut() {
        if (mGoogleSignInClient == null) {
            init();
        }
        mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

            }
        });
    }

    /**
     * Tries the Play Store app first; if no activity handles the market link, it falls back to the
     * web listing, and if no browser handles that either, it does nothing.
     */
    public static void rateNow(Context context) {
        try {
            String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(context.getPackageManager()) != null) {  //判断是否有google marirt
                context.startActivity(intent);
            } else {
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                if (intent2.resolveActivity(context.getPackageManager()) != null) {  //判断是否安装浏览器
                    context.startActivity(intent2);
                }
            }
        } catch (ActivityNotFoundException anfe) {
            // A launch failure is only logged, and the caller gets no signal.
            MLog.e("GoogleMarket Intent not found");
        }
    }
}
