/*
 * Reports device tilt and display rotation. Once enabled, this OrientationEventListener forwards
 * each raw sensor angle to a single OrientationListener. The static helpers read the current
 * display rotation or the landscape configuration, or snap an angle to one of the four Orientation
 * values.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.obsavel.videoeditor.tool.Logger;

public class OrientationDetector extends OrientationEventListener {
    private static String logTag = "EdOrientationDetector";
    private OrientationListener listener = null;

    public OrientationDetector(Context context, OrientationListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Returns degrees rather than Surface constants, and 0 for a null context. An Activity uses
     * its own window manager; any other context uses the system service.
     */
    public static int getDisplayRotation(Context context) {
        if (context == null) {
            return 0;
        }
        WindowManager wm = null;
        if (context instanceof Activity) {
            wm = ((Activity) context).getWindowManager();
        } else {
            wm = getWindowManager2(context);
        }
        int rotation = wm.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;

            case Surface.ROTATION_0:
            default:
                return 0;
        }
    }

    public static WindowManager getWindowManager2(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * True only when the resource configuration says landscape; a null context gives false.
     */
    public static boolean isLandscape(Context context) {
        if (context == null) {
            return false;
        }
        Configuration config = context.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        return false;
    }

    /**
     * Rounds to the nearest multiple of 90, with ties going up: 44 gives 0, 45 gives 90, and 330
     * gives 360, which wraps to 0. Negative angles such as ORIENTATION_UNKNOWN skip the rounding,
     * match no case and return defaultValue.
     */
    public static Orientation getOrientationByAngle(int angle, Orientation defaultValue) {
        Logger.info(logTag, "getOrientationByAngle-1:" + angle + " default:" + defaultValue);
        if (angle >= 0)
            angle = ((angle + 45) / 90 * 90) % 360;

        Logger.info(logTag, "getOrientationByAngle-2:" + angle);
        Orientation ret = defaultValue;
        switch (angle) {
            case 0:
                ret = Orientation.PORTRAIT;
                break;
            case 90:
                ret = Orientation.LANDSCAPE;
                break;
            case 180:
                ret = Orientation.PORTRAIT_REVERSE;
                break;
            case 270:
                ret = Orientation.LANDSCAPE_REVERSE;
                break;
        }
        return ret;
    }

    /**
     * The angle is forwarded unrounded; a listener that needs an Orientation can pass it through
     * getOrientationByAngle.
     */
    @Override
    public void onOrientationChanged(int angle) {
        Logger.info(logTag, "onOrientationChanged:" + angle);
        if (listener != null) {
            listener.onAngleChanged(angle);
        }
    }

    public static interface OrientationListener {
        public void onAngleChanged(int orientationAngle);
    }
}
