/*
 * Answers permission questions for the app and opens its system settings page. Runtime permissions
 * go through ContextCompat.checkSelfPermission. The overlay permission goes through an app-op
 * check on KitKat and later and a package-manager check before that. The settings screen is chosen
 * by SDK level.
 */
package app.util;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;

import com.obsavel.videoeditor.tool.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 检查权限
 */
public class PermissionUtil {
    public static String TAG = "PermissionUtil";

    public static boolean isOpAllowed(Context context, int op) throws IllegalAccessException,
            IllegalArgumentException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Class<?> clz = manager.getClass();
        // checkOp(int, int, String) is found by reflection and called with Binder.getCallingUid(),
        // which is this process's own uid outside an incoming IPC call, and with this package.
        // Only MODE_ALLOWED counts as allowed, and reflection errors are passed on to the caller.
        Method method = clz.getMethod("checkOp", int.class, int.class, String.class);
        Integer result = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
        return result.intValue() == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        boolean grant = androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        Logger.info(TAG, "permission:" + permission + " grant:" + grant);
        return grant;
    }

    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Any failure in the reflective check leaves overlayGranted false, so the overlay is
            // then reported as not allowed.
            boolean overlayGranted = false;
            try {
                // 24 是 AppOpsManager 中悬浮窗权限对应的 op
                overlayGranted = isOpAllowed(context, 24);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return overlayGranted;
        } else {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            // Before KitKat, the SYSTEM_ALERT_WINDOW grant for this package is read from the
            // package manager.
            if (pm.checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, packageName) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 打开应用管理界面
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent localIntent = new Intent();
        // API 9 and later use the app-details settings action with a package: URI. API 8 and older
        // start the InstalledAppDetails activity directly, passing the package under "pkg" on 8
        // and under a longer extra name below it.
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", packageName, null);
            localIntent.setData(uri);
        } else if (Build.VERSION.SDK_INT == 8) {
            localIntent.setAction("android.intent.action.VIEW");
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("pkg", packageName);
        } else {
            localIntent.setAction("android.intent.action.VIEW");
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", packageName);
        }
        context.startActivity(localIntent);
    }

    public static boolean hasPermission(Context context, String permission) {
        return isPermissionGranted(context, permission);
    }
}
