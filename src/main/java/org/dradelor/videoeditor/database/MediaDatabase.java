package org.dradelor.videoeditor.database;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.audiomix.FxManager;
import app.prefs2.UserInfoPrefs;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.tool.Logger;

import entity.FxSoundEntity;
import entity.FxU3DEntity;
import entity.TextElement;
import entity.ThemeEntity;

/**
 * The editor's project: its clips and everything laid over them (music and voice tracks, texts,
 * stickers, GIFs, drawings, watermarks, 3D effects, theme and title), with the project settings
 * the screens keep on it. Timeline positions of sounds and clips are milliseconds, those of texts,
 * stickers and effects seconds (with the millisecond copies in gVideoStartTime/gVideoEndTime).
 * The project travels between screens in intents and is saved in drafts, so it and everything it
 * holds serialise.
 */
public class MediaDatabase implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "MediaDatabase";

    /** How many pictures, and how many videos, one project takes. */
    public static final int MAX_IMAGE_CLIPS = 100;
    public static final int MAX_VIDEO_CLIPS = 50;
    /** Largest video side the editor opens. */
    public static final int MAX_VIDEO_SIDE = 4096;
    /** Videos above this many pixels (more than 1080p) are 4K material, a pro feature. */
    public static final int PRO_VIDEO_PIXELS = 2176 * 1088;

    /** addClip results. */
    public static final int ADD_OK = 0;
    public static final int ADD_TOO_BIG = 1;
    public static final int ADD_UNREADABLE = 2;
    public static final int ADD_UNSUPPORTED = 3;
    public static final int ADD_IMAGE_LIMIT = 4;
    public static final int ADD_VIDEO_LIMIT = 5;
    public static final int ADD_WRONG_TYPE = 6;
    public static final int ADD_NEEDS_PRO = 7;

    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "bmp", "webp", "gif", "heic", "heif"};
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "3g2", "mov", "mkv", "avi", "webm", "m4v",
            "ts", "flv", "wmv", "mpg", "mpeg", "vob"};

    /** Folder results of the project go to, and the folder of its working files. */
    private String projectPath;
    private String tempPath;
    private String resultFilePath;

    private ArrayList<MediaClip> clipArray = new ArrayList<MediaClip>();
    private int currentClip = 0;
    private ArrayList<SoundEntity> soundList = new ArrayList<SoundEntity>();
    private ArrayList<SoundEntity> voiceList = new ArrayList<SoundEntity>();
    private ArrayList<TextEntity> textList = new ArrayList<TextEntity>();
    private ArrayList<FxStickerEntity> stickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> gifStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> drawStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> waterMarkStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxU3DEntity> fxU3DEntityList = new ArrayList<FxU3DEntity>();
    private ThemeEntity fxThemeU3DEntity;

    private int stickerCount;
    private int stickerSort;
    private int gifStickerCount;
    private int gifStickerSort;
    private int drawStickerCount;
    private int drawStickerSort;
    private int mFilterMode;
    private int fxCurrentValues = -1;
    private int trCurrentValues = -1;

    /** Picture theme (title sequence) of the project. */
    public FxTitleEntity titleEntity;
    /** -1 lets the canvas shape follow the clips; 0 normal, 1 square, 2 follows the widest clip. */
    public int videoMode = -1;
    public boolean squareModeEnabled;
    /** Background colour index of the canvas. */
    public int background_color;
    /** 0 custom clip lengths, 1 the preset total. */
    public int durationBatchType;
    /** "image" or "video": what the project was opened with. */
    public String load_type;
    /** Extra music file played with the project, when one is set. */
    public String f_music;
    public boolean isVideosMute;
    public boolean isVideosMuteExceptSoundArea;
    public boolean isVideosMuteAdjustVolume;
    public boolean isCameraAudio;
    public boolean isSWEncodeMode;
    public boolean isSWDecodeMode;
    public boolean hasMosaic;
    public float[] matrix_value_mosaic;
    public int mosaicCurrentWidth;
    public int mosaicCurrentHeight;
    public int mosaicTopleftX;
    public int mosaicTopleftY;
    public int fxCount;
    public int fxSort;
    public int textCount;
    public int textSort;
    public String themeTitle;
    public String themeTail;
    public boolean isDraft;
    /** -1 never exported, 0 exported from a draft, other values as the export screens set them. */
    public int isDraftExportSuccessful = -1;
    public boolean isExecution;
    public boolean isComplete;
    public boolean isEditorClipUI;
    public boolean isEditorModeEasy;
    public boolean isUpDurtion;

    /**
     * @param projectPath folder the exported result goes to
     * @param tempPath    folder of the project's working files
     */
    public MediaDatabase(String projectPath, String tempPath) {
        this.projectPath = projectPath;
        this.tempPath = tempPath;
    }

    /**
     * File the project exports to, named once from the time of the first request.
     */
    public String getResultFilePath() {
        if (resultFilePath == null && projectPath != null) {
            String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            resultFilePath = new File(projectPath, "video_" + name + ".mp4").getAbsolutePath();
        }
        return resultFilePath;
    }

    // ---------------------------------------------------------------------------------- clips

    public ArrayList<MediaClip> getClipArray() {
        return clipArray;
    }

    public void setClipArray(ArrayList<MediaClip> clipArray) {
        this.clipArray = clipArray == null ? new ArrayList<MediaClip>() : clipArray;
        updateIndex();
    }

    /** The clip at index, or null outside the list. */
    public MediaClip getClip(int index) {
        if (index < 0 || index >= clipArray.size()) {
            return null;
        }
        return clipArray.get(index);
    }

    public MediaClip getCurrentClip() {
        return getClip(currentClip);
    }

    public void setCurrentClip(int index) {
        this.currentClip = index;
    }

    /** Adds a picture or video; its kind comes from the file. */
    public int addClip(String path) {
        return addClip(path, -1, "image/video", true, true, null, -1);
    }

    public int addClip(String path, String loadType) {
        return addClip(path, -1, loadType, true, true, null, -1);
    }

    /**
     * @param loadType   "image", "video" or "image/video": what the screen offers to add
     * @param checkLimit false to skip the clip count limits
     */
    public int addClip(String path, String loadType, boolean checkLimit) {
        return addClip(path, -1, loadType, checkLimit, true, null, -1);
    }

    /**
     * @param info width, height, orientation and duration (ms) known from the media store, or null
     *             to read them from the file
     */
    public int addClip(String path, String loadType, boolean checkLimit, int[] info) {
        return addClip(path, -1, loadType, checkLimit, true, info, -1);
    }

    public int addClip(String path, int mediaStoreId, String loadType, boolean checkLimit,
            boolean checkSize, int[] info) {
        return addClip(path, mediaStoreId, loadType, checkLimit, checkSize, info, -1);
    }

    /**
     * Inserts a picture or video at position (appends when position is outside the list).
     *
     * @param mediaType VideoEditData.IMAGE_TYPE or VIDEO_TYPE
     */
    public int addClip(String path, int position, int mediaType) {
        String loadType = mediaType == VideoEditData.IMAGE_TYPE ? "image" : "video";
        return addClip(path, -1, loadType, true, true, null, position);
    }

    /**
     * Adds a clip and returns it, or null when it cannot be added.
     */
    public MediaClip addClipEntity(String path) {
        int position = appendPosition();
        int result = addClip(path, -1, "image/video", true, true, null, -1);
        if (result != ADD_OK) {
            return null;
        }
        return clipArray.get(position);
    }

    /** Where a clip added without a position goes: before a theme's trailing clip, else at the end. */
    private int appendPosition() {
        int last = clipArray.size() - 1;
        return last > 0 && clipArray.get(last).isAppendClip ? last : clipArray.size();
    }

    /**
     * Checks and adds one clip. Results: 0 added; 1 the video is larger than the editor takes;
     * 2 the file cannot be read; 3 the file is no picture or video; 4 too many pictures; 5 too many
     * videos; 6 the file is not of the kind the screen adds; 7 a video above 1080p without pro.
     */
    private int addClip(String path, int mediaStoreId, String loadType, boolean checkLimit,
            boolean checkSize, int[] info, int position) {
        if (TextUtils.isEmpty(path)) {
            return ADD_UNREADABLE;
        }
        int kind = mediaKind(path);
        if (kind < 0) {
            if ("image".equals(loadType)) {
                kind = VideoEditData.IMAGE_TYPE;
            } else if ("video".equals(loadType)) {
                kind = VideoEditData.VIDEO_TYPE;
            } else {
                kind = readImageSize(path) != null ? VideoEditData.IMAGE_TYPE : VideoEditData.VIDEO_TYPE;
            }
        }
        if (("image".equals(loadType) && kind != VideoEditData.IMAGE_TYPE)
                || ("video".equals(loadType) && kind != VideoEditData.VIDEO_TYPE)) {
            return ADD_WRONG_TYPE;
        }
        if (checkLimit) {
            if (kind == VideoEditData.IMAGE_TYPE && getClipsSize("image") >= MAX_IMAGE_CLIPS) {
                return ADD_IMAGE_LIMIT;
            }
            if (kind == VideoEditData.VIDEO_TYPE && getClipsSize("video") >= MAX_VIDEO_CLIPS) {
                return ADD_VIDEO_LIMIT;
            }
        }

        MediaClip clip = new MediaClip(path, kind == VideoEditData.IMAGE_TYPE ? "image" : "video");
        clip.mediaStoreId = mediaStoreId;
        File file = new File(path);
        if (file.exists()) {
            clip.fileSize = file.length();
        }
        if (kind == VideoEditData.IMAGE_TYPE) {
            int[] size = info != null ? new int[]{info[0], info[1]} : readImageSize(path);
            if (size == null || size[0] <= 0 || size[1] <= 0) {
                return ADD_UNREADABLE;
            }
            clip.video_w_real = size[0];
            clip.video_h_real = size[1];
            clip.video_rotate = info != null && info.length > 2 ? normalizeRotation(info[2]) : 0;
            clip.duration = MediaClip.IMAGE_DEFAULT_DURATION;
            clip.cacheImagePath = path;
        } else {
            int width;
            int height;
            int rotation;
            int duration;
            if (info != null && info.length >= 4 && info[3] > 0) {
                width = info[0];
                height = info[1];
                rotation = normalizeRotation(info[2]);
                duration = info[3];
            } else {
                int[] meta;
                try {
                    meta = Tools.getVideoInfo(path);
                } catch (Exception e) {
                    Logger.error(TAG, "addClip cannot read " + path + ": " + e);
                    return ADD_UNREADABLE;
                }
                width = meta[0];
                height = meta[1];
                // getVideoInfo stores 360 minus the rotation tag.
                rotation = normalizeRotation(360 - meta[2]);
                duration = meta[3];
            }
            if (duration <= 0 || width <= 1 || height <= 1) {
                return ADD_UNREADABLE;
            }
            if (checkSize) {
                if (Math.max(width, height) > MAX_VIDEO_SIDE) {
                    return ADD_TOO_BIG;
                }
                if (width * height > PRO_VIDEO_PIXELS && !isPro()) {
                    return ADD_NEEDS_PRO;
                }
            }
            clip.video_w_real = width;
            clip.video_h_real = height;
            clip.video_rotate = rotation;
            clip.isFFRotation = rotation != 0;
            clip.duration = duration;
            clip.startTime = 0;
            clip.endTime = 0;
        }

        if (position >= 0 && position <= clipArray.size()) {
            clipArray.add(position, clip);
        } else {
            clipArray.add(appendPosition(), clip);
        }
        updateIndex();
        return ADD_OK;
    }

    private static boolean isPro() {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        return app != null && UserInfoPrefs.getGooglePlaySub(app);
    }

    private static int normalizeRotation(int rotation) {
        rotation = rotation % 360;
        return rotation < 0 ? rotation + 360 : rotation;
    }

    /** VideoEditData.IMAGE_TYPE or VIDEO_TYPE from the file's extension, -1 when it has none known. */
    private static int mediaKind(String path) {
        String ext = Tools.getFileExtension(path);
        if (ext == null) {
            return -1;
        }
        for (String e : IMAGE_EXTENSIONS) {
            if (e.equals(ext)) {
                return VideoEditData.IMAGE_TYPE;
            }
        }
        for (String e : VIDEO_EXTENSIONS) {
            if (e.equals(ext)) {
                return VideoEditData.VIDEO_TYPE;
            }
        }
        return -1;
    }

    private static int[] readImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Number of clips of a kind, theme clips not counted: "image", "video" or "image/video".
     */
    public int getClipsSize(String type) {
        int count = 0;
        for (MediaClip clip : clipArray) {
            if (clip.isAppendClip || clip.addMadiaClip == 1) {
                continue;
            }
            if ("image/video".equals(type)
                    || ("image".equals(type) && clip.mediaType == VideoEditData.IMAGE_TYPE)
                    || ("video".equals(type) && clip.mediaType == VideoEditData.VIDEO_TYPE)) {
                count++;
            }
        }
        return count;
    }

    public boolean hasVideo() {
        return getClipsSize("video") > 0;
    }

    /** The project makes sound: music, voice, effect sounds or a video's own sound. */
    public boolean hasAudio() {
        if (!soundList.isEmpty() || !voiceList.isEmpty() || !getFxSoundEntityList().isEmpty()) {
            return true;
        }
        return hasVideo() && !isVideosMute;
    }

    /**
     * Numbers the clips: real clips from 0 in order, theme clips keep their own number.
     */
    public void updateIndex() {
        int index = 0;
        for (MediaClip clip : clipArray) {
            if (!clip.isAppendClip) {
                clip.index = index++;
            }
        }
    }

    /**
     * Clip kinds of the project: [0] 0 no clips, 1 all landscape or square, 2 all portrait,
     * 3 mixed; [1] the clip sizes as MediaClipBean (orientationType 0 landscape, 1 portrait,
     * 2 square); [2] whether a clip is 1080p or larger.
     */
    public Object[] getClipType() {
        ArrayList<MediaClipBean> sizes = new ArrayList<MediaClipBean>();
        boolean landscape = false;
        boolean portrait = false;
        boolean large = false;
        for (MediaClip clip : clipArray) {
            if (clip.isAppendClip || clip.addMadiaClip == 1) {
                continue;
            }
            MediaClipBean bean = new MediaClipBean();
            bean.width = clip.getWidthReal();
            bean.height = clip.getHeightReal();
            if (bean.width > bean.height) {
                bean.orientationType = 0;
                landscape = true;
            } else if (bean.width < bean.height) {
                bean.orientationType = 1;
                portrait = true;
            } else {
                bean.orientationType = 2;
                landscape = true;
            }
            if (Math.min(bean.width, bean.height) >= 1080) {
                large = true;
            }
            sizes.add(bean);
        }
        int type;
        if (sizes.isEmpty()) {
            type = 0;
        } else if (landscape && portrait) {
            type = 3;
        } else if (portrait) {
            type = 2;
        } else {
            type = 1;
        }
        return new Object[]{type, sizes, large};
    }

    /** Transition time of picture clips with a transition, in milliseconds. */
    public int getTotalTransDuration() {
        int total = 0;
        for (MediaClip clip : clipArray) {
            FxTransEntityNew trans = clip.fxTransEntityNew;
            if (clip.mediaType == VideoEditData.IMAGE_TYPE && trans != null
                    && (trans.transId > 0 || (trans.effectMode == 1 && !TextUtils.isEmpty(trans.effectPath)))) {
                total += (int) (trans.duration * 1000f);
            }
        }
        return total;
    }

    /** Length of the clips alone, in milliseconds. */
    public int getClipsTotalDuration() {
        int total = 0;
        for (MediaClip clip : clipArray) {
            if (clip.addMadiaClip != 1) {
                total += clip.getClipDuration();
            }
        }
        return total;
    }

    /** Length of the project: clips plus transitions, in milliseconds. */
    public int getTotalDuration() {
        return getClipsTotalDuration() + getTotalTransDuration();
    }

    /** Start of the clip at index on the timeline, in milliseconds. */
    private int getClipStartTime(int index) {
        int time = 0;
        for (int i = 0; i < index && i < clipArray.size(); i++) {
            MediaClip clip = clipArray.get(i);
            time += clip.getClipDuration();
            FxTransEntityNew trans = clip.fxTransEntityNew;
            if (clip.mediaType == VideoEditData.IMAGE_TYPE && trans != null
                    && (trans.transId > 0 || (trans.effectMode == 1 && !TextUtils.isEmpty(trans.effectPath)))) {
                time += (int) (trans.duration * 1000f);
            }
        }
        return time;
    }

    /**
     * Forgets the zoom, crop and rotation the user gave picture clips, as after a canvas change.
     */
    public void clearClipZoomValue() {
        for (MediaClip clip : clipArray) {
            clip.lastMatrixValue = null;
            clip.topleftXLoc = 0;
            clip.topleftYLoc = 0;
            clip.adjustWidth = 0;
            clip.adjustHeight = 0;
            clip.picWidth = 0;
            clip.picHeight = 0;
        }
    }

    public void setmFilterMode(int filterMode) {
        this.mFilterMode = filterMode;
    }

    /** Filter chosen for the whole project, -1 for none. */
    public int getFX_CURRENT_VALUES() {
        return fxCurrentValues;
    }

    public void setFX_CURRENT_VALUES(int value) {
        this.fxCurrentValues = value;
    }

    /** Transition chosen for the whole project, -1 for none. */
    public int getTR_CURRENT_VALUES() {
        return trCurrentValues;
    }

    public void setTR_CURRENT_VALUES(int value) {
        this.trCurrentValues = value;
    }

    // ---------------------------------------------------------------------------------- sound

    /** Music track. */
    public ArrayList<SoundEntity> getSoundList() {
        return soundList;
    }

    public void setSoundList(ArrayList<SoundEntity> soundList) {
        this.soundList = soundList == null ? new ArrayList<SoundEntity>() : soundList;
    }

    /** Voice and sound-effect track. */
    public ArrayList<SoundEntity> getVoiceList() {
        return voiceList;
    }

    public void setVoiceList(ArrayList<SoundEntity> voiceList) {
        this.voiceList = voiceList == null ? new ArrayList<SoundEntity>() : voiceList;
    }

    public void addSoundEntity(SoundEntity entity) {
        if (entity != null) {
            soundList.add(entity);
        }
    }

    public void addVoiceEntity(SoundEntity entity) {
        if (entity != null) {
            voiceList.add(entity);
        }
    }

    /**
     * Adds a piece of music to the music track.
     *
     * @param startTime       played range of the file, start (ms)
     * @param endTime         played range of the file, end (ms)
     * @param duration        length of the file (ms)
     * @param gVideoStartTime place on the timeline, start (ms)
     * @param gVideoEndTime   place on the timeline, end (ms)
     * @param isCamera        the recorded sound of a camera clip
     * @param isTheme         the music of the project's theme
     */
    public SoundEntity addClipAudio(String name, String path, int startTime, int endTime, int duration,
            boolean isLoop, int gVideoStartTime, int gVideoEndTime, boolean isCamera, boolean isTheme) {
        SoundEntity sound = new SoundEntity();
        sound.name = name;
        sound.path = path;
        sound.local_path = path;
        sound.start_time = startTime;
        sound.end_time = endTime;
        sound.duration = duration;
        sound.isLoop = isLoop;
        sound.gVideoStartTime = gVideoStartTime;
        sound.gVideoEndTime = gVideoEndTime;
        sound.isCamera = isCamera;
        sound.isTheme = isTheme;
        soundList.add(sound);
        return sound;
    }

    /**
     * Moves the recorded sound of each camera clip to where the clip now sits on the timeline.
     */
    public void upCameraClipAudio() {
        for (int i = 0; i < clipArray.size(); i++) {
            MediaClip clip = clipArray.get(i);
            SoundEntity sound = clip.videoSound;
            if (sound == null) {
                continue;
            }
            int start = getClipStartTime(i);
            int length = clip.getClipDuration();
            sound.isCamera = true;
            sound.gVideoStartTime = start;
            sound.gVideoEndTime = start + length;
            if (sound.end_time <= sound.start_time || sound.end_time - sound.start_time > length) {
                sound.end_time = sound.start_time + length;
            }
        }
    }

    /**
     * Places the recorded sound of each camera clip on the music track, at the clip's place.
     */
    public void addCameraClipAudio() {
        upCameraClipAudio();
        for (MediaClip clip : clipArray) {
            if (clip.videoSound != null && !soundList.contains(clip.videoSound)) {
                soundList.add(clip.videoSound);
            }
        }
        isCameraAudio = true;
    }

    /**
     * Whether a sound of durationMs fits on the voice track at startMs without covering another.
     */
    public boolean requestAudioSpace(int startMs, int durationMs) {
        return hasSpace(voiceList, startMs, durationMs);
    }

    /** The same for the music track. */
    public boolean requestMusicSpace(int startMs, int durationMs) {
        return hasSpace(soundList, startMs, durationMs);
    }

    private boolean hasSpace(ArrayList<SoundEntity> list, int startMs, int durationMs) {
        int total = getTotalDuration();
        if (startMs < 0 || startMs >= total) {
            return false;
        }
        int end = Math.min(startMs + Math.max(durationMs, 0), total);
        for (SoundEntity sound : list) {
            if (sound.gVideoStartTime <= startMs && startMs < sound.gVideoEndTime) {
                return false;
            }
            if (startMs < sound.gVideoStartTime && sound.gVideoStartTime < end
                    && sound.gVideoStartTime - startMs < Math.min(durationMs, 500)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether an overlay (text, sticker, GIF, drawing) of durationMs can start at startMs: the
     * cursor must be inside the project.
     */
    public boolean requestMultipleSpace(int startMs, int durationMs) {
        return durationMs > 0 && startMs >= 0 && startMs < getTotalDuration();
    }

    /**
     * Whether a 3D effect of durationMs can start at startMs without starting inside another.
     */
    public boolean requestFxU3DSpace(int startMs, int durationMs) {
        if (!requestMultipleSpace(startMs, durationMs)) {
            return false;
        }
        for (FxU3DEntity fx : fxU3DEntityList) {
            if (fx.gVideoStartTime <= startMs && startMs < fx.gVideoEndTime) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------------------------- texts

    public ArrayList<TextEntity> getTextList() {
        return textList;
    }

    public void setTextList(ArrayList<TextEntity> textList) {
        this.textList = textList == null ? new ArrayList<TextEntity>() : textList;
    }

    /** Brings the text above the others. */
    public void updateTextSort(TextEntity entity) {
        if (entity != null) {
            entity.sort = textSort++;
        }
    }

    /** Copies the text's range in seconds into its millisecond range. */
    public void updateText(TextEntity entity) {
        if (entity != null) {
            entity.gVideoStartTime = Math.round(entity.startTime * 1000f);
            entity.gVideoEndTime = Math.round(entity.endTime * 1000f);
        }
    }

    public void deleteText(TextEntity entity) {
        textList.remove(entity);
    }

    /**
     * Adds a text shown from startTime to endTime (seconds) with its centre at (offsetX, offsetY)
     * in the view of glWidth x glHeight; it takes the next id and comes above the other texts.
     * viewX and viewY are the view's place in its container. Null when there is no text to add.
     */
    public TextEntity addText(int effectMode, String title, float size, int color, float offsetX, float offsetY,
            int mirrorType, float startTime, float endTime, String fontType, float viewX, float viewY,
            int glWidth, int glHeight, boolean bold, boolean skew, boolean shadow, int alpha, int textAlign) {
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        TextEntity text = new TextEntity();
        text.TextId = textCount++;
        text.id = String.valueOf(text.TextId);
        text.sort = textSort++;
        text.effectMode = effectMode;
        text.title = title;
        text.size = size;
        text.config_size = size;
        text.color = color;
        text.offset_x = offsetX;
        text.offset_y = offsetY;
        text.mirrorType = mirrorType;
        text.startTime = startTime;
        text.endTime = endTime;
        text.font_type = fontType;
        text.textModifyViewWidth = glWidth;
        text.textModifyViewHeight = glHeight;
        text.isBold = bold;
        text.isSkew = skew;
        text.isShadow = shadow;
        text.textAlpha = alpha;
        text.subtitleTextAlign = textAlign;
        text.subtitleTextAlignInit = textAlign;
        updateText(text);
        textList.add(text);
        return text;
    }

    /** The topmost text shown at time (seconds), or null. */
    public TextEntity findTextByTime(float time) {
        TextEntity result = null;
        for (TextEntity text : textList) {
            if (text.startTime <= time && time < text.endTime && (result == null || text.sort > result.sort)) {
                result = text;
            }
        }
        return result;
    }

    // ---------------------------------------------------------------------------------- stickers

    public ArrayList<FxStickerEntity> getStickerList() {
        return stickerList;
    }

    public void setStickerList(ArrayList<FxStickerEntity> stickerList) {
        this.stickerList = stickerList == null ? new ArrayList<FxStickerEntity>() : stickerList;
    }

    public ArrayList<FxStickerEntity> getGifStickerList() {
        return gifStickerList;
    }

    public void setGifStickerList(ArrayList<FxStickerEntity> gifStickerList) {
        this.gifStickerList = gifStickerList == null ? new ArrayList<FxStickerEntity>() : gifStickerList;
    }

    public ArrayList<FxStickerEntity> getDrawStickerList() {
        return drawStickerList;
    }

    public void setDrawStickerList(ArrayList<FxStickerEntity> drawStickerList) {
        this.drawStickerList = drawStickerList == null ? new ArrayList<FxStickerEntity>() : drawStickerList;
    }

    public ArrayList<FxStickerEntity> getWaterMarkStickerList() {
        return waterMarkStickerList;
    }

    /** Removes the watermark stickers whose resource name is name. */
    public void deleteWaterMarkSticker(String name) {
        Iterator<FxStickerEntity> it = waterMarkStickerList.iterator();
        while (it.hasNext()) {
            FxStickerEntity sticker = it.next();
            if (TextUtils.equals(name, sticker.resName)) {
                it.remove();
            }
        }
    }

    /** Adds a watermark sticker the same way as addSticker; exports draw it over the video. */
    public FxStickerEntity addWaterMarkSticker(String path, int resId, String resName, float startTime, float endTime,
            int posX, int posY, float width, float height, int rotation, int[] border,
            float viewX, float viewY, int glWidth, int glHeight) {
        FxStickerEntity sticker = newSticker(path, resId, resName, startTime, endTime, posX, posY, width,
                height, rotation, border, glWidth, glHeight);
        if (sticker == null) {
            return null;
        }
        sticker.id = waterMarkStickerList.size() + 1;
        sticker.sort = waterMarkStickerList.size();
        waterMarkStickerList.add(sticker);
        return sticker;
    }

    /**
     * Adds a sticker centred at posX, posY of a view glWidth x glHeight, shown from startTime to
     * endTime (seconds). Returns null when the range is empty.
     */
    public FxStickerEntity addSticker(String path, int resId, String resName, float startTime, float endTime,
            int posX, int posY, float width, float height, int rotation, int[] border,
            float viewX, float viewY, int glWidth, int glHeight) {
        FxStickerEntity sticker = newSticker(path, resId, resName, startTime, endTime, posX, posY, width,
                height, rotation, border, glWidth, glHeight);
        if (sticker == null) {
            return null;
        }
        sticker.id = ++stickerCount;
        sticker.sort = stickerSort++;
        stickerList.add(sticker);
        return sticker;
    }

    public FxStickerEntity addGifSticker(String path, int resId, String resName, float startTime, float endTime,
            int posX, int posY, float width, float height, int rotation, int[] border,
            float viewX, float viewY, int glWidth, int glHeight) {
        FxStickerEntity sticker = newSticker(path, resId, resName, startTime, endTime, posX, posY, width,
                height, rotation, border, glWidth, glHeight);
        if (sticker == null) {
            return null;
        }
        sticker.id = ++gifStickerCount;
        sticker.sort = gifStickerSort++;
        gifStickerList.add(sticker);
        return sticker;
    }

    public FxStickerEntity addDrawSticker(String path, int resId, String resName, float startTime, float endTime,
            int posX, int posY, float width, float height, int rotation, int[] border,
            float viewX, float viewY, int glWidth, int glHeight) {
        FxStickerEntity sticker = newSticker(path, resId, resName, startTime, endTime, posX, posY, width,
                height, rotation, border, glWidth, glHeight);
        if (sticker == null) {
            return null;
        }
        sticker.id = ++drawStickerCount;
        sticker.sort = drawStickerSort++;
        drawStickerList.add(sticker);
        return sticker;
    }

    private static FxStickerEntity newSticker(String path, int resId, String resName, float startTime,
            float endTime, int posX, int posY, float width, float height, int rotation, int[] border,
            int glWidth, int glHeight) {
        if (endTime <= startTime || (TextUtils.isEmpty(path) && resId == 0)) {
            return null;
        }
        FxStickerEntity sticker = new FxStickerEntity();
        sticker.path = path;
        sticker.resId = resId;
        sticker.resName = resName;
        sticker.startTime = startTime;
        sticker.endTime = endTime;
        sticker.gVideoStartTime = Math.round(startTime * 1000f);
        sticker.gVideoEndTime = Math.round(endTime * 1000f);
        sticker.stickerPosX = posX;
        sticker.stickerPosY = posY;
        sticker.stickerWidth = width;
        sticker.stickerHeight = height;
        sticker.stickerInitWidth = width;
        sticker.stickerInitHeight = height;
        sticker.stickerRotation = rotation;
        sticker.stickerInitRotation = rotation;
        sticker.border = border == null ? null : border.clone();
        sticker.stickerModifyViewWidth = glWidth;
        sticker.stickerModifyViewHeight = glHeight;
        return sticker;
    }

    public void deleteSticker(FxStickerEntity sticker) {
        stickerList.remove(sticker);
    }

    public void deleteGifSticker(FxStickerEntity sticker) {
        gifStickerList.remove(sticker);
    }

    public void deleteDrawSticker(FxStickerEntity sticker) {
        drawStickerList.remove(sticker);
    }

    /** Copies the sticker's range in seconds into its millisecond range. */
    public void syncStickerTimes(FxStickerEntity sticker) {
        if (sticker != null) {
            sticker.gVideoStartTime = Math.round(sticker.startTime * 1000f);
            sticker.gVideoEndTime = Math.round(sticker.endTime * 1000f);
        }
    }

    /** Brings the sticker above the others of its list. */
    public void updateStickerSort(FxStickerEntity sticker) {
        if (sticker != null) {
            sticker.sort = stickerSort++;
        }
    }

    public void updateGifStickerSort(FxStickerEntity sticker) {
        if (sticker != null) {
            sticker.sort = gifStickerSort++;
        }
    }

    public void updateDrawStickerSort(FxStickerEntity sticker) {
        if (sticker != null) {
            sticker.sort = drawStickerSort++;
        }
    }

    // ---------------------------------------------------------------------------------- 3D effects

    public ArrayList<FxU3DEntity> getFxU3DEntityList() {
        return fxU3DEntityList;
    }

    public void setFxU3DEntityList(ArrayList<FxU3DEntity> list) {
        this.fxU3DEntityList = list == null ? new ArrayList<FxU3DEntity>() : list;
    }

    /** Adds the effect in the order of start times, so the one after it is the next on the timeline. */
    public void addFxU3DEntity(FxU3DEntity fx) {
        int index = 0;
        while (index < fxU3DEntityList.size() && fxU3DEntityList.get(index).gVideoStartTime <= fx.gVideoStartTime) {
            index++;
        }
        fxU3DEntityList.add(index, fx);
    }

    /** Brings the effect above the others. */
    public void updateFxSort(FxU3DEntity fx) {
        if (fx != null) {
            fx.sort = fxSort++;
        }
    }

    /** The topmost effect shown at time (seconds), or null. */
    public FxU3DEntity findFxCell(float time) {
        FxU3DEntity result = null;
        for (FxU3DEntity fx : fxU3DEntityList) {
            if (fx.startTime <= time && time < fx.endTime && (result == null || fx.sort > result.sort)) {
                result = fx;
            }
        }
        return result;
    }

    /** The sounds of all effects. */
    public ArrayList<FxSoundEntity> getFxSoundEntityList() {
        ArrayList<FxSoundEntity> list = new ArrayList<FxSoundEntity>();
        for (FxU3DEntity fx : fxU3DEntityList) {
            if (fx.u3dFxSoundArr != null) {
                list.addAll(fx.u3dFxSoundArr);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------------------------- theme

    public ThemeEntity getFxThemeU3DEntity() {
        return fxThemeU3DEntity;
    }

    public void setThemeU3dEntity(ThemeEntity theme) {
        this.fxThemeU3DEntity = theme;
    }

    public FxTitleEntity getTitleEntity() {
        return titleEntity;
    }

    /** Whether the theme offers canvas size (3 square); without a size list every size is offered. */
    public boolean getIsThemeSupportSize(int size) {
        if (fxThemeU3DEntity == null || fxThemeU3DEntity.supportSize == null) {
            return true;
        }
        for (int s : fxThemeU3DEntity.supportSize) {
            if (s == size) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lays a theme over the clips: the clips an earlier theme added go; with isAddEffect the
     * theme's opening and closing clips are added (each while its flag, clipStartFlag or
     * clipEndFlag, is on); with isImage and resetDuration picture clips
     * take the theme's clip length. A null theme only removes the earlier theme's clips and titles.
     */
    public void initThemeU3D(ThemeEntity theme, boolean isAddEffect, boolean isImage, boolean resetDuration) {
        Iterator<MediaClip> it = clipArray.iterator();
        while (it.hasNext()) {
            if (it.next().isAppendClip) {
                it.remove();
            }
        }
        if (theme == null) {
            themeTitle = null;
            themeTail = null;
            updateIndex();
            return;
        }
        if (isAddEffect && theme.u3dThemeEffectArr != null) {
            for (TextElement element : theme.u3dThemeEffectArr) {
                if (!element.isAppendClip || TextUtils.isEmpty(element.u3dEffectPath)) {
                    continue;
                }
                MediaClip clip = new MediaClip(element.u3dEffectPath, "image");
                clip.isAppendClip = true;
                clip.cacheImagePath = element.u3dEffectPath;
                clip.duration = Math.round(element.duration * 1000f);
                if (element.type == 3 && theme.clipStartFlag) {
                    clipArray.add(0, clip);
                } else if (element.type == 4 && theme.clipEndFlag) {
                    clipArray.add(clip);
                }
            }
        }
        if (isImage && resetDuration && theme.clipDuration != null && theme.clipDuration.length > 0) {
            int duration = Math.round(theme.clipDuration[0] * 1000f);
            for (MediaClip clip : clipArray) {
                if (!clip.isAppendClip && clip.mediaType == VideoEditData.IMAGE_TYPE && duration > 0) {
                    clip.duration = duration;
                }
            }
        }
        updateIndex();
    }

    /**
     * Lays the theme's opening and closing clips again after their flags changed; the other clips
     * keep their lengths. With titleChanged the titles' texts changed as well, and themeTitle and
     * themeTail are taken from the opening and closing elements.
     */
    public void initThemeU3DClipTitle(ThemeEntity theme, boolean titleChanged) {
        initThemeU3D(theme, true, false, false);
        if (titleChanged && theme != null && theme.u3dThemeEffectArr != null) {
            for (TextElement element : theme.u3dThemeEffectArr) {
                if (element.type == 3) {
                    themeTitle = element.textTitle;
                } else if (element.type == 4) {
                    themeTail = element.textTitle;
                }
            }
        }
    }

    /**
     * Starts the project with a theme: id 0 is none. loadType is what the project opens with.
     */
    public void addThemeDefault(boolean isAddEffect, int themeId, String loadType) {
        this.load_type = loadType;
        ThemeEntity theme = null;
        if (themeId > 0) {
            theme = FxManager.loadFxTheme(themeId, 0, "", this, VideoEditorApplication.getInstance());
        }
        setThemeU3dEntity(theme);
        initThemeU3D(theme, isAddEffect, "image".equals(loadType), true);
    }

    @Override
    public String toString() {
        return "MediaDatabase[clips:" + clipArray.size() + " sounds:" + soundList.size() + " voices:"
                + voiceList.size() + " texts:" + textList.size() + " stickers:" + stickerList.size()
                + " gifs:" + gifStickerList.size() + " draws:" + drawStickerList.size() + " fx:"
                + fxU3DEntityList.size() + " duration:" + getTotalDuration() + "]";
    }
}
