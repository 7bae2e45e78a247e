/*
 * Shows an account and password that the server creates on one-click registration, offers to save
 * them as a picture in the photo gallery, then logs in with them. onStart fetches the account
 * through createUser, or restores it after the activity is recreated. The first press of btn_iknow
 * leads through the save dialog and, when needed, the storage permission request or the app
 * settings screen. Every path ends in setAccountPassword, which shows the prompt text. Prompt
 * visibility is the phase flag: while it is hidden the button starts the save flow, and once it is
 * visible the button sends the login. The back arrow, the back key and a failed account creation
 * all return to LoginActivity.
 */
package com.fenteria.fenteria.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.entity.CreateUserBean;
import com.fenteria.fenteria.entity.LoginBean;
import com.fenteria.fenteria.http.ApiConfig;
import com.fenteria.fenteria.http.PackOkHttpUtils;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.Constant;
import com.fenteria.fenteria.utils.MD5Utils;
import com.fenteria.fenteria.utils.MDialog;
import com.fenteria.fenteria.utils.MLog;
import com.fenteria.fenteria.utils.MStringUtils;
import com.fenteria.fenteria.utils.MViewUtils;
import com.fenteria.fenteria.utils.MyToast;
import com.fenteria.fenteria.utils.NewDialogUtils;
import com.fenteria.fenteria.utils.SPUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 一键注册
 */

public class OneClickRegistrationActivity extends ActivityBase {

    /**
     * Filled by createUser from the server reply or restored from the saved bundle; while it is
     * empty, onStart asks the server for a new account.
     */
    private String account;//账号
    /**
     * Plain text password shown to the user; only its MD5 hash is sent at login.
     */
    private String password;//密码
    private TextView btn_iknow;
    private TextView tv_onclick_registration_account;
    private TextView tv_onclick_registration_password;
    private TextView tv_onclick_registration_prompt;
    private View ll_dialog;
    /**
     * Only permissions[0] is ever checked or requested, before the picture is written into the
     * public DCIM folder.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Kept so that onStart, which runs after initViews, can tell a fresh start from a recreation.
     */
    private Bundle savedInstanceState;
    /**
     * Whether the picture was written; set by setAccountPassword and carried across recreation by
     * onSaveInstanceState.
     */
    private boolean isSave = true;

