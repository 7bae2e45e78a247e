/*
 * Runs one Google Play purchase for an SDK order. init starts the billing helper asynchronously
 * and registers a FenteRiaSDKPlatform listener. When the platform answers with code 43 and an
 * orderId, the purchase of mSku starts, so setSku must have run before that answer arrives. A paid
 * purchase is reported through payGooglePay and then consumed. A setup or purchase failure
 * disposes the helper and reports code 8; init must then run again before another purchase can
 * launch.
 */
package com.fenteria.fenteria.googlepayutils;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;
import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.richsdk.FenteRiaOrderSDKListener;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.JsonUtils;
import com.fenteria.fenteria.utils.MLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Google Play purchase of one SDK order. init makes the billing helper and listens for the order
 * number (code 43); a paid purchase goes to doGooglePay, an unpaid one reports 8.
 */
public class GooglePayUtils {
    //Google Play 许可密钥（占位）
    private static final String BASE64_PUBLIC_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    /**
     * Request code of the store screen; SPluginWrapper hands its result to getHelper().
     */
    public static final int RC_REQUEST = 10001;
    /**
     * Shared by the setup callback, the order listener and the purchase listener. It is null
     * before init, after any failure and after closeGooglePay.
     */
    private static IabHelper mHelper;
    //商品ID
    private static String mSku;

    public static void init() {
        mHelper = new IabHelper(MyApp.getAppContext(), BASE64_PUBLIC_KEY);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                MLog.e("IabSetup:" + result.getMessage());
                // Without a working helper no purchase can launch, so the payment ends here with
                // code 8 and the helper is dropped.
                if (!result.isSuccess()) {
                    closeGooglePay();
                    FenteRiaSDKPlatform.getInstance().setCallBack(8, null);//失败
                }
            }
        });
        FenteRiaSDKPlatform.getInstance().setListener(new FenteRiaOrderSDKListener() {
            @Override
            public void onCallBack(int code, Map<String, String> params) {
                // The null check drops an order number that arrives after a failed setup or after
                // closeGooglePay; nothing is reported in that case.
                if (code == 43 && mHelper != null) {//订单号 -》 发起购买
                    // The orderId goes in as the developer payload, and the purchase listener
                    // reads it back as orderNo. The store result returns to the top activity under
                    // RC_REQUEST.
                    mHelper.launchPurchaseFlow(MyApp.getAppContext().getTopActivity(), mSku, RC_REQUEST,
                            purchaseFinishedListener, params.get("orderId"));
                } else if (code == 44) {//没有订单号：FenteRiaSDKPlatform 已关闭 google pay
                    FenteRiaSDKPlatform.getInstance().setCallBack(8, null);//失败
                }
            }
        });
    }

    public static void setSku(String productId) {
        mSku = productId;
    }

    /**
     * A paid purchase is reported to the server with the order number as payload, then consumed.
     */
    private static final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            MLog.e("IabPurchase:" + result.getMessage());
            if (!result.isSuccess() || purchase == null) {
                closeGooglePay();
                FenteRiaSDKPlatform.getInstance().setCallBack(8, null);//失败
                return;
            }
            // The signed purchase JSON and its signature travel together as one JSON string under
            // entrySignData, shaped like {"data":...,"sign":...}.
            Map<String, String> signMap = new HashMap<>();
            signMap.put("data", purchase.getOriginalJson());
            signMap.put("sign", purchase.getSignature());
            Map<String, String> upMap = new HashMap<>();
            upMap.put("orderNo", purchase.getDeveloperPayload());
            upMap.put("orderNoGoogle", purchase.getOrderId());
            upMap.put("entrySignData", JsonUtils.toJson(signMap));
            upMap.put("af_revenue", purchase.getPrice());
            upMap.put("af_currency", purchase.getCurrency());
            upMap.put("af_content_id", purchase.getSku());
            // Consumption starts right after payGooglePay returns and does not look at any answer
            // from it.
            FenteRiaSDKPlatform.getInstance().payGooglePay(upMap);
            if (mHelper != null) {//消耗商品
                mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        // The consume result is only logged; no platform callback is sent from
                        // here.
                        MLog.e("IabConsume:" + result.getMessage());
                    }
                });
            }
        }
    };

    //关闭google pay
    public static void closeGooglePay() {
        // The field is cleared even when it was already null, so after every call isHelperNull and
        // the order listener see the closed state.
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
    }

    public static boolean isHelperNull() {
        return mHelper == null;
    }

    public static IabHelper getHelper() {
        return mHelper;
    }
}
