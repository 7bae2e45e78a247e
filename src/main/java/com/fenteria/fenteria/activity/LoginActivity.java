/*
 * Entry screen offering four sign-in routes: account, one-click, Google and Facebook. Each route
 * is gated by isCheckH5, which requires consent to be ticked. Two consent checkboxes, one per
 * layout variant, mirror each other through their listeners, and the visible variant is picked
 * from the agreement text. On M and above the screen requests READ_PHONE_STATE at start and calls
 * SPUtils.putPhoneInfo once the permission is held; below M it calls it straight away. Google and
 * Facebook results arrive in onActivityResult and are passed on to SPluginWrapper.
 */
package com.fenteria.fenteria.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.richsdk.SPluginWrapper;
import com.fenteria.fenteria.utils.GoogleUtils;
import com.fenteria.fenteria.utils.MDialog;
import com.fenteria.fenteria.utils.MLog;
import com.fenteria.fenteria.utils.MViewUtils;
import com.fenteria.fenteria.utils.SPUtils;

import java.util.Arrays;

public class LoginActivity extends ActivityBase {


    private CheckBox sign_checkbox;
    private CheckBox sign_checkbox_us;

    private TextView tv_sign_deal_us;
    private View ll_us_non;
    private View ll_us;
    private MDialog mDialogUserGoToApp;

    /**
     * The array is requested as a group, but only permissions[0] is checked before the request and
     * only grantResults[0] is read afterwards.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE};

    @Override
    protected int getContentViewID() {
        return R.layout.activity_start;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ll_us_non = findViewById(R.id.ll_us_non);
        ll_us = findViewById(R.id.ll_us);
        tv_sign_deal_us = findViewById(R.id.tv_sign_deal_us);
        // finish removes this screen; MenberAccountActivity.setDismiss starts a new LoginActivity
        // when the user backs out of it.
        findViewById(R.id.ll_login_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCheckH5()) {
                    startAct(MenberAccountActivity.class);
                    finish();
                }
            }
        });
        findViewById(R.id.ll_login_tourist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCheckH5()) {
                    startAct(OneClickRegistrationActivity.class);
                    finish();
                }
            }
        });
        findViewById(R.id.btn_login_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCheckH5()) {
                    // This screen stays open because the Google result returns here through
                    // onActivityResult under GoogleUtils.RC_SIGN_LOGIN.
                    startActivityForResult(GoogleUtils.getInstance().getGoogleIntent(), GoogleUtils.RC_SIGN_LOGIN);
                }
            }
        });
        findViewById(R.id.btn_login_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCheckH5()) {
                    // The Facebook result also comes back through onActivityResult and is
                    // forwarded to SPluginWrapper; only the public_profile read permission is
                    // requested.
                    LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList
                            ("public_profile"));
                }
            }
        });
        // Opening the agreement counts as consent, so both checkboxes are ticked as the agreement
        // page starts.
        findViewById(R.id.tv_sign_deal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MViewUtils.isFastClick()) {
                    startAct(H5Activity.class);
                    sign_checkbox.setChecked(true);
                    sign_checkbox_us.setChecked(true);
                }
            }
        });
        // Same as the tv_sign_deal handler, for the other layout variant.
        findViewById(R.id.tv_sign_deal_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MViewUtils.isFastClick()) {
                    startAct(H5Activity.class);
                    sign_checkbox.setChecked(true);
                    sign_checkbox_us.setChecked(true);
                }
            }
        });
        // The checkboxes are looked up after the listeners above are set, but those listeners only
        // read them when tapped, by which time the lookup has run.
        sign_checkbox = findViewById(R.id.sign_checkbox);
        sign_checkbox_us = findViewById(R.id.sign_checkbox_us);
        // The agreement text's prefix picks the variant. If it starts with the literal, ll_us_non
        // is shown and ll_us hidden, otherwise the reverse, so exactly one of the two is visible.
        MViewUtils.setVisibiVISIBLE(tv_sign_deal_us.getText().toString().startsWith("使用者") ? ll_us_non :
                ll_us);
        MViewUtils.setVisibiGONE(tv_sign_deal_us.getText().toString().startsWith("使用者") ? ll_us : ll_us_non);
        // The two listeners copy state into each other. The loop ends because
        // CompoundButton.setChecked does not fire the listener when the state is unchanged.
        sign_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sign_checkbox_us.setChecked(isChecked);
            }
        });
        sign_checkbox_us.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sign_checkbox.setChecked(isChecked);
            }
        });
        // READ_PHONE_STATE is a runtime permission only from M on; below that it is granted at
        // install, so phone info is saved directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int selfPermission = ContextCompat.checkSelfPermission(this, permissions[0]);
            if (selfPermission != PackageManager.PERMISSION_GRANTED) {
                startRequestPermission();
            } else {
                SPUtils.putPhoneInfo();
            }
        } else {
            SPUtils.putPhoneInfo();
        }
    }

    /**
     * Returns true only when the tap passes isFastClick and consent is ticked. Without consent it
     * opens the agreement, ticks both boxes and returns false, so the user must tap the sign-in
     * option again after coming back.
     */
    private boolean isCheckH5() {
        if (!MViewUtils.isFastClick()) {
            if (sign_checkbox.isChecked()) {
                return true;
            } else {
                startAct(H5Activity.class);
                sign_checkbox.setChecked(true);
                sign_checkbox_us.setChecked(true);
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to SPluginWrapper whatever its request code, including the
        // settings screen started with 123.
        super.onActivityResult(requestCode, resultCode, data);
        MLog.e("onActivityResultLogin:" + "requestCode:" + requestCode + "resultCode:" + resultCode);
        SPluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false for every key without calling super, so the activity's default key handling,
     * back included, does not run here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }


    public static LoginActivity getInstance() {
        return new LoginActivity();
    }

    /**
     * Must match the code used in startRequestPermission; results carrying any other code are
     * ignored.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 321;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 请求被取消时结果数组为空
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int granted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                    if (granted == PackageManager.PERMISSION_GRANTED) {
                        SPUtils.putPhoneInfo();
                    }
                    // Closes the settings dialog if it is up, since the permission it asks for is
                    // now held.
                    if (mDialogUserGoToApp != null && mDialogUserGoToApp.isShowing()) mDialogUserGoToApp.dismiss();
                }
            }
        }
    }

    private void startRequestPermission() {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_PERMISSIONS);
    }

    private void showDialogTipUserGoToAppSettting() {
        // A dialog built on an earlier call is shown again rather than rebuilt.
        if (mDialogUserGoToApp != null && !mDialogUserGoToApp.isShowing()) {
            mDialogUserGoToApp.show();
            return;
        }
        MDialog.Builder builder = new MDialog.Builder(this, MyApp.getStr(R.string.str_permission_not_available),
                MyApp.getStr(R.string.str_permission_limit));
        builder.isConLeft(true);
        builder.setPositiveButton(MyApp.getStr(R.string.str_open_now_limit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToAppSetting();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(MyApp.getStr(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog is not cancelable, so it closes only through its two buttons.
        builder.setCancelable(false);
        mDialogUserGoToApp = builder.create();
        mDialogUserGoToApp.show();
    }

    /**
     * Opens this app's system details page so the user can grant the permission by hand. The
     * result returns with request code 123 and is only forwarded to SPluginWrapper.
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", MyApp.getAppContext().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 123);
    }


}
