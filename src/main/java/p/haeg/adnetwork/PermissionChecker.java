/*
 * Single-instance enum that reports whether the app holds the Android INTERNET permission, the
 * only permission checkPermissions examines.
 */
package p.haeg.adnetwork;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public enum PermissionChecker {

    INSTANCE;

    /**
     * Builds a new array on each call holding the sole constant.
     */
    public static PermissionChecker[] getAll() {
        return new PermissionChecker[] { INSTANCE };
    }

    public PermissionStatus checkPermissions(Context ctx) {
        PermissionStatus permissionStatus = queryInternetPermission(ctx);
        // Any status other than HAVE_ALL_PERMISSIONS is reported as missing internet permission,
        // so only those two values are ever returned.
        if (permissionStatus != PermissionStatus.HAVE_ALL_PERMISSIONS) {
            return PermissionStatus.MISSING_INTERNET_PERMISSION;
        }
        return permissionStatus;
    }

    public PermissionStatus queryInternetPermission(Context ctx) {
        // INTERNET is a normal permission that is granted at install when the manifest declares
        // it, so the result depends on the manifest.
        int permissionState = ContextCompat.checkSelfPermission(ctx, Manifest.permission.INTERNET);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            return PermissionStatus.HAVE_ALL_PERMISSIONS;
        } else {
            return PermissionStatus.MISSING_INTERNET_PERMISSION;
        }
    }

}
