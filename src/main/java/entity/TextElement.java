package entity;

import java.io.Serializable;

/**
 * One element of a theme (intro, outro, caption or watermark layer) read from the theme's
 * config: its kind (type), its effect package, its title text and its timing in seconds.
 */
public class TextElement implements Serializable {
    private static final long serialVersionUID = 1L;

    public int type;
    public int u3dEffectId;
    public String u3dEffectPath;
    public String textTitle;
    public String textPath;
    public int textColor;
    public float textWhRatio;
    public float duration;
    public float gVideoStartTime;
    public float gVideoEndTime;
    public boolean isAppendClip;
    public boolean isWater;

    @Override
    public String toString() {
        return "TextElement[" + type + " " + u3dEffectPath + " " + textTitle + "]";
    }
}
