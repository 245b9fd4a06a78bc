/*
 * Full-screen guide overlay that shows a caller-chosen icon and tip text and closes when the tips
 * area is tapped; the constructor inflates, fills and configures everything.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;

public class ThemeTitleGuidePopup extends PopupWindow {
    private View contentView;
    private final RelativeLayout tipsLayout;
    private Context context;


    /**
     * resGuideIcon must be a drawable resource id and resGuideTips a string resource id, because
     * both are passed straight to resource setters.
     */
    public ThemeTitleGuidePopup(Context context, int resGuideIcon, int resGuideTips) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_theme_title_guide, null);
        setContentView(contentView);
        tipsLayout = (RelativeLayout) contentView.findViewById(R.id.rl_ok_pop_tips);
        tipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        ImageView guideIcon = (ImageView) contentView.findViewById(R.id.iv_guide_icon);
        guideIcon.setImageResource(resGuideIcon);
        TextView guideText = (TextView) contentView.findViewById(R.id.tv_pop_btn_tips);
        guideText.setText(resGuideTips);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setTouchable(true);
        // Outside touches do not dismiss it and the popup takes focus, so the tips click wired
        // above is this class's only way to dismiss it.
        this.setOutsideTouchable(false);
        this.setFocusable(true);
        this.getContentView().setFocusableInTouchMode(true);
        this.getContentView().setFocusable(true);
        // Clipping is off, so the window may extend past the screen bounds, for example over the
        // status bar.
        this.setClippingEnabled(false);
        // A BitmapDrawable with no bitmap gives an empty, non-null background, so nothing is drawn
        // behind the layout.
        this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
    }
}
