/*
 * Shows the forgotten-password help screen. Leaving it by the back arrow or the system Back key
 * always goes to MenberAccountActivity.
 */
package com.fenteria.fenteria.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.fenteria.fenteria.R;
import com.fenteria.fenteria.utils.MViewUtils;

/**
 * 忘记密码: tells how to get a password back. Back returns to the member account screen.
 */
public class ForgetPasswordActivity extends ActivityBase {

    @Override
    protected int getContentViewID() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.iv_forget_password_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    setDismiss();
                }
            }
        });
    }

    /**
     * 界面退出
     */
    private void setDismiss() {
        // Starts MenberAccountActivity before finishing, so leaving lands there rather than on
        // whichever screen opened this one.
        startAct(MenberAccountActivity.class);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 对返回按键特殊处理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setDismiss();
            // Returning true consumes the key so the default Back handling does not also run; this
            // path skips the fast-click check.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
