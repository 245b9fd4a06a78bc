/*
 * Holds a SeenMaterialTable bound to fx_history and no other state. markSeen, markMaterialSeen and
 * insertMaterial all make the same markSeen call, so they are interchangeable, and findById and
 * queryMaterial both return that table's find result.
 */
package app.database;

import android.content.Context;

import com.obsavel.videoeditor.gsonentity.Material;

/**
 * The effects the user has already seen (fx_history).
 */
public class EffectStore {

    private final SeenMaterialTable table;

    public EffectStore(Context context) {
        table = new SeenMaterialTable(context, "fx_history");
    }

    public void markSeen(Material material) {
        table.markSeen(material);
    }

    public void markMaterialSeen(Material material) {
        table.markSeen(material);
    }

    public void insertMaterial(Material material) {
        table.markSeen(material);
    }

    public Material findById(int materialId) {
        return table.find(materialId);
    }

    public Material queryMaterial(int materialId) {
        return table.find(materialId);
    }
}
