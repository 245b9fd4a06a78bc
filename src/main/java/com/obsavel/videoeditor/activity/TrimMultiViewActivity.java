/*
 * Routes a video handed in by another app to the multi-clip trim screen. onCreate calls
 * parseIntentVideo, which resolves the intent's stream URI or data URI into the videoPath field.
 * onCreate then runs that path through a chain of checks: legacy format, file name format, size,
 * device support and encode format. It stops at the first check that fails, usually with a toast,
 * an event report and a return home. A path that passes every check is packed into an intent for
 * TrimMultiSelectClipActivity, and then this activity finishes; it never sets a layout of its own.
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

import apps.AppInstallChecker;
import android.widget.Toast;

public class TrimMultiViewActivity extends BaseActivity {

    private Activity activity;
    private Context context;
    private Handler handler;
    /**
     * Starts empty, is filled by parseIntentVideo and is read by onCreate; parsing can leave it
     * null or empty, and onCreate rejects both.
     */
    private String videoPath = "";

    /**
     * Returns true only when a path was resolved into videoPath. SEND, SEND_MULTIPLE and EDIT read
     * EXTRA_STREAM, and VIEW reads the intent data. A null action returns false with no toast. Any
     * other action, a send without EXTRA_STREAM, or an exception ends at the unavailable-video
     * toast and false at the bottom.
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
                    // SEND_MULTIPLE carries a list of URIs. The other two actions carry one URI,
                    // which is wrapped into the list so the loop below handles both;
                    // getParcelableArrayList can yield null, which is caught just after.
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
                    for (Uri shareuri : imageUrls) {
                        videoPath = FileUtil.getFilePathFromUri(context, shareuri);

                        if (videoPath == null) {
                            Logger.error("VIDEO EDITOR", "intent.getDataString is null!222");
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
            // Unlike the send branches, a failure here returns false without any toast.
            videoPath = FileUtil.getFilePathFromUri(context, uri);
            if (videoPath == null) {
                if (uri.toString().contains("file://")) {
                    videoPath = uri.getPath();
                }
                if (videoPath == null) {
                    return false;
                }
            }
            // The null case has already returned, so this is true here, though videoPath may still
            // be empty.
            return videoPath != null;
        }
        ToastUtil.showTextWithGravity(getResources().getString(R.string.unvailable_video), -1, Toast.LENGTH_LONG);
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back goes to the app's home instead of the default finish.
        VideoEditorApplication.goHome(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        // Created on the main thread in onCreate and handed to the ad setup.
        handler = new Handler();

        // Lite mode is set up before parsing, whatever the intent turns out to hold.
        VideoEditorApplication.getInstance().initLiteMode();
        VideoEditorApplication.getInstance().checkLiteUnlockState();
        boolean parseFlag = parseIntentVideo();
        // Ads are set up only after a successful parse. The static flag is set before initAllAds,
        // so later launches in the same process skip the setup.
        if (parseFlag && !AdsInitUtil.is_ads_init) {
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(context, handler);
        }
        if (parseFlag && !TextUtils.isEmpty(videoPath)) {

            // A legacy-format file is handed off. If the checker reports the other app as
            // installed, its launch activity is started and this one finishes. Otherwise the
            // market page is opened, and finish is not called. Either way the method returns
            // before any trim checks.
            if (Tools.isLegacyVideoFile(videoPath)) {
                ToastUtil.showTextWithGravity(getResources().getString(R.string.unregnizeformat), -1, Toast.LENGTH_LONG);
                if (AppInstallChecker.isAppInstalled(context)) {
                    WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                    // getLaunchIntentForPackage returns null when the package has no launchable
                    // entry; then nothing starts, but finish still runs.
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.obsavel.videocompress");
                    if (launchIntent != null) {
                        launchIntent.setPackage("com.obsavel.videocompress");
                        startActivity(launchIntent);
                    }
                    finish();
                } else {
                    WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                    VideoEditorApplication.getInstance().openMarketUrl(context, "https://goo.gl/uWPD21");
                }
                return;
            }
            // Takes the text after the last '/'. For example, "/sdcard/DCIM/clip.mp4" gives
            // "clip.mp4", and a path with no '/' gives index -1 + 1 = 0, so the whole string is
            // kept. The result is also sent as the "name" extra.
            String path_name = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
            // Checks the format by file name alone; a rejected name is sent as the event value.
            if (!SystemUtility.isSupVideoFormatPont(path_name)) {
                ToastUtil.showTextWithGravity(getResources().getString(R.string.unregnizeformat), -1, Toast.LENGTH_LONG);
                WindowHelper.reportEventWithValue(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", path_name);
                VideoEditorApplication.goHome(activity);
                return;
            }
            // An oversized file goes home with no toast or event from this method.
            if (FileUtil.isTooBig(context, videoPath, false)) {
                VideoEditorApplication.goHome(activity);
                return;
            }

            // Starts the hardware encoder check only when outputFormatId is 0.
            if (FxConfig.outputFormatId == 0) {
                ((VideoEditorApplication) getApplicationContext()).startHwEncoderCheck();
            }
            boolean isSupportedVideo = DeviceUtil.isVideoSupported(videoPath);
            if (!isSupportedVideo) {
                // A device-support failure shows the too-big-video text, not the format message.
                ToastUtil.showResTextWithGravity(R.string.too_big_video, -1, Toast.LENGTH_LONG);
                VideoEditorApplication.goHome(activity);
                WindowHelper.reportEventWithValue(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_IS_SUPPORTED_OR_NOTBMP");
                return;
            }
            // Loaded before getVideoInfo probes the file, so the probe and the encode-format check
            // run after it.
            Tools.loadFfmpegLibrary();
            int[] videoWH;
            videoWH = Tools.getVideoInfo(videoPath);
            // Passes both the path and the probe result; a rejection reports an event value that
            // names this activity.
            if (!SystemUtility.isSupportVideoEnFormat(videoPath, videoWH)) {
                //格式不支持的
                ToastUtil.showTextWithGravity(getResources().getString(R.string.unregnizeformat), -1, Toast.LENGTH_LONG);
                WindowHelper.reportEventWithValue(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimMultiViewActivity");
                VideoEditorApplication.goHome(activity);
                return;
            }
            if (!isSupportedVideo && videoWH[0] * videoWH[1] > (FxConfig.maxOutputHeight + 8) * (FxConfig.maxOutputWidth + 8)) {
                ToastUtil.showResTextWithGravity(R.string.too_big_video, -1, Toast.LENGTH_LONG);
                VideoEditorApplication.goHome(activity);
                WindowHelper.reportEventWithValue(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "TOO_BIG_VIDEO");
                return;
            }
            //跳转至视频裁剪页面
            Intent trimIntent = new Intent(TrimMultiViewActivity.this, TrimMultiSelectClipActivity.class);
            // The trim screen gets a one-element playlist with index 0 selected, along with the
            // file name, the full path and "multi_trim" as the editor type.
            ArrayList<String> importpath = new ArrayList<>();
            importpath.add(videoPath);
            trimIntent.putExtra("editor_type", "multi_trim");
            trimIntent.putExtra("selected", 0);
            trimIntent.putExtra("playlist", importpath);
            trimIntent.putExtra("name", path_name);
            trimIntent.putExtra("path", videoPath);
            startActivity(trimIntent);
            WindowHelper.reportEvent(context, "Video_outactivity_click_Ultracut");
            // Finishing keeps this router off the back stack, so Back from the trim screen does
            // not land here.
            finish();
        } else {
            // Reached when parsing failed or left an empty path; a parse failure may already have
            // shown its toast.
            WindowHelper.reportEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            finish();
        }
    }
}
