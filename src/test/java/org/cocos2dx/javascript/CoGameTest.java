/*
 * Runs the game's string commands through h.run after the Harness has started AppActivity. Each
 * test sets Robolectric shadows for build, network, battery, settings, storage or locale, then
 * compares the command's string reply. Commands that read system state are queried again after
 * that state changes, to show which values are read fresh each time and which are made once and
 * kept.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import com.digging.rxah.gp.Harness;
import com.digging.rxah.gp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/** The game's string commands, run through CoGame.runCmd after AppActivity started. */
@RunWith(RobolectricTestRunner.class)
public class CoGameTest {

    @Test
    public void deviceNameTellsEmulatorAndAvoidsRepeatedBrand() throws Exception {
        Harness h = new Harness();
        h.start();
        // An emulator product name gives "Emulator". Otherwise the reply is manufacturer plus
        // model, but a model that already starts with the brand is not prefixed a second time.
        ShadowBuild.setProduct("sdk_gphone64_arm64");
        assertEquals("Emulator", h.run("getDeviceName", ""));
        ShadowBuild.setProduct("redfin");
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 5");
        assertEquals("Google Pixel 5", h.run("getDeviceName", ""));
        ShadowBuild.setModel("Google Pixel 5");
        assertEquals("Google Pixel 5", h.run("getDeviceName", ""));
    }

    @Test
    public void netWorkInfoGivesWifiLevelsMobileSignalAndNone() throws Exception {
        Harness h = new Harness();
        h.start();
        ConnectivityManager cm = (ConnectivityManager) h.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf((WifiManager) h.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Pairs of RSSI and expected level: 0 and -50 give 3, -51 and -70 give 2, -71 gives 1, and
        // the positive 5 also gives 1.
        int[] rssi = {0, -50, -51, -70, -71, 5};
        String[] level = {"3", "3", "2", "2", "1", "1"};
        for (int i = 0; i < rssi.length; i++) {
            shadowOf(wifi).setRssi(rssi[i]);
            assertEquals("WIFI=" + level[i], h.run("getNetWorkInfo", ""));
        }

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        TelephonyManager tm = (TelephonyManager) AppActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.<CellSignalStrength>singletonList(
                        CellSignalStrengthGsmBuilder.newBuilder().setRssi(-95).build())).build());
        // A GSM cell with an RSSI of -95 reports MOBILE=3.
        assertEquals("MOBILE=3", h.run("getNetWorkInfo", ""));

        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the reply is "-=0".
        assertEquals("-=0", h.run("getNetWorkInfo", ""));
    }

    @Test
    public void batteryUsageComesFromStickyBroadcast() throws Exception {
        Harness h = new Harness();
        // Sent before start so the sticky broadcast already exists when queried: 37 of 50 gives 37
        // × 100 / 50 = 74.
        h.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50));
        h.start();
        assertEquals("74", h.run("getBatteryUsage", ""));
    }

    @Test
    public void deviceUuidIsMadeOnceFromAndroidIdAndBuild() throws Exception {
        Harness h = new Harness();
        Settings.Secure.putString(h.app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        h.start();
        String dev = Build.BRAND + "/" + Build.PRODUCT + "/" + Build.DEVICE + "/" + Build.ID + "/" + Build.VERSION.INCREMENTAL;
        // The UUID's high bits are the hash of ANDROID_ID and its low bits the hash of the build
        // string.
        String uuid = new UUID("a1b2".hashCode(), dev.hashCode()).toString();
        assertEquals(uuid, h.run("getDeviceUUID", ""));
        Settings.Secure.putString(h.app.getContentResolver(), Settings.Secure.ANDROID_ID, "c3");
        // Changing ANDROID_ID afterwards leaves the reply unchanged, so the UUID is made once and
        // kept.
        assertEquals(uuid, h.run("getDeviceUUID", ""));
    }

    @Test
    public void fixedValuesAndUnknownCommand() throws Exception {
        Harness h = new Harness();
        h.start();
        assertEquals("dh", h.run("getChannelId", ""));
        assertEquals(h.app.getString(R.string.game_id), h.run("getGameId", ""));
        assertEquals(h.app.getString(R.string.google_play), h.run("get_isGooglePackage", ""));
        // With no external storage directory the OBB path is "".
        assertEquals("", h.run("SDK_googleGetObbFile", ""));
        ShadowEnvironment.addExternalDir("sd");
        Locale before = Locale.getDefault();
        // An Arabic default locale with Arabic-Indic digits checks that the digit in the OBB file
        // name stays ASCII.
        Locale.setDefault(Locale.forLanguageTag("ar-EG-u-nu-arab"));
        assertEquals(new File(h.app.getObbDir(), "main.1.com.digging.rxah.gp.obb").getPath(),
                h.run("SDK_googleGetObbFile", ""));
        // Restores the default locale so later tests format numbers as before.
        Locale.setDefault(before);
        // An empty command returns "".
        assertEquals("", h.run("", ""));
    }

    @Test
    public void stateIsInitingUntilSysInitSucceeds() throws Exception {
        Harness h = new Harness();
        // When the first sys/init fails, the state stays INITING. A second Harness, whose backend
        // answers normally, reaches INITSUCCESS.
        h.backend.failNext("sys/init");
        h.start();
        assertEquals("INITING", h.run("SDK_getState", ""));
        h = new Harness();
        h.start();
        assertEquals("INITSUCCESS", h.run("SDK_getState", ""));
    }
}
