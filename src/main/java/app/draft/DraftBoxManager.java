/*
 * Keeps the editor's drafts. Each draft is a DraftBoxEntity written as Gson JSON inside an object
 * stream to a .xprj file under the workspace folder, and mirrored as a row in DraftDatabase. The
 * editor saves through saveProjectDraft, which creates the current draft through createDraft on
 * the first call and afterwards rewrites its file and updates its row. Every write keeps a .tmp
 * copy of the previous file, and loadDraft falls back to that copy when the main file is missing
 * or unreadable. Loading paths drop clips and other media whose files are gone, and
 * restoreDraftsFromFiles rebuilds rows from the files when the table is empty.
 */
package app.draft;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.storage.ScopedInputStreams;
import app.storage.ScopedOutputStreams;

import app.util.DeviceUtil;
import app.util.TimeUtil;
import util.FileUtil;

import app.audiomix.FileManager;
import app.database.DatabaseHelper;
import app.media.FileUtils2;
import app.media.cache.ImageLoader;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * DraftBoxManager is a class used to do something with draft box,
 * examples:read/write a Draft of project.
 */
public class DraftBoxManager {

    /**
     * Shared by all instances: validateDraftClips clears it on entry, sets it when it drops a main
     * clip, and clears it again when it returns null because no main clip survived.
     */
    public static boolean hasMissingMedia = false;
    private Gson gson;
    private DraftDatabase draftDatabase;
    private Context context;

    /**
     * No draft is current after construction, so the first saveProjectDraft call on this instance
     * creates a new draft file and row.
     */
    public DraftBoxManager(Context context) {
        clearCurrentDraft();
        this.context = context;
        gson = new Gson();
        draftDatabase = new DraftDatabase(this.context);
    }

    /**
     * Filters project files list.
     */
    private void filterProjectFiles(List<String> paths) {
        // Removes non-matching paths in place through the iterator. The suffix test is
        // case-sensitive, so a file ending in .XPRJ is dropped. A null or empty list is left as it
        // is.
        if (paths != null && paths.size() > 0) {
            Iterator<String> iterator = paths.iterator();
            while (iterator.hasNext()) {
                String path = iterator.next();
                if (!path.endsWith(".xprj")) {
                    iterator.remove();
                }
            }
        }
    }


    /**
     * list draft file list.
     */
    private List<String> listDraftFiles() {
        // Only the file list is returned; the directories FileUtil collects into dirList are
        // discarded.
        List<String> projectList = new ArrayList<String>();
        List<String> dirList = new ArrayList<String>();
        FileUtil.listFiles(projectList, dirList, getWorkspacePath(), true);
        return projectList;
    }

