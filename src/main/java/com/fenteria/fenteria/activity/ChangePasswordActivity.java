/*
 * Collects account, old password, new password and a picture captcha, checks them locally and
 * posts the change to the server. getVerifCode fetches a captcha whose token idToken ties the
 * image to the code the user types. The token and the base64 image text imgsrc are kept across
 * recreation through onSaveInstanceState and restored in onStart. isValidation builds the request
 * only after every check passes. Both success and the back key leave through setDismiss, which
 * opens the member account screen.
 */
package com.fenteria.fenteria.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.entity.ChangePasswordBean;
import com.fenteria.fenteria.entity.HttpBaseBean;
import com.fenteria.fenteria.http.ApiConfig;
import com.fenteria.fenteria.http.PackOkHttpUtils;
import com.fenteria.fenteria.utils.Constant;
import com.fenteria.fenteria.utils.MD5Utils;
import com.fenteria.fenteria.utils.MStringUtils;
import com.fenteria.fenteria.utils.MViewUtils;
import com.fenteria.fenteria.utils.MyToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */

public class ChangePasswordActivity extends ActivityBase {

    private EditText et_account;
    private EditText et_old_password;
    private EditText et_verification_code;
    private EditText et_password;
    private ImageView iv_verification_code;
    private String idToken;
    private String imgsrc;
    /**
     * Bundle from creation, kept so onStart can tell a fresh start from a recreated one and
     * restore the captcha.
     */
    private Bundle savedInstanceState;

    /**
     * 获取布局
     *
     * @return
     */
    @Override
    protected int getContentViewID() {
        return R.layout.activity_change_password;
    }

    /**
     * 初始化控件
     *
     * @param savedInstanceState
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {

        this.savedInstanceState = savedInstanceState;

        findViewById(R.id.iv_change_password_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    setDismiss();
                }
            }
        });

        findViewById(R.id.btn_carry_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    isValidation();
                }
            }
        });

        et_account = findViewById(R.id.et_account);
        et_old_password = findViewById(R.id.et_old_password);
        et_verification_code = findViewById(R.id.et_verification_code);
        et_password = findViewById(R.id.et_password);
        iv_verification_code = findViewById(R.id.iv_verification_code);

        iv_verification_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    getVerifCode();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no saved state, every onStart fetches a captcha, including returns from the
        // background. With saved state, the token and image are restored only while idToken is
        // still empty.
        if (savedInstanceState == null) {

            // 新状态下，需要初始化数据
            getVerifCode();
        } else if (MStringUtils.isNullOrEmpty(idToken)) {

            // 切出去恢复数据重新加载（只恢复一次，之后回到前台保留当前验证码）
            idToken = savedInstanceState.getString("idToken");
            imgsrc = savedInstanceState.getString("imgsrc");
            if (!MStringUtils.isNullOrEmpty(imgsrc)) {

                Bitmap bitmap = stringToBitmap(imgsrc);
                if (bitmap != null) {
                    iv_verification_code.setImageBitmap(bitmap);
                }
            }

        }
    }

    /**
     * 数据验证
     */
    private void isValidation() {

        String account = et_account.getText().toString();
        String oldPassword = et_old_password.getText().toString();
        String verificationCode = et_verification_code.getText().toString();
        String password = et_password.getText().toString();

        if (MStringUtils.isNullOrEmpty(account)) {

            MyToast.showMessage(MyApp.getStr(R.string.str_account_limit));
            return;
        }

        // Accepted account lengths are 4 to 19 characters inclusive; a 3-character or a
        // 20-character name gets the same toast as an empty one.
        if (account.length() < 4 || account.length() > 19) {

            MyToast.showMessage(MyApp.getStr(R.string.str_account_limit));
            return;
        }

        if (MStringUtils.isNullOrEmpty(oldPassword)) {

            MyToast.showMessage(MyApp.getStr(R.string.str_old_password_limit));
            return;
        }

        // Both the old and the new password need at least 6 characters; no upper bound is checked
        // here.
        if (oldPassword.length() < 6) {

            MyToast.showMessage(MyApp.getStr(R.string.str_old_password_limit));
            return;
        }

        if (MStringUtils.isNullOrEmpty(verificationCode)) {

            MyToast.showMessage(MyApp.getStr(R.string.str_invalid_security_code));
            return;
        }

        if (MStringUtils.isNullOrEmpty(password)) {

            MyToast.showMessage(MyApp.getStr(R.string.str_password_limit));
            return;
        }

        if (password.length() < 6) {

            MyToast.showMessage(MyApp.getStr(R.string.str_password_limit));
            return;
        }

        // Passwords are sent as MD5 hashes, while the captcha text goes as typed, alongside the
        // idToken that identifies which captcha it answers.
        Map<String, String> params = new HashMap<>();
        params.put("loginName", account);
        params.put("password", MD5Utils.getMD5Str(password));
        params.put("idToken", idToken);
        params.put("oldPassword", MD5Utils.getMD5Str(oldPassword));
        params.put("imgCode", verificationCode);
        updatePassword(params);
    }


