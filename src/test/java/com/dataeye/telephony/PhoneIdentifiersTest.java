/*
 * Tests PhoneIdentifiers against a Robolectric telephony service whose per-slot values the test
 * sets directly. One test checks that device and subscriber IDs from the main reading and both
 * slots are returned once each and that bad ones are dropped. The other checks the locale tag
 * produced for several locales.
 */
package com.dataeye.telephony;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneIdentifiersTest.SlotShadow.class)
public class PhoneIdentifiersTest {
    /** Robolectric's shadow lacks the per-slot subscriber ID; this one keeps it per slot. */
    @Implements(TelephonyManager.class)
    public static class SlotShadow extends ShadowTelephonyManager {
        /**
         * Maps a slot number to its subscriber ID; a slot never put returns null.
         */
        final Map<Integer, String> subscribers = new HashMap<>();

        @Implementation
        protected String getSubscriberId(int slot) {
            return subscribers.get(slot);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SlotShadow tm = Shadow.extract(app.getSystemService(Context.TELEPHONY_SERVICE));

    /**
     * Sets the main, slot 0 and slot 1 values for both kinds of ID at once, so each block of a
     * test starts from a known state.
     */
    private void ids(String id, String slot0, String slot1, String sub, String sub0, String sub1) {
        tm.setDeviceId(id);
        tm.setDeviceId(0, slot0);
        tm.setDeviceId(1, slot1);
        tm.setSubscriberId(sub);
        tm.subscribers.put(0, sub0);
        tm.subscribers.put(1, sub1);
    }

    /**
     * Sets ignore order, and the size check catches repeats: got [a, a, b] against want a, b has
     * equal sets but size 3, so it fails.
     */
    private static void same(List<?> got, String... want) {
        assertEquals(new HashSet<>(Arrays.asList(want)), new HashSet<Object>(got));
        assertEquals(want.length, got.size());
    }

    @Test
    public void idsFromBothSlotsValidOnce() {
        // The permission is granted first because reading these IDs requires READ_PHONE_STATE.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ids("860000000000011", "860000000000011", "860000000000029",
                "460001234567890", "460001234567890", "46002987654321");
        // The main and slot 0 readings are equal for both kinds, so three readings give two IDs
        // each.
        same(PhoneIdentifiers.getDeviceIds(app), "860000000000011", "860000000000029");
        same(PhoneIdentifiers.getSubscriberIds(app), "460001234567890", "46002987654321");
        // Repeated digits, 10 and 20 characters are left out; 11 and 19 pass.
        ids("555555555555555", "1234567890", "12345678901234567890",
                "4444444444444", "46000123456", "4600012345678901234");
        // No arguments after got means an empty result is expected.
        same(PhoneIdentifiers.getDeviceIds(app));
        same(PhoneIdentifiers.getSubscriberIds(app), "46000123456", "4600012345678901234");
        tm.setSimOperator("46000");
        // The operator string is returned as the service gives it.
        assertEquals("46000", PhoneIdentifiers.getSimOperator(app));
    }

    @Test
    public void localeTags() {
        Locale[] in = {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, new Locale("pt", "BR"), Locale.UK, Locale.FRANCE};
        // Only zh and pt keep a lower-case country; en_GB and fr_FR reduce to the bare language.
        String[] out = {"zh-cn", "zh-tw", "pt-br", "en", "fr"};
        for (int i = 0; i < in.length; i++) {
            Configuration c = new Configuration(app.getResources().getConfiguration());
            c.setLocale(in[i]);
            assertEquals(out[i], PhoneIdentifiers.getLocaleTag(app.createConfigurationContext(c)));
        }
    }
}
