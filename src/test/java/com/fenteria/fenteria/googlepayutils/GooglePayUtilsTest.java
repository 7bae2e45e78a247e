/*
 * Tests paying from the game. A Harness with a logged-in member runs SDK_pay, the billing host
 * screen is answered with RESULT_OK, and the test checks the backend's records, the pay-result
 * script the game heard, the billing helper and the stored pending reports.
 * IabHelper.payNextPurchase and backend.failNext set up the next purchase or failure and must be
 * called before pay.
 */
package com.fenteria.fenteria.googlepayutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.IabHelper;
import com.digging.rxah.gp.Harness;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** SDK_pay from the game through billing and order/doGooglePay, and the replay of unanswered reports. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayUtilsTest {
    /**
     * Has no closing brace; callers append "}", and the roleId-less request writes its own
     * complete object.
     */
    private static final String PAY = "{code:'gem_1',extInfo:'x',zoneId:'1',zoneName:'S1',roleId:'r1'";
    private static final String OK = "NaUtils.SDK_onPayRes(true)";
    private static final String FAIL = "NaUtils.SDK_onPayRes(false)";
    private static final String GP = "order/doGooglePay";

    /** Starts the game and registers a member account through the login screens. */
    private static Harness login() throws Exception {
        Harness h = Harness.loggedIn("payer1");
        assertNotNull(h.backend.account("payer1").get("token"));
        return h;
    }

    /** Runs SDK_pay and answers the store screen with RESULT_OK. */
    private static void pay(Harness h) {
        h.run("SDK_pay", PAY + "}");
        Intent store = h.lastHost();
        assertEquals(IabHelper.ACTION_PURCHASE, store.getAction());
        assertEquals("gem_1", store.getStringExtra(IabHelper.EXTRA_SKU));
        // Empty data; the outcome depends on whether payNextPurchase prepared a purchase
        // beforehand.
        h.result(Activity.RESULT_OK, new Intent());
    }

    @Test
    public void unpaidOrFieldMissingDeliversNothing() throws Exception {
        Harness h = login();
        // Without roleId no order number is requested.
        h.run("SDK_pay", "{code:'gem_1',extInfo:'x',zoneId:'1',zoneName:'S1'}");
        assertEquals(0, h.backend.count("order/getOrderNo"));
        pay(h);
        assertEquals(1, h.backend.count("order/getOrderNo"));
        // With no purchase prepared, RESULT_OK still counts as unpaid: the game hears false, the
        // helper is released and nothing is reported.
        assertTrue(h.js().contains(FAIL));
        assertFalse(h.js().contains(OK));
        assertTrue(GooglePayUtils.isHelperNull());
        assertEquals(0, h.backend.count(GP));
        // No order number: billing is closed and the game hears the failure.
        h.backend.failNext("order/getOrderNo");
        // Counts scripts first, so exactly one new one, the failure, can be checked.
        int heard = h.js().size();
        h.run("SDK_pay", PAY + "}");
        assertEquals(heard + 1, h.js().size());
        assertEquals(FAIL, h.lastJs());
        assertTrue(GooglePayUtils.isHelperNull());
    }

    @Test
    public void paidIsDeliveredOnce() throws Exception {
        Harness h = login();
        IabHelper.payNextPurchase("0.99", "USD");
        pay(h);
        Map<String, String> sent = h.backend.last(GP);
        assertEquals(1, h.backend.count(GP));
        assertEquals("delivered", h.backend.orderState(sent.get("orderNo")));
        assertEquals("gem_1", sent.get("af_content_id"));
        assertEquals("0.99", sent.get("af_revenue"));
        assertEquals("USD", sent.get("af_currency"));
        // The signed purchase data carries the order number obtained for this payment.
        assertTrue(sent.get("entrySignData").contains(sent.get("orderNo")));
        assertTrue(h.js().contains(OK));
        assertFalse(h.js().contains(FAIL));
        assertTrue(GooglePayUtils.isHelperNull());
        // A delivered payment leaves nothing pending on the device.
        assertTrue(SPUtils.getPayMapList().isEmpty());
    }

    @Test
    public void failedReportIsKeptAndReplayedByInit() throws Exception {
        Harness h = login();
        IabHelper.payNextPurchase("4.99", "EUR");
        // Only the next doGooglePay fails, so the order stays "new" and its report is kept on the
        // device.
        h.backend.failNext(GP);
        pay(h);
        String orderNo = h.backend.last(GP).get("orderNo");
        assertEquals("new", h.backend.orderState(orderNo));
        assertEquals(1, SPUtils.getPayMapList().size());
        Map<String, String> map = new HashMap<>();
        map.put("shortName", "rxah");
        map.put("direction", "0");
        map.put("platformCode", "02");
        // init with this configuration sends the kept report again: the count reaches 2 with the
        // same order number and the pending list empties.
        FenteRiaSDKPlatform.getInstance().init(map);
        h.settle();
        assertEquals(2, h.backend.count(GP));
        assertEquals(orderNo, h.backend.last(GP).get("orderNo"));
        assertEquals("delivered", h.backend.orderState(orderNo));
        assertTrue(SPUtils.getPayMapList().isEmpty());
    }
}
