/*
 * Shows the screen that follows a finished recording: a cover image of the video and actions to
 * play, delete, share or close. The recording arrives as a "path" extra and, optionally, a "uri"
 * extra. On Android Q and later a URI, when present, is used instead of the path for the cover,
 * playback, deletion and sharing. Close, Back and a confirmed delete share one exit rule: they
 * start MainPagerActivity unless isMainPagerOnTop finds it directly beneath, then finish.
 */
package com.obsavel.videoeditor.activity;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;
import com.obsavel.videoeditor.windowmanager.RecordFileRemover;
import com.obsavel.videoeditor.windowmanager.VideoRecordUtils;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.util.ArrayList;

import analytics.AnalyticsTracker;
import app.prefs2.UserInfoPrefs;
import util.FileUtil;

import org.melvetor.danmaku.helper.SystemUtility;

import debug.DebugLog;
import android.widget.Toast;

@Deprecated
public class FloatWindowRecordFinishActivity extends BaseActivity implements View.OnClickListener {
    /**
     * When the five-star prompt has not been shown yet, a show count at or above this value adds
     * the show_fivestar extra on play; e.g. 480 qualifies and 479 does not.
     */
    private int fiveStarThreshold = 480;
    private ImageView playButton;
    private String filePath;
    /**
     * Stays null unless the intent carries a "uri" extra.
     */
    private Uri fileUri;
    private RelativeLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_record_video_finish);
        filePath = getIntent().getStringExtra("path");
        if(getIntent().getStringExtra("uri") != null){
            fileUri = Uri.parse(getIntent().getStringExtra("uri"));
        }
        playButton = findViewById(R.id.ic_finish_play);

        RelativeLayout rlRecordVideoFinishWindow = findViewById(R.id.rl_record_video_finish_window);
        ImageView ivRecordVideoFinishWindowClose = findViewById(R.id.iv_record_video_window_close);
        
        ImageView videoCover = findViewById(R.id.iv_record_video_play);
        LinearLayout llRecordVideoEdit = findViewById(R.id.ll_record_video_edit);

        LinearLayout llRecordVideoDel = findViewById(R.id.ll_record_video_del);
        LinearLayout llRecordVideoShare = findViewById(R.id.ll_record_video_share);
        LinearLayout llRecordVideoYoutobe = findViewById(R.id.ll_record_video_youtobe);
        LinearLayout llRecordVideoWhatsapp = findViewById(R.id.ll_record_video_whatsapp);
        LinearLayout llRecordVideoFacebook = findViewById(R.id.ll_record_video_facebook);

        RelativeLayout llRecordVideoWindow = findViewById(R.id.ll_record_video_window);

        LinearLayout llRecordVideoShareMore = findViewById(R.id.ll_record_video_share_more);

        // These look up the same ids as llRecordVideoDel and llRecordVideoShare, so they are the
        // same views and get the same listener again.
        LinearLayout llRecordVideoSettingsCover = findViewById(R.id.ll_record_video_del);
        LinearLayout llRecordVideoSettingsToolbox = findViewById(R.id.ll_record_video_share);
        TextView resolveNoVoiceTv = findViewById(R.id.resolveNoVoiceTipTv);

        // Every registered view reports to onClick, but only the play button, close icon, delete
        // and share ids have cases there; clicks on the other views reach default and do nothing.
        rlRecordVideoFinishWindow.setOnClickListener(this);
        ivRecordVideoFinishWindowClose.setOnClickListener(this);
        videoCover.setOnClickListener(this);
        llRecordVideoEdit.setOnClickListener(this);
        llRecordVideoSettingsCover.setOnClickListener(this);
        llRecordVideoSettingsToolbox.setOnClickListener(this);
        llRecordVideoYoutobe.setOnClickListener(this);
        llRecordVideoWhatsapp.setOnClickListener(this);
        llRecordVideoFacebook.setOnClickListener(this);
        llRecordVideoShareMore.setOnClickListener(this);
        llRecordVideoWindow.setOnClickListener(this);
        llRecordVideoDel.setOnClickListener(this);
        llRecordVideoShare.setOnClickListener(this);
        playButton.setOnClickListener(this);

        //加载图片
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && fileUri != null){
            Glide.with(this).load(fileUri).into(videoCover);
        }else {
            Glide.with(this).load(new File(filePath)).into(videoCover);
        }

        initAdViews(rlRecordVideoFinishWindow);
    }

    /**
     * Looks up the ad container inside the finish window and passes it to bindAdContainer.
     */
    private void initAdViews(View rlRecordVideoFinishWindow) {
        adContainer = (RelativeLayout) rlRecordVideoFinishWindow.findViewById(R.id.rl_ad_container);

        //大图 显示
        int screenWidth = getResources().getDisplayMetrics().widthPixels - activeContext.getResources().getDimensionPixelSize(R.dimen.record_finish_dialog_margin);

        ImageView ivBigAd = (ImageView) rlRecordVideoFinishWindow.findViewById(R.id.iv_big_ad);
        LinearLayout mAdChoices = (LinearLayout) rlRecordVideoFinishWindow.findViewById(R.id.ad_choices);
        FrameLayout.LayoutParams answersParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth / 1.99));

        bindAdContainer(adContainer);
    }

    private void bindAdContainer(View adContainer) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ic_finish_play:
                //播放视频
                WindowHelper.logEvent(this, "FLOAT_EXPORT_CLICK_PLAY");
                AnalyticsTracker.getInstance(activeContext).trackEvent("FLOAT_EXPORT_CLICK_PLAY", "Recording finish");
                AnalyticsTracker.getInstance(activeContext).trackEvent("RECORDE_SUC_PLAY", "播放完成弹窗点播放");
                try {
                    // On Q and later with a URI, the URI string goes into "path" and the URI
                    // itself becomes the intent data, so no file name or size is worked out.
                    Intent intent = new Intent(activeContext, VideoPreviewActivity.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && fileUri != null) {
                        intent.putExtra("path", fileUri.toString());
                        intent.setData(fileUri);
                    }else {
                        String fileName;
                        String videoPath = filePath;
                        // With a null path the preview still starts, but without the path,
                        // playlist, name or size extras.
                        if (null != videoPath && null != activeContext) {
                            // Takes the text after the last slash, e.g. /rec/a.mp4 gives a.mp4;
                            // with no slash lastIndexOf returns -1, so the whole path is used.
                            fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
                            // An unsupported file name shows a toast and returns before the
                            // preview starts, so this screen stays open.
                            if (!SystemUtility.isSupVideoFormatPont(fileName)) {
                                ToastUtil.showResTextWithGravity(R.string.unregnizeformat, -1, Toast.LENGTH_LONG);
                                return;
                            }

                            Tools.init();
                            int[] widthHeightInfo = Tools.getVideoRealWidthHeight(videoPath);
                            ArrayList<String> playList = new ArrayList<String>();

                            intent.putExtra("realSize",widthHeightInfo);
                            playList.add(videoPath);
                            intent.putExtra("path", videoPath);
                            intent.putExtra("playlist", playList);
                            intent.putExtra("name", fileName);
                        }
                    }
                    if (!UserInfoPrefs.isFiveStarShown(activeContext)) {
                        int showAdCount = UserInfoPrefs.getShowCount(activeContext);
                        if (showAdCount >= fiveStarThreshold) {
                            intent.putExtra("show_fivestar", true);
                        }
                    }
                    // The preview starts with FLAG_ACTIVITY_NEW_TASK, and this screen finishes
                    // only after startActivity returns. Any exception is printed and leaves the
                    // screen open.
                    UserInfoPrefs.setPreviewFlag(activeContext, false);
                    intent.putExtra("selected", 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activeContext.startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_record_video_window_close:
                if (!isMainPagerOnTop()) {
                    Intent intent = new Intent(this, MainPagerActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.ll_record_video_del:
                WindowHelper.logEvent(this, "FLOAT_EXPORT_CLICK_DELETE");
                AnalyticsTracker.getInstance(this).trackEvent("FLOAT_EXPORT_CLICK_DELETE", "Recording finish");
                AlertDialog.Builder customizeDialog = new AlertDialog.Builder(FloatWindowRecordFinishActivity.this, R.style.MyAlertDialog).setMessage(R.string.sure_delete_file)
                        .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    RecordFileRemover recordFileRemover = new RecordFileRemover(FloatWindowRecordFinishActivity.this);
                                    // The path is deleted through RecordFileRemover and again
                                    // through FileUtil. On Q and later with a URI, the URI is also
                                    // deleted through the content resolver and the number of
                                    // removed rows is logged.
                                    recordFileRemover.deleteVideo(filePath);

                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && fileUri != null){
                                        int delete = getContentResolver().delete(fileUri, null, null);
                                        DebugLog.log("delete:" + delete);
                                    }

                                    FileUtil.deleteFile(filePath);
                                    // The videoDbRefresh broadcast and the exit to the main pager
                                    // happen only if every delete step above returned without an
                                    // exception; otherwise the error is printed and the screen
                                    // stays.
                                    sendBroadcast(new Intent("videoDbRefresh"));
                                    if (!isMainPagerOnTop()) {
                                        Intent intent = new Intent(FloatWindowRecordFinishActivity.this, MainPagerActivity.class);
                                        startActivity(intent);
                                    }
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining just closes the dialog, and the recording and this
                                // screen stay as they were.
                                dialog.cancel();
                            }

                        });
                customizeDialog.show();
                break;
            case R.id.ll_record_video_share:
                // Sharing gets the URI string on Q and later when a URI exists, otherwise the file
                // path.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && fileUri != null){
                    VideoRecordUtils.shareVideo(FloatWindowRecordFinishActivity.this, fileUri.toString());
                }else {
                    VideoRecordUtils.shareVideo(FloatWindowRecordFinishActivity.this, filePath);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for the two most recent tasks and checks whether the second one's top activity short
     * class name contains MainPagerActivity. Since Android 5.0 getRunningTasks reports only this
     * app's own tasks. Fewer than two tasks, another activity there, or any exception returns
     * false, which makes the callers start MainPagerActivity.
     */
    private boolean isMainPagerOnTop() {
        try {
            final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (activityManager.getRunningTasks(2).size() >= 2) {
                if (activityManager.getRunningTasks(2).get(1).topActivity.getShortClassName().contains("MainPagerActivity")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Back follows the same rule as the close icon: it opens the main pager unless that is already
     * underneath, then finishes.
     */
    @Override
    public void onBackPressed() {
        if (!isMainPagerOnTop()) {
            Intent intent = new Intent(this, MainPagerActivity.class);
            startActivity(intent);
        }
        finish();
    }
}
