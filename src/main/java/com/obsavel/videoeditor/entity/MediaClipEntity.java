package com.obsavel.videoeditor.entity;

import hl.productor.fxlib.MediaType2;

import java.io.Serializable;

import org.dradelor.videoeditor.database.AnimationFormat;

import entity.TextElement;

/**
 * Serializable because MediaDatabase2.deepCopy copies clips through object streams. Every non-null
 * field, including type, animationFormat and u3dEffectEntityPinP, must be serializable too, or
 * that copy returns null. duration starts at IMAGE_DEFAULT_DURATION (2.0) although the constant is
 * declared later, because static constants are set before any instance exists.
 */
public class MediaClipEntity
        implements Cloneable, Serializable {
    /**
     * Kept fixed so that adding or removing fields does not change the class identity in the
     * serialized stream.
     */
    public static final long serialVersionUID = 1L;
    //type
    public MediaType2 type;
    //clip path
    public String path;
    //Resource preview picture cache name
    public String cacheImagePath;
    //clip Duration
    public float duration = IMAGE_DEFAULT_DURATION;
    //Whether there are special effects Clip-level
    public boolean hasEffect = false;
    //Special effect ID
    public int effectID = -1;
    //Special effect path
    public String effectPath = null;
    //Special effects Duration
    public float effectDuration = 1.0f;
    //Special effect mode
    public int effectMode;
    //Whether you are editing a video collage
    public boolean isVideoCollageClip = false;
    //width of video frame
    public int width;
    //height of video frame
    public int height;
    //rotation of video frame
    public int rotation;
    //Whether the user changed the rotation
    public boolean userChangeRotation = false;
    //User-modified rotation
    public int userRotation = 0;
    //Picture default playing time
    public final static float IMAGE_DEFAULT_DURATION = 2.0f;
    //Start position: timeline position
    public float gVideoClipStartTime;
    //End position: timeline position
    public float gVideoClipEndTime;
    //View only start position: Timeline position
    public float gVideoEffectStartTime;
    //View only End position: timeline position
    public float gVideoEffectEndTime;
    //Clip now uses the variable for the start position
    public float trimStartTime = 0.0f;
    //Clip now uses the variable to end the position
    public float trimEndTime = 0.0f;
    //Video volume
    public int videoVolume = 100;

    //Whether a filter is applied
    public boolean hasFiterEffect = false;
    // Filter ID 
    public int fiterEffectID = -1;
    //Transition style, used for PIP movement motion type 
    public AnimationFormat animationFormat = AnimationFormat.ANIMATION_NONE;
    //Top left x coordinate
    public int topleftXLoc = 0;
    //Top left y coordinate
    public int topleftYLoc = 0;
    //Adjusted width
    public int adjustWidth = 0;
    //Adjusted height
    public int adjustHeight = 0;
    //Image width
    public int picWidth = 0;
    //Image height
    public int picHeight = 0;
    //Video rotation after rotation 
    public int rotationNew = 0;
    //Video rotation angle
    public int video_rotation = 0;
    //Added material
    public boolean isAppendClip = false;

    /**
     * Stays null unless set. clone() shares this object between the copy and the original.
     */
    public TextElement u3dEffectEntityPinP = null;


    /**
     * Shallow copy: primitives are duplicated, but type, animationFormat and u3dEffectEntityPinP
     * references are shared with the original. The method is protected, so only subclasses and
     * this package can call it.
     */
    @Override
    protected Object clone()
            throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Debug dump of path, timing, effect and rotation fields only. cacheImagePath, volume, filter
     * and picture-in-picture layout fields are left out.
     */
    @Override
    public String toString() {
        String result = null;
        result = "MediaClipEntity Object Info:" + "\n";
        result += "path:" + path + "\n";
        result += "type:" + type + "\n";
        result += "duration:" + duration + "\n";
        result += "hasEffect:" + hasEffect + "\n";
        result += "effectID:" + effectID + "\n";
        result += "effectDuration:" + effectDuration + "\n";
        result += "rotation:" + rotation + "\n";
        result += "width:" + width + "\n";
        result += "height:" + height + "\n";
        result += "gVideoEffectStartTime:" + gVideoEffectStartTime + "\n";
        result += "gVideoEffectEndTime:" + gVideoEffectEndTime + "\n";
        result += "gVideoClipStartTime:" + gVideoClipStartTime + "\n";
        result += "gVideoClipEndTime:" + gVideoClipEndTime + "\n";
        result += "userChangeRotation:" + userChangeRotation + "\n";
        result += "userRotation:" + userRotation + "\n";
        result += "trimStartTime:" + trimStartTime + "\n";
        result += "trimEndTime:" + trimEndTime + "\n";
        return result;
    }
}
