/*
 * A RelativeLayout that expands and collapses itself by animating its own layout height between 0
 * and a remembered full height. After construction it posts a step that records its measured
 * height and applies the current state; the layout starts expanded. toggle flips the state,
 * animates the height and rotates a given image by 180°. It ignores calls while a height animation
 * is running. All height changes go through setViewHeight.
 */
package com.obsavel.videoeditor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ExpandLayout extends RelativeLayout {

    private View target;

    /**
     * Read from the first positive measured height and kept after that, so later changes to the
     * content do not update it.
     */
    private int targetHeight;
    private boolean expanded;
    private long animationDuration;
    private boolean animating;

    public ExpandLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 折叠
     */
    public void collapse() {
        // collapse and expand do not check the animating flag; only toggle does.
        this.expanded = false;

        animateHeight(animationDuration);
    }

    /**
     * 创建旋转动画
     */
    public ObjectAnimator createRotation(View target, float start, float end) {
        // The rotation always lasts DURATION (300 ms), whatever setAnimationDuration set.
        ObjectAnimator anim = ObjectAnimator.ofFloat(target, "rotation", start, end);

        anim.setDuration(DURATION);
        anim.setInterpolator(new LinearInterpolator());
        return anim;
    }

    /**
     * 展开
     */
    public void expand() {
        this.expanded = true;

        animateHeight(animationDuration);
    }

    /**
     * 设置展开状态
     */
    public void setExpandedState(boolean expanded) {
        this.expanded = expanded;
        postHeightUpdate();
    }

    /**
     * 展开或收起
     */
    public void toggle(ImageView imageView) {
        if (animating) return;

        if (expanded) {
            collapse();
            createRotation(imageView, 180f, 0f).start();
        } else {
            expand();
            createRotation(imageView, 0f, 180f).start();
        }
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    private void animateHeight(long duration) {

        ValueAnimator anim = null;
        if (expanded) {
            anim = ValueAnimator.ofFloat(0.0F, (float) targetHeight);
        } else {
            anim = ValueAnimator.ofFloat((float) targetHeight, 0.0F);
        }

        // Half the duration is a delay and half is the animation. With the default 300 ms the
        // height waits 150 ms and then changes over 150 ms, during the second half of the 300 ms
        // rotation.
        anim.setDuration(duration / 2);
        anim.setStartDelay(duration / 2);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The float is truncated to whole pixels.
                int newHeight = Float.valueOf((Float) valueAnimator.getAnimatedValue()).intValue();
                setViewHeight(target, newHeight);
            }
        });
        // The flag clears only once the animation has finished or been cancelled.
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        // The flag is set before start, so toggle is also ignored during the start delay.
        animating = true;
        anim.start();
    }

    private void init() {
        target = this;
        expanded = true;
        animationDuration = DURATION;
        postHeightUpdate();
    }

    private void postHeightUpdate() {
        target.post(new Runnable() {

            @Override
            public void run() {
                // If the measured height is still 0, targetHeight stays 0 and the next
                // postHeightUpdate tries again.
                if (targetHeight <= 0) {
                    targetHeight = target.getMeasuredHeight();
                }

                setViewHeight(target, expanded ? targetHeight : 0);
            }
        });
    }

    /******** 静态方法 *********/

    private static final long DURATION = 300;

    /**
     * The view must already have layout params; the height is written into them directly and then
     * a layout is requested.
     */
    public static void setViewHeight(View view, int newHeight) {
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }
}
