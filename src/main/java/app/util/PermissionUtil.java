/*
 * Checks and requests Android runtime permissions for a context or a fragment. Below LOLLIPOP both
 * checks report true without asking the system. requestPermissions starts the request, and
 * allGranted reads the grant results that come back.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

/**
 * 权限工具类
 */
public final class PermissionUtil {

    public static final PermissionUtil INSTANCE = new PermissionUtil();

    public static boolean hasPermission(Context context, String permission) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(permission, "permission");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return true;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查所有权限是否都被授予
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return true;
        boolean hasAllPermissions = true;
        // Stops at the first permission that is not granted; an empty array leaves the result
        // true.
        for (String permission : permissions) {
            boolean hasPermission = ContextCompat.checkSelfPermission(context, permission) == PackageManager
                    .PERMISSION_GRANTED;
            if (!hasPermission) {
                hasAllPermissions = false;
                break;
            }
        }
        return hasAllPermissions;
    }

    /**
     * 请求权限
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        // Results arrive in the fragment's onRequestPermissionsResult with the same requestCode,
        // where they can be passed to allGranted.
        fragment.requestPermissions(permissions, requestCode);
    }

    /**
     * 判断所有权限请求结果是否成功
     */
    public static boolean allGranted(int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        boolean allGranted = true;
        // Any single entry that is not granted makes the result false; an empty array yields true.
        for (int result : grantResults) {
            boolean notGranted = result != PackageManager.PERMISSION_GRANTED;
            if (!notGranted) continue;
            allGranted = false;
            break;
        }
        return allGranted;
    }
}
