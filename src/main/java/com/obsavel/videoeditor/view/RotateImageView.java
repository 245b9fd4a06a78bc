package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.util.Orientation;

/**
 * A camera control icon that turns with the device so that it stays upright.
 */
public class RotateImageView extends ImageView {

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the icon upright for the device orientation, animated or at once.
     */
    public void setOrientation(Orientation orientation, boolean animate) {
        float target = RotateViewGroup.angleOf(orientation);
        animate().cancel();
        if (animate && getVisibility() == VISIBLE) {
            animate().rotation(RotateViewGroup.nearestAngle(getRotation(), target)).setDuration(200).start();
        } else {
            setRotation(target);
        }
    }
}
