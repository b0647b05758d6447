package compat.database;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Whether this app holds a permission: PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
 */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
