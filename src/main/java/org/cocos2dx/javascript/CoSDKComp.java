/*
 * Base class for SDK components driven by CoSDKMgr. init stores the manager and runs doInit, and
 * each public final on-method forwards an activity event or a game-info submission to a protected
 * do-hook that subclasses override. Every forward checks _enabled at call time, so a disabled
 * component receives no hooks.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;

import org.json.JSONObject;

public class CoSDKComp {
    /**
     * Null until init, and set even when the component is disabled.
     */
    protected CoSDKMgr _sdkMgr = null;
    /**
     * Read on each event rather than once, so disabling after init silences later hooks. Disabling
     * before init also skips doInit.
     */
    protected boolean _enabled = true;

    boolean getEnabled() {
        return this._enabled;
    }

    void setEnabled(boolean enabled) {
        this._enabled = enabled;
    }

    // 初始化。子类不需要实现，实现 doInit 即可
    void init(CoSDKMgr sdkMgr) {
        // CoSDKMgr calls this once per component, after it has chosen the account component.
        this._sdkMgr = sdkMgr;

        if (this._enabled) {
            doInit();
        }
    }

    /**
     * Runs only if enabled at init time; _sdkMgr is already set here.
     */
    protected void doInit() {

    }

    /********** | 初始化生成事件 | **********/
    public final void onCreate(Bundle savedInstanceState) {
        if (this._enabled) {
            doCreate(savedInstanceState);
        }
    }

    protected void doCreate(Bundle savedInstanceState) {
    }

    public final void onResume() {
        if (this._enabled) {
            doResume();
        }
    }

    protected void doResume() {
    }

    public final void onPause() {
        if (this._enabled) {
            doPause();
        }
    }

    protected void doPause() {
    }

    public final void onDestroy() {
        if (this._enabled) {
            doDestroy();
        }
    }

    protected void doDestroy() {
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // CoSDKMgr sends every result to every component, so each hook must filter on its own
        // requestCode.
        if (this._enabled) {
            doActivityResult(requestCode, resultCode, data);
        }
    }

    protected void doActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public final void onNewIntent(Intent intent) {
        if (this._enabled) {
            doNewIntent(intent);
        }
    }

    protected void doNewIntent(Intent intent) {
    }

    /********** | 界面生成事件 | **********/
    public final void onStart() {
        if (this._enabled) {
            doStart();
        }
    }

    protected void doStart() {

    }

    public final void onRestart() {
        if (this._enabled) {
            doRestart();
        }
    }

    protected void doRestart() {
    }

    public final void onStop() {
        if (this._enabled) {
            doStop();
        }
    }

    protected void doStop() {
    }

    /********** | 界面事件 | **********/
    final public void onBackPressed() {
        // There is no return value, so a hook cannot consume the back press, and every component
        // receives it.
        if (this._enabled) {
            doBackPressed();
        }
    }

    protected void doBackPressed() {
        // 返回键监听
    }

    /********** | 权限请求结果 | **********/
    final public void onRequestPermissionsResult(int requestCode,
                                                 @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (this._enabled) {
            doRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void doRequestPermissionsResult(int requestCode,
                                    @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /********** | 界面事件 | **********/
    final public void onConfigurationChanged(Configuration newConfig) {
        if (this._enabled) {
            doConfigurationChanged(newConfig);
        }
    }

    protected void doConfigurationChanged(Configuration newConfig) {
    }

    final public void onWindowFocusChanged(boolean hasFocus) {
        if (this._enabled) {
            doWindowFocusChanged(hasFocus);
        }
    }

    protected void doWindowFocusChanged(boolean hasFocus) {
    }

    // 主意，谨慎使用，当Activity被系统回收后如何恢复现场
    final public void onSaveInstanceState(Bundle savedInstanceState) {
        if (this._enabled) {
            doSaveInstanceState(savedInstanceState);
        }
    }

    protected void doSaveInstanceState(Bundle savedInstanceState) {
    }

    // 提交游戏信息
    final public void submitGameInfo(JSONObject jsonRequest) {
        // jsonRequest is null when CoSDKMgr received an empty or malformed JSON string, so hooks
        // must accept null.
        if (this._enabled) {
            doSubmitGameInfo(jsonRequest);
        }
    }

    protected void doSubmitGameInfo(JSONObject jsonRequest) {
    }
}
