/*
 * Checks PackOkHttpUtils against the Harness's fake backend, with every callback outcome appended
 * to the shared heard list so each step asserts the whole sequence so far. postHttpAnswersByCode
 * runs one Harness through four calls in order: a success, a nonzero server code, a response that
 * cannot be parsed, and a call made while offline. failedPayIsSavedUntilAnswered sends postPay
 * through a dropped request and its timed retry. The heard list and the listener are instance
 * fields, and JUnit builds a fresh instance for each test, so no outcomes carry over between
 * tests.
 */
package com.fenteria.fenteria.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.digging.rxah.gp.Harness;
import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.entity.HttpBaseBean;
import com.fenteria.fenteria.entity.LoginBean;
import com.fenteria.fenteria.entity.PaySpPutBean;
import com.fenteria.fenteria.entity.SysInitBean;
import com.fenteria.fenteria.utils.Constant;
import com.fenteria.fenteria.utils.JsonUtils;
import com.fenteria.fenteria.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PackOkHttpUtilsTest {
    /**
     * Holds one "ok" or "error" per callback, in call order. Assertions compare its toString, so
     * both the count and the order of outcomes are checked.
     */
    private final List<String> heard = new ArrayList<>();
    private final PackOkHttpUtils.HttpCallBackListener<HttpBaseBean> listener =
            new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
                @Override
                public void onSuccess(HttpBaseBean t, String response) {
                    heard.add("ok");
                }

                @Override
                public void onError(String errorMsg) {
                    heard.add("error");
                }
            };

    /**
     * Pairs alternating arguments into a map, so map("x", "1") gives {x=1} and map() gives an
     * empty map. An odd number of arguments throws ArrayIndexOutOfBoundsException when kv[i + 1]
     * is read.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Common fields go along; code 0 reaches onSuccess, another code or an unreadable answer onError; offline sends nothing. */
    @Test
    public void postHttpAnswersByCode() throws Exception {
        Harness h = new Harness();
        h.start();
        // The token and phone info are stored before posting because the expected body below
        // includes "tk" and the device fields among the common ones.
        SPUtils.putString(Constant.TOKEN, "tk");
        SPUtils.putPhoneInfo();
        PackOkHttpUtils.postHttp(h.app, SysInitBean.class, ApiConfig.SYS_INIT, true, map("x", "1"), listener);
        // The dialog is already visible right after the call and is gone after settle, so the
        // request completes on work that settle drains.
        assertNotNull(h.dialog());
        h.settle();
        assertNull(h.dialog());
        Map<String, String> f = h.backend.last("sys/init");
        // Whole-map equality: the body must be the caller's x=1 plus exactly these common fields,
        // with nothing extra.
        assertEquals(map("x", "1", "versionNo", MyApp.getAppContext().getVersionName(), "token", "tk",
                "deviceType", "0", "lang", SPUtils.getString(Constant.LANG), "appId", "YOUR_APP_ID",
                "phoneModel", Build.MODEL, "mobileSysVersion", Build.VERSION.RELEASE, "platformCode", "02"), f);
        assertEquals("[ok]", heard.toString());

        // An unknown login makes the backend answer with a nonzero code, so the listener gets
        // "error" and the server's message is shown as a toast.
        PackOkHttpUtils.postHttp(h.app, LoginBean.class, ApiConfig.USER_PLATFORMLOGIN, true,
                map("loginName", "nobody", "password", "x"), listener);
        h.settle();
        assertEquals("[ok, error]", heard.toString());
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());

        // The protocol page is HTML, not JSON, so the answer cannot be read and the listener gets
        // a second "error".
        PackOkHttpUtils.postHttp(h.app, SysInitBean.class, ApiConfig.API_URL + "protocol/index.html", false, map(), listener);
        h.settle();
        assertEquals("[ok, error, error]", heard.toString());

        // With no active network, the error arrives before settle. The sys/init count stays at the
        // two sent before going offline, which shows this call never reached the backend.
        shadowOf((ConnectivityManager) h.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PackOkHttpUtils.postHttp(h.app, SysInitBean.class, ApiConfig.SYS_INIT, false, map(), listener);
        assertEquals("[ok, error, error, error]", heard.toString());
        h.settle();
        assertEquals(2, h.backend.count("sys/init"));
        assertEquals(h.app.getString(R.string.str_no_network_down_toast), ShadowToast.getTextOfLatestToast());
    }

    /** A pay report that gets no answer is saved, told to the caller and retried 10 s later; the answer clears it. */
    @Test
    public void failedPayIsSavedUntilAnswered() throws Exception {
        // Makes the first doGooglePay get no answer, so the pay report takes the save path.
        Harness h = new Harness();
        h.start();
        h.backend.failNext("order/doGooglePay");
        PackOkHttpUtils.postPay(h.app, HttpBaseBean.class, ApiConfig.DO_GOOGLE_PAY, 0,
                map("orderNoGoogle", "G1", "orderNo", "o1", "entrySignData", "s"), listener);
        h.settle();
        // orderNoGoogle is missing from the sent fields, yet it is kept in the saved entry below
        // as both its key and part of its stored body.
        assertEquals(map("orderNo", "o1", "entrySignData", "s"), sent(h));
        List<PaySpPutBean> saved = SPUtils.getPayMapList();
        assertEquals(1, saved.size());
        assertEquals("G1", saved.get(0).getOrderNoGoogle());
        Map<String, String> body = JsonUtils.getMap(saved.get(0).getUpMapStr());
        assertEquals("G1|o1|s", body.get("orderNoGoogle") + "|" + body.get("orderNo") + "|" + body.get("entrySignData"));
        // No dialog and no callback yet: the failure is only saved until the retry runs.
        assertNull(h.dialog());
        assertEquals("[]", heard.toString());

        // Ten seconds later the caller gets a single "error" with the offline toast. The backend
        // sees a second doGooglePay with the same fields, and its answer empties the saved list.
        h.pass(Duration.ofSeconds(10));
        assertEquals("[error]", heard.toString());
        assertEquals(h.app.getString(R.string.str_no_network_down_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(2, h.backend.count("order/doGooglePay"));
        assertEquals(map("orderNo", "o1", "entrySignData", "s"), sent(h));
        assertEquals(0, SPUtils.getPayMapList().size());
    }

    /** The pay fields of the last doGooglePay request, without the common ones. */
    private static Map<String, String> sent(Harness h) {
        // Copied so that removing keys changes only this local map.
        Map<String, String> f = new HashMap<>(h.backend.last("order/doGooglePay"));
        // getParamsMap on an empty map returns only the common fields, so its key set is exactly
        // what has to be stripped to leave the pay fields.
        f.keySet().removeAll(PackOkHttpUtils.getParamsMap(new HashMap<String, String>()).keySet());
        return f;
    }
}