    /**
     * write Draft Box Data To Json FullPath.
     */
    private boolean saveDraft(DraftBoxEntity draft) {
        // A null draft writes nothing and reports failure.
        if (draft == null) {
            return false;
        }
        boolean backupState = false;
        // The previous file is copied aside first. If the copy fails, for example because the
        // draft has never been written, there is nothing to restore and backupState stays false.
        String backupPath = draft.filePath + ".tmp";
        try {
            backupState = FileUtil.copyFile(draft.filePath, backupPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            long saveStartTime = System.currentTimeMillis();
            // ObjectOutputStream adds its stream header and block framing around the JSON bytes,
            // so the file is not plain JSON; loadDraft reads it back through ObjectInputStream,
            // and the two must stay paired.
            try (OutputStream fileOutputStream = ScopedOutputStreams.openOutput(draft.filePath, false);
                 ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
                objectOutputStream.write(gson.toJson(draft).getBytes("UTF-8"));
                fileOutputStream.flush();
                objectOutputStream.close();
                fileOutputStream.close();
            }
            Logger.debug("DraftBoxEntity", "saveDraftBoxDataFullPathJson: " + (System.currentTimeMillis() - saveStartTime));
        } catch (Exception e) {
            e.printStackTrace();
            // On a failed write the backup is copied back over the damaged file, and the .tmp copy
            // stays in place so loadDraft can still fall back to it.
            if (backupState) {
                try {
                    FileUtil.copyFile(backupPath, draft.filePath);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            return false;
        }

        // Remove temporary backup file
        if (backupState) {
            // Only a successful write removes the backup. A failure to delete it is logged and the
            // save still reports success.
            try {
                File backupFile = new File(backupPath);
                if (backupFile.exists()) {
                    backupFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * The draft the editor saves into. Null means the next saveProjectDraft creates a new draft.
     * It is set by createDraft or the setters, and cleared after a failed first save, by
     * clearCurrentDraft and after an export.
     */
    private DraftBoxEntity currentDraft = null;

    /**
     * save project data to Draft
     */
    public boolean createDraft(MediaDatabase mediaDatabase, boolean isShowMessage) {
        long currentTimeMillis = 0;
        // Only a first save builds the entity. Later calls keep its name, file path and times and
        // only replace the project and the id below.
        if (currentDraft == null) {
            currentTimeMillis = System.currentTimeMillis();
            currentDraft = new DraftBoxEntity();
            // Skip an appended first clip when choosing the cover picture.
            if (mediaDatabase.getClipArray().get(0).isAppendClip) {
                // Requires a second clip when the first is appended, and at least one clip
                // otherwise; an empty clip array throws here.
                currentDraft.showPicPath = mediaDatabase.getClipArray().get(1).path;
            } else {
                currentDraft.showPicPath = mediaDatabase.getClipArray().get(0).path;
            }
            // Video files that fail the support check are not saved.
            if (SystemUtility.isSupVideoFormatPont(currentDraft.showPicPath)) {
                if (!DeviceUtil.isVideoSupported(currentDraft.showPicPath)) {
                    return false;
                }
            }
            currentDraft.drafDuration = mediaDatabase.getTotalDuration();
            currentDraft.isShowName = 0;
            currentDraft.ordinal = 0;//Default serial number
            currentDraft.editorTime = currentTimeMillis;//Last editing date
            currentDraft.showTime = currentTimeMillis;
            // The name comes from the creation time, and the file path is the workspace folder
            // plus that name plus .xprj, so the name fixes where the draft is written.
            currentDraft.drafName = generateDraftName(currentTimeMillis);
            currentDraft.ordinalName = currentDraft.drafName;
            currentDraft.filePath = getWorkspacePath() + currentDraft.drafName + ".xprj";
            currentDraft.versionCode = DeviceUtil.getVersionCode(context);//get current version code
            mediaDatabase.isEditorClipUI = true;
        }

        // The project is attached on every call, so each save serializes the project as it is at
        // that moment.
        currentDraft.previewProjectDatabase = mediaDatabase;
        // The id is taken as the largest stored id plus one and is written into the file before
        // the row is inserted below.
        currentDraft.draftId = this.draftDatabase.getMaxId() + 1;
        boolean saveDraftBoxDataFullPathJsonState = saveDraft(currentDraft);

        // A failed write drops the new draft, so the next save starts over with createDraft. The
        // optional message is shown through the application object.
        if (!saveDraftBoxDataFullPathJsonState) {
            currentDraft = null;
            if (isShowMessage) {
                VideoEditorApplication videoEditorApplication = (VideoEditorApplication) context.getApplicationContext();
                videoEditorApplication.showDraftSaveFailed();
            }
            return saveDraftBoxDataFullPathJsonState;
        }
        // If the insert throws, upgradeDatabase is run with versions 0 and 21 and the insert is
        // tried once more. A second failure is only logged, and the method still returns true
        // because the file was written.
        try {
            this.draftDatabase.insert(currentDraft);
        } catch (Exception e) {
            try {
                DatabaseHelper helper = new DatabaseHelper(VideoEditorApplication.getInstance());
                helper.upgradeDatabase(helper.openDatabase(), 0, 21);
                this.draftDatabase.insert(currentDraft);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return saveDraftBoxDataFullPathJsonState;
    }

    /**
     * Stores a draft as a new entry. A fresh name and path are derived from its editorTime, the
     * row is inserted first so getMaxId yields its new id, and that id is then written into the
     * file. If the file write fails, the new row is deleted again.
     */
    public void updateDraft(DraftBoxEntity draft) {
        if (draft != null) {
            draft.drafName = generateDraftName(draft.editorTime);
            draft.filePath = getWorkspacePath() + draft.drafName + ".xprj";
            //The new DraftBox project data is placed in the database.
            this.draftDatabase.insert(draft);
            draft.draftId = this.draftDatabase.getMaxId();//Get the new draft id.
            boolean saveDraftBoxDataFullPathJsonState = saveDraft(draft);
            if (!saveDraftBoxDataFullPathJsonState) {
                //If the writing fails, delete the data that has just been inserted into the database.
                this.draftDatabase.deleteById(draft.draftId);
            }
        }
    }

    /**
     * Validates and cleans draft clips by removing invalid or missing media files.
     *
     * @param draft DraftBoxEntity to validate and clean
     * @return DraftBoxEntity with cleaned clips, null if all clips are invalid or draft is empty
     */
    public DraftBoxEntity validateDraftClips(DraftBoxEntity draft) {
        // Cleared on every call, including the early returns below.
        hasMissingMedia = false;
        if (draft == null) {
            return draft;
        }

        MediaDatabase mediaDatabase = draft.getPreviewProjectDatabase();
        // A draft without a project passes through unchanged; only a project with no clips at all
        // yields null.
        if (mediaDatabase == null) {
            return draft;
        }

        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
        ArrayList<MediaClip> cleanedClips = new ArrayList<>();

        if (clipArray == null || clipArray.size() <= 0) {
            return null;
        }
        // Drop the 3D theme when its config file is missing.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            // Theme ids of 1 or below are not checked. A higher id needs config.json under its
            // theme folder, and without it the theme is reset and removed.
            boolean isHave = FileUtil.pathExists(mediaDatabase.getFxThemeU3DEntity().u3dThemePath + "config.json");
            if (!isHave) {
                mediaDatabase.initThemeU3D(null, true, false, false);
                mediaDatabase.setThemeU3dEntity(null);
            }
        }
        // Counts the kept main clips and is the next index to assign, so kept clips are renumbered
        // without gaps. For example, with A present, B missing and C present, A gets 0, C gets 1
        // and validClipIndex ends at 2.
        int validClipIndex = 0;
        // Drop clips whose source files are missing or have changed.
        for (int i = 0; i < clipArray.size(); i++) {
            MediaClip videoClip = clipArray.get(i);

            // Appended clips are kept without any file check and keep their index.
            if (!videoClip.isAppendClip) {
                // Check if file path is null or file doesn't exist
                if (videoClip.path == null) {
                    hasMissingMedia = true;
                    continue;
                }
                File file = new File(videoClip.path);
                if (!file.exists()) {
                    hasMissingMedia = true;
                    continue;
                }
                // A video with a recorded size that no longer matches the file has changed.
                if (videoClip.mediaType == VideoEditData.VIDEO_TYPE && videoClip.fileSize > 0) {
                    if (videoClip.fileSize != file.length()) {
                        hasMissingMedia = true;
                        //Delete thumbnail cache due to different file size.
                        ImageLoader.deleteCachedBitmap(videoClip.path);
                        continue;
                    }
                }

                // Update index only for valid local media clips
                videoClip.index = validClipIndex;
                validClipIndex++;
            }
            // Kept clips stay in their original order, appended ones included.
            cleanedClips.add(videoClip);
        }

        // Filter invalid sound effects
        if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
            ArrayList<SoundEntity> validSounds = new ArrayList<SoundEntity>();
            for (SoundEntity sound : mediaDatabase.getSoundList()) {
                if (FileUtil.pathExists(sound.path)) {
                    validSounds.add(sound);
                }
            }
            mediaDatabase.setSoundList(validSounds);
        }

        // Filter invalid voices
        if (mediaDatabase.getVoiceList() != null && mediaDatabase.getVoiceList().size() > 0) {
            ArrayList<SoundEntity> validVoices = new ArrayList<SoundEntity>();
            for (SoundEntity voice : mediaDatabase.getVoiceList()) {
                if (FileUtil.pathExists(voice.path)) {
                    validVoices.add(voice);
                }
            }
            mediaDatabase.setVoiceList(validVoices);
        }

        // Filter invalid subtitles
        if (mediaDatabase.getTextList() != null && mediaDatabase.getTextList().size() > 0) {
            ArrayList<TextEntity> validTexts = new ArrayList<TextEntity>();
            for (TextEntity textEntity : mediaDatabase.getTextList()) {
                // Text with effectMode 1 needs both its U3D config.json and its style file in the
                // subtitle style folder. Text in other modes is kept without a check.
                if (textEntity.effectMode == 1) {
                    if (!FileUtil.pathExists(textEntity.subtitleU3dPath + "config.json")
                            || !FileUtil.pathExists(FileManager.getSubtitleStyleLocalDir() + textEntity.subtitleTextPath)) {
                        continue;
                    }
                }
                validTexts.add(textEntity);
            }
            mediaDatabase.setTextList(validTexts);
        }

        // Filter invalid stickers
        if (mediaDatabase.getStickerList() != null && mediaDatabase.getStickerList().size() > 0) {
            ArrayList<FxStickerEntity> validStickers = new ArrayList<FxStickerEntity>();
            for (FxStickerEntity stickerEntity : mediaDatabase.getStickerList()) {
                // Stickers with a non-zero resource id are kept without a file. Others are kept
                // only when their path exists, which the last two branches both test.
                if (stickerEntity.resId != 0) {
                    validStickers.add(stickerEntity);
                } else if (!TextUtils.isEmpty(stickerEntity.path) && FileUtil.pathExists(stickerEntity.path)) {
                    validStickers.add(stickerEntity);
                } else if (FileUtil.pathExists(stickerEntity.path)) {
                    validStickers.add(stickerEntity);
                }
            }
            mediaDatabase.setStickerList(validStickers);
        }

        // Filter invalid draw stickers
        if (mediaDatabase.getDrawStickerList() != null && mediaDatabase.getDrawStickerList().size() > 0) {
            ArrayList<FxStickerEntity> validDrawStickers = new ArrayList<FxStickerEntity>();
            for (FxStickerEntity stickerEntity : mediaDatabase.getDrawStickerList()) {
                // Draw stickers have no resource-id case and are kept only when their path exists.
                if (FileUtil.pathExists(stickerEntity.path)) {
                    validDrawStickers.add(stickerEntity);
                }
            }
            mediaDatabase.setDrawStickerList(validDrawStickers);
        }

        // If no valid main track clips, return null
        if (validClipIndex == 0) {
            hasMissingMedia = false;
            return null;
        }

        // The clip array is replaced only after every check, so a rejected draft keeps its
        // original clips.
        mediaDatabase.setClipArray(cleanedClips);

        return draft;
    }

    /**
     * Delete the draft box.
     */
    public boolean deleteCurrentDraft() {
        // Returns false when no draft is current. currentDraft itself is not cleared here.
        return deleteDraft(currentDraft);
    }

    /**
     * Deletes the draft record and its file.
     */
    public boolean deleteDraft(DraftBoxEntity draftBoxEntity) {
        if (draftBoxEntity == null) {
            return false;
        }

        try {
            // The row is removed before the file, and the result reports only the file deletion.
            this.draftDatabase.deleteById(draftBoxEntity.draftId);
            return FileUtil.deleteFile(draftBoxEntity.filePath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Delete the draft box.
     */
    public void deleteDrafts(List<DraftBoxEntity> entities) {
        // All rows are deleted in one call before any file is removed. A failure on one file is
        // logged and the loop moves on to the next.
        this.draftDatabase.deleteAll(entities);
        for (DraftBoxEntity entity : entities) {
            try {
                FileUtil.deleteFile(entity.filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * DraftBoxEntity according to the filepath.
     */
    public DraftBoxEntity findDraft(String filePath) {
        // Looks up the database row by path; the draft file itself is not read.
        DraftBoxEntity draftBoxEntity = this.draftDatabase.queryByPath(filePath);
        return draftBoxEntity;
    }


    /**
     * Returns the current draft.
     */
    public DraftBoxEntity getCurrentDraft() {
        return currentDraft;
    }

    /**
     * load Draft Data From Json FullPath.
     */
    public DraftBoxEntity loadDraft(String filePath) {
        if (filePath == null) {
            return null;
        }

        boolean useTmpFile = false;
        File draftFile = new File(filePath);
        // File.length() is 0 for a missing file, so this branch is taken only when the file does
        // not exist. An existing but empty or unreadable file falls through and is retried from
        // the .tmp copy below.
        if (!draftFile.exists() && draftFile.length() <= 0) {
            // Project file is not found or corrupted, try backup
            useTmpFile = true;

            // Only when temporary backup file exists, recover project from temporary backup file
            filePath = filePath + ".tmp";
            File tmpFile = new File(filePath);
            if (!tmpFile.exists()) {
                return null;
            }
        }

        DraftBoxEntity draftBoxEntity = null;
        try {
            long startTime = System.currentTimeMillis();
            // Reading through ObjectInputStream removes the framing that saveDraft adds. Any I/O
            // or parse failure is logged and leaves draftBoxEntity null.
            try (InputStream fis = ScopedInputStreams.openInput(filePath);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                final String ans = FileUtils2.readStreamToString(ois);
                Type draftBoxEntity_Type = new TypeToken<DraftBoxEntity>() {
                }.getType();
                draftBoxEntity = gson.fromJson(ans, draftBoxEntity_Type);
                ois.close();
                fis.close();
            }
            Logger.debug("DraftBoxEntity", filePath);
            Logger.debug("DraftBoxEntity", "getDraftBoxDataFullPathJson: " + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Second chance: taken only when the main file existed but gave no entity and the .tmp
        // copy has not been tried yet.
        if (draftBoxEntity == null && !useTmpFile) {
            // Project file is not found, too small or corrupted, try corresponding backup
            filePath = filePath + ".tmp";

            //Only when temporary backup file exists, recover project from temporary backup file
            File tmpFile = new File(filePath);
            if (!tmpFile.exists()) {
                return null;
            }

            try {
                long startTime = System.currentTimeMillis();
                try (InputStream fis = ScopedInputStreams.openInput(filePath);
                     ObjectInputStream ois = new ObjectInputStream(fis)) {
                    final String ans = FileUtils2.readStreamToString(ois);
                    Type draftBoxEntity_Type = new TypeToken<DraftBoxEntity>() {
                    }.getType();
                    draftBoxEntity = gson.fromJson(ans, draftBoxEntity_Type);
                    ois.close();
                    fis.close();
                }
                Logger.debug("DraftBoxEntity", filePath);
                Logger.debug("DraftBoxEntity", "getDraftBoxDataFullPathJson: " + (System.currentTimeMillis() - startTime));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // On either path the entity's filePath comes from the stored JSON, not from the path that
        // was read.
        return draftBoxEntity;

    }

    /**
     * get the WorkspacePath
     */
    public String getWorkspacePath() {
        // Built once and cached in workspacePath. It ends with a separator, so callers append a
        // file name directly.
        if (workspacePath == null) {
            workspacePath =
                    FileManager.getExternalDirPath()
                            + FileManager.hiddenAppFolderPath
                            + "workspace/DraftBoxPrj"
                            + File.separator;
        }
        // Runs on every call, so a folder deleted since the last call is created again before the
        // path is returned.
        FileUtil.createDirectory(workspacePath);
        return workspacePath;
    }

    private String workspacePath = null;

    /**
     * Returns the current draft.
     */
    public DraftBoxEntity getDraftInProgress() {
        return currentDraft;
    }

    /**
     * Generate the Draft name.
     */
    public String generateDraftName(long time) {
        // The prefix AutoDraft_ followed by the formatted time; createDraft and updateDraft build
        // the file path from this name.
        return "AutoDraft_" + TimeUtil.formatTimestamp(time, false);
    }

    public int getDraftCount() {
        int count = 0;
        try {
            // A database failure is logged and reported as zero drafts.
            count = this.draftDatabase.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Loads a draft and keeps only the clips, sounds and voices whose files exist. Unlike
     * validateDraftClips it also checks appended clips and sets no flag.
     */
    public DraftBoxEntity loadValidDraft(String filePath) {
        DraftBoxEntity draftBoxEntity = this.loadDraft(filePath);
        if (draftBoxEntity == null) {
            return null;
        }
        MediaDatabase mediaDatabase = draftBoxEntity.getPreviewProjectDatabase();
        if (mediaDatabase != null) {
            ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
            ArrayList<MediaClip> newclipArray = new ArrayList<MediaClip>();
            if (clipArray == null || clipArray.size() <= 0) {
                return null;
            }
            // Keep only clips whose files still exist.
            for (int k = 0; k < clipArray.size(); k++) {
                MediaClip videoClip = clipArray.get(k);
                boolean isAppendClip = false;
                if (videoClip.isAppendClip) {
                    isAppendClip = true;
                }
                // Indexes come from the original position, so they can have gaps. For example,
                // with A present, B missing and C present, A keeps 0 and C gets 2. Appended clips
                // keep their own index.
                if (FileUtil.pathExists(videoClip.path)) {
                    if (!isAppendClip)
                        videoClip.index = k;
                    newclipArray.add(videoClip);
                }
            }
            // Filter invalid sound effects
            if (mediaDatabase.getSoundList() != null) {
                ArrayList<SoundEntity> newSoundEntities = new ArrayList<SoundEntity>();
                for (SoundEntity sound : mediaDatabase.getSoundList()) {
                    if (FileUtil.pathExists(sound.path)) {
                        newSoundEntities.add(sound);
                    }
                }
                mediaDatabase.setSoundList(newSoundEntities);
            }
            // Filter out useless voice-over
            if (mediaDatabase.getVoiceList() != null) {
                ArrayList<SoundEntity> newSoundEntities = new ArrayList<SoundEntity>();
                for (SoundEntity sound : mediaDatabase.getVoiceList()) {
                    if (FileUtil.pathExists(sound.path)) {
                        newSoundEntities.add(sound);
                    }
                }
                mediaDatabase.setVoiceList(newSoundEntities);
            }

            // With no clip left, the draft file itself is deleted from disk rather than just
            // skipped.
            if (newclipArray.size() == 0) {
                FileUtil.deleteFile(filePath);
                return null;
            }
            mediaDatabase.setClipArray(newclipArray);


        }
        // A draft without a project is not valid.
        if (mediaDatabase == null) {
            return null;
        }
        // The cover is reset to the first kept clip, which may be an appended clip, unlike the
        // choice made in createDraft.
        draftBoxEntity.showPicPath = mediaDatabase.getClipArray().get(0).path;
        return draftBoxEntity;
    }

    public boolean updateDraftRecord(DraftBoxEntity draftBoxEntity) {
        if (draftBoxEntity == null) {
            return false;
        }

        try {
            // Updates the row only; the draft file is not rewritten.
            this.draftDatabase.update(draftBoxEntity);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<DraftBoxEntity> listDrafts(int count, int direction) {
        return this.draftDatabase.queryRange(count, direction);
    }

    public DraftBoxEntity findDraftByName(String draftName) {
        return this.draftDatabase.queryByName(draftName);
    }

    public void clearCurrentDraft() {
        this.currentDraft = null;
    }

    public void restoreDraftsFromFiles() {
        try {
            // Runs only when the table is empty. It then inserts a row for each .xprj file that
            // loads with at least one existing clip. loadValidDraft deletes files that have none,
            // and a file that throws is logged and skipped.
            int count = this.draftDatabase.getCount();
            if (count == 0) {
                List<String> drftList = listDraftFiles();
                filterProjectFiles(drftList);
                for (String filePath : drftList) {
                    try {
                        DraftBoxEntity draftBoxEntity = this.loadValidDraft(filePath);

                        if (draftBoxEntity == null) {
                            continue;
                        }

                        this.draftDatabase.insert(draftBoxEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean saveProjectAsDraft(MediaDatabase mediaDatabase) {
        // Same as saveProjectDraft, without the failure message.
        return saveProjectDraft(mediaDatabase, false);
    }

    public void setCurrentDraft(DraftBoxEntity draftBoxEntity) {
        this.currentDraft = draftBoxEntity;
    }

    /**
     * save Project Data To Draft Box.
     */
    public boolean saveProjectDraft(MediaDatabase mediaDatabase, boolean isShowMessage) {
        // Nothing is saved while thirdPartExtras is set. The method returns false in that case.
        if (mediaDatabase != null && VideoEditorApplication.getInstance().thirdPartExtras == null) {
            try {
                // The first save goes through createDraft, which builds the entity, the file and
                // the row.
                if (this.currentDraft == null) {

                    return createDraft(mediaDatabase, isShowMessage);
                } else {
                    // Skip an appended first clip when choosing the cover picture.
                    if (mediaDatabase.getClipArray().get(0).isAppendClip) {
                        // An empty clip array, or one holding only an appended clip, throws here
                        // and is reported as false by the catch below.
                        currentDraft.showPicPath = mediaDatabase.getClipArray().get(1).path;
                    } else {
                        currentDraft.showPicPath = mediaDatabase.getClipArray().get(0).path;
                    }
                    currentDraft.drafDuration = mediaDatabase.getTotalDuration();
                    // Only showTime is refreshed. editorTime, the name and the file path stay as
                    // set at creation, so the same file is overwritten.
                    currentDraft.showTime = System.currentTimeMillis();
                    currentDraft.previewProjectDatabase = mediaDatabase;
                    currentDraft.versionCode = DeviceUtil.getVersionCode(context);//get current version code
                    boolean saveDraftBoxDataFullPathJsonState = saveDraft(currentDraft);
                    if (saveDraftBoxDataFullPathJsonState) {
                        // The row is updated only after the file write succeeds. On failure
                        // currentDraft is kept, unlike in createDraft, so the next save rewrites
                        // the same file.
                        this.draftDatabase.update(currentDraft);
                    } else {
                        if (isShowMessage) {
                            VideoEditorApplication videoEditorApplication = (VideoEditorApplication) context.getApplicationContext();
                            videoEditorApplication.showDraftSaveFailed();
                        }
                    }
                    return saveDraftBoxDataFullPathJsonState;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public void setActiveDraft(DraftBoxEntity draftBoxEntity) {
        this.currentDraft = draftBoxEntity;
    }

    /** Saves the project into the current draft (a first save creates the draft); no message. */
    public boolean saveDraft(MediaDatabase mediaDatabase) {
        return saveProjectDraft(mediaDatabase, false);
    }

    /** Writes the project's latest state into its draft, as saveDraft(MediaDatabase). */
    public boolean updateDraft(MediaDatabase mediaDatabase) {
        return saveProjectDraft(mediaDatabase, false);
    }

    public DraftBoxEntity getCurrentDraftEntity() {
        return currentDraft;
    }

    /**
     * After an export succeeds the project it came from is no longer a draft: its record and file
     * are deleted and no draft is current any more.
     */
    public void deleteDraftBoxAfterExport() {
        if (currentDraft != null) {
            // deleteCurrentDraft leaves currentDraft set, so it is cleared here and the next save
            // creates a new draft.
            deleteCurrentDraft();
            clearCurrentDraft();
        }
    }

    /**
     * Rewrites draft files still in the old format (a DraftBoxEntity written with Java
     * serialization) in the JSON form loadDraft reads; files already in JSON are left alone.
     */
    public void draftSerialToJson() {
        List<String> files = listDraftFiles();
        filterProjectFiles(files);
        for (String filePath : files) {
            // A file that loadDraft can read, directly or through its .tmp copy, is skipped.
            if (loadDraft(filePath) != null) {
                continue;
            }
            DraftBoxEntity entity = null;
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(ScopedInputStreams.openInput(filePath));
                // Old files hold a serialized DraftBoxEntity. Anything else leaves entity null and
                // the file as it is.
                Object object = ois.readObject();
                if (object instanceof DraftBoxEntity) {
                    entity = (DraftBoxEntity) object;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (entity != null) {
                // The stored path is replaced by the file's real location, so saveDraft overwrites
                // that same file, with its usual .tmp backup; no database row is touched.
                entity.filePath = filePath;
                saveDraft(entity);
            }
        }
    }

}
