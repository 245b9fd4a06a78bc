/*
 * Sets the alpha, rotation, scale and translation of a View, with one static method per property.
 * NEEDS_PROXY is read on every call and no state is kept here, so the methods can be called in any
 * order.
 */
package app.view;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * Each setter applies the value through AnimatorProxy when its NEEDS_PROXY flag is set, and
 * otherwise sets it directly on the View.
 */
public final class ViewAnimationHelper {

    /**
     * Alpha runs from 0, fully transparent, to 1, fully opaque.
     */
    public static void setAlpha(View view, float alpha) {
        // NEEDS_PROXY is a static flag in the nineoldandroids library, set for platforms whose
        // View lacks these property setters, so all eight setters take the same branch on a given
        // device.
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setAlpha(alpha);
        } else {
            ViewPropertySetters.setAlpha(view, alpha);
        }
    }

    /**
     * Rotation is in degrees around the view's pivot, and positive values turn it clockwise.
     */
    public static void setRotation(View view, float rotation) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setRotation(rotation);
        } else {
            ViewPropertySetters.setRotation(view, rotation);
        }
    }

    /**
     * Rotation in degrees around the horizontal axis through the pivot.
     */
    public static void setRotationX(View view, float rotationX) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setRotationX(rotationX);
        } else {
            ViewPropertySetters.setRotationX(view, rotationX);
        }
    }

    /**
     * Rotation in degrees around the vertical axis through the pivot.
     */
    public static void setRotationY(View view, float rotationY) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setRotationY(rotationY);
        } else {
            ViewPropertySetters.setRotationY(view, rotationY);
        }
    }

    /**
     * A scale of 1 is the natural width; 0.5 halves it around the pivot.
     */
    public static void setScaleX(View view, float scaleX) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setScaleX(scaleX);
        } else {
            ViewPropertySetters.setScaleX(view, scaleX);
        }
    }

    public static void setScaleY(View view, float scaleY) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setScaleY(scaleY);
        } else {
            ViewPropertySetters.setScaleY(view, scaleY);
        }
    }

    /**
     * Translation is in pixels, added to the position set by layout, so 0 puts the view back where
     * layout placed it.
     */
    public static void setTranslationX(View view, float translationX) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setTranslationX(translationX);
        } else {
            ViewPropertySetters.setTranslationX(view, translationX);
        }
    }

    public static void setTranslationY(View view, float translationY) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setTranslationY(translationY);
        } else {
            ViewPropertySetters.setTranslationY(view, translationY);
        }
    }

    /**
     * Plain View property setters. They are reached only when AnimatorProxy.NEEDS_PROXY is
     * false.
     */
    private static final class ViewPropertySetters {

        /**
         * Calls View.setAlpha directly; each setter below does the same for its own property.
         */
        static void setAlpha(View view, float alpha) {
            view.setAlpha(alpha);
        }

        static void setRotation(View view, float rotation) {
            view.setRotation(rotation);
        }

        static void setRotationX(View view, float rotationX) {
            view.setRotationX(rotationX);
        }

        static void setRotationY(View view, float rotationY) {
            view.setRotationY(rotationY);
        }

        static void setScaleX(View view, float scaleX) {
            view.setScaleX(scaleX);
        }

        static void setScaleY(View view, float scaleY) {
            view.setScaleY(scaleY);
        }

        static void setTranslationX(View view, float translationX) {
            view.setTranslationX(translationX);
        }

        static void setTranslationY(View view, float translationY) {
            view.setTranslationY(translationY);
        }
    }
}
