/*
 * Converts an editor project into a render project and holds it: clips, transitions, texts,
 * stickers, music, voice and recorded-sound tracks, 3D effects, theme and mute flags.
 * fromMediaDatabase builds each list in order, places the clips back to back on a timeline in
 * seconds, and then derives one transition entry per clip from those placed clips. Setters and
 * getters hand over the list objects themselves, so the caller and this object share them. clone
 * copies only the references, while deepCopy copies the whole object graph through Java
 * serialization.
 */
package com.obsavel.videoeditor.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

import com.obsavel.videoeditor.tool.Logger;

import entity.FxSoundEntity;
import hl.productor.fxlib.MediaType2;

import fxdata.EffectEntity;
import entity.FxU3DEntity;
import fxdata.MusicClip;
import fxdata.RecordEntity;
import fxdata.TextEntity2;
import entity.ThemeEntity;
import fxdata.VoiceClip;

/**
 * MediaDatabase is used to save clip information
 */

public class MediaDatabase2
        implements Cloneable, Serializable {
    /**
     * Kept fixed so that a serialized copy stays readable after compatible field changes, as Java
     * serialization checks this value when reading.
     */
    public static final long serialVersionUID = 1L;
    //clip clip container
    ArrayList<MediaClipEntity> clipList = null;
    //Text controller container
    ArrayList<TextEntity2> textList = null;
    //Text controller 2 container
    ArrayList<TextEntity2> secondTextList = null;
    //Global special effect container
    ArrayList<EffectEntity> globalEffectList = null;
    //Clip level special effect container
    ArrayList<EffectEntity> effectList = null;
    //Logo container
    ArrayList<Object> logoList = null;
    //Sticker container
    ArrayList<FxStickerEntity> stickerList = null;
    //Caption container
    ArrayList<FxStickerEntity> captionStickerList = null;
    //Handwriting container
    ArrayList<FxStickerEntity> drawStickerList = null;
    //Theme sticker container
    ArrayList<FxStickerEntity> themeStickerList = null;
    //Watermark container
    ArrayList<FxStickerEntity> waterMarkStickerList = null;
    //GIF sticker container
    ArrayList<FxStickerEntity> gifList = null;
    //Music clip container
    ArrayList<MusicClip> musicList = null;
    //Zero-length Music clip container
    ArrayList<MusicClip> blankMusicList = null;
    //配音容器
    ArrayList<VoiceClip> voiceList = null;
    //音效容器
    List<FxU3DEntity> soundList = null;
    //录音容器
    ArrayList<RecordEntity> recordList = null;
    //获取主题特效的第一页标题
    FxTitleEntity titleEntity;
    //特效模板的ID
    int effectID = -1;
    // The width and height of the canvas
    int displayWidth, displayHeight;
    //输出视频的分辨率大小
    int outputWidth, outputHeight;
    //视频合成的背景音量
    float volume = 0;
    //视频所有声音是否静音，包括录音和配音
    public boolean isVideosMute = false;
    //视频所有声音是否静音，配音不包括录音
    public boolean isVideosMuteExceptSoundArea = false;
    //是否降低原始声音音量
    public boolean isVideosMuteAdjustVolume = false;
    //获取模板的配置文件
    ThemeEntity titleConfig;

    /**
     * Each setter stores the caller's list itself, without copying it, so later changes the caller
     * makes to that list show up here.
     */
    public void setCaptionStickerList(ArrayList<FxStickerEntity> captionStickerList) {
        this.captionStickerList = captionStickerList;
    }

    public void setGlobalEffectList(ArrayList<EffectEntity> globalEffectList) {
        this.globalEffectList = globalEffectList;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setMusicList(ArrayList<MusicClip> musicList) {
        this.musicList = musicList;
    }

    public void setRecordList(ArrayList<RecordEntity> recordList) {
        this.recordList = recordList;
    }

    public void setStickerList(ArrayList<FxStickerEntity> stickerList) {
        this.stickerList = stickerList;
    }

    public void setSecondTextList(ArrayList<TextEntity2> secondTextList) {
        this.secondTextList = secondTextList;
    }

    public void setTextList(ArrayList<TextEntity2> textList) {
        this.textList = textList;
    }

    public void setTitleConfig(ThemeEntity titleConfig) {
        this.titleConfig = titleConfig;
    }

    public void setTitleEntity(FxTitleEntity titleEntity) {
        this.titleEntity = titleEntity;
    }

    public void setVoiceList(ArrayList<VoiceClip> voiceList) {
        this.voiceList = voiceList;
    }

    public void setWaterMarkStickerList(ArrayList<FxStickerEntity> waterMarkStickerList) {
        this.waterMarkStickerList = waterMarkStickerList;
    }

    /**
     * 克隆
     */
    @Override
    public MediaDatabase2 clone() {
        // Object.clone copies each field as it is, so the clone shares every list and entity with
        // this object.
        MediaDatabase2 o = null;
        try {
            // The class implements Cloneable, so super.clone does not throw here and the catch
            // branch is not reached in practice.
            o = (MediaDatabase2) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * 深拷贝
     */
    public MediaDatabase2 deepCopy() {
        // Unlike clone, the result shares no objects with this one, because every reachable object
        // is written out and read back.
        Logger.info("FxMediaDatabase", "deepCopy begin");
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            // Every object reachable from the fields must be Serializable, or writeObject throws
            // and the method falls through to return null.
            new ObjectOutputStream(byteOut).writeObject(this);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream objIn = new ObjectInputStream(byteIn);
            Object obj = objIn.readObject();
            if (obj != null) {
                //是否得到复制对象
                Logger.info("FxMediaDatabase", "deepCopy end");
                return (MediaDatabase2) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any exception during the copy, so callers must handle a null result.
        return null;
    }

    /**
     * Getters return the live lists, which stay null until a setter or fromMediaDatabase fills
     * them.
     */
    public ArrayList<MusicClip> getBlankMusicList() {
        return blankMusicList;
    }

    public ArrayList<MediaClipEntity> getClipList() {
        return clipList;
    }


    public ArrayList<FxStickerEntity> getDrawStickerList() {
        return drawStickerList;
    }

    public ArrayList<EffectEntity> getEffectList() {
        return effectList;
    }


    public List<FxU3DEntity> getSoundList() {
        return soundList;
    }


    public ArrayList<RecordEntity> getRecordList() {
        return recordList;
    }

    public ThemeEntity getTitleConfig() {
        return titleConfig;
    }

    public ArrayList<FxStickerEntity> getCaptionStickerList() {
        return captionStickerList;
    }

    public ArrayList<EffectEntity> getGlobalEffectList() {
        return globalEffectList;
    }

    public int getEffectID() {
        return effectID;
    }

    public float getVolume() {
        return volume;
    }

    public ArrayList<MusicClip> getMusicList() {
        return musicList;
    }

    public ArrayList<FxStickerEntity> getStickerList() {
        return stickerList;
    }

    public ArrayList<TextEntity2> getSecondTextList() {
        return secondTextList;
    }

    public ArrayList<TextEntity2> getTextList() {
        return textList;
    }

    public ArrayList<FxStickerEntity> getThemeStickerList() {
        return themeStickerList;
    }

    public FxTitleEntity getTitleEntity() {
        return titleEntity;
    }

    public ArrayList<VoiceClip> getVoiceList() {
        return voiceList;
    }

    @Override
    public String toString() {
        String result = null;
        result = "MediaDatabase Object Info:" + "\n";
        if (clipList != null) {
            result += clipList.toString() + "\n";
        } else {
            result += "clipList is Null." + "\n";
        }
        if (textList != null) {
            result += textList.toString() + "\n";
        } else {
            result += "textList is Null." + "\n";
        }
        if (effectList != null) {
            result += effectList.toString() + "\n";
        } else {
            result += "effectList is Null." + "\n";
        }
        if (globalEffectList != null) {
            result += globalEffectList.toString() + "\n";
        } else {
            result += "globalEffectList is Null." + "\n";
        }
        if (logoList != null) {
            result += logoList.toString() + "\n";
        } else {
            result += "logoList is Null." + "\n";
        }
        if (stickerList != null) {
            result += stickerList.toString() + "\n";
        } else {
            result += "stickerList is Null." + "\n";
        }
        if (drawStickerList != null) {
            result += drawStickerList.toString() + "\n";
        } else {
            result += "drawStickerList is Null." + "\n";
        }
        if (themeStickerList != null) {
            result += themeStickerList.toString() + "\n";
        } else {
            result += "themeStickerList is Null." + "\n";
        }
        if (waterMarkStickerList != null) {
            result += waterMarkStickerList.toString() + "\n";
        } else {
            result += "waterMarkStickerList is Null." + "\n";
        }
        if (musicList != null) {
            result += musicList.toString() + "\n";
        } else {
            result += "musicList is Null." + "\n";
        }
        if (blankMusicList != null) {
            result += blankMusicList.toString() + "\n";
        } else {
            result += "blankMusicList is Null." + "\n";
        }
        if (voiceList != null) {
            result += voiceList.toString() + "\n";
        } else {
            result += "voiceList is Null." + "\n";
        }
        result += "effectID:" + effectID + "\n";
        result += "displayWidth:" + displayWidth + "\n";
        result += "displayHeight:" + displayHeight + "\n";
        result += "outputWidth:" + outputWidth + "\n";
        result += "outputHeight:" + outputHeight + "\n";
        return result;
    }

    public ArrayList<FxStickerEntity> getWaterMarkStickerList() {
        return waterMarkStickerList;
    }

    public void setBlankMusicList(ArrayList<MusicClip> blankMusicList) {
        this.blankMusicList = blankMusicList;
        // Logs the new list through toString, so passing null throws NullPointerException, after
        // the field has already been set.
        Logger.info("BLANKMUSIC", blankMusicList.toString());
    }

    public void setClipList(ArrayList<MediaClipEntity> clipList) {
        this.clipList = clipList;
    }

    public void setDrawStickerList(ArrayList<FxStickerEntity> drawStickerList) {
        this.drawStickerList = drawStickerList;
    }

    public void setEffectList(ArrayList<EffectEntity> effectList) {
        this.effectList = effectList;
    }


    /**
     * Holds FxU3DEntity objects, the same list that getFxU3dList returns.
     */
    public void setSoundList(List<FxU3DEntity> soundList) {

        this.soundList = soundList;
    }

    /**
     * The clips, as the renderer names them.
     */
    public ArrayList<MediaClipEntity> getClipArray() {
        return clipList;
    }

    /**
     * The 3D effects (kept in soundList, as their sounds travel with them).
     */
    public List<FxU3DEntity> getFxU3dList() {
        return soundList;
    }

    /**
     * The theme of the project (its configuration), as the renderer names it.
     */
    public ThemeEntity getThemeEntity() {
        return titleConfig;
    }

    public ArrayList<FxStickerEntity> getGifList() {
        return gifList;
    }

    /**
     * Length of the project in seconds: the end of the last clip on the timeline, or the clips'
     * lengths added up when they are not placed yet.
     */
    public float getTotalDuration() {
        // A null or empty clip list gives 0, and no other field is consulted.
        if (clipList == null || clipList.isEmpty()) {
            return 0.0f;
        }
        float end = 0.0f;
        float sum = 0.0f;
        for (MediaClipEntity clip : clipList) {
            // The largest end time wins, not the last clip's, so the order of the list does not
            // matter.
            end = Math.max(end, clip.gVideoClipEndTime);
            // A video with trim bounds 1.0 and 4.0 adds 3.0, and an image adds its duration of
            // 2.0, so the sum is 5.0.
            float trimmed = clip.trimEndTime - clip.trimStartTime;
            // When a video's trimEndTime is not after trimStartTime, as with the default 0 and 0,
            // its whole duration counts instead.
            sum += (clip.type == MediaType2.Video && trimmed > 0) ? trimmed : clip.duration;
        }
        // If any clip has a positive end time, that end is the result. For example, end times of
        // 3.0 and 5.5 give 5.5. The sum is used only when every end time is 0 or less.
        return end > 0 ? end : sum;
    }

    /**
     * The stretches of the timeline where a video clip plays its own sound, one MusicClip per
     * video clip, in timeline order.
     */
    public ArrayList<MusicClip> getVideoSoundList() {
        // A null clip list gives an empty list rather than null.
        ArrayList<MusicClip> list = new ArrayList<MusicClip>();
        if (clipList == null) {
            return list;
        }
        for (MediaClipEntity clip : clipList) {
            // Image clips carry no sound, so they get no entry.
            if (clip.type != MediaType2.Video) {
                continue;
            }
            MusicClip sound = new MusicClip();
            sound.srcPath = clip.path;
            sound.gVideoStartTime = clip.gVideoClipStartTime;
            sound.gVideoEndTime = clip.gVideoClipEndTime;
            sound.trimStartTime = clip.trimStartTime;
            sound.trimEndTime = clip.trimEndTime;
            sound.musicDuration = clip.duration;
            sound.videoVolume = clip.videoVolume;
            // The music share is 0, so only the clip's own videoVolume is heard in this stretch.
            sound.musicVolume = 0;
            list.add(sound);
        }
        return list;
    }

    /**
     * Builds the render project of an editor project: clips placed on the timeline (seconds)
     * with their transitions, the music, voice and effect-sound tracks, texts, stickers, effects,
     * theme and title. volume carries the project length in seconds, as the exporters read it.
     */
    public static MediaDatabase2 fromMediaDatabase(MediaDatabase project) {
        MediaDatabase2 db = new MediaDatabase2();
        ArrayList<MediaClipEntity> clips = new ArrayList<MediaClipEntity>();
        float time = 0.0f;
        for (MediaClip clip : project.getClipArray()) {
            // Clips flagged with addMadiaClip equal to 1 are left out entirely, so they take no
            // time on the timeline and get no transition entry.
            if (clip.addMadiaClip == 1) {
                continue;
            }
            MediaClipEntity entity = new MediaClipEntity();
            // Any mediaType other than the image type is treated as video.
            entity.type = clip.mediaType == VideoEditData.IMAGE_TYPE ? MediaType2.Image : MediaType2.Video;
            entity.path = clip.path;
            entity.cacheImagePath = clip.cacheImagePath;
            entity.width = clip.video_w_real;
            entity.height = clip.video_h_real;
            entity.rotation = clip.video_rotate;
            // A nonzero lastRotation counts as a user rotation, so a rotation back to 0 is not
            // recorded as a change.
            entity.userChangeRotation = clip.lastRotation != 0;
            entity.userRotation = clip.lastRotation;
            entity.isAppendClip = clip.isAppendClip;
            entity.topleftXLoc = clip.topleftXLoc;
            entity.topleftYLoc = clip.topleftYLoc;
            entity.adjustWidth = clip.adjustWidth;
            entity.adjustHeight = clip.adjustHeight;
            entity.picWidth = clip.picWidth;
            entity.picHeight = clip.picHeight;
            // When the project is muted, each clip is silenced at 0. Otherwise it plays at the
            // full 100.
            entity.videoVolume = project.isVideosMute ? 0 : 100;
            // A filter counts only when its id is positive.
            if (clip.fxFilterEntity != null && clip.fxFilterEntity.filterId > 0) {
                entity.hasFiterEffect = true;
                entity.fiterEffectID = clip.fxFilterEntity.filterId;
            }
            // Editor times are in milliseconds, and dividing by 1000f gives seconds. For example,
            // 2500 becomes 2.5.
            float length = clip.getClipDuration() / 1000f;
            if (entity.type == MediaType2.Video) {
                entity.duration = clip.duration / 1000f;
                entity.trimStartTime = clip.getTrimStartTime() / 1000f;
                // An endTime of 0 or less is stored as 0, which getTotalDuration and the trim
                // logic treat as not trimmed.
                entity.trimEndTime = clip.endTime > 0 ? clip.endTime / 1000f : 0.0f;
            } else {
                entity.duration = length;
            }
            FxTransEntityNew trans = clip.fxTransEntityNew;
            // A transition is kept when it has a positive id, or when it is in mode 1 with a
            // non-null effectPath.
            if (trans != null && (trans.transId > 0 || (trans.effectMode == 1 && trans.effectPath != null))) {
                entity.hasEffect = true;
                entity.effectID = trans.transId;
                entity.effectMode = trans.effectMode;
                entity.effectPath = trans.effectPath;
                entity.effectDuration = trans.duration;
                if (entity.type == MediaType2.Image) {
                    // Only images grow by the transition length, which is added as it is, without
                    // dividing by 1000. For example, a 2.0 image with a 1.0 transition takes 3.0
                    // on the timeline.
                    length += trans.duration;
                }
            }
            // Clips sit back to back. With lengths of 3.0 and 2.5, they cover 0 to 3.0 and 3.0 to
            // 5.5, and time ends at 5.5.
            entity.gVideoClipStartTime = time;
            entity.gVideoClipEndTime = time + length;
            // The transition range is the same as the clip's own range.
            entity.gVideoEffectStartTime = entity.gVideoClipStartTime;
            entity.gVideoEffectEndTime = entity.gVideoClipEndTime;
            time += length;
            clips.add(entity);
        }
        db.setClipList(clips);

        ArrayList<EffectEntity> effects = new ArrayList<EffectEntity>();
        // The clips are already placed, so this step must follow the placement loop. Each clip
        // gets one entry that pairs it with the next clip, and the last clip is paired with null.
        for (int i = 0; i < clips.size(); i++) {
            MediaClipEntity clip = clips.get(i);
            EffectEntity effect = new EffectEntity();
            effect.clipEntity0 = clip;
            effect.clipEntity1 = i + 1 < clips.size() ? clips.get(i + 1) : null;
            // A clip without a transition gets id 0 and mode 0, but its effectPath is still
            // copied.
            effect.effectID = clip.hasEffect ? clip.effectID : 0;
            effect.effectMode = clip.hasEffect ? clip.effectMode : 0;
            effect.effectPath = clip.effectPath;
            effect.startTime = clip.gVideoClipStartTime;
            effect.endTime = clip.gVideoClipEndTime;
            effects.add(effect);
        }
        db.setEffectList(effects);

        ArrayList<MusicClip> music = new ArrayList<MusicClip>();
        for (SoundEntity sound : project.getSoundList()) {
            MusicClip clip = new MusicClip();
            clip.srcPath = sound.getLocal_path();
            clip.gVideoStartTime = sound.gVideoStartTime / 1000f;
            clip.gVideoEndTime = sound.gVideoEndTime / 1000f;
            clip.trimStartTime = sound.start_time / 1000f;
            clip.trimEndTime = sound.end_time / 1000f;
            clip.musicDuration = sound.duration / 1000f;
            // musicset_video is the videos' own share while the music plays; the music takes the rest.
            clip.musicVolume = 100 - sound.musicset_video;
            clip.videoVolume = project.isVideosMute ? 0 : sound.musicset_video;
            clip.loop = sound.isLoop;
            music.add(clip);
        }
        db.setMusicList(music);

        ArrayList<VoiceClip> voices = new ArrayList<VoiceClip>();
        for (SoundEntity sound : project.getVoiceList()) {
            VoiceClip clip = new VoiceClip();
            clip.srcPath = sound.getLocal_path();
            clip.gVideoStartTime = sound.gVideoStartTime / 1000f;
            clip.gVideoEndTime = sound.gVideoEndTime / 1000f;
            clip.trimStartTime = sound.start_time / 1000f;
            clip.trimEndTime = sound.end_time / 1000f;
            clip.voiceDuration = sound.duration / 1000f;
            clip.voiceVolume = 100 - sound.musicset_video;
            clip.videoVolume = project.isVideosMute ? 0 : sound.musicset_video;
            voices.add(clip);
        }
        db.setVoiceList(voices);

        ArrayList<RecordEntity> records = new ArrayList<RecordEntity>();
        for (FxSoundEntity sound : project.getFxSoundEntityList()) {
            RecordEntity record = new RecordEntity();
            record.srcPath = sound.path;
            record.gVideoStartTime = sound.gVideoStartTime / 1000f;
            record.gVideoEndTime = sound.gVideoEndTime / 1000f;
            record.trimStartTime = sound.start_time / 1000f;
            record.trimEndTime = sound.end_time / 1000f;
            record.soundDuration = sound.duration / 1000f;
            // The volume is scaled to a whole percentage and rounded. For example, 0.75 becomes
            // 75.
            record.soundVolume = Math.round(sound.volume * 100);
            record.videoVolume = project.isVideosMute ? 0 : 100;
            records.add(record);
        }
        db.setRecordList(records);

        ArrayList<TextEntity2> texts = new ArrayList<TextEntity2>();
        ArrayList<TextEntity2> styled = new ArrayList<TextEntity2>();
        for (TextEntity text : project.getTextList()) {
            TextEntity2 t = new TextEntity2();
            t.content = text.title;
            // Text times are copied as they are, unlike the sound tracks above, which are divided
            // by 1000.
            t.startTime = text.startTime;
            t.endTime = text.endTime;
            t.textPosX = text.offset_x;
            t.textPosY = text.offset_y;
            t.textRotation = text.rotate_rest;
            t.textSize = text.size;
            t.textColor = text.color;
            t.textAlpha = text.textAlpha;
            t.textAlign = text.subtitleTextAlign;
            t.textFontType = text.font_type;
            t.textFontSize = text.size;
            t.scale = text.subtitleScale;
            t.isBold = text.isBold;
            t.isShadow = text.isShadow;
            t.isSkew = text.isSkew;
            t.mirrorType = text.mirrorType;
            t.subtitleU3dPath = text.subtitleU3dPath;
            t.subtitleTextPath = text.subtitleTextPath;
            t.subtitleEditorTime = text.subtitleEditorTime;
            t.subtitleIsFadeShow = text.subtitleIsFadeShow;
            // This makes a new list holding the same elements, so later adding to or removing from
            // either list leaves the other unchanged.
            t.moveDragList = new ArrayList<>(text.moveDragList);
            // Texts in mode 1 go to the second text list, and all other texts go to the main text
            // list.
            if (text.effectMode == 1) {
                styled.add(t);
            } else {
                texts.add(t);
            }
        }
        db.setTextList(texts);
        db.setSecondTextList(styled);

        // Each list is copied into a new ArrayList, but the sticker and effect objects inside are
        // shared with the editor project.
        db.setStickerList(new ArrayList<FxStickerEntity>(project.getStickerList()));
        db.setDrawStickerList(new ArrayList<FxStickerEntity>(project.getDrawStickerList()));
        db.setWaterMarkStickerList(new ArrayList<FxStickerEntity>(project.getWaterMarkStickerList()));
        db.gifList = new ArrayList<FxStickerEntity>(project.getGifStickerList());
        // The project's 3D effects are stored as the sound list, which getSoundList and
        // getFxU3dList both return.
        db.setSoundList(new ArrayList<FxU3DEntity>(project.getFxU3DEntityList()));
        db.titleEntity = project.titleEntity;
        db.titleConfig = project.getFxThemeU3DEntity();
        db.isVideosMute = project.isVideosMute;
        db.isVideosMuteExceptSoundArea = project.isVideosMuteExceptSoundArea;
        db.isVideosMuteAdjustVolume = project.isVideosMuteAdjustVolume;
        // The volume field receives the summed timeline length in seconds, not a loudness.
        db.setVolume(time);
        return db;
    }
}
