package apps;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the companion compress app, which opens legacy video formats the editor can't, is
 * installed.
 */
public class AppInstallChecker {

    public static final String COMPRESS_APP_PACKAGE = "com.obsavel.videocompress";

    public static boolean isAppInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(COMPRESS_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
