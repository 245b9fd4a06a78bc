/*
 * Handles the end of a successful export started from ShareActivity. ExportPostRunnable registers
 * an ExportCallback that carries the runnable, and the runnable's fields supply the activity, trim
 * mode, segment count, share channel, chosen share target and original path. When the export
 * finishes, onExportFinished reports analytics events, finishes the editor and trim screens held
 * in static fields, and stores the output path on the activity. It then either hands the result
 * back to a third-party caller, or records the video, refreshes the activity's preview and size
 * fields and sends the file to the share target selected by shareChannel.
 */
package com.obsavel.videoeditor.activity;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Media;
import android.text.TextUtils;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;

import org.dradelor.videoeditor.database.MediaDatabase;

import com.obsavel.videoeditor.entity.ThirdPartHelper;
import android.widget.Toast;

/**
 * Listener handed to Tools.setExportListener; it keeps no state of its own and reads everything
 * through runnable.
 */
class ExportCallback implements Tools.ExportListener {
    /**
     * The runnable's own fields are final, but activity fields read through it, such as
     * exportPath, glViewWidth and glViewHeight, change while onExportFinished runs.
     */
    final ExportPostRunnable runnable;

    ExportCallback(ExportPostRunnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Every branch below reads runnable.activity.exportPath, not path. The assignment from path
     * must therefore stay ahead of the branching.
     */
    @Override
    public void onExportFinished(String path, MediaDatabase mediaDatabase) {
        // Trim exports log one event value for mode 0 and another for mode 3; any other mode logs
        // nothing here. editorType must be non-null, since equals is called on it.
        if (runnable.activity.editorType.equals("trim")) {
            if (runnable.mode == 0) {
                WindowHelper.reportEventWithValue(runnable.activity.context, "TRIM_EXPORT_SUCCESS_QUICK", "剪切选中的部分");
            } else if (runnable.mode == 3) {
                WindowHelper.reportEventWithValue(runnable.activity.context, "TRIM_EXPORT_SUCCESS_QUICK", "删除选中的部分");
            }
        }
        // Multi-trim saves in mode 5 log the merged segment count as a bucket: 7 segments fall in
        // the 6-10 range, and a count of 0 or less logs no event.
        if (runnable.activity.editorType.equals("multi_trim") && runnable.mode == 5) {
            // For an int count, this test matches exactly one segment.
            if (runnable.segmentCount > 0 && runnable.segmentCount <= 1) {
                WindowHelper.reportEventWithValue(runnable.activity.context, "Ultracut_success_save", "合并的视频段数：1");
            } else if (runnable.segmentCount > 1 && runnable.segmentCount <= 5) {
                WindowHelper.reportEventWithValue(runnable.activity.context, "Ultracut_success_save", "合并的视频段数：2-5");
            } else if (runnable.segmentCount > 5 && runnable.segmentCount <= 10) {
                WindowHelper.reportEventWithValue(runnable.activity.context, "Ultracut_success_save", "合并的视频段数：6-10");
            } else if (runnable.segmentCount > 10) {
                WindowHelper.reportEventWithValue(runnable.activity.context, "Ultracut_success_save", "合并的视频段数：10+");
            }
        }
        // These success reports run for every finished export, before the third-party and share
        // paths split.
        runnable.activity.reportExportResult();
        WindowHelper.reportEvent(runnable.activity, "EXPORT_VIDEO_SUCCESS");
        Logger.info("ShareActivity", "EXPORT_VIDEO_SUCCESS---3");
        WindowHelper.reportEvent(runnable.activity, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
        Logger.info("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");

        // Both screens are cleared from their static fields after finishing, so later null checks
        // skip them instead of finishing them again.
        if (EditorActivity.editorInstance != null) {
            EditorActivity.editorInstance.finish();
            EditorActivity.editorInstance = null;
        }
        if (TrimChoiceActivity.instance != null) {
            TrimChoiceActivity.instance.finish();
            TrimChoiceActivity.instance = null;
        }
        runnable.activity.exportPath = path;
        // When thirdPartExtras is set, the export ends with a notification and the activity finishes. The
        // file is not added to the database or passed to MediaScanner, and no share intent is
        // sent.
        if (VideoEditorApplication.getInstance().thirdPartExtras != null) {
            ThirdPartHelper.returnToThirdPartApp(runnable.activity, runnable.activity.exportPath, 1, "video export ok");
            runnable.activity.finish();
            ThirdPartHelper.resetThirdPartSession(runnable.activity.context);
        } else {

            // The second argument is true only when exportName is neither null nor empty; the last
            // argument is passed as an empty string.
            VideoEditorApplication.getInstance().saveVideoRecord(runnable.activity.exportPath,
                    !TextUtils.isEmpty(runnable.activity.exportName), runnable.activity.exportMode, ""
            );
            // Marks the activity as exported and shows the output preview before any share target
            // opens.
            runnable.activity.exportState = 1;
            runnable.activity.showOutputPreview(true);
            // MediaScanner is built with the output file and the instance is not kept.
            new MediaScanner(runnable.activity.context, new File(runnable.activity.exportPath));
            MainActivity.isPremiumFlag = true;
            runnable.activity.exportSucceeded = true;
            // Clears the static output path held by VideoCreator once the file has been recorded.
            VideoCreator.outputPath = null;
            // The ffmpeg library is loaded right before reading the output's size, and
            // getVideoInfo's result is read as width at index 0 and height at index 1.
            Tools.loadFfmpegLibrary();
            int[] viewSize = Tools.getVideoInfo(runnable.activity.exportPath);
            // A non-positive entry leaves the previous value in place, so a result of {0, 0} keeps
            // the old glViewWidth and glViewHeight while {1280, 0} updates only the width.
            if (viewSize[0] > 0) {
                runnable.activity.glViewWidth = viewSize[0];
            }
            if (viewSize[1] > 0) {
                runnable.activity.glViewHeight = viewSize[1];
            }

            // shareChannel picks the follow-up step; channel 15 and any value not listed, such as
            // 12, end here with no share.
            if (runnable.shareChannel == 1) {
                // Channel 1 moves to ShareResultActivity, passing the output path, editor types,
                // measured size, original path and the MediaDatabase, then finishes this activity.
                Intent intent = new Intent();
                intent.setClass(runnable.activity.context, ShareResultActivity.class);
                intent.putExtra("shareChannel", runnable.shareChannel);
                intent.putExtra("export2share", true);
                intent.putExtra("trimOrCompress", true);
                intent.putExtra("path", runnable.activity.exportPath);
                intent.putExtra("exporttype", runnable.activity.exportType);
                intent.putExtra("editorType", runnable.activity.editorType);
                intent.putExtra("editTypeNew", runnable.editTypeNew);
                intent.putExtra("glViewWidth", runnable.activity.glViewWidth);
                intent.putExtra("glViewHeight", runnable.activity.glViewHeight);
                intent.putExtra("oldPath", runnable.oldPath);
                // This compiles only because MediaDatabase is a Serializable or Parcelable type
                // accepted by an Intent.putExtra overload.
                intent.putExtra("date", mediaDatabase);
                runnable.activity.context.startActivity(intent);
                runnable.activity.finish();
            } else if (runnable.shareChannel == 15) {
                // no share action for this channel
            } else if (runnable.shareChannel == 2) {
                // Channel 2 targets a fixed package and activity; it sends nothing if the path is
                // null or the file is missing or is not a regular file.
                if (runnable.activity.exportPath != null) {
                    Intent intent = new Intent();
                    ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                    intent.setComponent(comp);
                    intent.setAction(Intent.ACTION_SEND);
                    // An editorType of mp3 in any letter case shares as audio; anything else,
                    // including a null editorType, shares as video.
                    if (runnable.activity.editorType != null && runnable.activity.editorType.equalsIgnoreCase("mp3")) {
                        intent.setType("audio/*");
                    } else {
                        intent.setType("video/*");
                    }

                    File file = new File(runnable.activity.exportPath);
                    if (file != null && file.exists() && file.isFile()) {
                        if (runnable.activity.editorType != null && runnable.activity.editorType.equalsIgnoreCase("mp3")) {
                            intent.setType("audio/*");
                        } else {
                            intent.setType("video/*");
                        }
                        Uri uri = Uri.fromFile(file);
                        // getShareUri receives the intent as well as the file uri, and its return
                        // value, not the file uri itself, goes into EXTRA_STREAM.
                        intent.putExtra(Intent.EXTRA_STREAM, runnable.activity.getShareUri(intent, uri));
                        runnable.activity.startActivity(intent);
                    }
                }
            } else if (runnable.shareChannel == 3) {
                if (runnable.activity.exportPath != null) {
                    // Channel 3 builds its component from the resolveInfo chosen before the
                    // export, so resolveInfo must be non-null for this channel; the same file
                    // checks as channel 2 apply.
                    ActivityInfo activityInfo = runnable.resolveInfo.activityInfo;
                    ComponentName component = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    if (runnable.activity.editorType != null && runnable.activity.editorType.equalsIgnoreCase("mp3")) {
                        intent.setType("audio/*");
                    } else {
                        intent.setType("video/*");
                    }
                    intent.setComponent(component);
                    File file = new File(runnable.activity.exportPath);
                    if (file != null && file.exists() && file.isFile()) {
                        if (runnable.activity.editorType != null && runnable.activity.editorType.equalsIgnoreCase("mp3")) {
                            intent.setType("audio/*");
                        } else {
                            intent.setType("video/*");
                        }
                        Uri uri = Uri.fromFile(file);
                        intent.putExtra(Intent.EXTRA_STREAM, runnable.activity.getShareUri(intent, uri));
                        runnable.activity.startActivity(intent);
                    }
                }
            } else if (runnable.shareChannel == 4) {
                if (runnable.activity.exportPath != null) {
                    Intent intent = new Intent();
                    // Channel 4 follows channel 3: component from resolveInfo, MIME type by
                    // editorType, and a send only when the file exists.
                    intent.setComponent(new ComponentName(runnable.resolveInfo.activityInfo.applicationInfo.packageName,
                            runnable.resolveInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    if (runnable.activity.editorType != null && runnable.activity.editorType.equalsIgnoreCase("mp3")) {
                        intent.setType("audio/*");
                    } else {
                        intent.setType("video/*");
                    }

                    File file = new File(runnable.activity.exportPath);
                    if (file != null && file.exists() && file.isFile()) {
                        if (runnable.activity.editorType != null && runnable.activity.editorType.equalsIgnoreCase("mp3")) {
                            intent.setType("audio/*");
                        } else {
                            intent.setType("video/*");
                        }
                        Uri uri = Uri.fromFile(file);
                        intent.putExtra(Intent.EXTRA_STREAM, runnable.activity.getShareUri(intent, uri));
                        runnable.activity.startActivity(intent);
                    }
                }
            } else if (runnable.shareChannel == 5) {
                // Channel 5 parses the stored path string directly, without the existence check or
                // Uri.fromFile used by channels 2 to 4, and adds title, subject and hashtag text.
                String videoUriString = runnable.activity.exportPath;
                if (videoUriString != null) {
                    Uri videoUri = Uri.parse(videoUriString);
                    ActivityInfo shareActi = runnable.resolveInfo.activityInfo;
                    ComponentName shareActiCS = new ComponentName(shareActi.applicationInfo.packageName, shareActi.name);
                    Intent shareTIt = new Intent(android.content.Intent.ACTION_SEND);
                    if (runnable.activity.editorType != null && runnable.activity.editorType.equalsIgnoreCase("mp3")) {
                        shareTIt.setType("audio/*");
                    } else {
                        shareTIt.setType("video/*");
                    }
                    shareTIt.setComponent(shareActiCS);
                    String title = "Title";
                    shareTIt.putExtra(Intent.EXTRA_TITLE, title);
                    String subject = "Subject";
                    shareTIt.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareTIt.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
                    shareTIt.putExtra(Intent.EXTRA_STREAM, runnable.activity.getShareUri(shareTIt, videoUri));
                    runnable.activity.startActivity(shareTIt);
                }
            } else if (runnable.shareChannel == 6) {
                // Channel 6 first registers the file in the external video MediaStore table;
                // DATE_ADDED is stored in seconds, so 5,500 ms since the epoch becomes 5.
                ContentValues content = new ContentValues(4);
                content.put(Video.VideoColumns.DATE_ADDED, (System.currentTimeMillis() / 1000));
                content.put(Video.Media.MIME_TYPE, "video/mp4");
                Logger.info("cxs", "share path = " + runnable.activity.exportPath);
                content.put(Video.Media.DATA, runnable.activity.exportPath);
                ContentResolver resolver = runnable.activity.context.getContentResolver();
                Uri uri = resolver.insert(Media.EXTERNAL_CONTENT_URI, content);
                // If the insert returns null, a uri is looked up for the existing path; if that
                // also fails, an error toast and failure event are shown and the method returns
                // without sharing.
                if (uri == null) {
                    String shareUri = ShareActivity.getVideoUri(runnable.activity.context, runnable.activity.exportPath);
                    if (shareUri == null) {
                        ToastUtil.showTextWithGravity(runnable.activity.context.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
                        WindowHelper.reportEvent(runnable.activity.context, "SHARE_VIA_YOUTUBE_FAIL");
                        return;
                    } else {
                        uri = Uri.parse(shareUri);
                    }
                }

                ActivityInfo shareActi = runnable.resolveInfo.activityInfo;
                ComponentName shareActiCS = new ComponentName(shareActi.applicationInfo.packageName, shareActi.name);
                Intent shareTIt = new Intent(android.content.Intent.ACTION_SEND);
                if (runnable.activity.editorType != null && runnable.activity.editorType.equalsIgnoreCase("mp3")) {
                    shareTIt.setType("audio/*");
                } else {
                    shareTIt.setType("video/*");
                }
                shareTIt.setComponent(shareActiCS);
                String title = "Title";
                shareTIt.putExtra(Intent.EXTRA_TITLE, title);
                String subject = "Created by" + "Master Recorder" + ":http://share.example/free\n" + "#Master Recorder";
                shareTIt.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareTIt.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
                // Unlike the other channels, this MediaStore uri goes into EXTRA_STREAM as is,
                // without getShareUri.
                shareTIt.putExtra(Intent.EXTRA_STREAM, uri);
                runnable.activity.startActivity(shareTIt);
            } else if (runnable.shareChannel == 8) {
                Uri uri = Uri.parse(runnable.activity.exportPath);
                ResolveInfo resolveInfo = (ResolveInfo) runnable.activity.getIntent().getParcelableExtra("paramResolveInfo");

                // Channel 8 takes the package name from activityInfo itself rather than from its
                // applicationInfo, and logs any exception from startActivity instead of letting it
                // propagate.
                ActivityInfo shareActi = this.runnable.resolveInfo.activityInfo;
                ComponentName shareActiCS = new ComponentName(shareActi.packageName, shareActi.name);
                Intent shareTIt = new Intent("android.intent.action.SEND");
                if (runnable.activity.editorType != null && runnable.activity.editorType.equalsIgnoreCase("mp3")) {
                    shareTIt.setType("audio/*");
                } else {
                    shareTIt.setType("video/*");
                }
                shareTIt.setComponent(shareActiCS);

                String title = "Title";
                shareTIt.putExtra(Intent.EXTRA_TITLE, title);
                String subject = "Subject";
                shareTIt.putExtra(Intent.EXTRA_SUBJECT, subject);

                shareTIt.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
                shareTIt.putExtra(Intent.EXTRA_STREAM, runnable.activity.getShareUri(shareTIt, uri));
                try {
                    runnable.activity.startActivity(shareTIt);
                } catch (Exception e) {
                    Logger.info("ShareActivity", e.toString());
                }
            } else if (runnable.shareChannel == 9) {
                Uri uri = Uri.parse(runnable.activity.exportPath);

                // Channel 9 targets a fixed package and its contact picker; a failed start is
                // printed rather than thrown.
                ComponentName shareActiCS = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                Intent shareTIt = new Intent(android.content.Intent.ACTION_SEND);
                if (runnable.activity.editorType != null && runnable.activity.editorType.equalsIgnoreCase("mp3")) {
                    shareTIt.setType("audio/*");
                } else {
                    shareTIt.setType("video/*");
                }
                shareTIt.setComponent(shareActiCS);

                String title = "Title";
                shareTIt.putExtra(Intent.EXTRA_TITLE, title);
                String subject = "Subject";
                shareTIt.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareTIt.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
                shareTIt.putExtra(Intent.EXTRA_STREAM, runnable.activity.getShareUri(shareTIt, uri));
                try {
                    runnable.activity.startActivity(shareTIt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (runnable.shareChannel == 10) {

                // Channel 10 sends with an smsto: data uri, using the file name as subject and a
                // resource message as body, with one app name in that text replaced by another.
                File file = new File(runnable.activity.exportPath);
                Intent sendIt = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
                sendIt.putExtra("subject", file.getName());
                if (runnable.activity.editorType != null && runnable.activity.editorType.equalsIgnoreCase("mp3")) {
                    sendIt.setType("audio/*");
                } else {
                    sendIt.setType("video/*");
                }
                sendIt.putExtra("body", runnable.activity.getResources().getString(R.string.send_to_friend_sms).replace("V Recorder", " Master Recorder"));
                Uri uri = Uri.fromFile(file);
                sendIt.putExtra(Intent.EXTRA_STREAM, runnable.activity.getShareUri(sendIt, uri));
                runnable.activity.startActivity(sendIt);
            } else if (runnable.shareChannel == 11) {

                File file = new File(runnable.activity.exportPath);
                Uri uri = Uri.fromFile(file);

                // Channel 11 sends only the stream and hashtag text to the resolveInfo target,
                // with no title or subject.
                ActivityInfo shareActi = this.runnable.resolveInfo.activityInfo;
                ComponentName shareActiCS = new ComponentName(shareActi.applicationInfo.packageName, shareActi.name);
                Intent shareTIt = new Intent(android.content.Intent.ACTION_SEND);
                if (runnable.activity.editorType != null && runnable.activity.editorType.equalsIgnoreCase("mp3")) {
                    shareTIt.setType("audio/*");
                } else {
                    shareTIt.setType("video/*");
                }
                shareTIt.setComponent(shareActiCS);
                shareTIt.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");

                shareTIt.putExtra(Intent.EXTRA_STREAM, runnable.activity.getShareUri(shareTIt, uri));
                runnable.activity.startActivity(shareTIt);

            } else if (runnable.shareChannel == 14) {
                // Channel 14 hands the whole share to the activity's shareToMessenger.
                this.runnable.activity.shareToMessenger();
            } else if (runnable.shareChannel == 13) {
                // Channel 13 matches channel 10 but has no smsto: data uri and no component, so
                // the system chooses the receiving app.
                File file = new File(runnable.activity.exportPath);
                Intent sendIt = new Intent(Intent.ACTION_SEND);
                sendIt.putExtra("subject", file.getName());
                if (runnable.activity.editorType != null && runnable.activity.editorType.equalsIgnoreCase("mp3")) {
                    sendIt.setType("audio/*");
                } else {
                    sendIt.setType("video/*");
                }
                sendIt.putExtra("body", runnable.activity.getResources().getString(R.string.send_to_friend_sms).replace("V Recorder", " Master Recorder"));
                Uri uri = Uri.fromFile(file);
                sendIt.putExtra(Intent.EXTRA_STREAM, runnable.activity.getShareUri(sendIt, uri));
                runnable.activity.startActivity(sendIt);

            } else if (runnable.shareChannel == 7) {
                // Channel 7 shares straight through getShareUri unless the resolved target is the
                // package named in the check; that package instead gets the MediaStore
                // registration and fallback used by channel 6.
                Uri uri = Uri.fromFile(new File(runnable.activity.exportPath));
                if (!runnable.resolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {
                    Logger.debug("shareDefault", "packageName" + this.runnable.resolveInfo.activityInfo.packageName + "name" + this.runnable.resolveInfo.activityInfo.name);
                    Intent shareTIt = new Intent(android.content.Intent.ACTION_SEND);
                    if (runnable.activity.editorType != null && runnable.activity.editorType.equalsIgnoreCase("mp3")) {
                        shareTIt.setType("audio/*");
                    } else {
                        shareTIt.setType("video/*");
                    }
                    shareTIt.putExtra(Intent.EXTRA_STREAM, runnable.activity.getShareUri(shareTIt, uri));
                    shareTIt.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
                    shareTIt.setComponent(new ComponentName(runnable.resolveInfo.activityInfo.packageName, runnable.resolveInfo.activityInfo.name));
                    runnable.activity.startActivity(shareTIt);
                } else {
                    ContentValues content = new ContentValues(4);
                    content.put(Video.VideoColumns.DATE_ADDED, (System.currentTimeMillis() / 1000));
                    content.put(Video.Media.MIME_TYPE, "video/mp4");
                    Logger.info("cxs", "share path = " + runnable.activity.exportPath);
                    content.put(Video.Media.DATA, runnable.activity.exportPath);
                    ContentResolver resolver = runnable.activity.context.getContentResolver();
                    // The file uri built above is replaced here by the inserted or looked-up
                    // content uri before sharing.
                    uri = resolver.insert(Media.EXTERNAL_CONTENT_URI, content);
                    if (uri == null) {
                        String shareUri = ShareActivity.getVideoUri(runnable.activity.context, runnable.activity.exportPath);
                        if (shareUri == null) {
                            ToastUtil.showTextWithGravity(runnable.activity.context.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
                            WindowHelper.reportEvent(runnable.activity.context, "SHARE_VIA_YOUTUBE_FAIL");
                            return;
                        } else {
                            uri = Uri.parse(shareUri);
                        }
                    }
                    ActivityInfo shareActi = this.runnable.resolveInfo.activityInfo;
                    ComponentName shareActiCS = new ComponentName(shareActi.applicationInfo.packageName, shareActi.name);
                    Intent shareTIt = new Intent(android.content.Intent.ACTION_SEND);
                    if (runnable.activity.editorType != null && runnable.activity.editorType.equalsIgnoreCase("mp3")) {
                        shareTIt.setType("audio/*");
                    } else {
                        shareTIt.setType("video/*");
                    }
                    shareTIt.setComponent(shareActiCS);
                    String title = "Title";
                    shareTIt.putExtra(Intent.EXTRA_TITLE, title);
                    String subject = "Subject";
                    shareTIt.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareTIt.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
                    // Unlike channel 6, the content uri here still passes through getShareUri.
                    shareTIt.putExtra(Intent.EXTRA_STREAM, runnable.activity.getShareUri(shareTIt, uri));
                    runnable.activity.startActivity(shareTIt);

                }
            }
        }
    }
}
