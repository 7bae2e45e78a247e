/*
 * Drives one interactive session of the game from the terminal. main runs the session test through
 * JUnit and turns its outcome into an exit code. session prepares the device, starts the game
 * through Harness and reads standard input one line at a time. Each line becomes a Harness action
 * or, failing that, a game command with the rest of the line as its argument. Harness counts what
 * it has already reported, so each print shows only what the line changed.
 */
package com.digging.rxah.gp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;

/**
 * The start: runs the game in Robolectric against the backend stand-in and reads commands from
 * standard input, a line at a time (see README.md), printing what each one changed.
 */
@RunWith(RobolectricTestRunner.class)
public class Console {

    public static void main(String[] args) {
        // Set before runClasses creates the Robolectric runner, which is where the property is
        // read.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Exit code 0 only when session passed; a failed assertion or an exception thrown out of
        // session gives 1.
        System.exit(JUnitCore.runClasses(Console.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        Harness h = new Harness();
        // The person at the device allows what the screens ask for.
        shadowOf(h.app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device has what a phone has: an ANDROID_ID, a battery state, external storage and a mobile signal.
        Settings.Secure.putString(h.app.getContentResolver(), Settings.Secure.ANDROID_ID, "5c6a1f0e93b2d478");
        // A sticky broadcast, so a receiver registered later still gets level 82 of scale 100.
        h.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 82).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ShadowEnvironment.addExternalDir("sdcard");
        // Started after the device setup, so the first screen already sees the permissions, ID,
        // battery and storage.
        h.start();
        // The phone reports its signal to the listener that the game registered on its screen.
        shadowOf((TelephonyManager) h.top().getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(
                SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(
                        CellSignalStrengthGsmBuilder.newBuilder().setRssi(-75).build())).build());
        print(h);
        System.out.println("ready: NAME [ARG] | click ID | type ID TEXT | back | result OK|CANCELED [key=value ...] | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Ends at end of input or on a line that is just quit, with surrounding spaces ignored.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            // At most three parts, so type keeps the spaces in its text: "type et_account my name"
            // gives w[2] = "my name".
            String[] w = line.trim().split(" ", 3);
            // Any RuntimeException, such as ArrayIndexOutOfBoundsException from "click" with no
            // ID, is printed and the loop goes on.
            try {
                if (w[0].isEmpty()) {
                    // continue also skips the print at the end of the body, so a blank line prints
                    // nothing.
                    continue;
                } else if (w[0].equals("click")) {
                    h.click(w[1]);
                } else if (w[0].equals("type")) {
                    h.type(w[1], w.length > 2 ? w[2] : "");
                } else if (w[0].equals("back")) {
                    h.back();
                } else if (w[0].equals("result")) {
                    Intent data = new Intent();
                    // Every word with '=' after its first character becomes a string extra: "a=1
                    // b=x=y" gives a to 1 and b to x=y, while OK or "=z" are skipped.
                    for (String kv : line.trim().split(" +")) {
                        int eq = kv.indexOf('=');
                        if (eq > 0) {
                            data.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
                        }
                    }
                    // Anything other than exactly OK counts as canceled.
                    h.result(w[1].equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                } else {
                    // The argument is everything after the first space: "SDK_pay {a:1, b:2}"
                    // passes "{a:1, b:2}" whole, and a bare name passes "".
                    String arg = line.trim().indexOf(' ') < 0 ? "" : line.trim().substring(line.trim().indexOf(' ') + 1);
                    System.out.println("=> " + h.run(w[0], arg));
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
            print(h);
        }
    }

    /**
     * Draining changes moves Harness's seen-markers forward; the flush makes the output appear
     * before the next line is read.
     */
    private static void print(Harness h) {
        for (String s : h.changes()) {
            System.out.println(s);
        }
        System.out.flush();
    }
}
