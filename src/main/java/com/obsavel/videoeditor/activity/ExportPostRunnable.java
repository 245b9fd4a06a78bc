/*
 * Carries the share parameters chosen on ShareActivity into an export run. run creates the Tools
 * export from the activity's export type, editor type and the edit data, then shows its dialog,
 * or, if the tool is not ready, shows an error toast and finishes the activity.
 */
package com.obsavel.videoeditor.activity;

import android.content.pm.ResolveInfo;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.ToastUtil;

import org.dradelor.videoeditor.database.SerializeEditData;
import android.widget.Toast;

class ExportPostRunnable implements Runnable {
    final ShareActivity activity;
    final SerializeEditData editData;
    final int mode;
    final int segmentCount;
    final int shareChannel;
    final int editTypeNew;
    final String oldPath;
    final ResolveInfo resolveInfo;

    ExportPostRunnable(ShareActivity activity, SerializeEditData editData, int mode,
                                      int segmentCount, int shareChannel, int editTypeNew, String oldPath, ResolveInfo resolveInfo) {
        this.activity = activity;
        this.editData = editData;
        this.mode = mode;
        this.segmentCount = segmentCount;
        this.shareChannel = shareChannel;
        this.editTypeNew = editTypeNew;
        this.oldPath = oldPath;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public void run() {
        activity.exportTool = new Tools(activity, activity.exportType, null, editData, activity.editorType);
        if (activity.exportTool.ready) {
            activity.dismissTrimActivities();
            activity.exportTool.showExportDialog(activity);
        } else {
            ToastUtil.showTextWithGravity(activity.context.getResources().getString(R.string.export_output_faild), -1, Toast.LENGTH_LONG);
            activity.finish();
        }
        // The listener is attached in both branches, after the dialog opens or after finish, and
        // gives ExportCallback this runnable's fields.
        activity.exportTool.setExportListener(new ExportCallback(this));
    }
}
