/*
 * Gson fills the return code and two lists of HomePosterAndMaterial entries from the server's
 * answer, and the setters let a caller replace either list afterwards.
 */
package com.obsavel.videoeditor.gsonentity;

import java.util.List;

/**
 * The server's answer for the home posters and materials. ret is 1 on success.
 */
public class HomePosterAndMaterialResult {

    /**
     * Check this before reading the lists; gson leaves a list null when its key is missing from
     * the JSON.
     */
    private int ret;
    private List<HomePosterAndMaterial> advertlist;
    private List<HomePosterAndMaterial> materialList;

    public int getRet() {
        return ret;
    }

    public List<HomePosterAndMaterial> getAdvertlist() {
        return advertlist;
    }

    public void setAdvertlist(List<HomePosterAndMaterial> advertlist) {
        this.advertlist = advertlist;
    }

    public List<HomePosterAndMaterial> getMaterialList() {
        return materialList;
    }

    public void setMaterialList(List<HomePosterAndMaterial> materialList) {
        this.materialList = materialList;
    }
}
