/*
 * Holds a SeenMaterialTable bound to material_theme_history and no state of its own;
 * updateMaterial passes the material to its markSeen and findById passes the id to its find.
 */
package app.database;

import android.content.Context;

import com.obsavel.videoeditor.gsonentity.Material;

/**
 * The themes the user has already seen (material_theme_history).
 */
public class DownloadHelper {

    private final SeenMaterialTable table;

    public DownloadHelper(Context context) {
        table = new SeenMaterialTable(context, "material_theme_history");
    }

    public void updateMaterial(Material material) {
        table.markSeen(material);
    }

    public Material findById(int materialId) {
        return table.find(materialId);
    }
}
