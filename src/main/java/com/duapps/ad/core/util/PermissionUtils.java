/*
 * Checks whether every requested runtime permission is granted. A permission is tested only if the
 * device SDK meets its minimum in permissionMinSdk; on API 23 and later for one device maker the
 * check goes through app ops, elsewhere through PermissionChecker.
 */
package com.duapps.ad.core.util;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.util.SimpleArrayMap;

/**
 * 用于便捷的判断运行时权限的帮助类
 */
@SuppressWarnings("WeakerAccess")
public class PermissionUtils {
    private static final SimpleArrayMap<String, Integer> permissionMinSdk = new SimpleArrayMap<>(8);

    private static boolean isSdkSupported(String permission) {
        // A permission with no entry counts as supported on every SDK.
        Integer minSdk = permissionMinSdk.get(permission);
        return minSdk == null || Build.VERSION.SDK_INT >= minSdk;
    }

    /**
     * Returns false at the first tested permission that is not granted; passing no permissions
     * returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String p : permissions) {
            if (isSdkSupported(p) && !checkPermission(context, p)) {
                return false;
            }
        }
        return true;
    }

    private static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            result = checkAppOpsPermission(context, permission);
        } else {
            try {
                // A RuntimeException here leaves the result false, so the permission counts as not
                // granted.
                int ret = PermissionChecker.checkSelfPermission(context, permission);
                result = ret == PermissionChecker.PERMISSION_GRANTED;
            } catch (RuntimeException e) {

            }
        }
        return result;
    }

    private static boolean checkAppOpsPermission(Context context, String permission) {
        String op = AppOpsManagerCompat.permissionToOp(permission);
        // A permission with no app op passes; otherwise noteOp, which also records the operation,
        // must report MODE_ALLOWED and the runtime permission must also be granted.
        return op == null || (AppOpsManagerCompat.noteOp(context, op, Process.myUid(), context.getPackageName())
                == AppOpsManagerCompat.MODE_ALLOWED && PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED);
    }

}
