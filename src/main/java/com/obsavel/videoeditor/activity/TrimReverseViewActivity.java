/*
 * Routes a video shared or opened from another app to TrimActivity in "video_reverse" mode.
 * parseIntentVideo turns the intent's stream or data URI into the videoPath field, logging each
 * resolved path. onCreate then checks that path in order: file name format, size, device support
 * and encode format. A failure shows a message where one applies, reports an event and goes home;
 * success starts the trim screen and finishes. There is no legacy-format hand-off, and the
 * activity shows no layout.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;
import java.util.List;

import app.util.DeviceUtil;
import util.FileUtil;

import hl.productor.fxlib.FxConfig;

import org.melvetor.danmaku.helper.SystemUtility;
import android.widget.Toast;

public class TrimReverseViewActivity extends BaseActivity {
    private Activity activity;
    private Context context;
    private Handler handler;
    /**
     * Written by parseIntentVideo and read by onCreate; empty or null means nothing usable was
     * found.
     */
    private String videoPath = "";

    /**
     * True only when a path landed in videoPath. A null action, or an empty or null URI list,
     * returns false silently. Unknown actions, sends lacking EXTRA_STREAM and caught exceptions
     * all reach the unavailable-video toast at the end.
     */
    protected boolean parseIntentVideo() {
        Intent intent = getIntent();

        String action = intent.getAction();
        if (action == null) {
            return false;
        }

        if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE) || action.equals(Intent.ACTION_EDIT)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    //文件名路径
                    List<Uri> imageUrls = new ArrayList<>();
                    // Multiple sends arrive as a list; a single URI is put into a fresh list so
                    // one loop serves every send action.
                    if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                        imageUrls = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        Uri singleUri = (Uri) bundle
                                .getParcelable(Intent.EXTRA_STREAM);
                        if (singleUri != null) {
                            imageUrls.add(singleUri);
                        }
                    }
                    if (imageUrls == null || imageUrls.size() == 0) {
                        return false;
                    }

                    String sendPath = "";
                    // videoPath is reassigned on each pass, so the last URI's outcome is the one
                    // kept.
                    for (Uri shareuri : imageUrls) {
                        videoPath = FileUtil.getFilePathFromUri(context, shareuri);
                        Logger.info("VIDEO EDITOR", "sendPath-->" + videoPath);
                        if (videoPath == null) {
                            if (shareuri.toString().contains("file://")) {
                                sendPath = shareuri.getPath();
                                videoPath = sendPath;
                            }
                        }
                    }
                    if (videoPath == null) {
                        ToastUtil.showTextWithGravity(getResources().getString(R.string.unvailable_video), -1, Toast.LENGTH_LONG);
                        return false;
                    }
                    return true;
                } catch (Exception e) {
                    Logger.error("VIDEO EDITOR", e.toString());
                }
            } else if (bundle != null) {
                bundle.containsKey(Intent.EXTRA_TEXT);
            }
        } else if (action.equals(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return false;
            }
            // Same URI as uri above; a view failure returns false without a toast.
            videoPath = FileUtil.getFilePathFromUri(context, intent.getData());
            if (videoPath == null) {
                if (uri.toString().contains("file://")) {
                    videoPath = uri.getPath();
                }
                if (videoPath == null) {
                    return false;
                }
            }
            return videoPath != null;
        }
        ToastUtil.showTextWithGravity(getResources().getString(R.string.unvailable_video), -1, Toast.LENGTH_LONG);
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back returns to the app home rather than simply closing.
        VideoEditorApplication.goHome(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        handler = new Handler();
        // Lite-mode state is prepared before the intent is read, even when parsing later fails.
        VideoEditorApplication.getInstance().initLiteMode();
        VideoEditorApplication.getInstance().checkLiteUnlockState();
        boolean parseFlag = parseIntentVideo();
        // The process-wide flag is set before initAllAds runs, so ads are set up at most once and
        // only after a good parse.
        if (parseFlag && !AdsInitUtil.is_ads_init) {
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(context, handler);
        }
        if (parseFlag && !TextUtils.isEmpty(videoPath)) {
            // File name after the final '/'. For example, "/storage/v/a.mp4" gives "a.mp4", and
            // with no '/' the index is -1 + 1 = 0, keeping everything.
            String path_name = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
            // Name-based format check; the rejected name travels as the event value.
            if (!SystemUtility.isSupVideoFormatPont(path_name)) {
                ToastUtil.showTextWithGravity(getResources().getString(R.string.unregnizeformat), -1, Toast.LENGTH_LONG);
                WindowHelper.reportEventWithValue(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", path_name);
                VideoEditorApplication.goHome(activity);
                return;
            }

            // An oversized file returns home silently, with no toast or event here.
            if (FileUtil.isTooBig(context, videoPath, false)) {
                VideoEditorApplication.goHome(activity);
                return;
            }

            // The hardware encoder check runs only when outputFormatId equals 0.
            if (FxConfig.outputFormatId == 0) {
                ((VideoEditorApplication) getApplicationContext()).startHwEncoderCheck();
            }
            boolean isSupportedVideo = DeviceUtil.isVideoSupported(videoPath);
            if (!isSupportedVideo) {
                // This device-support rejection uses the too-big-video message.
                ToastUtil.showResTextWithGravity(R.string.too_big_video, -1, Toast.LENGTH_LONG);
                VideoEditorApplication.goHome(activity);
                WindowHelper.reportEventWithValue(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_IS_SUPPORTED_OR_NOTBMP");
                return;
            }
            // Loaded ahead of the getVideoInfo probe and the encode-format check.
            Tools.loadFfmpegLibrary();

            int[] videoWH;
            videoWH = Tools.getVideoInfo(videoPath);
            // The event value for this rejection carries this activity's name.
            if (!SystemUtility.isSupportVideoEnFormat(videoPath, videoWH)) {
                //格式不支持的
                ToastUtil.showTextWithGravity(getResources().getString(R.string.unregnizeformat), -1, Toast.LENGTH_LONG);
                WindowHelper.reportEventWithValue(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimReverseViewActivity");
                VideoEditorApplication.goHome(activity);
                return;
            }
            if (!isSupportedVideo && videoWH[0] * videoWH[1] > (FxConfig.maxOutputHeight + 8) * (FxConfig.maxOutputWidth + 8)) {
                ToastUtil.showResTextWithGravity(R.string.too_big_video, -1, Toast.LENGTH_LONG);
                VideoEditorApplication.goHome(activity);
                WindowHelper.reportEventWithValue(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "TOO_BIG_VIDEO");
                return;
            }
            // TrimActivity receives the single path as a one-item playlist with index 0 selected,
            // plus the name and path, and "video_reverse" as the editor type.
            Intent trimIntent = new Intent(TrimReverseViewActivity.this, TrimActivity.class);

            ArrayList<String> importpath = new ArrayList<>();
            importpath.add(videoPath);
            trimIntent.putExtra("editor_type", "video_reverse");
            trimIntent.putExtra("selected", 0);
            trimIntent.putExtra("playlist", importpath);
            trimIntent.putExtra("name", path_name);
            trimIntent.putExtra("path", videoPath);
            startActivity(trimIntent);
            WindowHelper.reportEvent(context, "TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
            // Finishing keeps this router off the back stack behind the trim screen.
            finish();
            return;
        } else {
            // A failed parse or an empty path ends here; parsing may already have shown a toast.
            WindowHelper.reportEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            finish();
        }
    }
}
