/*
 * Lets the user pick one of two trim modes, shown as two equal-size preview images. Tapping either
 * card logs an event and opens EditorChooseActivityTab for video input, with editortype "trim" or
 * "multi_trim". The static instance exposes the most recently created screen to other code.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

public class TrimChoiceActivity extends BaseActivity implements View.OnClickListener{
    private Toolbar toolbar;
    private Context context;

    private ImageView leftPreview;
    private ImageView rightPreview;

    private RelativeLayout quickTrimLayout;
    private RelativeLayout ultraCutLayout;

    /**
     * Assigned on every onCreate and never cleared here, so it can still point at a finished
     * screen.
     */
    public static TrimChoiceActivity instance;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trim_choice);

        context = this;
        instance = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.editor_mode_choose_tip);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        leftPreview = (ImageView) findViewById(R.id.imageView1);
        rightPreview = (ImageView) findViewById(R.id.imageView2);
        // Width is the value from getScreenSize minus the side margin twice; the height keeps a
        // 680:412 ratio, so a width of 1000 gives 1000*412/680 = 605 after integer division.
        int width = VideoEditorApplication.getScreenSize(activeContext, true) -
                activeContext.getResources().getDimensionPixelSize(R.dimen.syn_music_rl_margin_left) * 2;
        int height = width * 412 / 680;
        // One params object is shared by both images, so they always get the same size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        leftPreview.setLayoutParams(params);
        rightPreview.setLayoutParams(params);

        quickTrimLayout = (RelativeLayout) findViewById(R.id.rl_quick_trim);
        ultraCutLayout = (RelativeLayout) findViewById(R.id.rl_ultra_cut);
        quickTrimLayout.setOnClickListener(this);
        ultraCutLayout.setOnClickListener(this);

        WindowHelper.reportEvent(TrimChoiceActivity.this, "TRIM_SELECT_MODE_PAGE_SHOW");
    }

    @Override
    public void onClick(View v) {
        // Both cases differ only in the event name and editortype; a view with any other id starts
        // nothing.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.rl_quick_trim:
                WindowHelper.reportEvent(context, "TRIM_SELECT_MODE_QUICK_CLICK");
                intent.setClass(context, EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "video");
                intent.putExtra("bottom_show", "false");
                intent.putExtra("editortype", "trim");
                startActivity(intent);
                break;
            case R.id.rl_ultra_cut:
                WindowHelper.reportEvent(context, "TRIM_SELECT_MODE_ULTRA_CLICK");
                intent.setClass(context, EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "video");
                intent.putExtra("bottom_show", "false");
                intent.putExtra("editortype", "multi_trim");
                startActivity(intent);
                break;
        }

    }
}
