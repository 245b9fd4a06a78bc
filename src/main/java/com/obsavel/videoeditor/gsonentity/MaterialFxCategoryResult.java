package com.obsavel.videoeditor.gsonentity;

import java.util.List;

/**
 * The server's list of effect categories.
 */
public class MaterialFxCategoryResult {

    private List<MaterialCategory> fxTypelist;

    public List<MaterialCategory> getFxTypelist() {
        return fxTypelist;
    }
}
