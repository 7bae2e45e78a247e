package com.fenteria.fenteria.richsdk;

import java.util.Map;

/**
 * @description 订单回调接口
 */
public interface FenteRiaOrderSDKListener {

    /**
     * 谷歌商店支付结果回调
     *
     * @param code   返回码
     * @param params 参数列表
     */
    void onCallBack(int code, Map<String,String> params);

}
