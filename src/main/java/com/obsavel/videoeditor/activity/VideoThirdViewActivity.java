/*
 * Entry point for videos handed in by other apps. It resolves a file path from a share, edit or
 * view intent, then checks the name with SystemUtility.isSupVideoFormatPont and the path with
 * DeviceUtil.isVideoSupported. If both pass, it opens VideoPreviewActivity with editor type
 * compress and finishes. handleIntent stores its result in the path field for onCreate to read,
 * and it needs the context field that onCreate assigns beforehand. Every failure reports an event
 * and sends the user home instead.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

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

public class VideoThirdViewActivity extends BaseActivity {
    private static final String TAG = "VideoThirdViewActivity";
    private String path = "";
    private Activity activity;
    private Context context;
    private Handler handler;

    protected boolean handleIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action == null) {
            return false;
        } else if (action.equals(Intent.ACTION_SEND) ||
                action.equals(Intent.ACTION_SEND_MULTIPLE) ||
                action.equals(Intent.ACTION_EDIT)) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    ArrayList<Uri> uris = new ArrayList<>();
                    if (action.equals(Intent.ACTION_SEND_MULTIPLE))
                        uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    else {
                        final Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                        if (uri != null) uris.add(uri);
                    }

                    if (uris == null || uris.size() == 0) {
                        return false;
                    }
                    for (Uri uri : uris) {
                        path = FileUtil.getFilePathFromUri(context, uri);
                        Logger.info("VIDEO EDITOR", "sendPath-->" + path);
                        if (path == null) {
                            if (uri.toString().contains("file://")) {
                                path = uri.getPath();
                            } else if (uri.toString().contains("content://")) {
                                path = uri.getPath();
                                if (path != null) {
                                    path = FileUtil.getDataColumnPath(this, uri);
                                }
                            }
                        }
                    }
                    if (path != null) {
                        return true;
                    }
                } catch (Exception exception) {
                    Logger.error("VIDEO EDITOR", exception.toString());
                }
            } else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
                // Shared text is not handled
            }
        } else if (action.equals(Intent.ACTION_VIEW)) {
            Uri thirdIntentUri = intent.getData();
            if (thirdIntentUri == null) return false;
            WindowHelper.reportEvent(context, "EDITOR_PREVIEW_ACTIVITY_ACTION_VIEW");
            try {
                path = FileUtil.getFilePathFromUri(context, intent.getData());
            } catch (Throwable t) {
                Logger.errorWithStackTrace(TAG, t);
            }
            if (path == null) {
                if (thirdIntentUri.toString().contains("file://")) {
                    path = thirdIntentUri.getPath();
                } else if (thirdIntentUri.toString().contains("content://")) {
                    path = thirdIntentUri.getPath();
                    if (path != null) {
                        path = FileUtil.getDataColumnPath(this, thirdIntentUri);
                    }
                }
            }
            if (path == null) {
                return false;
            }
            if (path != null) {
                return true;
            }
        }
        ToastUtil.showTextWithGravity(getResources().getString(R.string.unvailable_video), -1, Toast.LENGTH_LONG);
        return false;
    }

    /**
     * Back is routed to the home screen instead of the default behaviour.
     */
    @Override
    public void onBackPressed() {
        VideoEditorApplication.goHome(activity);
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoEditorApplication.getInstance().thirdPartExtras = null;

        activity = this;
        context = this;
        handler = new Handler();
        VideoEditorApplication.getInstance().initLiteMode();
        VideoEditorApplication.getInstance().checkLiteUnlockState();
        boolean isExec = handleIntent();
        // Ad setup runs only after a usable intent and only while is_ads_init is false. The flag
        // is set first, so later launches skip the setup.
        if (isExec && AdsInitUtil.is_ads_init == false) {
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(context, handler);
        }
        // An empty path counts as a failure, just like a false result.
        if (!isExec || TextUtils.isEmpty(path)) {
            WindowHelper.reportEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            VideoEditorApplication.goHome(activity, true);
        } else {
            int[] realSize = null;
            // The name is the text after the last slash, so /sdcard/Movies/clip.mp4 gives
            // clip.mp4. A path with no slash is used whole, because lastIndexOf returns -1 and
            // substring starts at 0.
            String name = path.substring(path.lastIndexOf("/") + 1, path.length());
            boolean isPont = SystemUtility.isSupVideoFormatPont(name);
            if (!isPont) {
                Toast.makeText(context, R.string.unregnizeformat, Toast.LENGTH_LONG).show();
                WindowHelper.reportEventWithValue(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", name);
                VideoEditorApplication.goHome(activity, true);
            } else {
                if (FxConfig.outputFormatId == 0) {
                    ((VideoEditorApplication) getApplicationContext()).startHwEncoderCheck();
                }
                // Files rejected here go home after a toast and a failure event tagged with a
                // fixed reason.
                if (!DeviceUtil.isVideoSupported(path)) {
                    ToastUtil.showResTextWithGravity(R.string.play_large_error, -1, Toast.LENGTH_LONG);
                    VideoEditorApplication.goHome(activity, true);
                    WindowHelper.reportEventWithValue(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_IS_SUPPORTED_OR_NOTBMP");
                } else {
                    // The FFmpeg library is loaded before getVideoInfo is called, and its result
                    // is passed on as realSize.
                    Tools.loadFfmpegLibrary();
                    realSize = Tools.getVideoInfo(path);

                    // The preview screen gets a one-item playlist with selected index 0 and the
                    // thirdPart flag. This activity then finishes so it does not stay in the back
                    // stack.
                    Intent intent = new Intent(VideoThirdViewActivity.this, VideoPreviewActivity.class);
                    ArrayList<String> videoPathList = new ArrayList<>();
                    videoPathList.add(path);

                    intent.putExtra("editor_type", "compress");
                    intent.putExtra("selected", 0);
                    intent.putExtra("playlist", videoPathList);
                    intent.putExtra("name", name);
                    intent.putExtra("path", path);
                    intent.putExtra("realSize", realSize);
                    intent.putExtra("thirdPart", true);
                    startActivity(intent);
                    WindowHelper.reportEvent(context, "TRIM_FAST_ACTIVITY_ACTION_VIEW");
                    finish();
                }
            }
        }
    }
}
