/*
 * Runs the countdown before recording starts. Each tick shows the whole seconds left on the given
 * view and plays a 500 ms grow-and-fade-in animation; when the countdown finishes it closes the
 * center float window and, unless the video float window preference is set, shows the small
 * window.
 */
package com.obsavel.videoeditor.windowmanager;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.obsavel.videoeditor.tool.AppPrefs;

public class RecordCountdownTimer extends CountDownTimer {
    private TextView countdownView;
    private Context context;
    /**
     * @param millisInFuture    倒计时时长
     * @param countDownInterval 倒计时回调间隔
     */
    public RecordCountdownTimer(long millisInFuture, long countDownInterval, TextView countdownView, Context context) {
        super(millisInFuture, countDownInterval);
        this.countdownView = countdownView;
        this.context = context;
    }

    @Override
    public void onFinish() {
        // The center window is removed in every case; the small window is then shown only when
        // AppPrefs.isVideoFloatWindow returns false.
        FloatWindowManager.removeCenterWindow(context);
        if (!AppPrefs.isVideoFloatWindow(context)) {
            //显示小窗口
            FloatWindowManager.showSmallWindow(context,false);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Disabled on every tick so the view cannot be tapped while counting down.
        countdownView.setEnabled(false);
        //2.显示时间
        countdownView.setText(millisUntilFinished / 1000 + "");
        //3.动画
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(countdownView, "scaleX", 0.1f, 3.0f);
        // Integer division drops the fraction of a second, so 2400 ms remaining shows "2". Each
        // scale runs from 0.1 to 3.0.
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(countdownView, "scaleY", 0.1f, 3.0f);

        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(countdownView, "alpha", 0, 1.0f);
        AnimatorSet    animatorSet   = new AnimatorSet();
        animatorSet.play(animatorScaleX).with(animatorAlpha).with(animatorScaleY);
        // At 500 ms, half of a 1000 ms tick interval, each animation ends before the next tick
        // starts.
        animatorSet.setDuration(500);
        animatorSet.start();
    }
}
