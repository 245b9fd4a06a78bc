/*
 * Full-screen guide overlay that loops a 15-frame drag animation and closes when the tips area is
 * tapped. All the work happens in the constructor. It inflates the layout, builds the
 * AnimationDrawable and starts it on the image view, and wires the tap that dismisses the popup.
 * It then applies the same window options as ThemeTitleGuidePopup: full size, focusable,
 * unclipped, empty background.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dravelor.recorder.editor.R;

public class TrackDragGuidePopup extends PopupWindow {
    private View contentView;
    private final RelativeLayout tipsLayout;
    private Context context;

    public TrackDragGuidePopup(Context context) {
        super(context);
        this.context = context;
        // Inflated with no parent, so the root's own layout size is ignored; the window size comes
        // from the MATCH_PARENT calls below.
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_track_drag_guide, null);
        setContentView(contentView);
        //添加帧动画
        AnimationDrawable animationDrawable = new AnimationDrawable();
        // Frames 1 to 14 each last 80 ms and the last one holds for 480 ms, so one cycle takes 14
        // × 80 + 480 = 1600 ms.
        animationDrawable.addFrame(this.context.getResources().getDrawable(R.drawable.track_drag_guide_popwindow_001), 80);
        animationDrawable.addFrame(this.context.getResources().getDrawable(R.drawable.track_drag_guide_popwindow_002), 80);
        animationDrawable.addFrame(this.context.getResources().getDrawable(R.drawable.track_drag_guide_popwindow_003), 80);
        animationDrawable.addFrame(this.context.getResources().getDrawable(R.drawable.track_drag_guide_popwindow_004), 80);
        animationDrawable.addFrame(this.context.getResources().getDrawable(R.drawable.track_drag_guide_popwindow_005), 80);
        animationDrawable.addFrame(this.context.getResources().getDrawable(R.drawable.track_drag_guide_popwindow_006), 80);
        animationDrawable.addFrame(this.context.getResources().getDrawable(R.drawable.track_drag_guide_popwindow_007), 80);
        animationDrawable.addFrame(this.context.getResources().getDrawable(R.drawable.track_drag_guide_popwindow_008), 80);
        animationDrawable.addFrame(this.context.getResources().getDrawable(R.drawable.track_drag_guide_popwindow_009), 80);
        animationDrawable.addFrame(this.context.getResources().getDrawable(R.drawable.track_drag_guide_popwindow_010), 80);
        animationDrawable.addFrame(this.context.getResources().getDrawable(R.drawable.track_drag_guide_popwindow_011), 80);
        animationDrawable.addFrame(this.context.getResources().getDrawable(R.drawable.track_drag_guide_popwindow_012), 80);
        animationDrawable.addFrame(this.context.getResources().getDrawable(R.drawable.track_drag_guide_popwindow_013), 80);
        animationDrawable.addFrame(this.context.getResources().getDrawable(R.drawable.track_drag_guide_popwindow_014), 80);
        animationDrawable.addFrame(this.context.getResources().getDrawable(R.drawable.track_drag_guide_popwindow_015), 480);
        // Not one-shot, so the cycle repeats for as long as the drawable runs.
        animationDrawable.setOneShot(false);

        ImageView ivGuideIcon = (ImageView) contentView.findViewById(R.id.img_video_edit_icon);
        ivGuideIcon.setImageDrawable(animationDrawable);
        // Started in the constructor, before the popup is shown.
        animationDrawable.start();
        tipsLayout = (RelativeLayout) contentView.findViewById(R.id.rl_ok_pop_tips);
        tipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setTouchable(true);
        // Outside touches do not dismiss it; the tips click is the dismissal wired here.
        this.setOutsideTouchable(false);
        this.setFocusable(true);
        this.getContentView().setFocusableInTouchMode(true);
        this.getContentView().setFocusable(true);
        this.setClippingEnabled(false);
        // Empty, non-null background, so nothing is drawn behind the layout.
        this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
    }
}
