/*
 * Blocking network and file I/O happen in run, so it must run off the main thread. It talks to
 * MainActivity only by posting runnables to finishHandler: a ProgressUpdater per chunk when the
 * length is known, then DownloadSuccessHandler, or DownloadFailHandler on any exception.
 * lastStatus is a field shared with the activity. The task writes it here and ProgressUpdater
 * reads it later, so a posted update shows the newest value.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;

import app.imageutil.StreamUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.dradelor.videoeditor.database.ConfigServer;

// Downloads the ffmpeg native library into app storage, posting progress and the result to the activity.
class SoDownloadTask implements Runnable {
    final MainActivity mainActivity;
    /**
     * Picks the download URL and the file name, and is reused by the result handlers to load or
     * retry.
     */
    final int type;
    /**
     * Progress dialog that the success and failure handlers dismiss.
     */
    final Dialog dialog;

    SoDownloadTask(MainActivity mainActivity, int type, Dialog dialog) {
        this.mainActivity = mainActivity;
        this.type = type;
        this.dialog = dialog;
    }

    public void run() {
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(ConfigServer.getSoDownloadUrl(this.type)).openConnection();
            httpURLConnection.connect();
            // -1 when the server sends no length; progress is then never posted.
            int length = httpURLConnection.getContentLength();
            inputStream = httpURLConnection.getInputStream();

            // Type 1 is saved as libffmpegv6.so and any other type as libffmpegx86.so, in the
            // app's private files.
            String fileName = this.type == 1 ? "libffmpegv6.so" : "libffmpegx86.so";
            fileOutputStream = VideoEditorApplication.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE);
            byte[] buffer = new byte[1024];
            int writeLen = 0;
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                writeLen += read;
                if (length > 0) {
                    // Percentage of bytes read so far, e.g. 512000 of 2048000 bytes gives 25.
                    mainActivity.lastStatus = (int) (((float) writeLen / ((float) length)) * 100.0f);
                    mainActivity.finishHandler.post(new ProgressUpdater(this));
                }
                fileOutputStream.write(buffer, 0, read);
            }
            mainActivity.finishHandler.post(new DownloadSuccessHandler(this));
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            mainActivity.finishHandler.post(new DownloadFailHandler(this));
            return;
        } finally {
            StreamUtils.closeQuietly(fileOutputStream);
            StreamUtils.closeQuietly(inputStream);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }
}