    @Override
    protected int getContentViewID() {
        return R.layout.activity_onclick_registration;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        findViewById(R.id.iv_onclick_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //返回
                if (!MViewUtils.isFastClick()) {
                    setFinish();
                }
            }
        });
        btn_iknow = findViewById(R.id.btn_iknow);
        btn_iknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick filters double taps, so one press cannot start the login or the save
                // flow twice.
                if (!MViewUtils.isFastClick()) {
                    // A visible prompt means the save choice is settled, so this press logs in
                    // instead of starting the save flow.
                    if (tv_onclick_registration_prompt.getVisibility() == View.VISIBLE) {
                        if (!MStringUtils.isNullOrEmpty(account) && !MStringUtils.isNullOrEmpty(password)) {
                            //登录(参数loginName,password,type)
                            Map<String, String> hm = new HashMap<>();
                            hm.put("loginName", account);
                            hm.put("password", MD5Utils.getMD5Str(password));
                            hm.put(Constant.LOGIN_TYPE, Constant.LOGIN_TYPE_PLATFORMLOGIN);
                            loginAccount(hm, MD5Utils.getMD5Str(password));
                        }else {
                            MyToast.showMessage(MyApp.getStr(R.string.str_get_account_fail));
                            finish();
                        }
                    } else {
                        // Below API 23 there is no runtime permission, so the save dialog opens
                        // straight away.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(OneClickRegistrationActivity.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                                startRequestPermission();
                            } else {
                                dialogForSave();
                            }
                        } else {
                            dialogForSave();
                        }
                    }
                }
            }
        });
        ll_dialog = findViewById(R.id.ll_dialog);

        isSave = true;

        tv_onclick_registration_account = findViewById(R.id.tv_onclick_registration_account);
        tv_onclick_registration_password = findViewById(R.id.tv_onclick_registration_password);
        tv_onclick_registration_prompt = findViewById(R.id.tv_onclick_registration_prompt);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!MStringUtils.isNullOrEmpty(account)) {
            return;// 从后台回来时保留已创建或已恢复的账号
        }
        // A null bundle means a fresh start: the button reads confirm and the prompt stays hidden
        // until a save choice is made.
        if (savedInstanceState == null) {
            MViewUtils.setText(btn_iknow, MyApp.getStr(R.string.str_confirm));
            //创建账号
            createUser();
            MViewUtils.setVisibiINVISIBLE(tv_onclick_registration_prompt);
        } else {
            account = savedInstanceState.getString("account");
            password = savedInstanceState.getString("password");
            isSave = savedInstanceState.getBoolean("isSave");
            MViewUtils.setText(tv_onclick_registration_account, MyApp.getStr(R.string.str_account_colon) + account);

            // Falls back to INVISIBLE when the key is absent, which puts the screen back in the
            // save phase.
            int prompt = savedInstanceState.getInt("prompt", View.INVISIBLE);

            MViewUtils.setVisibi(tv_onclick_registration_prompt, prompt);
            // The password stays masked until the save phase is over; for example, a restored
            // VISIBLE prompt shows the plain password and the enter-game button text.
            MViewUtils.setText(tv_onclick_registration_password, MyApp.getStr(R.string.str_password_colon) + (prompt == View.INVISIBLE ? MyApp.getStr(R.string.str_secret_x) : password));
            MViewUtils.setText(btn_iknow, MyApp.getStr(prompt == View.INVISIBLE ? R.string.str_confirm : R.string.str_enter_game));
            if (prompt == View.VISIBLE) {
                // Reapplies the prompt text and colour that match the restored isSave value.
                setAccountPassword(isSave);
            }
        }
    }

    private MDialog mDialogUserGoToApp;
    private void startRequestPermission() {
        // Request code 321 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(OneClickRegistrationActivity.this, permissions, 321);
    }

    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 如果请求被取消，结果数组为空。
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // True means the user denied without choosing not to be asked again, so the
                // settings dialog is offered. False is treated as a final refusal: saving is given
                // up and the prompt shows the not-saved text.
                boolean showRequestPermission = shouldShowRequestPermissionRationale(permissions[0]);
                if (showRequestPermission) {//拒绝了跳入app设置
                    showDialogTipUserGoToAppSettting();
                } else {//拒绝了不再弹窗
                    setAccountPassword(false);
                    if(mDialogUserGoToApp != null && mDialogUserGoToApp.isShowing()){
                        mDialogUserGoToApp.dismiss();
                    }
                }
            } else if (grantResults.length > 0) {// 授权后：已点过保存则直接保存，否则先询问
                // mDialog exists once dialogForSave has run, so the request is taken to have come
                // from its Save button and the picture is written at once. Otherwise the request
                // came from btn_iknow and the save dialog is shown first.
                if (mDialog != null) {
                    saveBitmap();
                } else {
                    dialogForSave();
                }
            }
        }
    }

    //    跳入app 设置
    private void showDialogTipUserGoToAppSettting() {
        // The dialog is built only once; later calls show the stored instance again if it is
        // hidden.
        if (mDialogUserGoToApp != null && !mDialogUserGoToApp.isShowing()) {
            mDialogUserGoToApp.show();
            return;
        }
        MDialog.Builder builder = new MDialog.Builder(this, MyApp.getStr(R.string.str_permission_not_available), MyApp.getStr(R.string.str_permission_limit));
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
                setAccountPassword(false);
                dialog.dismiss();
            }
        });
        // Not cancelable, so the user must pick a button, and both buttons end the permission
        // detour.
        builder.setCancelable(false);

        mDialogUserGoToApp = builder.create();
        mDialogUserGoToApp.show();
    }

    //    跳转到设置界面
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", MyApp.getAppContext().getPackageName(), null);
        intent.setData(uri);
        // Request code 123 is handled in onActivityResult when the user comes back from the
        // settings screen.
        startActivityForResult(intent, 123);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If the permission is still missing, the settings dialog is shown again. This repeats
            // until the permission is granted or the user presses cancel.
            if (ContextCompat.checkSelfPermission(this, permissions[0])
                    != PackageManager.PERMISSION_GRANTED) {// 用户还是拒绝权限申请
                showDialogTipUserGoToAppSettting();
            } else {
                if(mDialogUserGoToApp != null && mDialogUserGoToApp.isShowing()){
                    mDialogUserGoToApp.dismiss();
                }
                MyToast.showMessage(MyApp.getStr(R.string.str_get_permission));//设置完成后的操作
                saveBitmap();
            }
        }
    }

    private MDialog mDialog;//保存账号

    MDialog.Builder builder;

    private void dialogForSave() {
        // Built once and reused, like the settings dialog; the cancel button marks the account as
        // not saved.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
            return;
        }
        builder = new MDialog.Builder(this, "", MyApp.getStr(R.string.str_sve_toast));
        builder.isConLeft(true);
        builder.setPositiveButton(MyApp.getStr(R.string.str_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Shows the plain password on screen before the picture is drawn.
                MViewUtils.setText(tv_onclick_registration_password, MyApp.getStr(R.string.str_password_colon) + password);
                dialog.dismiss();
                //一键注册 保存账号
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(OneClickRegistrationActivity.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                        startRequestPermission();
                    } else {
                        saveBitmap();
                    }
                } else {
                    saveBitmap();
                }

            }
        });
        builder.setNegativeButton(MyApp.getStr(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setAccountPassword(false);
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        mDialog = builder.create();
        mDialog.show();
    }

    private void setFinish() {
        // Back always leads to LoginActivity rather than to whatever screen came before.
        startAct(LoginActivity.class);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setFinish();
            // Returning true consumes the back key, so the default finish does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the calling thread. It shows a loading dialog and waits one second, then draws
     * ll_dialog into a bitmap and writes it as a PNG into the DCIM folder. Success or failure is
     * then recorded through setAccountPassword.
     */
    public void saveBitmap() {
        NewDialogUtils.setNewDialog();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // For example, account "abc" gives "abc.png"; an empty account gives "1.png".
        String fileName = MStringUtils.isNullOrEmpty(account) ? "1.png" : account + ".png";
        //把账号密码区域绘制成图片
        Bitmap bitmap = Bitmap.createBitmap(ll_dialog.getWidth(), ll_dialog.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        ll_dialog.draw(canvas);
        MLog.e("保存图片");
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName);
        // Deleting first means a picture from an earlier save of the same account is replaced.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 90 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
            setAccountPassword(true);
            //通知图库更新
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(OneClickRegistrationActivity.this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                }
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }

            MViewUtils.setText(tv_onclick_registration_prompt, MyApp.getStr(R.string.str_save_album));
            MViewUtils.setTextColorRes(tv_onclick_registration_prompt, R.color.color_82888D);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            setAccountPassword(false);
        } catch (IOException e) {
            setAccountPassword(false);
            e.printStackTrace();
        }
        // Reached after success and after either caught failure, so the loading dialog does not
        // stay on screen in those cases.
        NewDialogUtils.dismissNewDialog();
    }

    private void setAccountPassword(boolean isSave) {
        // Every path that ends the save phase calls this: saved, cancelled, or permission refused.
        // Showing the prompt is what makes the next btn_iknow press log in.
        this.isSave = isSave;
        MViewUtils.setText(tv_onclick_registration_prompt, isSave ? MyApp.getStr(R.string.str_save_album) : MyApp.getStr(R.string.str_self_recording));
        MViewUtils.setTextColorRes(tv_onclick_registration_prompt, isSave ? R.color.color_82888D : R.color.color_red);
        MViewUtils.setText(btn_iknow, MyApp.getStr(R.string.str_enter_game));
        MViewUtils.setVisibiVISIBLE(tv_onclick_registration_prompt);
    }

    /**
     * 一键注册 创建账号
     */
    private void createUser() {
        // Sends no parameters; the server generates both the login name and the password. A
        // non-success code or a network error sends the user back to LoginActivity.
        PackOkHttpUtils.postHttp(this, CreateUserBean.class, ApiConfig.USER_CREATELOGIN, true, new HashMap<String, String>(), new PackOkHttpUtils.HttpCallBackListener<CreateUserBean>() {
                    @Override
                    public void onSuccess(CreateUserBean bean, String response) {
                        if (bean.getCode() == Constant.HTTP_SUCCESS) {
                            account = bean.getData().getLoginName();
                            password = bean.getData().getPassword();
                            MViewUtils.setText(tv_onclick_registration_account, MyApp.getStr(R.string.str_account_colon) + account);
                            // The password stays masked until the user chooses whether to save it.
                            MViewUtils.setText(tv_onclick_registration_password, MyApp.getStr(R.string.str_password_colon) + MyApp.getStr(R.string.str_secret_x));
                        } else {
                            setFinish();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        setFinish();
                    }
                }
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is stored unless both account and password are present.
        if (!(MStringUtils.isNullOrEmpty(account) || MStringUtils.isNullOrEmpty(password))) {
            outState.putString("account", account);
            outState.putString("password", password);
            outState.putBoolean("isSave", isSave);
            // The prompt visibility is stored as the phase flag that onStart reads back.
            outState.putInt("prompt", tv_onclick_registration_prompt.getVisibility());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 登录
     */
    private void loginAccount(Map<String, String> hm, final String password) {
        PackOkHttpUtils.postHttp(this, LoginBean.class, ApiConfig.USER_TOURISTLOGIN, true, hm, new PackOkHttpUtils.HttpCallBackListener<LoginBean>() {
            @Override
            public void onSuccess(LoginBean bean, String msg) {
                // With a non-success code nothing happens: no message is shown and the activity
                // stays open for another try.
                if (bean.getCode() == Constant.HTTP_SUCCESS) {
                    FenteRiaSDKPlatform.getInstance().setEvent("Complete Registration");
                    // The stored login uses the hashed password together with the platform login
                    // type.
                    SPUtils.putLoginName(bean, password, Constant.LOGIN_TYPE_PLATFORMLOGIN);
                    finish();
                }
            }

            @Override
            public void onError(String msg) {
                // A failed request is reported through the SDK callback with code 4; the activity
                // stays open.
                FenteRiaSDKPlatform.getInstance().setCallBack(4, null);
            }
        });

    }


}
