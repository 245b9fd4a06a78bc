package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * One step of a dragged sticker, text or effect path: from startTime to endTime (seconds on the
 * timeline) the item sits at posX, posY (view pixels).
 */
public class FxMoveDragEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public float startTime;
    public float endTime;
    public float posX;
    public float posY;

    public FxMoveDragEntity() {
    }

    public FxMoveDragEntity(float startTime, float endTime, float posX, float posY) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.posX = posX;
        this.posY = posY;
    }

    @Override
    public String toString() {
        return "FxMoveDragEntity[" + startTime + "-" + endTime + " at " + posX + "," + posY + "]";
    }
}
