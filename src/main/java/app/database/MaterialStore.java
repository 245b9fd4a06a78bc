/*
 * Holds a SeenMaterialTable bound to material_music_history and no other state. clearNewFlag,
 * update and saveMaterial all make the same markSeen call, so any of them may be used, and
 * findById returns the table's find result.
 */
package app.database;

import android.content.Context;

import com.obsavel.videoeditor.gsonentity.Material;

/**
 * The music materials the user has already seen (material_music_history).
 */
public class MaterialStore {

    private final SeenMaterialTable table;

    public MaterialStore(Context context) {
        table = new SeenMaterialTable(context, "material_music_history");
    }

    public void clearNewFlag(Material material) {
        table.markSeen(material);
    }

    public void update(Material material) {
        table.markSeen(material);
    }

    public void saveMaterial(Material material) {
        table.markSeen(material);
    }

    public Material findById(int materialId) {
        return table.find(materialId);
    }
}
