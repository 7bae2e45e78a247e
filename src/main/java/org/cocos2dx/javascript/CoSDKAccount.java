/*
 * Base for the component that handles accounts. It adds login state, account id and channel id to
 * CoSDKComp, and its final login, logout and pay call the overridable do-hooks only while the
 * component is enabled.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import org.json.JSONObject;

public class CoSDKAccount extends CoSDKComp {
    /**
     * State codes as read by CoGame's SDK_getState, for example 101 for LOGINSUCCESS; a new
     * instance starts at 0.
     */
    protected int _state = 0;
    protected String _accountId = "";
    protected String _channelId = "_develop";

    /**
     * The channel id is the class simple name after its first underscore, so CoSDK_abc gives "abc"
     * and CoSDK_a_b gives "a_b". A name without an underscore throws AssertionError, so "_develop"
     * never survives construction.
     */
    CoSDKAccount() {
        // 渠道ID取自类名中 "_" 之后的部分
        String className = getClass().getSimpleName();
        final int pos = className.indexOf("_");
        if (pos < 0) {

            throw new java.lang.AssertionError(String.format("Account SDK name error: %s", className));
        } else {
            setChannelId(className.substring(pos + 1));
        }
    }

    // 取状态
    public final int getState() {
        return this._state;
    }

    public final void setState(int state) {
        this._state = state;
        Log.d("cocos2d-x.SDK", String.format("setState: %d", state));
    }

    final String getAccountId() {
        return this._accountId;
    }

    final void setAccountId(String aid) {
        this._accountId = aid;
    }

    final String getChannelId() {
        return this._channelId;
    }

    final void setChannelId(String cid) {
        this._channelId = cid;
    }

    // 登录
    public final void login() {
        if (_enabled) {
            doLogin();
        }
    }

    protected void doLogin() {
    }

    // 注销
    public final void logout() {
        if (_enabled) {
            doLogout();
        }
    }

    protected void doLogout() {
    }

    // 支付
    public final void pay(JSONObject jsonRequest) {
        if (_enabled) {
            doPay(jsonRequest);
        }
    }

    protected void doPay(JSONObject jsonRequest) {
    }

    // 取渠道属性值
    public String getChannelProp(String prop) {
        return "";
    }

    // 尝试退出
    public void tryExit() {
    }

    // 账号升级
    public void bindAccount() {
    }

    // 分享
    public void share(JSONObject jsonRequest) {
    }

    // 检查更新
    public void checkUpdate() {
    }
}
