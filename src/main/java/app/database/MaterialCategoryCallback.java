/*
 * Wraps a CategoryVersionTable bound to music_category: getCategoryVerCode returns the stored
 * version or 0, and saveCategoryVerCode and onCategoryUpdate both run the same update-or-insert of
 * the category's name, icon and version.
 */
package app.database;

import android.content.Context;

import com.obsavel.videoeditor.gsonentity.MaterialCategory;

/**
 * The music category versions the user has opened (music_category).
 */
public class MaterialCategoryCallback {

    private final CategoryVersionTable table;

    public MaterialCategoryCallback(Context context) {
        table = new CategoryVersionTable(context, "music_category");
    }

    public int getCategoryVerCode(int categoryId) {
        return table.getVersion(categoryId);
    }

    public void saveCategoryVerCode(MaterialCategory category) {
        table.saveVersion(category);
    }

    public void onCategoryUpdate(MaterialCategory category) {
        table.saveVersion(category);
    }
}
