package com.obsavel.videoeditor.gsonentity;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes a download into its file from a given position on, so a broken download resumes where it
 * stopped.
 */
public class FileAccess {

    private final RandomAccessFile file;

    public FileAccess(String fileName, long position) throws IOException {
        file = new RandomAccessFile(fileName, "rw");
        file.seek(position);
    }

    /**
     * Appends len bytes of buffer from off at the current position; returns the count written.
     */
    public synchronized int write(byte[] buffer, int off, int len) {
        try {
            file.write(buffer, off, len);
            return len;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Closes the file; the download calls it once it stops writing. */
    public synchronized void close() {
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
