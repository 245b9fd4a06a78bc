package com.obsavel.cstwtmk;

import android.content.Context;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.encoder.AudioVideoEncoder;
import app.encoder.ScreenRecorder;

/** What the screen recorder burns into a recording: one frame drawn the way the encoder's thread draws it. */
final class Recorded {
    private Recorded() {
    }

    /** The watermark items the recorder draws into its first frame (none when it draws none). */
    static List<CustomWatermarkActivity.WatermarkItem> watermarks(Context context) {
        ScreenRecorder recorder = new ScreenRecorder(context);
        recorder.configure2(720, 1280, 4_000_000, 30, "unused.mp4");
        AudioVideoEncoder encoder = new AudioVideoEncoder("unused.mp4");
        encoder.setSize(720, 1280);
        ReflectionHelpers.setField(recorder, "recorder", encoder);
        ReflectionHelpers.callInstanceMethod(recorder, "drawFrame");
        List<CustomWatermarkActivity.WatermarkItem> items = new ArrayList<>();
        List<?> sources = ReflectionHelpers.getField(recorder, "watermarks");
        if (sources != null) {
            for (Object source : sources) {
                items.add(ReflectionHelpers.callInstanceMethod(source, "getItem"));
            }
        }
        recorder.onRelease(null);
        return items;
    }
}
