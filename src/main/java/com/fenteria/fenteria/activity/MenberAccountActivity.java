/*
 * Account screen for logging in or registering with a login name and password. Both buttons go
 * through isValidation, which checks lengths on the raw input, builds one request map and hands it
 * to loginAccount or register. On a success code, each of those saves the login through
 * SPUtils.putLoginName and finishes. isDisplay tracks whether the password shows in plain text;
 * the eye icon toggles it, setEditTextDisplay applies it, and onSaveInstanceState keeps it across
 * recreation. The back arrow and back key restart LoginActivity, while the change-password and
 * forgot-password links replace this screen with their own.
 */
package com.fenteria.fenteria.activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.entity.LoginBean;
import com.fenteria.fenteria.http.ApiConfig;
import com.fenteria.fenteria.http.PackOkHttpUtils;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.Constant;
import com.fenteria.fenteria.utils.MD5Utils;
import com.fenteria.fenteria.utils.MStringUtils;
import com.fenteria.fenteria.utils.MViewUtils;
import com.fenteria.fenteria.utils.MyToast;
import com.fenteria.fenteria.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

public class MenberAccountActivity extends ActivityBase {

    private EditText et_account;
    private EditText et_password;
    private ImageView ivPasswordSee;
    /**
     * Whether the password shows in plain text; saved under the key isDisplay so it survives
     * recreation.
     */
    private boolean isDisplay = false;

    @Override
    protected int getContentViewID() {
        return R.layout.activity_member_account;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        et_account = findViewById(R.id.et_account);
        et_password = findViewById(R.id.et_password);
        findViewById(R.id.iv_member_account_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MViewUtils.isFastClick()) setDismiss();
            }
        });
        findViewById(R.id.btn_member_account_registered).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MViewUtils.isFastClick()) isValidation(false);
            }
        });
        findViewById(R.id.btn_member_account_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MViewUtils.isFastClick()) isValidation(true);
            }
        });
        findViewById(R.id.ll_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MViewUtils.isFastClick()) {
                    startAct(ChangePasswordActivity.class);
                    finish();
                }
            }
        });
        findViewById(R.id.ll_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MViewUtils.isFastClick()) {
                    startAct(ForgetPasswordActivity.class);
                    finish();
                }
            }
        });
        ivPasswordSee = findViewById(R.id.iv_password_see);
        ivPasswordSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MViewUtils.isFastClick()) {
                    isDisplay = !isDisplay;
                    setEditTextDisplay(et_password, isDisplay);
                }
            }
        });
        // ivPasswordSee must already be assigned here, because setEditTextDisplay sets its image
        // before it checks et for null.
        isDisplay = false;
        // On recreation the saved flag is restored; both branches then apply it, so the icon and
        // the masking always match the flag.
        if (savedInstanceState != null) {
            isDisplay = savedInstanceState.getBoolean("isDisplay");
            setEditTextDisplay(et_password, isDisplay);
        } else {
            setEditTextDisplay(et_password, isDisplay);
        }
    }

    /**
     * Sets the icon first, then returns early on a null EditText. Otherwise it switches between
     * plain and masked text and puts the cursor after the last character.
     */
    public void setEditTextDisplay(EditText et, boolean isDisplay) {
        ivPasswordSee.setImageResource(isDisplay ? R.mipmap.iv_eye_blink : R.mipmap.iv_eye_close);
        if (et == null) return;
        et.setTransformationMethod(isDisplay ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        et.setSelection(et.getText().length());
    }

    /**
     * Checks run in order and stop at the first failure with a toast: the account must be
     * non-empty and 4 to 19 characters inclusive, and the password non-empty and at least 6. For
     * example, abc fails on length, a 19-character account passes, and a 5-character password
     * fails. An empty account shows a different message for register than for login.
     */
    private void isValidation(boolean isLogin) {
        String account = et_account.getText().toString();
        String password = et_password.getText().toString();
        if (MStringUtils.isNullOrEmpty(account)) {
            MyToast.showMessage(MyApp.getStr(isLogin ? R.string.str_account_limit : R.string
                    .str_input_account_number_non));
            return;
        } else {
            if (!(account.length() >= 4 && account.length() <= 19)) {
                MyToast.showMessage(MyApp.getStr(R.string.str_account_limit));
                return;
            }
        }
        if (MStringUtils.isNullOrEmpty(password)) {
            MyToast.showMessage(MyApp.getStr(R.string.str_password_limit));
            return;
        } else {
            if (password.length() < 6) {
                MyToast.showMessage(MyApp.getStr(R.string.str_password_limit));
                return;
            }
        }
        // Only the MD5Utils.getMD5Str result of the password goes into the map and on to the
        // callbacks, never the raw text; it is computed once for the map and again for the
        // argument.
        Map<String, String> map = new HashMap<>();
        map.put("loginName", account);
        map.put("password", MD5Utils.getMD5Str(password));
        // The same map goes to both endpoints; only the URL differs between login and register.
        map.put(Constant.LOGIN_TYPE, Constant.LOGIN_TYPE_PLATFORMLOGIN);
        if (isLogin) {
            loginAccount(map, MD5Utils.getMD5Str(password));
        } else {
            register(map, MD5Utils.getMD5Str(password));
        }
    }

    /**
     * Starts a new LoginActivity because LoginActivity finished itself when it opened this screen.
     */
    public void setDismiss() {
        startAct(LoginActivity.class);
        finish();
    }


    private void loginAccount(Map<String, String> map, final String password) {
        PackOkHttpUtils.postHttp(this, LoginBean.class, ApiConfig.USER_PLATFORMLOGIN, true, map,
                new PackOkHttpUtils.HttpCallBackListener<LoginBean>() {
            @Override
            public void onSuccess(LoginBean result, String msg) {
                // Only a code equal to Constant.HTTP_SUCCESS saves the login and closes the
                // screen; any other code leaves the user here to retry.
                if (result.getCode() == Constant.HTTP_SUCCESS) {
                    SPUtils.putLoginName(result, password, Constant.LOGIN_TYPE_PLATFORMLOGIN);
                    finish();
                }
            }

            @Override
            public void onError(String msg) {
                // On failure FenteRiaSDKPlatform is told through setCallBack with code 4 and no
                // data.
                FenteRiaSDKPlatform.getInstance().setCallBack(4, null);
            }
        });
    }

    private void register(Map<String, String> map, final String password) {
        PackOkHttpUtils.postHttp(this, LoginBean.class, ApiConfig.USER_REGISTER, true, map,
                new PackOkHttpUtils.HttpCallBackListener<LoginBean>() {
            @Override
            public void onSuccess(LoginBean result, String msg) {
                if (result.getCode() == Constant.HTTP_SUCCESS) {
                    // Unlike login, a successful registration first sends the Complete
                    // Registration event to FenteRiaSDKPlatform, then saves the login.
                    FenteRiaSDKPlatform.getInstance().setEvent("Complete Registration");
                    SPUtils.putLoginName(result, password, Constant.LOGIN_TYPE_PLATFORMLOGIN);
                    finish();
                }
            }

            @Override
            public void onError(String msg) {
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and acts like the back arrow, returning to a new LoginActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setDismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in initViews from savedInstanceState when the activity is recreated.
        outState.putBoolean("isDisplay", isDisplay);
        super.onSaveInstanceState(outState);
    }
}
