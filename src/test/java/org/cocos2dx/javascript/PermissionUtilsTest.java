/*
 * Checks with Robolectric which runtime permissions PermissionUtils reports as held and which it
 * asks for. Each test grants permissions through the shadow application and calls PermissionUtils
 * on an activity. It then reads the shadow activity's last permission request for its names and
 * request code. The second test also gives the shadow package manager protection levels, so that
 * permissions a runtime request can grant are told apart from those it cannot.
 */
package org.cocos2dx.javascript;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_LOGS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.SYSTEM_ALERT_WINDOW;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PermissionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    /**
     * JUnit makes a new test instance per method, so every test starts with a fresh activity and
     * no request.
     */
    private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Compares only the most recent request: the code and the names, in order, must match exactly,
     * so an extra or reordered name fails.
     */
    private void asked(int code, String... permissions) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(code, r.requestCode);
        assertArrayEquals(permissions, r.requestedPermissions);
    }

    @Test
    public void asksOnlyForMissingOnes() {
        shadowOf(a.getApplication()).grantPermissions(CAMERA);
        assertTrue(PermissionUtils.cheackPermission(a, CAMERA));
        assertFalse(PermissionUtils.cheackPermission(a, RECORD_AUDIO));
        assertTrue(PermissionUtils.cheackPermissionAndRequest(a, CAMERA, PermissionUtils.REQUEST_CAMERA));
        // Null proves that an already granted permission triggers no request at all.
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertFalse(PermissionUtils.cheackPermissionAndRequest(a, RECORD_AUDIO, PermissionUtils.REQUEST_RECORD_AUDIO));
        asked(PermissionUtils.REQUEST_RECORD_AUDIO, RECORD_AUDIO);
        // Asking through the shadow does not grant, so RECORD_AUDIO is still missing; CAMERA is
        // dropped as granted, and the other two keep their given order.
        assertFalse(PermissionUtils.cheackMorePermissionAndRequest(a, new String[]{CAMERA, READ_CONTACTS, RECORD_AUDIO}, 108));
        asked(108, READ_CONTACTS, RECORD_AUDIO);
    }

    /** The device's protection level of each permission. */
    private void protection(int level, String... permissions) {
        for (String name : permissions) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            info.protectionLevel = level;
            shadowOf(a.getPackageManager()).addPermissionInfo(info);
        }
    }

    @Test
    public void allAsksForFirstMissingOneThatARequestCanGrant() {
        protection(PermissionInfo.PROTECTION_DANGEROUS, ACCESS_COARSE_LOCATION, CALL_PHONE, READ_PHONE_STATE,
                WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, READ_CONTACTS);
        protection(PermissionInfo.PROTECTION_SIGNATURE | PermissionInfo.PROTECTION_FLAG_DEVELOPMENT, READ_LOGS);
        protection(PermissionInfo.PROTECTION_SIGNATURE, SYSTEM_ALERT_WINDOW);
        shadowOf(a.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        PermissionUtils.cheackAllPermissionAndRequest(a, 7);
        // Exactly one name is expected even though other dangerous permissions are still missing,
        // so one call asks for one permission.
        asked(7, ACCESS_COARSE_LOCATION);
        shadowOf(a.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION, CALL_PHONE, READ_PHONE_STATE,
                WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        PermissionUtils.cheackAllPermissionAndRequest(a, 8);
        // READ_CONTACTS is the only dangerous one left, while the two signature-level ones are
        // never granted.
        asked(8, READ_CONTACTS);
    }
}
