/*
 * Builds the expanded floating control panel: a central toggle that can show the recording time,
 * plus four icons for stop or record, tools, brush, and pause or home. The icon images depend on
 * whether ForegroundUtil reports recording. The constructor inflates the layout and animates the
 * icons in. It then arms a five-second auto-dismiss as message 1 on the handler, which the
 * stop/record, toggle and pause-or-home clicks cancel. While recording, timeUpdater refreshes the
 * time every 150 ms until onDetachedFromWindow clears the handler. Dismissal can re-show the small
 * window through FloatWindowManager and removes this bubble window 50 ms later.
 */
package com.obsavel.videoeditor.windowmanager;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelia.theme.ThemeManager;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.PaintBrushActivity;
import com.obsavel.videoeditor.activity.PaintBrushOnRecordActivity;
import com.obsavel.videoeditor.activity.RecorderSplashActivity;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.ExecutorFactory;
import com.obsavel.videoeditor.tool.Logger;

import org.greenrobot.eventbus.EventBus;

import analytics.AnalyticsTracker;
import counter.ClosePaintEvent;
import util.ForegroundUtil;

public class FloatGroupView extends RelativeLayout implements View.OnTouchListener, View.OnClickListener {
    private ImageView pauseOrHomeIv;
    private ImageView recorderIv;
    View groupView;
    public TextView toggleText;

    /**
     * Holds the value returned by inflate with this view as the attached parent, which is this
     * view itself, so its width and height are this panel's own last laid-out size.
     */
    View floatView;
    /**
     * Gesture state for toggleText: touchDown limits the drag dismissal to the first move event,
     * and touchMoved tells ACTION_UP whether the gesture was a tap.
     */
    boolean touchDown;
    private boolean touchMoved;

    /**
     * Copied in onMeasure from the previous layout, so they read 0 until a layout pass has
     * finished.
     */
    public int viewWidth;
    public int viewHeight;

    private String tag = "FloatGroupView";


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                dismissFloat(false);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reposts itself every 150 ms on the handler; the loop only ends when onDetachedFromWindow
     * removes all callbacks, so it runs for as long as the view stays attached.
     */
    private Runnable timeUpdater = new Runnable() {

        @Override
        public void run() {
            updateTime();
            if(handler!=null){
                handler.postDelayed(this, 150);
            }
        }
        void updateTime() {
            // formatElapsedTime expects seconds, hence the division of the millisecond value; for
            // example 75000 ms becomes 75 s and displays as 01:15.
            String string= DateUtils.formatElapsedTime(StartRecorderBackgroundActivity.lastStopTime/1000);
            toggleText.setText(string);
        }
    };

    public FloatGroupView(Context context, boolean isLeft) {
        super(context);
        initViews(context, isLeft);
        if (handler != null) {
            // Auto-dismiss after 5000 ms unless message 1 is removed first.
            handler.sendEmptyMessageDelayed(1, 5000);
        }

        // The time text starts empty and the first update runs 100 ms later; colour and background
        // are resolved from the ThemeManager context rather than from this view's own theme.
        if(ForegroundUtil.isRecording()){
            toggleText.setText("");
            if(handler!=null){
                handler.postDelayed(timeUpdater,100);
            }
            TypedValue typedValue = new TypedValue();
            Context appContext = getContext().getApplicationContext();
            // typedValue is reused, so each resourceId is read right after its own resolve.
            ThemeManager.getInstance().getContext(appContext).getTheme().resolveAttribute(R.attr.record_time, typedValue, true);
            toggleText.setTextColor(getContext().getResources().getColor(typedValue.resourceId));
            ThemeManager.getInstance().getContext(appContext).getTheme().resolveAttribute(R.attr.btn_recording_icon, typedValue, true);
            toggleText.setBackgroundResource(typedValue.resourceId);

        }else{
            toggleText.setText("");
            // When not recording, no time text is visible because its colour is transparent.
            toggleText.setTextColor(getContext().getResources().getColor(R.color.transparent));
        }
    }

