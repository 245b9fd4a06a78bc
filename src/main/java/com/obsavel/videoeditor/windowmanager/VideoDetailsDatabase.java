package com.obsavel.videoeditor.windowmanager;

import android.content.Context;

/**
 * The name RecordVideoListFragment.kt gives the recordings table; the table is RecordFileRemover's.
 */
public class VideoDetailsDatabase extends RecordFileRemover {
    public VideoDetailsDatabase(Context context) {
        super(context);
    }
}
