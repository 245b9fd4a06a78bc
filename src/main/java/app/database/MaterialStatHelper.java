/*
 * Holds a SeenMaterialTable bound to sounds_history and no other state; clearNewFlag passes the
 * material to its markSeen and findById returns its find result for the id.
 */
package app.database;

import android.content.Context;

import com.obsavel.videoeditor.gsonentity.Material;

/**
 * The sound effects the user has already seen (sounds_history).
 */
public class MaterialStatHelper {

    private final SeenMaterialTable table;

    public MaterialStatHelper(Context context) {
        table = new SeenMaterialTable(context, "sounds_history");
    }

    public void clearNewFlag(Material material) {
        table.markSeen(material);
    }

    public Material findById(int materialId) {
        return table.find(materialId);
    }
}
