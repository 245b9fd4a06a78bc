package com.obsavel.videoeditor.tool;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Process;

import app.audiomix.FileManager;

/**
 * Records the voice-over from the microphone into an AAC file of the voice workspace. One
 * recording runs at a time.
 */
public class RecordHelper {
    /** startRecord results: no usable storage, a recording already runs, no microphone permission,
     * the recorder failed to start, and recording. */
    public static final int STATE_NO_STORAGE = 0;
    public static final int STATE_BUSY = 1;
    public static final int STATE_DISALLOWED = 2;
    public static final int STATE_AUDIO_ERROR = 3;
    public static final int STATE_RECORDING = 4;

    private static MediaRecorder recorder;
    private static String recordPath;

    /**
     * Starts recording into a new file, e.g. ".../workspace/voice/voice_1700000000000.aac".
     */
    public static synchronized int startRecord(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return STATE_NO_STORAGE;
        }
        if (recorder != null) {
            return STATE_BUSY;
        }
        if (context.checkPermission(Manifest.permission.RECORD_AUDIO, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            return STATE_DISALLOWED;
        }
        String path = FileManager.getVoiceWorkspaceDir() + "voice_" + System.currentTimeMillis() + ".aac";
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.setAudioEncodingBitRate(128000);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            return STATE_AUDIO_ERROR;
        }
        recorder = mediaRecorder;
        recordPath = path;
        return STATE_RECORDING;
    }

    /**
     * Stops the running recording and returns its file (the last file when none runs).
     */
    public static synchronized String stopRecord(Context context) {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop throws when no audio was captured yet; the file is then unusable.
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        return recordPath;
    }

    /** The file of the current or last recording. */
    public static synchronized String getRecordPath(Context context) {
        return recordPath;
    }
}
