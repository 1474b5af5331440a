/*
 * Outcomes of a permission check; getAll returns the three constants in declaration order.
 */
package p.haeg.adnetwork;

public enum PermissionStatus {


    MISSING_INTERNET_PERMISSION,


    MISSING_EXTERNAL_STORAGE_PERMISSION,


    HAVE_ALL_PERMISSIONS;

    public static PermissionStatus[] getAll() {
        return new PermissionStatus[]{MISSING_INTERNET_PERMISSION, MISSING_EXTERNAL_STORAGE_PERMISSION, HAVE_ALL_PERMISSIONS};
    }


}
