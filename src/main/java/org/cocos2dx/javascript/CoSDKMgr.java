/*
 * Holds the process-wide SDK component list and dispatches to it. init builds the list and picks
 * the account component, and lifecycle calls fan out to every component in list order. Account
 * commands from CoGame are posted to the UI thread before they reach the account component, and
 * JSON arguments are parsed inside those posted tasks. callJavaScript is the way back, posting
 * script text to the Cocos2d-x GL thread.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class CoSDKMgr {
    /**
     * List order is the dispatch order for every lifecycle event and for game-info submission.
     */
    private ArrayList<CoSDKComp> _sdkCompList = new ArrayList<CoSDKComp>();
    /**
     * Null until init. While null, the getters fall back to 0, "" and "_develop", and the account
     * actions do nothing. doSubmitGameInfo does not check it.
     */
    private CoSDKAccount _accountSDK = null;
    private static CoSDKMgr _instance = null;

    /**
     * Created lazily on first use; later calls return the same instance.
     */
    public static CoSDKMgr getInstance() {
        if (_instance == null) {
            _instance = new CoSDKMgr();
        }
        return _instance;
    }

    // 初始化
    public void init() {
        // Each call creates and appends another component, so call it once. Before it runs the
        // list is empty and every dispatcher does nothing.
        _initSDKCompList();
    }

    private void _initSDKCompList() {
        CoSDK_dh compSDK_dh = new CoSDK_dh();
        _sdkCompList.add(compSDK_dh);
        // 取得账号管理的SDK
        _accountSDK = compSDK_dh;

        // The account component is chosen before this loop, so getters called from a component's
        // doInit already see it.
        for (CoSDKComp it : _sdkCompList) {
            it.init(this);
        }
    }

	/*
     * 在GL线程执行JavaScript
	 */

    public void callJavaScript(final String script) {
        ((Cocos2dxActivity) AppActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Runs later on the GL thread. callJavaScript returns before the script is
                // evaluated and passes no result back.
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    // 取对象
    public JSONObject getJSONObject(String strJson) {
        // Null or blank input gives null without parsing. Malformed JSON prints the stack trace
        // and also gives null, so both "  " and "{x" yield null, and callers pass that null on.
        JSONObject jsonObj = null;
        if (strJson == null || strJson.trim().length() == 0) {
            return jsonObj;
        }
        try {
            jsonObj = new JSONObject(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    // ------------------------------------------------------------------
    // 账号接口

    // 账号状态
    public int getState() {
        // Falls back to 0, the same value a new CoSDKAccount starts in.
        return this._accountSDK != null ? this._accountSDK.getState() :
                0;
    }

    // 取账号ID
    public String getAccountId() {
        return this._accountSDK != null ? this._accountSDK.getAccountId() : "";
    }

    // 取平台ID
    public String getChannelId() {
        return this._accountSDK != null ? this._accountSDK.getChannelId() :
                "_develop";
    }

    // ------------------------------------------------------------------
    // 系统事件分发
    public void onCreate(Bundle savedInstanceState) {
        // Each dispatcher forwards to every component in order. The component's final on-method
        // then drops the event if that component is disabled.
        for (CoSDKComp it : _sdkCompList) {
            it.onCreate(savedInstanceState);
        }
    }

    public void onResume() {
        for (CoSDKComp it : _sdkCompList) {
            it.onResume();
        }
    }

    public void onPause() {
        for (CoSDKComp it : _sdkCompList) {
            it.onPause();
        }
    }

    public void onDestroy() {
        for (CoSDKComp it : _sdkCompList) {
            it.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (CoSDKComp it : _sdkCompList) {
            it.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (CoSDKComp it : _sdkCompList) {
            it.onNewIntent(intent);
        }
    }

    /**
     * Protected, unlike the other dispatchers, so only code in this package or a subclass can
     * forward onStart.
     */
    protected void onStart() {
        for (CoSDKComp it : _sdkCompList) {
            it.onStart();
        }
    }

    public void onRestart() {
        for (CoSDKComp it : _sdkCompList) {
            it.onRestart();
        }
    }

    public void onStop() {
        for (CoSDKComp it : _sdkCompList) {
            it.onStop();
        }
    }

    public void onBackPressed() {
        for (CoSDKComp it : _sdkCompList) {
            it.onBackPressed();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (CoSDKComp it : _sdkCompList) {
            it.onConfigurationChanged(newConfig);
        }
    }

    // 权限请求结果
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        for (CoSDKComp it : _sdkCompList) {
            it.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        for (CoSDKComp it : _sdkCompList) {
            it.onWindowFocusChanged(hasFocus);
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        for (CoSDKComp it : _sdkCompList) {
            it.onSaveInstanceState(savedInstanceState);
        }
    }

    // ------------------------------------------------------------------
    // 登录
    public void doLogin() {
        // The null check runs on the calling thread. login runs later on the UI thread and does
        // nothing itself when the component is disabled.
        if (_accountSDK != null) {
            AppActivity app = (AppActivity) AppActivity.getContext();
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CoSDKMgr.this._accountSDK.login();
                }
            });
        }
    }

    // ------------------------------------------------------------------
    // 注销
    public void doLogout() {
        if (_accountSDK != null) {
            AppActivity app = (AppActivity) AppActivity.getContext();
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CoSDKMgr.this._accountSDK.logout();
                }
            });
        }
    }

    // ------------------------------------------------------------------
    // 提交在游戏信息
    public void doSubmitGameInfo(final String strJson) {
        // Parses and dispatches on the UI thread to every component, not only the account one.
        // Each receives the same JSONObject instance, which may be null.
        AppActivity app = (AppActivity) AppActivity.getContext();
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonRequest = CoSDKMgr.this.getJSONObject(strJson);
                for (CoSDKComp it : _sdkCompList) {
                    it.submitGameInfo(jsonRequest);
                }
            }
        });
    }

    // 发起支付请求
    public void doPay(final String strJson) {
        // Parsing happens inside the posted task, so a malformed string reaches pay as null rather
        // than failing here.
        if (_accountSDK != null) {
            AppActivity app = (AppActivity) AppActivity.getContext();
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonRequest = CoSDKMgr.this.getJSONObject(strJson);
                    CoSDKMgr.this._accountSDK.pay(jsonRequest);
                }
            });
        }
    }

    // 取渠道属性
    public String getChannelProp(String prop) {
        // Answered synchronously on the caller's thread, not posted like the other account calls.
        return this._accountSDK != null ? this._accountSDK.getChannelProp(prop) : "";
    }

    // 尝试退出
    public void tryExit() {
        if (_accountSDK != null) {
            AppActivity app = (AppActivity) AppActivity.getContext();
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CoSDKMgr.this._accountSDK.tryExit();
                }
            });
        }
    }

    // 账号升级
    public void bindAccount() {
        if (_accountSDK != null) {
            AppActivity app = (AppActivity) AppActivity.getContext();
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CoSDKMgr.this._accountSDK.bindAccount();
                }
            });
        }
    }

    // 分享
    public void share(final String strJson) {
        if (_accountSDK != null) {
            AppActivity app = (AppActivity) AppActivity.getContext();
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonRequest = CoSDKMgr.this.getJSONObject(strJson);
                    CoSDKMgr.this._accountSDK.share(jsonRequest);
                }
            });
        }
    }

    // 检查更新
    public void checkUpdate() {
        if (_accountSDK != null) {
            AppActivity app = (AppActivity) AppActivity.getContext();
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CoSDKMgr.this._accountSDK.checkUpdate();
                }
            });
        }
    }
}
