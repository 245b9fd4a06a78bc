// Stand-in for the xinmei365 font SDK (not served): lists, "downloads" and applies the fonts the app ships in assets/font/.
package com.xinmei365.fontsdk.bean;

import android.graphics.Typeface;

import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;

import java.io.File;

/** A font of the catalogue, known by its file name; its local file is in the font folder once downloaded. */
public class Font implements java.io.Serializable {
    private final String fileName;

    public Font(String fileName) {
        this.fileName = fileName;
    }

    public String getFontIdNo() {
        return fileName;
    }

    /** The file name without its extension, underscores read as spaces. */
    public String getFontName() {
        int dot = fileName.lastIndexOf('.');
        return (dot > 0 ? fileName.substring(0, dot) : fileName).replace('_', ' ');
    }

    public String getFontLocalPath() {
        return FontCenter.getInstance().localPathOf(fileName);
    }

    public FontStatus getFontState() {
        return FontCenter.getInstance().statusOf(this);
    }

    public boolean isLocalFont() {
        String path = getFontLocalPath();
        return path != null && new File(path).isFile();
    }

    /** Deletes the downloaded file. */
    public boolean delete() {
        String path = getFontLocalPath();
        FontCenter.getInstance().forget(fileName);
        return path != null && new File(path).delete();
    }

    /** The downloaded font's typeface, answered on the calling thread. */
    public void getTypeface(FontTypefaceCallBack callBack) {
        if (!isLocalFont()) {
            callBack.onFailure(new FailureInfo(fileName + " is not downloaded"));
            return;
        }
        try {
            callBack.onSuccess(fileName, Typeface.createFromFile(getFontLocalPath()));
        } catch (RuntimeException e) {
            callBack.onFailure(new FailureInfo(fileName + ": " + e));
        }
    }

    /** The typeface to preview the font with: the downloaded file, else the shipped one. */
    public void getPreviewTypeface(FontTypefaceCallBack callBack) {
        if (isLocalFont()) {
            getTypeface(callBack);
        } else {
            FontCenter.getInstance().getPreviewTypeface(this, callBack);
        }
    }
}
