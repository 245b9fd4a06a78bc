/*
 * Shows a full-screen popup with two ways to start a GIF: from a video or from photos. The
 * constructor inflates the views, applies the window settings, and routes all three click targets
 * to this class's onClick, which dispatches on the view id. Tapping the background area closes the
 * popup. Each button reports an analytics event, starts EditorChooseActivityTab with string extras
 * describing the source, and then dismisses the popup.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

/**
 * GifSourcePopup 是一个弹出窗口类，继承自 PopupWindow，并实现 View.OnClickListener 接口。
 * 该弹出窗口用于显示与 GIF 来源相关的选项，用户可以选择从视频或照片创建 GIF。
 */
public class GifSourcePopup extends PopupWindow implements View.OnClickListener {
    private Context context;  // 上下文对象

    private View rootView;    // 根视图
    private View contentArea; // 内容区域

    private LinearLayout newButton;  // 从视频创建 GIF 按钮
    private LinearLayout viewButton; // 从照片创建 GIF 按钮

    /**
     * 构造函数，初始化弹出窗口并设置相应的显示属性。
     *
     * @param context 上下文对象
     */
    public GifSourcePopup(Context context) {
        super(context);
        this.context = context;

        // 初始化视图
        initViews();

        // 设置内容视图
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);

        // 设置焦点可用的视图
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
        setClippingEnabled(false);
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

        // 绑定点击事件
        bindClickListeners();
    }

    /**
     * 绑定视图的点击事件。
     */
    private void bindClickListeners() {
        // The popup itself is the listener, so every tap arrives at onClick and is told apart by
        // its view id.
        contentArea.setOnClickListener(this);
        newButton.setOnClickListener(this);
        viewButton.setOnClickListener(this);
    }

    /**
     * 初始化视图组件。
     */
    private void initViews() {
        // 使用 LayoutInflater 加载根视图
        rootView = LayoutInflater.from(context).inflate(R.layout.pop_app_main_gif, null);

        // 初始化内容区域和按钮
        contentArea = rootView.findViewById(R.id.view_content_music);
        // These ids are the same ones MusicSourcePopup looks up in its own layout; onClick
        // switches on them together with view_content_music.
        newButton = rootView.findViewById(R.id.btn_music_new);
        viewButton = rootView.findViewById(R.id.btn_music_view);
    }

    /**
     * 处理点击事件。
     *
     * @param view 被点击的视图
     */
    @Override
    public void onClick(View view) {
        // Any id outside the three cases falls through the switch and does nothing.
        switch (view.getId()) {
            case R.id.view_content_music:
                // 点击内容区域时，如果窗口正在显示，则关闭窗口
                if (this.isShowing()) {
                    this.dismiss();
                }
                break;
            // For the video source, load_type is "video", bottom_show is the string "false" and
            // editortype is "gif_video". All of these extras are strings, not booleans.
            case R.id.btn_music_new:
                // 点击“从视频创建 GIF”按钮
                WindowHelper.reportEvent(context, "GIF_FROM_VIDEO_CLICK");
                Intent newIntent = new Intent();
                newIntent.setClass(context, EditorChooseActivityTab.class);
                newIntent.putExtra("type", "input");
                newIntent.putExtra("load_type", "video");  // 加载视频类型
                newIntent.putExtra("bottom_show", "false");
                newIntent.putExtra("editortype", "gif_video");  // 设置编辑类型为视频转 GIF
                context.startActivity(newIntent);
                GifSourcePopup.this.dismiss();  // 关闭弹窗
                break;
            // The photo branch mirrors the video branch and differs only in the event name,
            // load_type "image", bottom_show "true" and editortype "gif_photo".
            case R.id.btn_music_view:
                // 点击“从照片创建 GIF”按钮
                WindowHelper.reportEvent(context, "GIF_FROM_PHOTO_CLICK");
                Intent intent = new Intent();
                intent.setClass(context, EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "image");  // 加载图片类型
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "gif_photo");  // 设置编辑类型为照片转 GIF
                GifSourcePopup.this.context.startActivity(intent);
                GifSourcePopup.this.dismiss();  // 关闭弹窗
                break;
        }
    }
}
