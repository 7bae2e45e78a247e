/*
 * Collects shared constants: the response codes checked against server beans, the login-type codes
 * sent under the "type" key, and key names used both in request maps and in SPUtils preference
 * storage.
 */
package com.fenteria.fenteria.utils;

public class Constant {
    /**
     * Login, bind and share callbacks treat a response bean as successful only when getCode()
     * equals this value.
     */
    public static final int HTTP_SUCCESS = 0;
    public static final int HTTP_TOKEN_INVALID = 100004;
    public static final String ACCOUNTLIST = "accountList";
    public static final String LOGIN_TYPE = "type";
    public static final String LOGIN_TYPE_PLATFORMLOGIN = "0";
    public static final String LOGIN_TYPE_FACEBOOKE = "1";
    public static final String LOGIN_TYPE_GOOGLE = "2";
    public static final String USERID = "userId";
    public static final String TOKEN = "token";
    public static final String PHONEMODEL = "phoneModel";
    public static final String MOBILESYSVERSION = "mobileSysVersion";
    public static final String LOGIN_NAME = "loginName";
    public static final String PAYLIST = "payList";
    public static final String SHARE_TITLE = "shareTitle";
    public static final String SHARE_URL = "shareUrl";
    public static final String INDEX = "http://www.gamehost.example/protocol/index.html";
    public static final String PROTOCOL_URL = "protocolUrl";
    // 用于判断最后一次点击的是否是google:T
    public static final String GOOGLE_CLICK = "T";

    public static final String APP_ID = "appId";
    public static final String LOGIN_PLATFORM = "platform";
    public static final String LANG = "lang";
    public static final String VERSION_NO = "versionNo";
    public static final String PLATFORM_CODE = "platformCode";
    public static final String DEVICE_TYPE = "deviceType";

    /**
     * Preference key read by FaceBookUtils: a non-empty value sends the next Facebook sign-in to
     * the bind request, and a successful bind resets it to an empty string.
     */
    public static final String FACEBOOK_BIND = "FacebookBind";


}
