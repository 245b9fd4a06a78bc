/*
 * Fills the parent ShapeImageView's shape, border and corner fields from its own styled attributes
 * right after the parent constructor runs. Each corner radius falls back to the shared radius when
 * its own attribute is absent.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import styleable.StoryBoardStyleable;

import shape.ShapeImageView;

public class CustomShapeImageView extends ShapeImageView {

    public CustomShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a =
                context.obtainStyledAttributes(attrs, StoryBoardStyleable.CustomShapeImageView);
        // Defaults: shape 1, a transparent border of width 0 and a radius of 0.
        shape = a.getInt(8, 1);
        borderColor = a.getColor(0, 0x00000000);
        borderWidth = a.getDimensionPixelSize(1, 0);
        radius = a.getDimensionPixelSize(7, 0);
        // -1 marks a missing attribute, so for example radius 8 with a top-left of 16 gives a 16
        // px top-left corner and 8 px for the others.
        cornerTopLeft =
                a.getDimensionPixelSize(3, -1);
        if (cornerTopLeft == -1) {
            cornerTopLeft = radius;
        }
        cornerTopRight =
                a.getDimensionPixelSize(6, -1);
        if (cornerTopRight == -1) {
            cornerTopRight = radius;
        }
        cornerBottomRight = a.getDimensionPixelSize(
            5, -1);
        if (cornerBottomRight == -1) {
            cornerBottomRight = radius;
        }
        cornerBottomLeft = a.getDimensionPixelSize(
            2, -1);
        if (cornerBottomLeft == -1) {
            cornerBottomLeft = radius;
        }
        // The border is enabled unless the attribute disables it.
        borderEnabled =
                a.getBoolean(4, true);
        a.recycle();
    }
}
