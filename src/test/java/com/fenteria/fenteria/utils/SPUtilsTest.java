/*
 * Tests SPUtils's stored login, account list and pay list, and MyApp's locale at attach time. The
 * helpers flatten the stored lists into "key:value" strings, so one assertEquals checks content,
 * de-duplication and order together. Logins are built from a JSON reply with code 0, as a server
 * answer would be parsed.
 */
package com.fenteria.fenteria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.digging.rxah.gp.Harness;
import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.entity.AccountSpPutBean;
import com.fenteria.fenteria.entity.LoginBean;
import com.fenteria.fenteria.entity.PaySpPutBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

    /**
     * The userId is "u" followed by the token, so token t4 gives ut4, which the stored-values
     * assertion expects.
     */
    private static LoginBean login(String name, String token) {
        return JsonUtils.fromJson("{\"code\":0,\"data\":{\"token\":\"" + token + "\",\"userId\":\"u" + token
                + "\",\"loginName\":\"" + name + "\"}}", LoginBean.class);
    }

    private static String accounts() {
        List<String> out = new ArrayList<>();
        for (AccountSpPutBean a : SPUtils.getAccountList()) {
            out.add(a.getLoginName() + ":" + a.getPassword());
        }
        return out.toString();
    }

    private static String pays() {
        List<String> out = new ArrayList<>();
        for (PaySpPutBean p : SPUtils.getPayMapList()) {
            out.add(p.getOrderNoGoogle() + ":" + p.getUpMapStr());
        }
        return out.toString();
    }

    /**
     * The exact JavaScript the game must receive, including the trailing ", }". The platform
     * suffix is "dh" for login type "0" and "google" for type "2".
     */
    private static String loginRes(String name, String platform, String token) {
        return "NaUtils.SDK_onLoginRes(0, {accountId: \"" + name + "\", channelId: \"dh\", subChannel: \"" + platform
                + "\", token: \"" + token + "\", })";
    }

    /** A login is stored and reaches the game; each account is listed once, newest last; logout keeps the list. */
    @Test
    public void loginIsStoredListedAndHeard() throws Exception {
        Harness h = new Harness();
        h.start();
        // The overload that takes a password adds the account to the list. Logging "a" in again
        // replaces its entry, moves it to the end and updates the password to p3. The two-argument
        // "g" login is never listed.
        SPUtils.putLoginName(login("a", "t1"), "p1", "0");
        SPUtils.putLoginName(login("b", "t2"), "p2", "0");
        SPUtils.putLoginName(login("a", "t3"), "p3", "0");
        SPUtils.putLoginName(login("g", "t4"), "2");
        // Lets the queued login calls reach the JavaScript record read below.
        h.settle();
        assertEquals("[b:p2, a:p3]", accounts());
        assertEquals("t4|ut4|g|2", SPUtils.getToken() + "|" + SPUtils.getString(Constant.USERID) + "|"
                + SPUtils.getString(Constant.LOGIN_NAME) + "|" + SPUtils.getString(Constant.LOGIN_TYPE));
        List<String> js = h.js();
        assertTrue(js.toString(), js.contains(loginRes("a", "dh_dh", "t3")));
        assertEquals(loginRes("g", "dh_google", "t4"), js.get(js.size() - 1));

        // After clearing, token, userId and loginName read as empty. Login type returns the
        // default "x", so it is removed rather than set to "".
        SPUtils.clearUserInfo();
        assertEquals("|||x", SPUtils.getToken() + "|" + SPUtils.getString(Constant.USERID) + "|"
                + SPUtils.getString(Constant.LOGIN_NAME) + "|" + SPUtils.getString(Constant.LOGIN_TYPE, "x"));
        assertEquals("[b:p2, a:p3]", accounts());
    }

    /** The pay list keeps one entry per order, newest last; removing drops only that order. */
    @Test
    public void payListKeepsOneEntryPerOrder() throws Exception {
        // The Harness is built for the app setup only and is never started.
        new Harness();
        assertEquals("[]", pays());
        SPUtils.addPayMap(new PaySpPutBean("x", "1"));
        SPUtils.addPayMap(new PaySpPutBean("y", "2"));
        // A second "x" replaces the first and moves to the end, so the result is [y:2, x:3].
        SPUtils.addPayMap(new PaySpPutBean("x", "3"));
        assertEquals("[y:2, x:3]", pays());
        SPUtils.removePayMap("y");
        // Removing an order that is not stored ("z") changes nothing.
        SPUtils.removePayMap("z");
        assertEquals("[x:3]", pays());
    }

    /** The stored language reaches the resources while the app is attached, before it has an application context. */
    @Test
    public void storedLanguageAppliesWhileTheAppAttaches() throws Exception {
        Harness h = new Harness();
        SPUtils.putString(Constant.LANG, "fr_FR");
        // A context whose getApplicationContext returns null, so MyApp has to apply the language
        // while no application context exists yet.
        final Context attaching = new ContextWrapper(h.app.getBaseContext()) {
            @Override
            public Context getApplicationContext() {
                return null;
            }
        };
        // The instance initializer reaches the protected attachBaseContext of a fresh MyApp.
        new MyApp() {
            {
                attachBaseContext(attaching);
            }
        };
        assertEquals(Locale.FRANCE, h.app.getResources().getConfiguration().getLocales().get(0));
    }
}
