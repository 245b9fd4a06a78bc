package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * A picture theme (title sequence): the theme's folder and chosen size, its picture sequence,
 * music and particles, and how clips change (transition), are coloured (filter) and move. The
 * editor shares one instance through getFxTitleEntityInstance.
 */
public class FxTitleEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Transition between clips; a theme's config names one by its constant. */
    public enum Trans {
        NONE, FADE, SHANBAI
    }

    /** Motion given to the clips. */
    public enum Move {
        NONE, RANDOM, RANDOM_NOT_SQUARE, ALLLEFT
    }

    /** Colour filter laid over the clips. */
    public enum Filter {
        NONE
    }

    private static FxTitleEntity instance;

    public int index;
    public int fxThemeId;
    /** Numerator of the theme size in use ("16:9" gives 16); 0 when no size fits. */
    public int foldSize;
    public String themeFilePath;
    public String[] picSequence;
    public String musicConfig;
    public String particle;
    public String particleVS = "";
    public String particleFS = "";
    public String particleConfigPath = "";
    public String moveFactorDirectionControl = "";
    private Trans trans = Trans.NONE;
    private Move move = Move.NONE;
    private Filter filter = Filter.NONE;

    public static synchronized FxTitleEntity getFxTitleEntityInstance() {
        if (instance == null) {
            instance = new FxTitleEntity();
        }
        return instance;
    }

    /**
     * Back to no theme, as at the start of an editing session.
     */
    public void resetState() {
        index = 0;
        fxThemeId = 0;
        foldSize = 0;
        themeFilePath = null;
        picSequence = null;
        musicConfig = null;
        particle = null;
        particleVS = "";
        particleFS = "";
        particleConfigPath = "";
        moveFactorDirectionControl = "";
        trans = Trans.NONE;
        move = Move.NONE;
        filter = Filter.NONE;
    }

    public Trans getTrans() {
        return trans;
    }

    public void setTrans(Trans trans) {
        this.trans = trans;
    }

    public Move getMove() {
        return move;
    }

    public void setMove(Move move) {
        this.move = move;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }
}
