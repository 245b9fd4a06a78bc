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

import com.obsavel.videoeditor.tool.Logger;

import model.EffectEntity;
import model.FxU3DEntity;
import model.MusicClip;
import model.RecordEntity;
import model.TextEntity2;
import model.ThemeEntity;
import model.VoiceClip;

/**
 * MediaDatabase is used to save clip information
 */

public class MediaDatabase2
        implements Cloneable, Serializable {
    /**
     * Kept fixed for the same reason as in MediaClipEntity. deepCopy needs every object reachable
     * from this one to be Serializable.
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
     * Stores the caller's list itself, not a copy, so later changes to that list show up here.
     * Every setter in this class works this way.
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
        // Shallow: the copy and the original share every list, so adding a clip to one adds it to
        // the other. Use deepCopy when the lists must be independent.
        MediaDatabase2 o = null;
        // The catch is never reached because this class implements Cloneable, so o is never null.
        try {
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
        // Copies the whole graph by serializing it to memory and reading it back. Cost grows with
        // the number of clips, stickers, music and so on.
        Logger.info("FxMediaDatabase", "deepCopy begin");
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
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
        // Any failure, such as a non-serializable element, is only printed. Callers then get null
        // and must check for it.
        return null;
    }

    /**
     * Each list getter may return null, since every list stays null until its setter runs.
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

    /**
     * -1 until changed. This class has no setter for it, so only same-package code or a
     * deserialized copy can hold another value.
     */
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
        // Null lists print as "is Null" instead of throwing. secondTextList, captionStickerList,
        // soundList and recordList are not included.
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
        // blankMusicList must not be null: toString here throws NullPointerException after the
        // field has already been assigned.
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
     * Accepts any List, but it must be Serializable for deepCopy to succeed.
     */
    public void setSoundList(List<FxU3DEntity> soundList) {

        this.soundList = soundList;
    }
}
