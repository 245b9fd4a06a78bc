/*
 * Receives a video shared, edited or viewed from another app, turns its URI into a file path, and
 * forwards that path to TrimActivity in compress_send mode. onCreate first calls
 * handleIncomingIntent, which stores the path in mediaPath and reports whether it succeeded.
 * onCreate then runs a chain of checks: legacy format, file-name format, the isTooBig size test,
 * device support and encode format. Each failure shows a toast, reports an event, goes home or
 * finishes, and stops the chain. The activity sets no layout itself and finishes right after
 * starting the trim screen.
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

public class TrimCompressSendActivity extends BaseActivity {
    /**
     * Starts empty, and handleIncomingIntent may set it to null when the last URI cannot be
     * resolved; onCreate's TextUtils.isEmpty check treats null and empty alike.
     */
    private String mediaPath = "";
    /**
     * Both activity and context alias this and are assigned in onCreate before
     * handleIncomingIntent runs, because path resolution reads context.
     */
    private Activity activity;
    private Context context;
    /**
     * Built with no looper argument inside onCreate, so it is bound to the main thread; it is only
     * passed to the ad initialisation.
     */
    private Handler handler;

    /**
     * Resolves the media path from the incoming intent into {@link #mediaPath}.
     */
    protected boolean handleIncomingIntent() {
        // Returns true only when a path was resolved. SEND, SEND_MULTIPLE and EDIT read
        // EXTRA_STREAM, VIEW reads the intent data, and any other action shows the
        // unavailable-video toast. A null action returns false with no toast.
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
                    // SEND_MULTIPLE carries a list. SEND and EDIT carry one URI, which is wrapped
                    // into a one-element list so the loop below handles both cases. A missing
                    // single URI sets the list to null so the next check rejects it.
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
                    // A missing or empty stream list returns false silently, unlike the
                    // toast-showing failures around it.
                    if (uriList == null || uriList.size() == 0) {
                        return false;
                    }
                    // Each URI overwrites sendPath and mediaPath, so only the last URI decides the
                    // result. For [a, b] where only a resolves, mediaPath ends as null and false
                    // is returned.
                    for (Uri mediaUri : uriList) {
                        sendPath = FileUtil.getFilePathFromUri(context, mediaUri);

                        // Fallback when the helper finds no path: a file URI uses its raw path,
                        // while a content URI is queried through getDataColumnPath, but only when
                        // getPath is non-null. Both tests are substring matches on the whole URI
                        // string, and any other scheme leaves sendPath null.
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
                        // This is assigned before the null check, so an unresolvable URI also
                        // clears a path stored from an earlier URI; continue then only skips the
                        // log line.
                        this.mediaPath = sendPath;
                        if (sendPath == null) {
                            continue;
                        }
                        Logger.info("VIDEO EDITOR", "sendPath-->" + sendPath);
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
            // VIEW uses the same fallback for the single data URI. A null URI or an unresolved
            // path returns false without a toast; on success the path is stored and true is
            // returned.
            Uri mUri = intent.getData();
            if (mUri != null) {
                String sendPath = null;
                sendPath = FileUtil.getFilePathFromUri(context, mUri);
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
        // Back sends the user to the app home through goHome rather than just leaving this screen.
        VideoEditorApplication.goHome(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the application-wide thirdPartExtras field every time this activity is created.
        VideoEditorApplication.getInstance().thirdPartExtras = null;
        // context must be set before handleIncomingIntent, which passes it to
        // FileUtil.getFilePathFromUri.
        activity = this;
        context = this;
        handler = new Handler();
        // Lite-mode setup and the unlock check run on every creation, before the intent is parsed.
        VideoEditorApplication.getInstance().initLiteMode();
        VideoEditorApplication.getInstance().checkLiteUnlockState();

        boolean isIntentOk = handleIncomingIntent();
        // Ads initialise only after a successful parse, and at most once while the static flag
        // stays true, because the flag is set before initAllAds is called.
        if (isIntentOk == true && !AdsInitUtil.is_ads_init) {
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(context, handler);
        }

        // A failed parse or an empty path reports a failure event and finishes without going home.
        if (isIntentOk == false || TextUtils.isEmpty(mediaPath)) {

            WindowHelper.reportEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            finish();
            return;
        }

        // For legacy formats, if AppInstallChecker reports the other app installed, its launch
        // intent is started when one exists and this screen finishes; the file itself is not
        // passed. Otherwise a store page opens, and this code leaves the activity open.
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

        // Takes the text after the last slash, so /sdcard/DCIM/clip.mp4 gives clip.mp4; with no
        // slash lastIndexOf is -1, so the whole path is used.
        String fileName = mediaPath.substring(mediaPath.lastIndexOf("/") + 1,
                mediaPath.length());
        // A rejected name is reported as the event value itself before going home.
        if (!SystemUtility.isSupVideoFormatPont(fileName)) {
            ToastUtil.showTextWithGravity(getResources().getString(R.string.unregnizeformat)
                    , -1, Toast.LENGTH_LONG);
            WindowHelper.reportEventWithValue(context,
                    "TRIM_ACTIVITY_ACTION_VIEW_FAIL", fileName);
            VideoEditorApplication.goHome(activity);
            return;
        }
        // A true result from FileUtil.isTooBig goes home with no toast or event from this code.
        boolean isUnsupportedAudio = FileUtil.isTooBig(context, mediaPath, false);
        if (isUnsupportedAudio) {
            VideoEditorApplication.goHome(activity);
            return;
        }

        // The hardware encoder check starts only while FxConfig.outputFormatId is 0, and before
        // the device-support and encode-format checks.
        if (FxConfig.outputFormatId == 0) {
            VideoEditorApplication vea = ((VideoEditorApplication) getApplicationContext());
            vea.startHwEncoderCheck();
        }

        // Failing device support shows the too-big toast, reports VIDEO_IS_SUPPORTED_OR_NOTBMP and
        // goes home.
        boolean isVideoSupported = DeviceUtil.isVideoSupported(mediaPath);
        if (isVideoSupported == false) {
            ToastUtil.showResTextWithGravity(R.string.too_big_video, -1, Toast.LENGTH_LONG);
            WindowHelper.reportEventWithValue(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL",
                    "VIDEO_IS_SUPPORTED_OR_NOTBMP");
            VideoEditorApplication.goHome(activity);
            return;
        }

        // The library load and getVideoInfo run only after the cheaper checks pass. fileInfoVideo
        // is then given to the encode-format check.
        Tools.loadFfmpegLibrary();
        int[] fileInfoVideo = Tools.getVideoInfo(mediaPath);
        boolean isSupportVideoEnFormat =
                SystemUtility.isSupportVideoEnFormat(mediaPath, fileInfoVideo);
        if (isSupportVideoEnFormat == false) {
            ToastUtil.showTextWithGravity(getResources().getString(R.string.unregnizeformat)
                    , -1, Toast.LENGTH_LONG);
            WindowHelper.reportEventWithValue(context,
                    "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimCompressSendActivity");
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
                WindowHelper.reportEventWithValue(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL",
                        "TOO_BIG_VIDEO");
                VideoEditorApplication.goHome(activity);
                return;
            }
        }

        // The trim screen gets a one-item playlist with index 0 selected, the file name and path
        // as separate extras, and editor_type compress_send.
        Intent intent = new Intent(this, TrimActivity.class);
        ArrayList<String> playlist = new ArrayList<String>();
        playlist.add(mediaPath);
        intent.putExtra("editor_type", "compress_send");
        intent.putExtra("selected", 0);
        intent.putExtra("playlist", playlist);
        intent.putExtra("name", fileName);
        intent.putExtra("path", mediaPath);
        startActivity(intent);
        // The success event is reported after the launch. finish then removes this pass-through
        // screen, so back from the trim screen does not return here.
        WindowHelper.reportEvent(context, "TRIM_COMPRESS_ACTIVITY_ACTION_SEND");

        finish();
    }
}
