package com.fenteria.fenteria.http;

/**
 * @description 接口封装
 */
public class ApiConfig {
    /**
     * Every endpoint constant is built by appending a path to this base, so it must keep its
     * trailing slash: "sys/init" becomes the base followed directly by sys/init. Read once from
     * the api.url system property, with the value below as default.
     */
    public static final String API_URL = System.getProperty("api.url", "https://api.sample-host.example/");

    /**
     * 初始化接口
     */
    public static final String SYS_INIT = API_URL + "sys/init";
    /**
     * Like the other endpoints, this is resolved once, when the class initializes, so changing
     * API_URL at runtime does not affect it.
     */
    public static final String USER_LOGIN_INIT = API_URL + "user/loginInit";

    public static final String SYS_GETVERSION = API_URL + "sys/getVersion";

    /**
     * 请求谷歌订单是否已经落单
     */
    public static final String ORDER_GET_ORDERNO = API_URL + "order/getOrderNo";

    /**
     * 游客登陆接口
     */
    public static final String USER_TOURISTLOGIN = API_URL + "user/touristLogin";

    /**
     * 平台登陆接口
     */
    public static final String USER_PLATFORMLOGIN = API_URL + "user/platformLogin";

    /**
     * 谷歌登陆接口
     */
    public static final String USER_GOOGLELOGIN = API_URL + "user/googleLogin";

    /**
     * fb登陆接口
     */
    public static final String USER_FBLOGIN = API_URL + "user/fbLogin";

    /**
     * fb分享接口
     */
    public static final String USER_DOFBSHARE = API_URL + "user/doFbShare";

    /**
     * 返回FB分享的值
     */
    public static final String USER_GETSHARE = API_URL + "user/getShare";

    /**
     * 请求绑定状态接口
     */
    public static final String USER_BINDINGCHECK = API_URL + "user/bindingCheck";

    /**
     * 绑定接口
     */
    public static final String USER_BINDING = API_URL + "user/binding";

    /**
     * 获取验证码接口
     */
    public static final String USER_GETVERIFYCODE = API_URL + "user/getVerifyCode";

    /**
     * 账号注册接口
     */
    public static final String USER_REGISTER = API_URL + "user/register";

    /**
     * 账号创建接口
     */
    public static final String USER_CREATELOGIN = API_URL + "user/createUser";


    /**
     * 登出接口
     */
    public static final String USER_LOGINOUT = API_URL + "user/loginOut";

    /**
     * 获取用户信息接口
     */
    public static final String USER_GETUSERINFO = API_URL + "user/getUserInfo";


    /**
     * 绑定信息设置接口
     */
    public static final String USER_SETTING_INFO = API_URL + "user/settingUserInfo";


    /**
     * 角色升级
     */
    public static final String USER_UPGRADEROLELEVEL = API_URL + "user/upgradeRoleLevel";


    /**
     * 更改角色信息
     */
    public static final String USER_UPDATEROLENAME = API_URL + "user/updateRoleName";


    /**
     * 更改密码接口
     */
    public static final String USER_UPDATEPASSWORD = API_URL + "user/updatePassword";


    /**
     * 支付接口
     */
    public static final String DO_GOOGLE_PAY = API_URL + "order/doGooglePay";


}
