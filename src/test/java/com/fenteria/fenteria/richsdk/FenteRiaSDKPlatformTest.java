/*
 * Drives the SDK's game-facing calls from start to finish. Each test logs in through the Harness,
 * then issues commands through h.run or directly on FenteRiaSDKPlatform, and feeds fake sign-in or
 * share results back with h.result. The effects are checked in three places: the JavaScript sent
 * to the game (lastJs), the backend's account records, and the values SPUtils stored. Steps within
 * a test depend on earlier ones; for example, the Facebook bind only works because the Google bind
 * left BindAccountActivity on top.
 */
package com.fenteria.fenteria.richsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.digging.rxah.gp.Harness;
import com.fenteria.fenteria.activity.BindAccountActivity;
import com.fenteria.fenteria.activity.BindConfirmActivity;
import com.fenteria.fenteria.activity.LoginActivity;
import com.fenteria.fenteria.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The SDK's public calls from the game: bind, share, user info, silent and plain logout. */
@RunWith(RobolectricTestRunner.class)
public class FenteRiaSDKPlatformTest {
    /**
     * A complete role description in the loose single-quote style. The first share call in
     * shareEndsInResultTrueOrFalse passes only zoneId and never reaches user/getShare, so these
     * fields are what lets a share proceed.
     */
    private static final String SHARE = "{zoneId:'1',roleId:'r1',zoneName:'S1',roleName:'Hero'}";

    /** The test's own fragment: hands activity results on as a host fragment would. */
    public static class ShareFragment extends Fragment {
        /**
         * This fragment's only link to the SDK, so setShare's result must pass through here to
         * produce SDK_shareResult.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            SPluginWrapper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Starts the game and registers member1 through the login screens. */
    private static Harness login() throws Exception {
        // Also checks that the backend really issued a token, so later assertions that the token
        // was cleared or sent compare against a real value.
        Harness h = Harness.loggedIn("member1");
        assertNotNull(h.backend.account("member1").get("token"));
        return h;
    }

    @Test
    public void bindToGoogleThenFacebook() throws Exception {
        Harness h = login();
        h.run("SDK_bindAccount", "");
        assertTrue(h.top() instanceof BindAccountActivity);
        h.click("btn_bind_google");
        h.click("btn_bind_confirm");
        // The Google sign-in host intent was launched, and the intent passed to h.result acts as
        // the signed-in Google account.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", h.lastHost().getAction());
        h.result(Activity.RESULT_OK, new Intent().putExtra("id", "g-1").putExtra("email", "a@b.c"));
        assertEquals("NaUtils.SDK_bindAccountResult(true, 'google')", h.lastJs());
        assertEquals("g-1", h.backend.account("member1").get("googleNo"));
        // After the Google bind the bind screen stays open, so Facebook can be chosen next from
        // the same screen.
        assertTrue(h.top() instanceof BindAccountActivity);
        h.click("btn_bind_facebook");
        h.click("btn_bind_confirm");
        assertEquals("com.facebook.LOGIN", h.lastHost().getAction());
        h.result(Activity.RESULT_OK, new Intent().putExtra("user_id", "f-1").putExtra("access_token", "t"));
        assertEquals("NaUtils.SDK_bindAccountResult(true, 'facebook')", h.lastJs());
        assertEquals("f-1", h.backend.account("member1").get("facebookNo"));
        // After the second bind the confirm screen has closed and the stored login name is
        // unchanged.
        assertFalse(h.top() instanceof BindConfirmActivity);
        assertEquals("member1", SPUtils.getString("loginName"));
        // With both accounts bound, a new SDK_bindAccount still queries user/bindingCheck (two
        // calls in total) but no longer opens BindAccountActivity.
        h.back();
        h.run("SDK_bindAccount", "");
        assertEquals(2, h.backend.count("user/bindingCheck"));
        assertFalse(h.top() instanceof BindAccountActivity);
    }

    @Test
    public void shareEndsInResultTrueOrFalse() throws Exception {
        Harness h = login();
        // Missing roleId and the role fields, so the share stops before asking the backend.
        h.run("SDK_share", "{zoneId:'1'}");
        assertEquals(0, h.backend.count("user/getShare"));
        h.run("SDK_share", SHARE);
        assertEquals("com.facebook.SHARE", h.lastHost().getAction());
        assertTrue(h.lastHost().getStringExtra("quote").endsWith("Hero"));
        h.result(Activity.RESULT_OK, new Intent());
        assertEquals("NaUtils.SDK_shareResult(true)", h.lastJs());
        // Status 1 on success. The second share also returns RESULT_OK but carries an "error"
        // extra and reports false with status 0, so the extra decides the outcome, not the result
        // code.
        assertEquals("1", h.backend.last("user/doFbShare").get("status"));
        h.run("SDK_share", SHARE);
        h.result(Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals("NaUtils.SDK_shareResult(false)", h.lastJs());
        assertEquals("0", h.backend.last("user/doFbShare").get("status"));
        assertEquals("member1", h.backend.last("user/doFbShare").get("loginName"));
    }

    @Test
    public void setShareFromSupportFragmentReachesTheFragment() throws Exception {
        Harness h = new Harness();
        h.start();
        // A bare FragmentActivity is the host, and commitNow attaches the fragment before setShare
        // uses it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareFragment fragment = new ShareFragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "share").commitNow();
        Map<String, String> map = new HashMap<>();
        FenteRiaSDKPlatform.getInstance().setShare(fragment, "Dig", "http://example.com/s", map);
        h.settle();
        Intent share = h.lastHost();
        assertEquals("com.facebook.SHARE", share.getAction());
        assertEquals("http://example.com/s", share.getStringExtra("url"));
        shadowOf(host).receiveResult(share, Activity.RESULT_OK, new Intent());
        h.settle();
        assertEquals("NaUtils.SDK_shareResult(true)", h.lastJs());
        // The caller's own map receives the status, so setShare writes into the map it is given.
        assertEquals("1", map.get("status"));
    }

    @Test
    public void getUserInfoAndLoginOutSilentReachTheServer() throws Exception {
        Harness h = login();
        String token = SPUtils.getToken();
        // An empty map still produces a request carrying the stored loginName and token.
        FenteRiaSDKPlatform.getInstance().getUserInfo(new HashMap<String, String>());
        h.settle();
        assertEquals(1, h.backend.count("user/getUserInfo"));
        assertEquals("member1", h.backend.last("user/getUserInfo").get("loginName"));
        assertEquals(token, h.backend.last("user/getUserInfo").get("token"));
        // The silent logout clears the token on the backend but keeps the local login name, unlike
        // SDK_logout below, which clears both.
        FenteRiaSDKPlatform.getInstance().loginOutSilent("member1");
        h.settle();
        assertNull(h.backend.account("member1").get("token"));
        assertEquals("member1", SPUtils.getString("loginName"));
    }

    @Test
    public void logoutTellsTheGameAndClearsTheStoredLogin() throws Exception {
        Harness h = login();
        h.run("SDK_logout", "");
        assertEquals("NaUtils.SDK_onLogout()", h.lastJs());
        assertEquals("", SPUtils.getString("loginName"));
        assertEquals("", SPUtils.getToken());
        assertNull(h.backend.account("member1").get("token"));
        // With the stored login gone, SDK_login opens LoginActivity instead of logging in
        // automatically.
        h.run("SDK_login", "");
        assertTrue(h.top() instanceof LoginActivity);
    }
}
