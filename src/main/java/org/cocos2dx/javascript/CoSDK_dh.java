/*
 * Connects a third-party login, payment and share SDK to the game's JavaScript layer and forwards
 * Activity lifecycle events to SPluginWrapper. doCreate registers one listener on the SDK
 * singleton and then starts init; every asynchronous result comes back through that listener,
 * which updates the login state and calls a NaUtils function through _sdkMgr. doLogin and doLogout
 * set a transitional state before calling the SDK, and the callback sets the final state. doResume
 * retries a login still marked in progress. Each lifecycle hook runs the superclass hook first,
 * then the matching SPluginWrapper call.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.fenteria.fenteria.richsdk.FenteRiaSDKListener;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.richsdk.SPluginWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Bridges FenteRiaSDKPlatform to the JS layer through _sdkMgr. State values used here: 1 is idle
 * or logged out, 100 is login in progress, 101 is logged in, and 200 is logout in progress.
 */
public class CoSDK_dh extends CoSDKAccount {
    /**
     * State saved by doLogout just before it switches to 200, restored by the logout-failure and
     * init-failure callbacks. It starts at 0, so an init failure before any logout sets the state
     * to 0, not 1.
     */
    private int _oldState = 0;
    private Map<String, String> _channelConfig = null;
    /**
     * Maps the SDK's "platform" login value to the subChannel sent to JS. Filled in doCreate; any
     * code not listed, including a missing one, becomes "dh_dh".
     */
    private final Map<String, String> _platformMap = new HashMap<String, String>();

	protected void doInit() {
		super.doInit();
	}

