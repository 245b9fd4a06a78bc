package com.obsavel.videoeditor.gsonentity;

import java.util.List;

/**
 * The server's operation (promotion) entries for the start dialog, with the cache code of the operation page they open.
 */
public class OperationDialogResult {

    private List<HomePosterAndMaterial> advertlist;
    private int materialOperationCacheCode;

    public List<HomePosterAndMaterial> getAdvertlist() {
        return advertlist;
    }

    public void setAdvertlist(List<HomePosterAndMaterial> advertlist) {
        this.advertlist = advertlist;
    }

    public int getMaterialOperationCacheCode() {
        return materialOperationCacheCode;
    }
}
