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
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PhoneIdentifiersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

    @Test
    public void idsFromBothSlotsValidAndOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        tm.setDeviceId("860000000000011");
        tm.setDeviceId(0, "860000000000011");
        tm.setDeviceId(1, "860000000000029");
        tm.setSubscriberId("460001234567890");
        tm.setSimOperator("46000");
        assertEquals(new HashSet<>(Arrays.asList("860000000000011", "860000000000029")),
                new HashSet<Object>(PhoneIdentifiers.getDeviceIds(app)));
        assertEquals(Arrays.asList("460001234567890"), PhoneIdentifiers.getSubscriberIds(app));
        assertEquals("46000", PhoneIdentifiers.getSimOperator(app));
        tm.setDeviceId(0, "555555555555555");
        tm.setDeviceId(1, "1234567890");
        tm.setDeviceId("12345678901234567890");
        tm.setSubscriberId("46000123456");
        assertEquals(Arrays.asList(), PhoneIdentifiers.getDeviceIds(app));
        assertEquals(Arrays.asList("46000123456"), PhoneIdentifiers.getSubscriberIds(app));
    }

    @Test
    public void localeTags() {
        Locale[] in = {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, new Locale("pt", "BR"), Locale.UK, Locale.FRANCE};
        String[] out = {"zh-cn", "zh-tw", "pt-br", "en", "fr"};
        for (int i = 0; i < in.length; i++) {
            Configuration c = new Configuration(app.getResources().getConfiguration());
            c.setLocale(in[i]);
            assertEquals(out[i], PhoneIdentifiers.getLocaleTag(app.createConfigurationContext(c)));
        }
    }
}
