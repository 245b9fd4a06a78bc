package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.util.Orientation;

/**
 * A group of camera controls (or one filter item) that turns with the device so that its content
 * stays upright.
 */
public class RotateViewGroup extends FrameLayout {
    /** A recycled list item jumps to its angle; a fixed group may animate. */
    private boolean recycle = true;

    public RotateViewGroup(Context context) {
        super(context);
    }

    public RotateViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecycle(boolean recycle) {
        this.recycle = recycle;
    }

    /** Turns the group upright for the orientation, animated unless it is a recycled item. */
    public void setOrientation(Orientation orientation) {
        applyOrientation(orientation, 0, !recycle);
    }

    /**
     * Turns the group upright for the orientation. With animate, the turn starts rotation degrees
     * before the target, the way the device just turned.
     */
    public void applyOrientation(Orientation orientation, int rotation, boolean animate) {
        float target = angleOf(orientation);
        animate().cancel();
        if (animate && !recycle) {
            setRotation(target - rotation);
            animate().rotation(target).setDuration(200).start();
        } else if (animate) {
            setRotation(nearestAngle(getRotation(), target));
        } else {
            setRotation(target);
        }
    }

    /** The angle that keeps content upright: portrait 0, landscape 90, reversed 180 and -90. */
    static float angleOf(Orientation orientation) {
        if (orientation == null) {
            return 0;
        }
        switch (orientation) {
            case LANDSCAPE:
                return 90;
            case PORTRAIT_REVERSE:
                return 180;
            case LANDSCAPE_REVERSE:
                return -90;
            default:
                return 0;
        }
    }

    /** target moved by whole turns to lie within half a turn of current. */
    static float nearestAngle(float current, float target) {
        float result = target;
        while (result - current > 180) {
            result -= 360;
        }
        while (result - current < -180) {
            result += 360;
        }
        return result;
    }
}