    private void initViews(Context context, boolean isLeft) {
        // The flag picks which of the two layouts to inflate and, further down, the direction the
        // side icons slide in from.
        if (isLeft) {
            floatView = LayoutInflater.from(ThemeManager.getInstance().getContext(context)).inflate(R.layout.layout_float_group_right, this);
        } else {
            floatView = LayoutInflater.from(ThemeManager.getInstance().getContext(context)).inflate(R.layout.layout_float_group_left, this);
        }
        groupView = findViewById(R.id.rl_float_group_view);
        toggleText = (TextView) floatView.findViewById(R.id.iv_toggle);
        recorderIv = (ImageView) floatView.findViewById(R.id.iv_recorder); /*stop*/
        ImageView toolsIv = (ImageView) floatView.findViewById(R.id.toolsIv);
        ImageView paintIv = (ImageView) floatView.findViewById(R.id.paintIv);
        pauseOrHomeIv = (ImageView) floatView.findViewById(R.id.pauseOrHomePageIv); /*pause*/

        /** 点击暂停、点击继续*/
        boolean isForeground =  ForegroundUtil.isRecording();
        // The pause icon uses the same mapping as flipRecordingState: a true
        // FloatWindowManager.isRecording shows floating_ic_start, false shows floating_ic_pause.
        if(isForeground){
            TypedValue typedValue3 = new TypedValue();
            ThemeManager.getInstance().getContext(getContext()).getTheme().resolveAttribute(FloatWindowManager.isRecording ? R.attr.floating_ic_start:R.attr.floating_ic_pause, typedValue3, true);
            pauseOrHomeIv.setImageResource(typedValue3.resourceId);/*start*/
        }else{/** 点击回到首页*/
            TypedValue typedValue3 = new TypedValue();
            ThemeManager.getInstance().getContext(context).getTheme().resolveAttribute(R.attr.floating_ic_home, typedValue3, true);
            pauseOrHomeIv.setImageResource(typedValue3.resourceId);
        }

        /** 点击停止、点击录屏*/
        if(!isForeground){
            TypedValue typedValue3 = new TypedValue();
            ThemeManager.getInstance().getContext(context).getTheme().resolveAttribute(R.attr.floating_ic_recorder, typedValue3, true);
            recorderIv.setImageResource(typedValue3.resourceId);
        }else{
            TypedValue typedValue3 = new TypedValue();
            ThemeManager.getInstance().getContext(context).getTheme().resolveAttribute(R.attr.btn_record_stop, typedValue3, true);
            recorderIv.setImageResource(typedValue3.resourceId);
        }

        // Saves the toggle's height as declared in its layout parameters, not a measured size.
        AppPrefs.setSmallViewHeight(context, toggleText.getLayoutParams().height);
        floatView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                floatView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // toggleText gets both listeners, but onTouch always returns true, so taps on it are
        // recognised in onTouch's ACTION_UP branch rather than through onClick.
        toggleText.setOnTouchListener(this);
        toggleText.setOnClickListener(this);
        recorderIv.setOnClickListener(this);
        toolsIv.setOnClickListener(this);
        paintIv.setOnClickListener(this);
        pauseOrHomeIv.setOnClickListener(this);

        // Recorder and tools always enter vertically from +100 and -100 px. Paint and pause enter
        // horizontally from +100 when isLeft is true and from -100 otherwise, and all of them end
        // at their laid-out position.
        if (isLeft) {
            slideInView(recorderIv, "translationY", 100, 0);/*stop*/
            slideInView(toolsIv, "translationY", -100,0);
            slideInView(paintIv, "translationX", 100, 0);/*brush*/
            slideInView(pauseOrHomeIv, "translationX", 100, 0);/*pause*/
        } else {
            slideInView(recorderIv, "translationY", 100,0);/*stop*/
            slideInView(toolsIv, "translationY", -100, 0);
            slideInView(paintIv, "translationX", -100, 0);/*brush*/
            slideInView(pauseOrHomeIv, "translationX", -100, 0);/*pause*/

        }
    }

