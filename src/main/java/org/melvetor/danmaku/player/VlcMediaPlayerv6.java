package org.melvetor.danmaku.player;

import java.io.File;

import app.audiomix.FileManager;

/**
 * VlcMediaPlayer on ARMv6 devices, which decode with the ARMv6 build of the ffmpeg library
 * downloaded into the app's files; it is loaded before the first video is opened.
 */
public class VlcMediaPlayerv6 extends VlcMediaPlayer {
    private static boolean libraryLoaded = false;

    public VlcMediaPlayerv6() {
        loadLibrary();
    }

    private static synchronized void loadLibrary() {
        if (libraryLoaded) {
            return;
        }
        File library = new File(FileManager.getSoPath(1));
        if (library.exists()) {
            System.load(library.getAbsolutePath());
            libraryLoaded = true;
        }
    }
}
