/*
 * Holds a SeenMaterialTable bound to material_text_style_history and no other state. clearNewTag
 * and markAsRead make the same markSeen call, and findById and getMaterialById both return the
 * table's find result, so each pair is interchangeable.
 */
package app.database;

import android.content.Context;

import com.obsavel.videoeditor.gsonentity.Material;

/**
 * The text styles the user has already seen (material_text_style_history).
 */
public class MaterialDbHelper {

    private final SeenMaterialTable table;

    public MaterialDbHelper(Context context) {
        table = new SeenMaterialTable(context, "material_text_style_history");
    }

    public void clearNewTag(Material material) {
        table.markSeen(material);
    }

    public void markAsRead(Material material) {
        table.markSeen(material);
    }

    public Material findById(int materialId) {
        return table.find(materialId);
    }

    public Material getMaterialById(int materialId) {
        return table.find(materialId);
    }
}
