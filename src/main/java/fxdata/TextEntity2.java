package fxdata;

import java.io.Serializable;
import java.util.ArrayList;

import org.dradelor.videoeditor.database.FxMoveDragEntity;

/**
 * A text of the render project, shown from startTime to endTime (seconds) at textPosX, textPosY.
 * Subtitle styles add the style's 3D material (subtitleU3dPath) and its rendered text picture.
 */
public class TextEntity2 implements Serializable {
    private static final long serialVersionUID = 1L;
    public String content;
    public float startTime;
    public float endTime;
    public float textPosX;
    public float textPosY;
    public float textRotation;
    public float textSize;
    public int textColor;
    public int textAlpha = 255;
    public int textAlign;
    public String textFontType;
    public float textFontSize;
    public float scale = 1.0f;
    public boolean isBold;
    public boolean isShadow;
    public boolean isSkew;
    public int mirrorType;
    public String subtitleU3dPath;
    public String subtitleTextPath;
    public float subtitleEditorTime;
    public int subtitleIsFadeShow;
    public ArrayList<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
}