    /**
     * Order matters: the listener is registered before initSDK so the init success or failure
     * callback has a receiver.
     */
    protected void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);

        SPluginWrapper.onCreate((AppActivity)AppActivity.getContext());

        // Filled here, before init, so it is ready before any login-success callback reads it.
        _platformMap.put("0", "dh_dh");
        _platformMap.put("1", "dh_facebook");
        _platformMap.put("2", "dh_google");

		setSDKCallback();
        initSDK();
    }

    private void setSDKCallback() {
        // One listener serves every SDK result: init, login, pay, logout, update check, share and
        // account binding.
        FenteRiaSDKPlatform.getInstance().setListener(new FenteRiaSDKListener() {
            @Override
            public void onCallBack(int i, final Map<String, String> map) {
                // SDK 回调事件，i 为回调码，map 为附带数据
                String desc = null;
                // Codes not listed here are ignored. For those, desc stays null and the log line
                // prints "null".
                switch (i) {
                    case 1:
                        desc = "初始化成功回调";
                        // After init succeeds, the state becomes 1, so a login can start.
                        CoSDK_dh.this.setState(1);
                        break;
                    case 2:
                        desc = "初始化失败回调";
                        // Init failure restores the saved state. With no earlier logout, that is
                        // 0.
                        CoSDK_dh.this.setState(CoSDK_dh.this._oldState);
                        break;
                    case 3:
                    {
                        desc = "登录成功回调";
                        // The SDK's "loginName" becomes the account id that getAccountId returns
                        // below.
                        CoSDK_dh.this.setAccountId(map.get("loginName"));
                        String token = map.get("token");
                        String platform = map.get("platform");
                        // Example: platform "2" gives "dh_google"; "5" or a missing value gives
                        // "dh_dh".
                        platform = CoSDK_dh.this._platformMap.containsKey(platform) ? CoSDK_dh.this._platformMap.get(platform) : "dh_dh";
                        // The state becomes 101 before JS is told, so any JS code run by the
                        // result already sees a logged-in account.
                        CoSDK_dh.this.setState(101);
                        // This is a JS object literal, not JSON. Each value is quoted and escaped,
                        // so quotes or script in a value stay inside its string.
                        String userStr = String.format("{accountId: %s, channelId: %s, subChannel: %s, token: %s, }",
                                JSONObject.quote(CoSDK_dh.this.getAccountId()), JSONObject.quote(CoSDK_dh.this.getChannelId()),
                                JSONObject.quote(platform), JSONObject.quote(token));
                        // First argument 0 means success here; the failure path passes 2 and null.
                        String jsCmd = String.format("NaUtils.SDK_onLoginRes(0, %s)", userStr);
                        CoSDK_dh.this._sdkMgr.callJavaScript(jsCmd);
                    }
                        break;
                    case 4:
                        desc = "登录失败";
                        // Login failure returns to 1, so doResume does not retry it.
                        CoSDK_dh.this.setState(1);
                        CoSDK_dh.this._sdkMgr.callJavaScript("NaUtils.SDK_onLoginRes(2, null)");
                        break;
                    case 7:
                        desc = "支付成功回调";
                        // Payment results carry only a boolean to JS; the callback map is not
                        // read.
                        CoSDK_dh.this._sdkMgr.callJavaScript("NaUtils.SDK_onPayRes(true)");
                        break;
                    case 8:
                        CoSDK_dh.this._sdkMgr.callJavaScript("NaUtils.SDK_onPayRes(false)");
                        desc = "支付失败回调";
                        break;
                    case 31:
                        desc = "账号退出成功回调";
                        // A successful logout returns to 1 and notifies JS.
                        CoSDK_dh.this.setState(1);
                        CoSDK_dh.this._sdkMgr.callJavaScript("NaUtils.SDK_onLogout()");
                        break;
                    case 32:
                        desc = "帐号退出失败回调";
                        // Logout failure undoes doLogout's switch to 200. Example: logged in at
                        // 101, logout fails, state is 101 again.
                        CoSDK_dh.this.setState(CoSDK_dh.this._oldState);
                        break;
                    case 33:
                        desc = "需要升级";
                        // Result of the getVersion request made in checkUpdate.
                        CoSDK_dh.this._sdkMgr.callJavaScript("NaUtils.SDK_checkUpdateRes(true)");
                        break;
                    case 34:
                        desc = "不需要升级";
                        CoSDK_dh.this._sdkMgr.callJavaScript("NaUtils.SDK_checkUpdateRes(false)");
                        break;
                    case 35:
                        desc = "分享成功回调";
                        // Result of doShare in share().
                        CoSDK_dh.this._sdkMgr.callJavaScript("NaUtils.SDK_shareResult(true)");
                        break;
                    case 36:
                        desc = "分享失败回调";
                        CoSDK_dh.this._sdkMgr.callJavaScript("NaUtils.SDK_shareResult(false)");
                        break;
                    case 45:
                        // Results of bindAccount: 45 reports facebook, 47 reports google, and 46
                        // and 49 both report failure with an empty name.
                        CoSDK_dh.this._sdkMgr.callJavaScript("NaUtils.SDK_bindAccountResult(true, 'facebook')");
                        break;
                    case 46:
                    case 49:
                        CoSDK_dh.this._sdkMgr.callJavaScript("NaUtils.SDK_bindAccountResult(false, '')");
                        break;
                    case 47:
                        CoSDK_dh.this._sdkMgr.callJavaScript("NaUtils.SDK_bindAccountResult(true, 'google')");
                        break;
                    default:
                        break;
                }
                // Runs for every code, whether or not the switch handled it.
                Log.d("cocos2d-x", "FenteRiaSDKPlatform callback: " + desc);
            }
        });
    }

    private void initSDK() {
        // Fixed init parameters; the SDK gets the same values on every start.
        Map<String, String> map = new HashMap<String, String>();

        map.put("shortName", "rxah");
        map.put("direction", "0");
        map.put("platformCode", "02");
        // If init throws, no callback sets the state, so it keeps its old value (0 on first
        // start).
        try {
            FenteRiaSDKPlatform.getInstance().init(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void doLogin() {
        super.doLogin();

        // Marks the login as in progress before calling the SDK, so doResume can retry it if the
        // Activity was paused before a result arrived.
        this.setState(100);
        try {
            FenteRiaSDKPlatform.getInstance().doLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void doLogout() {
        super.doLogout();

        // Saved before the switch to 200 so a logout failure can restore it.
        _oldState = this._state;
        this.setState(200);

        try{
            FenteRiaSDKPlatform.getInstance().loginOut();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    protected void doSubmitGameInfo(JSONObject jsonObj) {
        super.doSubmitGameInfo(jsonObj);

        try {
            // getString throws when "dataType" is missing, and the catch below then reports
            // nothing.
            final String type = jsonObj.getString("dataType");
            switch (type) {
                // Every field is read with getString, so one missing key aborts the case before
                // setRoleInfo; neither the role info nor the "Login" event is sent.
                case "loginGame": {
                    final Map<String, String> param = new HashMap<String, String>();
                    param.put("roleId", jsonObj.getString("roleId"));
                    param.put("roleName", jsonObj.getString("roleName"));
                    param.put("zoneId", jsonObj.getString("zoneId"));
                    param.put("zoneName", jsonObj.getString("zoneName"));
                    param.put("partyName", jsonObj.getString("zmName"));
                    param.put("roleLevel", jsonObj.getString("roleLevel"));
                    param.put("roleVipLevel", jsonObj.getString("vip"));
                    param.put("balance", jsonObj.getString("diamond"));
                    param.put("isNewRole", "0");
                    FenteRiaSDKPlatform.getInstance().setRoleInfo(param);
                    FenteRiaSDKPlatform.getInstance().setEvent("Login");
                }
                    break;
                // A new role is reported with fixed starting values: level 1, VIP 0, balance 0 and
                // isNewRole "1".
                case "createRole": {
                    final Map<String, String> param = new HashMap<String, String>();
                    param.put("roleId", jsonObj.getString("roleId"));
                    param.put("roleName", jsonObj.getString("roleName"));
                    param.put("zoneId", jsonObj.getString("zoneId"));
                    param.put("zoneName", jsonObj.getString("zoneName"));
                    param.put("partyName", "");
                    param.put("roleLevel", "1");
                    param.put("roleVipLevel", "0");
                    param.put("balance", "0");
                    param.put("isNewRole", "1");
                    FenteRiaSDKPlatform.getInstance().setRoleInfo(param);
                    FenteRiaSDKPlatform.getInstance().setEvent("Create Role");
                }
                    break;
                // A rename sends only the id, name and zone fields through onRoleNameUpdate.
                case "updateName": {
                    final Map<String, String> param = new HashMap<String, String>();
                    param.put("roleId", jsonObj.getString("roleId"));
                    param.put("roleName", jsonObj.getString("roleName"));
                    param.put("zoneId", jsonObj.getString("zoneId"));
                    param.put("zoneName", jsonObj.getString("zoneName"));
                    FenteRiaSDKPlatform.getInstance().onRoleNameUpdate(param);
                }
                    break;
                case "taskComplete": {
                    // Only task number "10000" sends the extra event. A missing taskNo throws here
                    // and skips the level report below as well.
                    if (jsonObj.getString("taskNo").equals("10000")) {
                        FenteRiaSDKPlatform.getInstance().setEvent("First Reward");
                    }
                }
                    // 继续上报等级信息
                case "levelUp": {
                    // Reached directly for levelUp and by fall-through from taskComplete.
                    final Map<String, String> param = new HashMap<String, String>();
                    param.put("roleLevel", jsonObj.getString("roleLevel"));
                    param.put("roleVipLevel", jsonObj.getString("vip"));
                    param.put("roleId", jsonObj.getString("roleId"));
                    param.put("zoneId", jsonObj.getString("zoneId"));
                    param.put("zoneName", jsonObj.getString("zoneName"));
                    FenteRiaSDKPlatform.getInstance().onRoleLevelUpgrade(param);
                }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first five fields are required (getString throws and no payment starts). The rest use
     * optString and become "" when missing. Example: with no "vip" key, roleVipLevel is "".
     */
    protected void doPay(JSONObject jsonObj) {
        super.doPay(jsonObj);

        try {
            final Map<String, String> param = new HashMap<String, String>();
            param.put("productId", jsonObj.getString("code"));
            param.put("extendInfo", jsonObj.getString("extInfo"));
            param.put("zoneId", jsonObj.getString("zoneId"));
            param.put("zoneName", jsonObj.getString("zoneName"));
            param.put("roleId", jsonObj.getString("roleId"));
            param.put("roleName", jsonObj.optString("roleName"));
            param.put("roleLevel", jsonObj.optString("roleLevel"));
            param.put("roleVipLevel", jsonObj.optString("vip"));
            param.put("partyName", jsonObj.optString("zmName"));
            param.put("balance", jsonObj.optString("diamond"));
            FenteRiaSDKPlatform.getInstance().doPay(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The outcome arrives later through listener codes 45, 46, 47 or 49.
     */
    public void bindAccount() {
        try {
            FenteRiaSDKPlatform.getInstance().bindAccount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * zoneId, roleId, zoneName and roleName are required. The other fields fall back to "" when
     * missing. The outcome arrives through codes 35 and 36.
     */
    public void share(JSONObject jsonObj) {
        try {
            final AppActivity self = (AppActivity)AppActivity.getContext();
            final Map<String, String> param = new HashMap<String, String>();
            param.put("zoneId", jsonObj.getString("zoneId"));
            param.put("roleId", jsonObj.getString("roleId"));
            param.put("zoneName", jsonObj.getString("zoneName"));
            param.put("roleName", jsonObj.getString("roleName"));
            param.put("roleLevel", jsonObj.optString("roleLevel"));
            param.put("roleVipLevel", jsonObj.optString("vip"));
            param.put("partyName", jsonObj.optString("zmName"));
            param.put("shareCode", jsonObj.optString("shareCode"));
            FenteRiaSDKPlatform.getInstance().doShare(self, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The answer arrives later as code 33 (update needed) or 34 (not needed).
     */
    public void checkUpdate() {
        try {
            final AppActivity self = (AppActivity)AppActivity.getContext();
            FenteRiaSDKPlatform.getInstance().getVersion(self);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        // Passes the result on so SDK screens started for a result can finish.
        SPluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    protected void doStart() {
        super.doStart();
        SPluginWrapper.onStart();
    }

    protected void doResume() {
        super.doResume();
        SPluginWrapper.onResume();

        // State 100 on resume means a login was started but no result came back. After 500 ms it
        // is started again on the current thread's Looper; doLogin sets 100 again and calls the
        // SDK.
        if (_state == 100) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    doLogin();
                }
            }, 500);
        }
    }

    protected void doPause() {
        super.doPause();
        SPluginWrapper.onPause();
    }

    protected void doStop() {
        super.doStop();
        SPluginWrapper.onStop();
    }

    protected void doRestart() {
        super.doRestart();
        SPluginWrapper.onRestart();
    }

    protected void doDestroy() {
        super.doDestroy();
        // The SDK also receives the Activity on destroy, as it does on create.
        SPluginWrapper.onDestroy((AppActivity)AppActivity.getContext());
    }

    protected void doBackPressed() {
        super.doBackPressed();
        SPluginWrapper.onBackPressed();
    }

    protected void doConfigurationChanged(Configuration newConfig) {
        super.doConfigurationChanged(newConfig);
        SPluginWrapper.onConfigurationChanged(newConfig);
    }

    protected void doWindowFocusChanged(boolean hasFocus) {
        super.doWindowFocusChanged(hasFocus);
        SPluginWrapper.onWindowFocusChanged(hasFocus);
    }

    protected void doSaveInstanceState(Bundle outState) {
        super.doSaveInstanceState(outState);
        SPluginWrapper.onSaveInstanceState(outState);
    }
}