    /**
     * 修改密码
     *
     * @param params
     */
    private void updatePassword(Map<String, String> params) {

        // Only the success code closes the screen; other codes and errors keep the entered data so
        // the user can retry.
        PackOkHttpUtils.postHttp(this, HttpBaseBean.class, ApiConfig.USER_UPDATEPASSWORD, true, params, new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
            @Override
            public void onSuccess(HttpBaseBean result, String msg) {

                if (result.getCode() == Constant.HTTP_SUCCESS) {
                    setDismiss();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 界面退出
     */
    private void setDismiss() {

        // Leaving always opens the member account screen before finishing, so back navigation from
        // here lands there rather than on whatever screen was below.
        startAct(MenberAccountActivity.class);
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 对返回按键特殊处理
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            setDismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取图形验证码
     */
    private void getVerifCode() {

        HashMap<String, String> params = new HashMap<>();
        // The current token is sent when one exists, so refreshing stays within the same captcha
        // session; the first request sends an empty map.
        if (!MStringUtils.isNullOrEmpty(idToken)) {
            params.put("idToken", idToken);
        }

        PackOkHttpUtils.postHttp(
                this,
                ChangePasswordBean.class,
                ApiConfig.USER_GETVERIFYCODE,
                true,
                params,
                new PackOkHttpUtils.HttpCallBackListener<ChangePasswordBean>() {

                    @Override
                    public void onSuccess(ChangePasswordBean result, String msg) {

                        if (result.getCode() == Constant.HTTP_SUCCESS) {

                            // 保存令牌并显示验证码图片
                            idToken = result.getData().getIdToken();
                            imgsrc = result.getData().getImgsrc();
                            Bitmap bitmap = stringToBitmap(imgsrc);
                            if (bitmap != null) {
                                iv_verification_code.setImageBitmap(bitmap);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                });
    }


    /**
     * base64转为bitmap
     *
     * @param base64Data
     * @return
     */
    public static Bitmap stringToBitmap(String base64Data) {

        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // Expects text shaped like prefix,payload and decodes only the second comma-separated
            // part. A missing comma, null input or bad base64 throws and is caught, and
            // undecodable bytes make decodeByteArray return null, so callers must check for null.
            bitmapArray = Base64.decode(base64Data.split(",")[1], Base64.DEFAULT);
            bitmap =
                    BitmapFactory.decodeByteArray(bitmapArray, 0,
                            bitmapArray.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Empty values are skipped, so onStart's restore reads null for them and leaves the image
        // view unchanged.
        if (!MStringUtils.isNullOrEmpty(idToken)){
            outState.putCharSequence("idToken",idToken);
        }

        if (!MStringUtils.isNullOrEmpty(imgsrc)){
            outState.putCharSequence("imgsrc",imgsrc);
        }
        super.onSaveInstanceState(outState);
    }

}
