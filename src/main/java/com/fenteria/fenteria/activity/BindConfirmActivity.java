/*
 * Runs the sign-in that binds the current account to the platform named by the Constant.LOGIN_TYPE
 * extra. The confirm button either starts the Google sign-in intent for a result or starts a
 * Facebook read-permission login. Every activity result is then passed to SPluginWrapper for
 * handling.
 */
package com.fenteria.fenteria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.login.LoginManager;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.richsdk.SPluginWrapper;
import com.fenteria.fenteria.utils.Constant;
import com.fenteria.fenteria.utils.GoogleUtils;
import com.fenteria.fenteria.utils.MLog;
import com.fenteria.fenteria.utils.MViewUtils;
import com.fenteria.fenteria.utils.SPUtils;

import java.util.Arrays;

/**
 * 绑定确认: signs in to the platform of Constant.LOGIN_TYPE to bind it. GoogleUtils and
 * FaceBookUtils close this screen after a successful bind.
 */
public class BindConfirmActivity extends ActivityBase {

    private String type;

    @Override
    protected int getContentViewID() {
        return R.layout.activity_bind_confirm;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        type = getIntent().getStringExtra(Constant.LOGIN_TYPE);
        // Any value other than the Google one takes the Facebook path and text, including a
        // missing extra (null).
        final boolean isGoogle = Constant.LOGIN_TYPE_GOOGLE.equals(type);
        MViewUtils.setText(findViewById(R.id.tv_bind_confirm_tip), getString(R.string.str_bind_confirm_tip,
                getString(isGoogle ? R.string.str_google : R.string.str_facebook)));
        findViewById(R.id.iv_bind_confirm_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_bind_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    if (isGoogle) {
                        // The Google result comes back through onActivityResult under request code
                        // GoogleUtils.RC_SIGN_BIND.
                        startActivityForResult(GoogleUtils.getGoogleIntent(), GoogleUtils.RC_SIGN_BIND);
                    } else {
                        //说明是绑定
                        SPUtils.putString(Constant.FACEBOOK_BIND, type);
                        // The login type is stored under Constant.FACEBOOK_BIND before the login
                        // starts, so the value is already saved when the Facebook result is
                        // delivered.
                        LoginManager.getInstance().logInWithReadPermissions(BindConfirmActivity.this,
                                Arrays.asList("public_profile"));
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MLog.e("onActivityResultBind:" + "requestCode:" + requestCode + "resultCode:" + resultCode);
        // Every result is forwarded whatever its request code; this screen itself does not inspect
        // any of them.
        SPluginWrapper.onActivityResult(requestCode, resultCode, data);
    }
}