    /**
     * Starts the recording activity through a PendingIntent; from Android 12 a mutability flag is
     * mandatory, so FLAG_IMMUTABLE is added there. A cancelled PendingIntent is only logged, and
     * nothing starts in that case.
     */
    private void startBackgroundActivity() {
        Intent intent = new Intent(getContext(), StartRecorderBackgroundActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(getContext(), 0, intent, Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE: PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pi.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starting from the application context requires FLAG_ACTIVITY_NEW_TASK; adding CLEAR_TASK
     * empties the existing task so the splash becomes its only activity.
     */
    private void openRecorderSplash() {
        Intent intent = new Intent();
        Context context=getContext().getApplicationContext();
        intent.setClass(context, RecorderSplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
    /**
     * Unless recording with the video float window preference on, the small window is shown again.
     * The bubble window is removed 50 ms later from this view's message queue. removeMessage also
     * cancels the pending auto-dismiss. A rapid repeat click, as judged by isQuickClick, returns
     * before any of this and leaves message 1 pending.
     */
    private void dismissFloat(boolean removeMessage) {
        if (VideoEditorApplication.isQuickClick()) {
            return;
        }
        if ((!ForegroundUtil.isRecording()) || (!AppPrefs.isVideoFloatWindow(getContext()))) {
            FloatWindowManager.showSmallWindow(getContext(), false);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                FloatWindowManager.removeBubbleWindow(getContext());
            }
        }, 50);
        if (removeMessage && (handler != null)) {
            handler.removeMessages(1);
        }
    }

    /**
     * Dismisses first so the panel and its timer are gone, and sets the main-pager-first
     * preference to false, before the splash activity is launched on a separate thread.
     */
    private void goHome() {
        WindowHelper.reportEvent(getContext(), "FLOAT_CLICK_HOME");
        AnalyticsTracker.forContext(getContext()).logAction("FLOAT_CLICK_HOME","FloatGroupView");
        dismissFloat(true);

        AppPrefs.setMainPagerFirst(getContext(), false);

        new Thread(()->{
            openRecorderSplash();
           }).start();


    }

    /**
     * The state is flipped first, so the branches test the new value: if it is now true, event 201
     * is posted and a pause is logged; otherwise event 200 is posted and a continue is logged. The
     * notification is then refreshed with that same new value.
     */
    private void togglePauseResume() {
        flipRecordingState();

        if (FloatWindowManager.isRecording) {
            event.EventBus.getInstance().post(201, true);
            AnalyticsTracker.forContext(getContext()).logAction("CLICK_PAUSE_BUTTON_FLOATING","FloatGroupView");
        } else {
            event.EventBus.getInstance().post(200, true);
            AnalyticsTracker.forContext(getContext()).logAction("CLICK_CONTINUE_BUTTON_FLOATING","FloatGroupView");

        }
        ForegroundNotifier.updateNotificationForeground(getContext(), FloatWindowManager.isRecording);
    }

    /**
     * Runs the translation and a fade-in together over 300 ms; ownName must name a float View
     * property, such as translationX or translationY, for ObjectAnimator to find its setter.
     */
    private void slideInView(ImageView view, String ownName, float from, float to) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, ownName, from, to);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0, 1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator).with(alpha);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    /** 点击暂停，则设置为true**/
    public void flipRecordingState() {
        // Inverts the static flag held by FloatWindowManager, so other code reading it sees the
        // change, then redraws the pause icon to match.
        FloatWindowManager.isRecording = !FloatWindowManager.isRecording;
        TypedValue typedValue3 = new TypedValue();
        ThemeManager.getInstance().getContext(getContext()).getTheme().resolveAttribute(FloatWindowManager.isRecording? R.attr.floating_ic_start:R.attr.floating_ic_pause, typedValue3, true);
        pauseOrHomeIv.setImageResource(typedValue3.resourceId);/*start*/
    }

    public void onClick(View v) {
        // Recording state is read once per click; the paint branch reads it again directly.
        boolean isForeground =  ForegroundUtil.isRecording();
        switch (v.getId()) {/*stop*/
            case R.id.iv_recorder:   /*1. Stop recording, or start one if not recording.*/
                // Posts ClosePaintEvent on the greenrobot bus and removes the bubble window at
                // once, without going through dismissFloat, so the small window is not re-shown on
                // this path.
                EventBus.getDefault().post(new ClosePaintEvent("confirmDel"));

                FloatWindowManager.removeBubbleWindow(getContext());

                /*若在录制界面,点击停止*/
                if(isForeground){
                    WindowHelper.reportEvent(getContext(), "FLOAT_CLICK_STOP");
                    AnalyticsTracker.forContext(getContext()).logAction("FLOAT_CLICK_STOP","FloatGroupView");
                }
                else{
                    WindowHelper.reportEvent(getContext(), "FLOAT_CLICK_RECORD");
                    AnalyticsTracker.forContext(getContext()).logAction("FLOAT_CLICK_RECORD","FloatGroupView");
                }

                 /*If not recording, start recording through a background activity; otherwise ask the service to stop.*/
                if (!isForeground) {
                    new Thread(()->{
                       startBackgroundActivity();
                     }).start();

                }else {
                    Intent intent = new Intent(getContext(), StartRecorderService.class);
                    intent.putExtra("action", "notifStop");
                    getContext().startService(intent);
                }
                // Cancels the auto-dismiss directly, since dismissFloat is not called on this
                // path.
                if (handler != null) {
                    handler.removeMessages(1);
                }
                break;

            case R.id.iv_toggle:/*2. Float group small view.*/
                dismissFloat(true);


                // After dismissing, the pause icon is reset to floating_ic_start, the image
                // flipRecordingState shows for a true flag.
                TypedValue typedValue3 = new TypedValue();
                ThemeManager.getInstance().getContext(getContext()).getTheme().resolveAttribute(R.attr.floating_ic_start, typedValue3, true);
                pauseOrHomeIv.setImageResource(typedValue3.resourceId);/*start*/

                AnalyticsTracker.forContext(getContext()).logAction("FLOAT_EXIT","FloatGroupView");
                break;

            case R.id.pauseOrHomePageIv:  /*3. If recording, pause & start. If not recording, return to home page.*/
                dismissFloat(true);
                // isForeground was read before dismissFloat ran, so the branch reflects the state
                // at the moment of the click.
                if(isForeground){/*点击暂停、继续*/
                    togglePauseResume();
                }else{/*点击回到首页*/
                   goHome();
                }
                break;

            case R.id.toolsIv:/*4. More tools.*/
                // Shows the dim window while the panel stays open and its auto-dismiss timer keeps
                // running.
                FloatWindowManager.showDimWindow(getContext());
                AnalyticsTracker.forContext(getContext()).logAction("FLOAT_CLICK_MORE_TOOL","悬浮窗点击工具");
                break;
            case R.id.paintIv: /*5. Brush*/
                AnalyticsTracker.forContext(getContext()).logAction("FLOAT_CLICK_BRUSH","点击悬浮窗的涂鸦");
                if (ForegroundUtil.isRecording()) {
                    Intent brushIntent = new Intent(getContext(), PaintBrushOnRecordActivity.class);
                    brushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(brushIntent);
                } else {
                    Intent brushIntent = new Intent(getContext(), PaintBrushActivity.class);
                    brushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(brushIntent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clears both the repeating timeUpdater and any pending auto-dismiss message, so neither
        // runs against a detached view.
        if (handler!= null) {
            handler.removeCallbacksAndMessages(null);
        }
        Logger.error(tag,"onDetachedFromWindow");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // getWidth and getHeight return the size from the previous layout, not from this measure
        // pass, so before the first layout they are 0 and nothing is saved.
        viewWidth = floatView.getWidth();
        viewHeight = floatView.getHeight();
        // Heights of 0 and of exactly 420 are not written; any other height is saved off the UI
        // thread on a one-thread executor, once for each qualifying measure pass.
        if (viewHeight >0&&viewHeight != 420) {//存储的高度大于0的就需要更新

            ExecutorFactory.createExecutor(1).execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            AppPrefs.setFloatGroupViewHeight(getContext(), viewHeight);
                        }
                    }
            );
        }
        Log.i(tag, viewWidth +"====" +viewHeight);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The action is compared without masking, so only these three plain actions are handled;
        // any other action falls through and is still consumed.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchDown = true;
                touchMoved = false;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Only the first move after a down dismisses; touchDown is cleared so later moves
                // in the same gesture do not call dismissFloat again.
                if (touchDown) {
                    dismissFloat(true);
                    touchDown = false;
                }
                touchMoved = true;
            }
            break;
            case MotionEvent.ACTION_UP:
                if (!touchMoved) {
                    int[] location = new int[2];
                    toggleText.getLocationOnScreen(location);
                    // A tap counts only if the raw screen point lies in a square anchored at the
                    // toggle's top-left corner, with a side equal to the background's intrinsic
                    // width. For example, with the view at (40, 300) and a 120 px background, x
                    // must fall in 40 to 160 and y in 300 to 420.
                    if (event.getRawX() >= location[0]
                            && event.getRawX() <= location[0]+toggleText.getBackground().getIntrinsicWidth()
                            && event.getRawY() >= location[1]
                            && event.getRawY() <= location[1]+ toggleText.getBackground().getIntrinsicWidth()) {
                        dismissFloat(true);
                    }
                }
                break;
        }
        return true;
    }

}
