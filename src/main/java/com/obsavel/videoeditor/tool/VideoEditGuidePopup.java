/*
 * Full-screen guide overlay that shows one image, loaded from imageUrl into a square a quarter of
 * the screen wide, and closes when its root view is tapped or the user touches outside it. The
 * constructor must run initView first, since setContentView and bindDismissListener both use the
 * view it inflates.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dravelor.recorder.editor.R;

import app.media.cache.ImageLoader;

public class VideoEditGuidePopup extends PopupWindow {
    private View view;
    private Context context;
    private String imageUrl;

    public VideoEditGuidePopup(Context context, String imageUrl) {
        super(context);
        this.context = context;
        this.imageUrl = imageUrl;
        initView();
        setContentView(view);
        //设置pw的布局大小
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //能否获取焦点
        this.setTouchable(true);
        // Unlike the other guide popups here, touches outside the popup also dismiss it.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.getContentView().setFocusableInTouchMode(true);
        this.getContentView().setFocusable(true);
        //挡住状态栏
        this.setClippingEnabled(false);
        this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        bindDismissListener();
    }

    private void bindDismissListener() {
        // The listener sits on the inflated root view, so a tap that reaches the root closes the
        // overlay.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.pop_video_edit_guide, null);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ImageView ivVideoEditIcon = (ImageView) view.findViewById(R.id.img_video_edit_icon);
        ViewGroup.LayoutParams layoutParams = ivVideoEditIcon.getLayoutParams();
        // The side is a quarter of the screen width minus 7 px, e.g. 1080 px wide gives 270 − 7 =
        // 263 px.
        layoutParams.width = metrics.widthPixels / 4 - 7;
        layoutParams.height = metrics.widthPixels / 4 - 7;
        ImageLoader imageLoader = ImageLoader.getInstance(context);
        imageLoader.displayImageGrid(imageUrl, ivVideoEditIcon, "hsview", true);
        // The params object was already changed in place; setting it again makes the view request
        // a new layout at that size.
        ivVideoEditIcon.setLayoutParams(layoutParams);
    }
}
