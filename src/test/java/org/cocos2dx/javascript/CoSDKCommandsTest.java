/*
 * Checks the SDK_* commands the game sends through h.run: login with a stored account, escaping in
 * the login JavaScript, role reports in commitGameInfo, the update check dialog, and commands that
 * do nothing. Results are read from the backend's last request for each path (via sent), the
 * JavaScript record, the screen stack, and the Facebook and AppsFlyer log tags.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.digging.rxah.gp.Harness;
import com.fenteria.fenteria.activity.LoginActivity;
import com.fenteria.fenteria.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CoSDKCommandsTest {
    /**
     * A JSON fragment without braces, spliced into each commitGameInfo payload. Its vip of 2 is
     * what appears as roleVipLevel=2.
     */
    private static final String ROLE = "\"roleId\":\"r1\",\"roleName\":\"Ann\",\"zoneId\":\"3\",\"zoneName\":\"S3\",\"vip\":\"2\"";

    /** Checks fields ("name=value") of the last request to path. */
    private static void sent(Harness h, String path, String... fields) {
        Map<String, String> f = h.backend.last(path);
        for (String kv : fields) {
            // The -1 limit keeps a trailing empty string, so "partyName=" checks for an empty
            // value instead of failing on p[1].
            String[] p = kv.split("=", -1);
            assertEquals(kv, p[1], f.get(p[0]));
        }
    }

    private static List<String> events() {
        List<String> out = new ArrayList<>();
        // The Facebook event names in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            out.add(item.msg);
        }
        return out;
    }

    @Test
    public void loginWithStoredAccountWhileTokenLives() throws Exception {
        Harness h = new Harness();
        h.start();
        // With no stored account, SDK_login opens LoginActivity and sends no loginInit.
        h.run("SDK_login", "");
        assertTrue(h.top() instanceof LoginActivity);
        assertEquals(0, h.backend.count("user/loginInit"));
        h.register("player1");
        int heard = h.js().size();
        // With a stored account and a valid token, SDK_login calls loginInit once and sends
        // exactly one login result, with no screen opened.
        h.run("SDK_login", "");
        assertEquals(1, h.backend.count("user/loginInit"));
        assertEquals(heard + 1, h.js().size());
        assertEquals("NaUtils.SDK_onLoginRes(0, {accountId: \"player1\", channelId: \"dh\", subChannel: \"dh_dh\", token: \""
                + h.backend.account("player1").get("token") + "\", })", h.lastJs());
        assertEquals("LOGINSUCCESS", h.run("SDK_getState", ""));
        // With a stale token, loginInit is called again but fails, so LoginActivity opens and no
        // new JavaScript is sent.
        SPUtils.putString("token", "stale");
        h.run("SDK_login", "");
        assertEquals(2, h.backend.count("user/loginInit"));
        assertTrue(h.top() instanceof LoginActivity);
        assertEquals(heard + 1, h.js().size());
    }

    @Test
    public void loginValuesStayInsideTheirStrings() throws Exception {
        Harness h = Harness.loggedIn("pl\"ay\\er");
        // The quote and backslash are escaped inside the JavaScript string, so pl"ay\er becomes
        // pl\"ay\\er.
        assertTrue(h.lastJs(), h.lastJs().startsWith("NaUtils.SDK_onLoginRes(0, {accountId: \"pl\\\"ay\\\\er\", channelId: \"dh\""));
    }

    @Test
    public void commitGameInfoReachesTheBackend() throws Exception {
        Harness h = Harness.loggedIn("player1");
        // loginGame maps zmName to partyName, diamond to balance and vip to roleVipLevel, and
        // sends isNewRole=0.
        h.run("SDK_commitGameInfo", "{\"dataType\":\"loginGame\"," + ROLE
                + ",\"zmName\":\"Guild\",\"roleLevel\":\"12\",\"diamond\":\"30\"}");
        sent(h, "user/settingUserInfo", "loginName=player1", "roleId=r1", "roleName=Ann", "zoneId=3", "zoneName=S3",
                "partyName=Guild", "roleLevel=12", "roleVipLevel=2", "balance=30", "isNewRole=0");
        h.run("SDK_commitGameInfo", "{\"dataType\":\"createRole\"," + ROLE + "}");
        // createRole sends defaults: partyName empty, roleLevel 1, roleVipLevel 0 even though the
        // role's vip is 2, balance 0, and isNewRole=1.
        sent(h, "user/settingUserInfo", "roleId=r1", "partyName=", "roleLevel=1", "roleVipLevel=0", "balance=0", "isNewRole=1");
        h.run("SDK_commitGameInfo", "{\"dataType\":\"updateName\"," + ROLE.replace("Ann", "Bob") + "}");
        sent(h, "user/updateRoleName", "loginName=player1", "roleId=r1", "roleName=Bob", "zoneId=3", "zoneName=S3");
        h.run("SDK_commitGameInfo", "{\"dataType\":\"levelUp\"," + ROLE + ",\"roleLevel\":\"50\"}");
        // Reaching level 50 also logs "level50 null" to AppsFlyer and a "level50" Facebook event.
        sent(h, "user/upgradeRoleLevel", "loginName=player1", "roleId=r1", "roleLevel=50", "roleVipLevel=2", "zoneName=S3");
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").toString().contains("level50 null"));
        // taskComplete with taskNo 10000 posts upgradeRoleLevel again and adds the "First Reward"
        // event.
        h.run("SDK_commitGameInfo", "{\"dataType\":\"taskComplete\",\"taskNo\":\"10000\"," + ROLE + ",\"roleLevel\":\"51\"}");
        sent(h, "user/upgradeRoleLevel", "roleLevel=51");
        assertEquals("[Complete Registration, Login, Create Role, level50, First Reward]", events().toString());
        h.run("SDK_commitGameInfo", "{\"dataType\":\"loginGame\"," + ROLE + ",\"roleLevel\":\"12\",\"diamond\":\"30\"}");
        // A repeated loginGame posts no new settingUserInfo: the count stays at two, one from
        // loginGame and one from createRole.
        assertEquals(2, h.backend.count("user/settingUserInfo"));
    }

    @Test
    public void checkUpdate() throws Exception {
        Harness h = new Harness();
        h.start();
        // When the backend's version is not newer, the reply is "1" and the game is told false
        // without a dialog.
        assertEquals("1", h.run("SDK_checkUpdate", ""));
        assertEquals("NaUtils.SDK_checkUpdateRes(false)", h.lastJs());
        int heard = h.js().size();
        h.backend.latestVersion = "1.1.0";
        h.run("SDK_checkUpdate", "");
        // Declining the 1.1.0 update closes the dialog and reports false exactly once.
        h.click("negativeButton");
        assertNull(h.dialog());
        assertEquals(heard + 1, h.js().size());
        assertEquals("NaUtils.SDK_checkUpdateRes(false)", h.lastJs());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + h.app.getPackageName()))
                .setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Registers a store activity for the market intent so the positive button can launch it.
        // Tapping it opens the store page and sends no JavaScript.
        shadowOf(h.app.getPackageManager()).addResolveInfoForIntent(market, store);
        h.run("SDK_checkUpdate", "");
        h.click("positiveButton");
        assertEquals(market.getData(), h.lastHost().getData());
        assertEquals(heard + 1, h.js().size());
        h.backend.latestVersion = "2.0.0";
        SPUtils.putString("platformCode", "01");
        h.run("SDK_checkUpdate", "");
        // With latest version 2.0.0 and platformCode 01 stored, the decline button is hidden, and
        // accepting reports true.
        assertEquals(View.GONE, h.find("negativeButton").getVisibility());
        h.click("positiveButton");
        assertEquals("NaUtils.SDK_checkUpdateRes(true)", h.lastJs());
    }

    @Test
    public void channelPropAndTryExitAreNotOverridden() throws Exception {
        Harness h = new Harness();
        Activity game = h.start();
        // The exit prop is empty, and SDK_tryExit sends nothing, leaves the game on top without
        // finishing it, and shows no dialog.
        assertEquals("", h.run("SDK_getChannelProp", "{\"prop\":\"exit\"}"));
        int heard = h.js().size();
        h.run("SDK_tryExit", "");
        assertEquals(heard, h.js().size());
        assertSame(game, h.top());
        assertFalse(game.isFinishing());
        assertNull(h.dialog());
    }
}
