/*
 * Shows the screen-recording countdown. It inflates its layout into itself and starts a
 * RecordCountdownTimer that writes into the layout's text view. The total length and tick interval
 * come from the saved countdown setting.
 */
package com.obsavel.videoeditor.windowmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.AppPrefs;

/**
 * 录屏倒计时View
 */

public class CountTimerView extends RelativeLayout {

    public CountTimerView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_count_timer_view,this);
        TextView tvTimerContent = (TextView)view.findViewById(R.id.tv_timer_content);
        long timerTime = 0;
        long timerTimeCount = 0;
        // Each total is the labelled number of seconds plus 600 ms, so setting 1 gives 3600 ms
        // with 1150 ms ticks. Any setting other than 1, 2 or 3 falls back to the same values as
        // setting 1.
        if (AppPrefs.getVideoCountdown(context,1) ==1){//3s
            timerTime = 3600;
            timerTimeCount = 1150;
        }else if (AppPrefs.getVideoCountdown(context,1) ==2){// 5s
            timerTime = 5600;
            timerTimeCount = 1100;
        }else if(AppPrefs.getVideoCountdown(context,1) ==3){ // 10s
            timerTime = 10600;
            timerTimeCount = 1050;
        }else{
            timerTime = 3600;
            timerTimeCount = 1150;
        }
        // The timer starts inside the constructor, so counting begins when the view is created,
        // not when it is attached to a window.
        RecordCountdownTimer recordCountdownTimer = new RecordCountdownTimer(timerTime,timerTimeCount, tvTimerContent, getContext());
        recordCountdownTimer.start();
    }
}
