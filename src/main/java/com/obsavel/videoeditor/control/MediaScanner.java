/*
 * Asks the system media scanner to index one file. The constructor connects at once, the connected
 * callback starts the scan on a new thread, and the completion callback disconnects and notifies
 * the listener only if one is set.
 */
package com.obsavel.videoeditor.control;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection connection;

    private File file;

    private ScanCallback listener;

    public interface ScanCallback {
        void onScanFinished();
    }

    public MediaScanner(Context context, File file) {
        this.file = file;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    private void scanFile() {
        try {
            // A null MIME type lets the scanner infer the type from the file extension.
            connection.scanFile(file.getAbsolutePath(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMediaScannerConnected() {
        new Thread(() -> scanFile()).start();
    }

    @Override
    public void onScanCompleted(String s, Uri uri) {
        connection.disconnect();
        if (listener != null)
            listener.onScanFinished();
    }
}
