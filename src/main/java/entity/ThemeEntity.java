package entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The theme applied to a project, as read from the theme package's config: its music, the
 * elements it adds, clip timing and the output sizes it supports.
 */
public class ThemeEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int fxThemeId;
    public String u3dThemePath;
    public String musicConfig;
    public int[] musicTimeStamp;
    public int backgroundColor;
    public int moveType;
    public int isTransRand;
    public int filterId;
    public boolean clipStartFlag;
    public boolean clipEndFlag;
    public float[] clipDuration;
    public int[] supportSize;
    public ArrayList<TextElement> u3dThemeEffectArr = new ArrayList<TextElement>();

    @Override
    public String toString() {
        return "ThemeEntity[" + fxThemeId + " " + u3dThemePath + "]";
    }
}
