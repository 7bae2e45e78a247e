/*
 * Runtime-permission helpers built on ContextCompat and ActivityCompat: check one permission,
 * request the missing ones from a given list, or step through PERMISSIONS one request at a time.
 * Each request is asynchronous. The outcome reaches the Activity's permission-result callback with
 * the request code passed in, and the REQUEST_ constants are codes callers can pass. The boolean
 * methods answer only whether the permissions were already granted at the time of the call.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PermissionUtils {
    /**
     * Request codes for callers. This class never reads them; it forwards whatever code it is
     * given.
     */
    public static final int REQUEST_LOCATION = 101;
    public static final int REQUEST_EXTERNAL_STORAGE = 102;
    public static final int REQUEST_CALL_PHONE = 103;
    public static final int REQUEST_CAMERA = 104;
    public static final int REQUEST_READ_CONTACTS = 105;
    public static final int REQUEST_RECORD_AUDIO = 106;
    public static final int REQUEST_READ_PHONE_STATE = 107;
    public static final int REQUEST_MORE_PERMISSIONS_CODE_VIDEO = 108;
    /**
     * Order matters here: cheackAllPermissionAndRequest requests only the first entry that is not
     * yet granted and can be granted at run time.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_LOGS,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CAMERA,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.RECEIVE_BOOT_COMPLETED
    };

    /**
     * True only when the permission is granted right now; denied or not yet asked both give false.
     */
    public static boolean cheackPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Masking with PROTECTION_MASK_BASE removes the flag bits, so a dangerous permission that also
     * carries flags still matches. A name the device does not know gives false.
     */
    private static boolean isDangerous(Context context, String permission) {
        try {
            return (context.getPackageManager().getPermissionInfo(permission, 0).protectionLevel
                    & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Requests at most one permission per call. To work through the rest, call again after the
     * result arrives. If everything is granted, nothing is requested. Permissions that no request
     * can grant (not dangerous ones, or unknown to the device) are passed over.
     */
    public static void cheackAllPermissionAndRequest(Activity context, int request) {
        for (String permission : PERMISSIONS) {
            boolean grant = cheackPermission(context, permission);
            // Example: with both location permissions granted and CALL_PHONE missing, only
            // CALL_PHONE is requested and the loop stops.
            if (!grant && isDangerous(context, permission)) {
                requestPermissions(context, permission, request);
                break;
            }
        }
    }

    /**
     * True if the permission is already granted. Otherwise it starts a request and returns false;
     * the answer comes later.
     */
    public static boolean cheackPermissionAndRequest(
            Activity context, String permission, int request) {
        return PermissionUtils.cheackMorePermissionAndRequest(context, new String[]{permission}, request);
    }

    public static void requestPermissions(@NonNull Activity context, @NonNull String permission, int requestCode) {
        ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
    }

    /**
     * Returns true, with no request, when every listed permission is granted (an empty array
     * included). Otherwise it requests only the missing ones under one code and returns false.
     * Example: with {CAMERA, RECORD_AUDIO} and CAMERA granted, only RECORD_AUDIO is requested.
     */
    public static boolean cheackMorePermissionAndRequest(Activity context, @NonNull String[] permission, int request) {
        List<String> request_permissions = new ArrayList<>();
        for (String per : permission) {
            if (!cheackPermission(context, per)) {
                request_permissions.add(per);
            }
        }
        if (request_permissions.size() == 0) {
            return true;
        }
        // The list has at least one entry here, so toArray fills or grows the array exactly and
        // leaves no trailing null.
        PermissionUtils.requestPermissions(context, request_permissions.toArray(new String[1]), request);
        return false;
    }

    public static void requestPermissions(@NonNull Activity context, @NonNull String[] permission, int requestCode) {
        ActivityCompat.requestPermissions(context, permission, requestCode);
    }
}
