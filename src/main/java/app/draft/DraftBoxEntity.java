/*
 * Holds one saved draft for the draft box: its name, edit and show times, cover picture path,
 * project file path, duration, display flags, ordinal, the edited project and a version code, in a
 * Java-serializable form.
 */
package app.draft;

import java.io.Serializable;

import org.dradelor.videoeditor.database.MediaDatabase;

public class DraftBoxEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    public int draftId;
    public String drafName;
    public long editorTime;
    public String showPicPath;
    public long showTime;
    public String filePath;
    public int drafDuration;
    public int isSelect;
    public int isShowName;
    public String ordinalName;
    public int ordinal;
    public int adType;
    public MediaDatabase previewProjectDatabase = null;
    public int versionCode = 0;//草稿保存时的版本号

    public MediaDatabase getPreviewProjectDatabase() {
        return previewProjectDatabase;
    }

}
