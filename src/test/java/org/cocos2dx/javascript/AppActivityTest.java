/*
 * Tests AppActivity through the Harness: the logo showing the app name until the game's first
 * getPackageName, the startup time taken at that moment, and a pending login that is retried when
 * the activity resumes until a Google sign-in result completes it.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.digging.rxah.gp.Harness;
import com.digging.rxah.gp.R;
import com.fenteria.fenteria.activity.LoginActivity;
import com.fenteria.fenteria.utils.GoogleUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/** AppActivity: the logo until startup is done, and its events reaching the SDK. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void packageNameEndsStartupOnce() throws Exception {
        Harness h = new Harness();
        long t0 = SystemClock.uptimeMillis();
        AppActivity act = h.start();
        // The clock time used by h.start itself; it is the slack allowed on top of 1234 ms below.
        long setup = SystemClock.uptimeMillis() - t0;
        String name = h.app.getString(R.string.app_name);
        assertEquals(name, ((TextView) act.findViewById(R.id.textView)).getText().toString());
        // Before the game asks for the package name, startup time reads "0".
        assertEquals("0", h.run("getStartupTime", ""));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1234));
        assertEquals(name, h.run("getPackageName", ""));
        // The first getPackageName ends startup and removes the logo view.
        assertNull(act.findViewById(R.id.textView));
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        h.run("getPackageName", "");
        long time = Long.parseLong(h.run("getStartupTime", ""));
        // The call 100 ms later does not move the value, so the time stays between 1234 and 1234 +
        // setup rather than reaching 1334.
        assertTrue(time + "", time >= 1234 && time <= 1234 + setup);
    }

    @Test
    public void pendingLoginRetriesOnResumeAndGoogleResultLogsIn() throws Exception {
        Harness h = new Harness();
        AppActivity act = h.start();
        h.run("SDK_login", "");
        assertEquals(LoginActivity.class, h.top().getClass());
        assertEquals("LOGINING", h.run("SDK_getState", ""));
        // Resuming the first screen schedules a retry of the pending login: at 499 ms there are
        // still two screens, and at 500 ms a third LoginActivity opens.
        h.screens.get(0).resume();
        h.pass(Duration.ofMillis(499));
        assertEquals(2, h.screens.size());
        h.pass(Duration.ofMillis(1));
        assertEquals(3, h.screens.size());
        assertEquals(LoginActivity.class, h.top().getClass());

        // A Google result with RC_SIGN_LOGIN, delivered straight to the game activity, completes
        // the login with subChannel dh_google.
        shadowOf(act).callOnActivityResult(GoogleUtils.RC_SIGN_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-42").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "tok"));
        h.settle();
        List<String> js = h.js();
        assertTrue(js.get(js.size() - 1), js.get(js.size() - 1).matches(
                "NaUtils\\.SDK_onLoginRes\\(0, \\{accountId: \".+\", channelId: \"dh\", subChannel: \"dh_google\".*"));
        assertEquals("LOGINSUCCESS", h.run("SDK_getState", ""));
        int n = h.screens.size();
        // Once logged in, a pause and resume opens no new screen within a second.
        h.screens.get(0).pause().resume();
        h.pass(Duration.ofSeconds(1));
        assertEquals(n, h.screens.size());
    }
}
