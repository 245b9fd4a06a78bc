package org.dradelor.videoeditor.database;

import java.io.File;

import app.audiomix.FileManager;

/**
 * Where the paint pad keeps the pictures a painted clip is built from.
 */
public class PaintDraftHandler {

    /**
     * Folder of the paint pad's working pictures (such as clip thumbnails), inside the draft box
     * folder, with a trailing separator; created when missing.
     */
    public static String getPaintDraftConstructDirPath() {
        String dir = FileManager.getDraftBoxDir() + "paintdraft" + File.separator + "construct" + File.separator;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }
}
