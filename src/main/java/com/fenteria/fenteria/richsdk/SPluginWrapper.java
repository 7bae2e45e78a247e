/*
 * Forwards the host activity's lifecycle calls into the SDK. onCreate and onDestroy add and remove
 * the activity in MyApp's list. onActivityResult passes each result to Google sign-in, Facebook
 * and Google billing in that order. The other hooks are empty.
 */
package com.fenteria.fenteria.richsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.googlepayutils.GooglePayUtils;
import com.fenteria.fenteria.utils.Constant;
import com.fenteria.fenteria.utils.FaceBookUtils;
import com.fenteria.fenteria.utils.GoogleUtils;
import com.fenteria.fenteria.utils.MLog;
import com.fenteria.fenteria.utils.MStringUtils;
import com.fenteria.fenteria.utils.MyToast;
import com.fenteria.fenteria.utils.SPUtils;

public final class SPluginWrapper {
    public static void onCreate(Activity activity) {
        MyApp.getAppContext().addActivity(activity);
    }

    public static void onDestroy(Activity activity) {
        MyApp.getAppContext().removeActivity(activity);
    }

    public static void onStart() {

    }

    public static void onResume() {

    }

    public static void onPause() {

    }

    public static void onStop() {

    }

    public static void onRestart() {

    }

    public static void onBackPressed() {

    }

    /**
     * One result can reach several handlers. Google sign-in handles only its two request codes,
     * while Facebook's callback manager and the billing helper receive every result while they
     * exist.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        MLog.e("setActivityGOOGLE_CLICK:" + "requestCode:" + requestCode + "resultCode:" + resultCode);

        if (requestCode == GoogleUtils.RC_SIGN_LOGIN || requestCode == GoogleUtils.RC_SIGN_BIND) {
            // The GOOGLE_CLICK flag is cleared before Google handling, so the network toast below
            // never fires for the Google sign-in request codes.
            SPUtils.putString(Constant.GOOGLE_CLICK,"");
            //Google登陆
            GoogleUtils.setActivityResult(data, requestCode);
        }

        //取消返回且仍有未清除的标记时提示网络异常
        if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled result with the flag still set shows the no-network toast once, then
            // clears the flag so a later cancel stays silent.
            if(!MStringUtils.isNullOrEmpty(SPUtils.getString(Constant.GOOGLE_CLICK))) {
                MyToast.showMessage(MyApp.getStr(R.string.str_no_network_down_toast));
                SPUtils.putString(Constant.GOOGLE_CLICK,"");
            }
        }

        //facebook登陆
        if (FaceBookUtils.getInstance().getCallbackManager() != null) {
            // Facebook's callback manager is null until set, so results are forwarded only once it
            // exists.
            FaceBookUtils.getInstance().getCallbackManager().onActivityResult(requestCode,resultCode,data);
        }

        // Billing results are forwarded only while GooglePayUtils holds a helper.
        if(!GooglePayUtils.isHelperNull()) {
            GooglePayUtils.getHelper().handleActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onNewIntent(Intent intent) {

    }

    public static void onSaveInstanceState(Bundle outState) {

    }

    public static void onWindowFocusChanged(boolean hasFocus) {

    }

    public static void onConfigurationChanged(Configuration newConfig) {

    }
}
