package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A sticker of the project (an emoji or picture sticker, a GIF, a drawing or a watermark).
 * startTime and endTime are seconds on the timeline, gVideoStartTime and gVideoEndTime the same
 * range in milliseconds. stickerPosX and stickerPosY are the centre in view pixels of a view
 * stickerModifyViewWidth x stickerModifyViewHeight; the configSticker* fields hold the geometry of
 * drafts saved before the live fields existed.
 */
public class FxStickerEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public int sort = -1;
    public String path;
    public int resId;
    public String resName;
    public int[] border;
    public float startTime;
    public float endTime;
    public int gVideoStartTime;
    public int gVideoEndTime;

    public float stickerPosX;
    public float stickerPosY;
    public float stickerWidth;
    public float stickerHeight;
    public float stickerRotation;
    public float stickerInitWidth;
    public float stickerInitHeight;
    public float stickerInitRotation;
    public int stickerModifyViewWidth;
    public int stickerModifyViewHeight;
    public float configStickerPosX;
    public float configStickerPosY;
    public float configStickerWidth;
    public float configStickerHeight;
    public float change_x;
    public float change_y;
    public float rotate_init;
    public float[] matrix_value;
    public int mirrorType;
    public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();

    @Override
    public String toString() {
        return "FxStickerEntity[" + id + " " + path + " " + startTime + "-" + endTime + " at "
                + stickerPosX + "," + stickerPosY + " " + stickerWidth + "x" + stickerHeight + "]";
    }
}
