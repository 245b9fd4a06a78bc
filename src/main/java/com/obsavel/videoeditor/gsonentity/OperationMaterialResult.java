/*
 * Gson fills four lists of Material, one for each kind of material an operation page shows. There
 * are no setters, and a list whose key is missing from the JSON stays null, so callers have to
 * check each one.
 */
package com.obsavel.videoeditor.gsonentity;

import java.util.ArrayList;

/**
 * The materials one operation page offers, by kind.
 */
public class OperationMaterialResult {

    private ArrayList<Material> themeMaterialList;
    private ArrayList<Material> fxMaterialList;
    private ArrayList<Material> subtitleMaterialList;
    private ArrayList<Material> musicMaterialList;

    public ArrayList<Material> getThemeMaterialList() {
        return themeMaterialList;
    }

    public ArrayList<Material> getFxMaterialList() {
        return fxMaterialList;
    }

    public ArrayList<Material> getSubtitleMaterialList() {
        return subtitleMaterialList;
    }

    public ArrayList<Material> getMusicMaterialList() {
        return musicMaterialList;
    }
}
