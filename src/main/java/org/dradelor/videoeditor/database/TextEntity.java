package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A text (subtitle) of the project. startTime and endTime are seconds on the timeline,
 * gVideoStartTime and gVideoEndTime the same range in milliseconds. offset_x and offset_y are
 * the centre in view pixels; the config_* fields hold the geometry of drafts saved before the
 * live fields existed. effectMode 1 marks an animated subtitle style (subtitleU3dPath).
 */
public class TextEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public int TextId;
    public int sort = -1;
    public String title;
    public float size;
    public float freeTextSize;
    public int color;
    public int textAlpha = 255;
    public int[] border;
    public String font_type;
    public boolean isBold;
    public boolean isSkew;
    public boolean isShadow;
    public int hightLines = 1;
    public int mirrorType;

    public float startTime;
    public float endTime;
    public int gVideoStartTime;
    public int gVideoEndTime;

    public float offset_x;
    public float offset_y;
    public float config_offset_x;
    public float config_offset_y;
    public float config_size;
    public float rotate_init;
    public float rotate_rest;
    public float scale_sx = 1.0f;
    public float scale_sy = 1.0f;
    public float[] matrix_value;
    public float cellWidth;
    public float cellHeight;
    public int text_width;
    public int text_height;
    public int textModifyViewWidth;
    public int textModifyViewHeight;
    public ArrayList<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();

    public int effectMode;
    public int subtitleU3dId;
    public String subtitleU3dPath;
    public String subtitleTextPath;
    public int subtitleTextAlign;
    public int subtitleTextAlignInit;
    public int subtitleIsFadeShow;
    public float subtitleScale = 1.0f;
    public float subtitleInitScale = 1.0f;
    public int subtitleInitGravity;
    public int subtitleInitIsGravity;
    public float subtitleDuration;
    public float subtitleEditorTime;
    public float subtitleWidth;
    public float subtitleHeight;
    public float subtitleTextWidth;
    public float subtitleTextHeight;

    public void setBorder(int[] border) {
        this.border = border == null ? null : border.clone();
    }

    @Override
    public String toString() {
        return "TextEntity[" + TextId + " \"" + title + "\" " + startTime + "-" + endTime + " at "
                + offset_x + "," + offset_y + " effectMode:" + effectMode + "]";
    }
}
