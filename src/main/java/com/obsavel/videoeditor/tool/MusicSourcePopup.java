/*
 * Shows a full-screen popup for music sources: extracting audio from a video, or opening the saved
 * MP3 list. The constructor inflates the views through initViews, sets the window flags, and
 * routes the background area and both buttons to onClick, which switches on the view id. Tapping
 * the background closes the popup. Each button reports analytics events, starts an activity and
 * then dismisses the popup.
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
import com.obsavel.videoeditor.activity.MyNewMp3Activity;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

/**
 * MusicSourcePopup 是一个音乐源选择弹出窗口，继承自 PopupWindow，并实现了点击监听器接口。
 * 该类用于显示音乐来源的选择界面，用户可以选择从视频抽取音乐、查看已有 MP3 文件等操作。
 */
public class MusicSourcePopup extends PopupWindow implements View.OnClickListener {
    private Context context;  // 上下文对象

    private View rootView;     // 根视图
    private View contentArea;  // 内容区域

    private LinearLayout newButton;  // 视频转 MP3 按钮
    private LinearLayout viewButton; // 查看 MP3 列表按钮

    /**
     * 构造函数，初始化弹出窗口并设置相应的显示属性。
     *
     * @param context 上下文对象
     */
    public MusicSourcePopup(Context context) {
        super(context);
        this.context = context;

        // 初始化视图组件
        initViews();
        // rootView is non-null here only because initViews ran just above.
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);

        // 设置内容视图可获取焦点
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
        setClippingEnabled(false);
        // An empty BitmapDrawable gives the window a transparent background.
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

        // 绑定点击事件
        bindClickListeners();
    }

    /**
     * 绑定点击事件监听器。
     */
    private void bindClickListeners() {
        // The popup is the listener for all three views, so a single onClick handles every tap.
        contentArea.setOnClickListener(this);
        newButton.setOnClickListener(this);
        viewButton.setOnClickListener(this);
    }

    /**
     * 初始化视图组件。
     */
    private void initViews() {
        // The layout is inflated without a parent, so its root layout parameters are ignored until
        // the popup wraps the view.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.pop_app_main_music, null);
        contentArea = rootView.findViewById(R.id.view_content_music);
        newButton = rootView.findViewById(R.id.btn_music_new);
        viewButton = rootView.findViewById(R.id.btn_music_view);
    }

    /**
     * 实现点击事件处理逻辑。
     *
     * @param view 被点击的视图
     */
    @Override
    public void onClick(View view) {
        // Ids outside these three cases are ignored.
        switch (view.getId()) {
            case R.id.view_content_music:
                // 如果点击了内容区域且弹窗当前可见，则关闭弹窗
                if (this.isShowing()) {
                    this.dismiss();
                }
                break;

            // The same tap reports two events before the chooser opens with load_type "video",
            // bottom_show "false" and editortype "mp3", all passed as string extras.
            case R.id.btn_music_new:
                // 点击“视频转 MP3” 按钮，执行相关操作
                WindowHelper.reportEvent(this.context, "UBA_HOMEPAGE_CLICK_VIDEO2MP3");
                WindowHelper.reportEvent(this.context, "CLICK_MAINMENU_VIDEO_CONVERT_TO_MP3");
                Intent intent = new Intent();
                intent.setClass(this.context, EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "video");  // 加载视频类型
                intent.putExtra("bottom_show", "false");
                intent.putExtra("editortype", "mp3");  // 编辑类型为 MP3
                this.context.startActivity(intent);
                this.dismiss();  // 关闭弹窗
                break;

            // Unlike the chooser branch, the list screen is opened with no extras.
            case R.id.btn_music_view:
                // 点击“查看已有 MP3” 按钮，执行相关操作
                WindowHelper.reportEvent(this.context, "CLICK_MAINMENU_VIDEO_CONVERT_TO_MP3_LIST");
                Intent mp3ListIntent = new Intent(this.context, MyNewMp3Activity.class);
                this.context.startActivity(mp3ListIntent);
                this.dismiss();  // 关闭弹窗
                break;
        }
    }
}
