/*
 * Shows the screen where the user picks a platform to bind. The back arrow just closes it, and
 * each platform button opens BindConfirmActivity carrying Constant.LOGIN_TYPE with that platform's
 * value, which BindConfirmActivity reads to choose its tip text and sign-in path.
 */
package com.fenteria.fenteria.activity;

import android.os.Bundle;
import android.view.View;

import com.fenteria.fenteria.R;
import com.fenteria.fenteria.utils.Constant;
import com.fenteria.fenteria.utils.MViewUtils;

/**
 * 绑定账号: choose Google or Facebook; BindConfirmActivity does the binding.
 */
public class BindAccountActivity extends ActivityBase {

    @Override
    protected int getContentViewID() {
        return R.layout.activity_bind_account;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.iv_bind_account_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_bind_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick keeps one timestamp for the whole app, so a second tap within 500 ms
                // of any earlier tap opens no second confirm screen.
                if (!MViewUtils.isFastClick()) {
                    startAct(BindConfirmActivity.class, Constant.LOGIN_TYPE, Constant.LOGIN_TYPE_GOOGLE);
                }
            }
        });
        findViewById(R.id.btn_bind_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    startAct(BindConfirmActivity.class, Constant.LOGIN_TYPE, Constant.LOGIN_TYPE_FACEBOOKE);
                }
            }
        });
    }
}
