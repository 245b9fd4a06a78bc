package fxdata;

import java.io.Serializable;

import com.obsavel.videoeditor.entity.MediaClipEntity;

/**
 * One clip node of the render project: clipEntity0 is shown from startTime to endTime (seconds),
 * with the effect effectID (effectMode 1: the 3D transition at effectPath) leading on to
 * clipEntity1, the next clip, or null for the last one.
 */
public class EffectEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public MediaClipEntity clipEntity0;
    public MediaClipEntity clipEntity1;
    public int effectID;
    public int effectMode;
    public String effectPath;
    public float startTime;
    public float endTime;
}
