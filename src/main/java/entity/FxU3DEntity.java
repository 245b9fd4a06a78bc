package entity;

import org.dradelor.videoeditor.database.FxMoveDragEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One 3D effect (FX) placed on the timeline: the effect package and its layout from the
 * package's config, its place on screen, its time range and the sounds that come with it.
 * Times: gVideoStartTime / gVideoEndTime / duration in milliseconds, startTime / endTime in
 * seconds.
 */
public class FxU3DEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public int sort;
    public int fxId;
    public String name;
    public String u3dFxPath;
    public int fxType;
    public int duration;
    public float fxEditorTime;

    public int gVideoStartTime;
    public int gVideoEndTime;
    public float startTime;
    public float endTime;

    public float fxWidth;
    public float fxHeight;
    public float fxScale;
    public float fxInitScale;
    public int fxInitGravity;
    public int fxInitIsGravity;
    public int fx_width;
    public int fx_height;
    public float cellWidth;
    public float cellHeight;
    public float offset_x;
    public float offset_y;
    public float rotate_init;
    public float rotate_rest;
    public float[] matrix_value = new float[9];
    public int fxIsFadeShow;
    public int fxModifyViewWidth;
    public int fxModifyViewHeight;

    public ArrayList<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
    public ArrayList<FxSoundEntity> u3dFxSoundArr = new ArrayList<FxSoundEntity>();

    @Override
    public String toString() {
        return "FxU3DEntity[" + id + " " + u3dFxPath + " " + gVideoStartTime + "-" + gVideoEndTime + "]";
    }
}
