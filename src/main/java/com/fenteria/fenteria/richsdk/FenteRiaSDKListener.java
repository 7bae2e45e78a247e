package com.fenteria.fenteria.richsdk;

import java.util.Map;

/**
 * @description SDK回调接口
 */
public interface FenteRiaSDKListener {

    /**
     * 登录、支付等结果回调
     *
     * @param code 返回码
     * @param data 参数列表，可为null
     */
    void onCallBack(int code, Map<String,String> data);

}
