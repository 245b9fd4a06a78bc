/*
 * Takes a video from a send, edit or view intent, resolves it to a file path and hands it to
 * TrimQuickActivity with editor_type trim. onCreate calls handleIncomingIntent to fill mediaPath,
 * then runs ordered checks, each of which ends the flow on failure: legacy format, file-name
 * format, the isTooBig test, device support and encode format. Unlike the compress entry points,
 * it does not clear the application's thirdPartExtras. The activity finishes after launching the
 * trim screen and sets no layout itself.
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

import app.util.DeviceUtil;
import util.FileUtil;

import hl.productor.fxlib.FxConfig;

import org.melvetor.danmaku.helper.SystemUtility;

import apps.AppInstallChecker;
import android.widget.Toast;

public class TrimFastViewActivity extends BaseActivity {

    /**
     * Empty by default; handleIncomingIntent may set it to null, which onCreate rejects along with
     * empty.
     */
    private String mediaPath = "";
    /**
     * activity and context alias this and are set before handleIncomingIntent reads context.
     */
    private Activity activity;
    private Context context;
    /**
     * Main-thread handler created in onCreate and given only to initAllAds.
     */
    private Handler handler;

    /**
     * Resolves the media path from the incoming intent into {@link #mediaPath}.
     */
    protected boolean handleIncomingIntent() {
        // True only when a path was stored. A null action returns false silently, and unknown
        // actions show the unavailable-video toast.
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action == null) {
            return false;
        }

        if (action.equals(Intent.ACTION_SEND) ||
                action.equals(Intent.ACTION_SEND_MULTIPLE) ||
                action.equals(Intent.ACTION_EDIT)) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {

                String sendPath = null;
                try {
                    ArrayList<Uri> uriList = new ArrayList<Uri>();
                    // SEND_MULTIPLE supplies a list, while SEND and EDIT supply one URI wrapped
                    // into a list. A null single URI makes the list null so the check below
                    // rejects it.
                    if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                        uriList = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        Uri mUri = extras.getParcelable(Intent.EXTRA_STREAM);
                        if (mUri != null) {
                            uriList.add(mUri);
                        } else {
                            uriList = null;
                        }
                    }
                    if (uriList == null || uriList.size() == 0) {
                        return false;
                    }
                    // mediaPath and sendPath are overwritten per URI, so the last URI wins: with
                    // three URIs where only the third fails, the result is null and false.
                    for (Uri mediaUri : uriList) {
                        sendPath = FileUtil.getFilePathFromUri(context, mediaUri);

                        // Logs before the fallback runs, so paths found by the fallback appear as
                        // null in the log.
                        Logger.info("VIDEO EDITOR", "sendPath-->" + sendPath);
                        // Fallback: a file URI uses its raw path, and a content URI uses
                        // getDataColumnPath only when getPath is non-null. The tests match
                        // substrings of the URI string, and other schemes stay null.
                        if (sendPath == null) {

                            if (mediaUri.toString().contains("file://")) {
                                sendPath = mediaUri.getPath();
                            } else if (mediaUri.toString().contains("content://")) {
                                sendPath = mediaUri.getPath();
                                if (sendPath != null) {
                                    sendPath = FileUtil.getDataColumnPath(this, mediaUri);
                                }
                            }
                        }
                        this.mediaPath = sendPath;
                    }
                    if (sendPath == null) {
                        ToastUtil.showTextWithGravity(getResources().getString(R.string.unvailable_video), -1, Toast.LENGTH_LONG);
                        return false;
                    }
                    return true;
                } catch (Exception e) {
                    Logger.error("VIDEO EDITOR", e.toString());
                    ToastUtil.showTextWithGravity(getResources().getString(R.string.unvailable_video), -1, Toast.LENGTH_LONG);
                    return false;
                }
            } else if (extras != null) {
                extras.containsKey(Intent.EXTRA_TEXT);
                ToastUtil.showTextWithGravity(getResources().getString(R.string.unvailable_video), -1, Toast.LENGTH_LONG);
                return false;
            } else {
                ToastUtil.showTextWithGravity(getResources().getString(R.string.unvailable_video), -1, Toast.LENGTH_LONG);
                return false;
            }
        } else if (action.equals(Intent.ACTION_VIEW)) {
            // VIEW resolves the single data URI with the same fallback; a null URI or a failed
            // resolution returns false with no toast.
            Uri mUri = intent.getData();
            if (mUri != null) {
                String sendPath = null;
                sendPath = FileUtil.getFilePathFromUri(context, intent.getData());
                if (sendPath == null) {

                    if (mUri.toString().contains("file://")) {
                        sendPath = mUri.getPath();
                    } else if (mUri.toString().contains("content://")) {
                        sendPath = mUri.getPath();
                        if (sendPath != null) {
                            sendPath = FileUtil.getDataColumnPath(this, mUri);
                        }
                    }
                }
                String filePath = sendPath;
                if (filePath == null) {
                    return false;
                }
                this.mediaPath = filePath;
                if (filePath != null) {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            ToastUtil.showTextWithGravity(getResources().getString(R.string.unvailable_video), -1, Toast.LENGTH_LONG);
            return false;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back navigates to the app home via goHome.
        VideoEditorApplication.goHome(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context has to be set here, ahead of handleIncomingIntent, whose helpers take it.
        activity = this;
        context = this;
        handler = new Handler();
        VideoEditorApplication.getInstance().initLiteMode();
        VideoEditorApplication.getInstance().checkLiteUnlockState();
        boolean isIntentOk = handleIncomingIntent();

        // Ads start only after a successful parse, and once per true flag, since the flag is set
        // before initAllAds.
        if (isIntentOk == true && !AdsInitUtil.is_ads_init) {
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(context, handler);
        }

        // A failed parse or empty path ends with the failure event and finish.
        if (isIntentOk == false || TextUtils.isEmpty(mediaPath)) {

            WindowHelper.reportEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            finish();
            return;
        }

        // For legacy formats, the other app is launched if installed and one of its launch intents
        // exists, without passing the file, and this screen finishes; otherwise a store page opens
        // and the activity is left open.
        if (Tools.isLegacyVideoFile(mediaPath)) {
            ToastUtil.showTextWithGravity(getResources().getString(R.string.unregnizeformat)
                    , -1, Toast.LENGTH_LONG);
            if (AppInstallChecker.isAppInstalled(context)) {
                WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.obsavel.videocompress");
                if (intent != null) {
                    startActivity(intent);
                }
                finish();
            } else {
                WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                VideoEditorApplication.getInstance().openMarketUrl(context,
                        "https://link.example/compress");
            }
            return;
        }

        // Name after the last slash: /sdcard/v/x.mp4 gives x.mp4, and a slash-free path is used in
        // full.
        String fileName = mediaPath.substring(mediaPath.lastIndexOf("/") + 1,
                mediaPath.length());
        if (!SystemUtility.isSupVideoFormatPont(fileName)) {
            ToastUtil.showTextWithGravity(getResources().getString(R.string.unregnizeformat)
                    , -1, Toast.LENGTH_LONG);
            WindowHelper.reportEventWithValue(context,
                    "TRIM_ACTIVITY_ACTION_VIEW_FAIL", fileName);
            VideoEditorApplication.goHome(activity);
            return;
        }
        // A true result from FileUtil.isTooBig goes home silently.
        boolean isUnsupportedAudio = FileUtil.isTooBig(context, mediaPath, false);
        if (isUnsupportedAudio) {
            VideoEditorApplication.goHome(activity);
            return;
        }
        // The hardware encoder check begins only when FxConfig.outputFormatId is 0.
        if (FxConfig.outputFormatId == 0) {
            VideoEditorApplication vea = ((VideoEditorApplication) getApplicationContext());
            vea.startHwEncoderCheck();
        }

        // Device support failure goes home, then reports VIDEO_IS_SUPPORTED_OR_NOTBMP.
        boolean isVideoSupported = DeviceUtil.isVideoSupported(mediaPath);
        if (isVideoSupported == false) {
            ToastUtil.showResTextWithGravity(R.string.too_big_video, -1, Toast.LENGTH_LONG);
            VideoEditorApplication.goHome(activity);
            WindowHelper.reportEventWithValue(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL",
                    "VIDEO_IS_SUPPORTED_OR_NOTBMP");
            return;
        }

        // The library load and info read wait until the cheaper checks pass; the info array goes
        // to the encode-format check.
        Tools.loadFfmpegLibrary();
        int[] fileInfoVideo = Tools.getVideoInfo(mediaPath);
        boolean isSupportVideoEnFormat =
                SystemUtility.isSupportVideoEnFormat(mediaPath, fileInfoVideo);
        if (isSupportVideoEnFormat == false) {
            ToastUtil.showTextWithGravity(getResources().getString(R.string.unregnizeformat)
                    , -1, Toast.LENGTH_LONG);
            WindowHelper.reportEventWithValue(context,
                    "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimFastViewActivity");
            VideoEditorApplication.goHome(activity);
            return;
        }

        if (isVideoSupported == false) {
            if ((fileInfoVideo[0] *
                    fileInfoVideo[1]) > (
                    (FxConfig.maxOutputHeight + 8) *
                            (FxConfig.maxOutputWidth + 8)
            )
                    ) {
                ToastUtil.showResTextWithGravity(R.string.too_big_video, -1, Toast.LENGTH_LONG);
                VideoEditorApplication.goHome(activity);
                WindowHelper.reportEventWithValue(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL",
                        "TOO_BIG_VIDEO");
                return;
            }
        }

        // The quick trim screen gets a single-item playlist with index 0, the file name and path,
        // and editor_type trim.
        Intent intent = new Intent(this, TrimQuickActivity.class);
        ArrayList<String> playlist = new ArrayList<String>();
        playlist.add(mediaPath);
        intent.putExtra("editor_type", "trim");
        intent.putExtra("selected", 0);
        intent.putExtra("playlist", playlist);
        intent.putExtra("name", fileName);
        intent.putExtra("path", mediaPath);
        startActivity(intent);
        WindowHelper.reportEvent(context, "TRIM_FAST_ACTIVITY_ACTION_VIEW");

        // finish keeps this pass-through screen out of the back stack after the handoff.
        finish();
    }

}
