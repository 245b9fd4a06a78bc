/*
 * Opens from the file-scan notification: it logs the click, then either shows a one-time dialog or
 * goes straight to EditorActivity. The decision rests on the AppPrefs open flag, where 0 means the
 * dialog has not been answered yet. The dialog's OK button stores 1 and opens the editor, and its
 * Cancel button stores 2 and exits the app. Any non-zero flag skips the dialog on later opens.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.util.DialogUtils;

public class FileScanNotificationOpenActivity extends BaseActivity {

    private Context context;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        WindowHelper.logEvent(this, "NEWPUSH_LOCAL_MSG_CLICK");
        WindowHelper.logEvent(context, "FILE_SCAN_CLICK_NOTIFICATION");
        int fileScanDialogType = AppPrefs.getFileScanNotificationOpenFlag(context);
        if (fileScanDialogType == 0) {
            showNotificationDialog();
        } else {
            startEditorActivity();
        }
    }

    /**
     * Forwards the notification intent's momentImages extra and marks the launch with
     * fileScanOpenType 1. This activity then finishes so that only the editor remains.
     */
    private void startEditorActivity() {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra("fileScanOpenType", 1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("momentImages", getIntent().getSerializableExtra("momentImages"));
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        this.finish();
    }

    /**
     * The title and first content line each swap one app name for another, and the replacement
     * text starts with a space.
     */
    public void showNotificationDialog() {
        WindowHelper.logEvent(context, "FILE_SCAN_CLICK_NOTIFICATION_DIALOG");

        String content_dialog_click_ok = getString(R.string.file_scan_notification_dialog_ok);
        String content_dialog_click_cancel = getString(R.string.file_scan_notification_dialog_cancel);
        Dialog mNoticeDialog = DialogUtils.showNoticeDialog(this,
                context.getString(R.string.file_scan_notification_dialog_title).replace("V Recorder"," Master Recorder"),
                context.getString(R.string.file_scan_notification_dialog_content_1).replace("V Recorder", " Master Recorder") + "\n" + getString(R.string.file_scan_notification_dialog_content_2)
                , getString(R.string.file_scan_notification_dialog_content_tip), true, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppPrefs.setFileScanNotificationOpenFlag(context, 1);
                        WindowHelper.logEvent(context, "FILE_SCAN_CLICK_NOTIFICATION_DIALOG_OK");
                        startEditorActivity();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppPrefs.setFileScanNotificationOpenFlag(context, 2);
                        WindowHelper.logEvent(context, "FILE_SCAN_CLICK_NOTIFICATION_DIALOG_CANCEL");
                        VideoEditorApplication.exitApp(activity);
                    }
                }, null, true);
        // Not cancelable, so the dialog can only be left through its two buttons; their labels are
        // replaced after creation through the dialog's own button views.
        mNoticeDialog.setCancelable(false);
        Button btDialogOk = mNoticeDialog.findViewById(R.id.bt_dialog_ok);
        btDialogOk.setText(content_dialog_click_ok);
        Button btDialogCancel = mNoticeDialog.findViewById(R.id.bt_dialog_cancel);
        btDialogCancel.setText(content_dialog_click_cancel);
    }

    /**
     * Back exits the whole app like Cancel, but stores no flag, so the dialog shows again on the
     * next open.
     */
    @Override
    public void onBackPressed() {
        VideoEditorApplication.exitApp(activity);
    }
}
