package com.obsavel.videoeditor.gsonentity;

import java.util.List;

/**
 * The server's list of sound effect categories.
 */
public class MaterialSoundsCategoryResult {

    private List<MaterialCategory> soundTypelist;

    public List<MaterialCategory> getSoundTypelist() {
        return soundTypelist;
    }
}
