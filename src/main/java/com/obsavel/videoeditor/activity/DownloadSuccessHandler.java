/*
 * Completes a finished native library download on the activity's handler. It closes the progress
 * dialog, shows a success toast and loads the downloaded file, then records the download in
 * preferences and sends an analytics event. Type 1 falls back to System.loadLibrary("ffmpeg") when
 * loading the downloaded file fails. Any other type loads with no fallback.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.HashMap;
import java.util.Map;

import app.audiomix.FileManager;

import app.util.DeviceUtil;

class DownloadSuccessHandler implements Runnable {
    final SoDownloadTask task;

    DownloadSuccessHandler(SoDownloadTask task) {
        this.task = task;
    }

    public void run() {
        // Uses the same guard as the failure path, but here dismiss is wrapped so an exception
        // from it cannot stop the library load below.
        if (!(task.dialog == null || !task.dialog.isShowing() || task.mainActivity.activity == null || task.mainActivity.activity.isFinishing())) {
            try {
                task.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ToastUtil.showTextWithGravity(task.mainActivity.getResources().getString(R.string.download_so_success), -1, Toast.LENGTH_SHORT);
        if (task.type == 1) {
            try {
                System.load(FileManager.getSoLibraryPath(task.type));
            } catch (Exception | UnsatisfiedLinkError e) {
                e.printStackTrace();
                // Logs the load failure as an event before the fallback is tried.
                WindowHelper.reportEventWithValue(VideoEditorApplication.getInstance(), "LOAD_LIB_FFMPEGV6_ERROR", "MainActivity");
                try {
                    // If this also fails, the error is only printed and no library is loaded.
                    System.loadLibrary("ffmpeg");
                } catch (Exception | UnsatisfiedLinkError e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            System.load(FileManager.getSoLibraryPath(task.type));
        }
        // Sets is_download in the private so_info preferences; commit writes synchronously before
        // the events are sent.
        SharedPreferences.Editor edit = task.mainActivity.getSharedPreferences("so_info", Context.MODE_PRIVATE).edit();
        edit.putBoolean("is_download", true);
        edit.commit();
        Map hashMap = new HashMap();
        hashMap.put("device", DeviceUtil.getModel());
        // The event value is the map's toString text, with type labelled v6 for type 1 and x86
        // otherwise.
        hashMap.put("type", task.type == 1 ? "v6" : "x86");
        if (task.type == 1) {
            WindowHelper.reportEventWithValue(task.mainActivity.activityContext, "SO_DOWNLOAD_SUCCESS_INTO_APP_V6", hashMap.toString());
        } else {
            WindowHelper.reportEventWithValue(task.mainActivity.activityContext, "SO_DOWNLOAD_SUCCESS_INTO_APP", hashMap.toString());
        }
    }
}
