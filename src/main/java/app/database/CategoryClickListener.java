/*
 * Wraps a CategoryVersionTable bound to sound_category: getOldCode reads the stored version (0
 * when there is no row or no database), and saveCategory and onCategoryClick run the same
 * update-or-insert.
 */
package app.database;

import android.content.Context;

import com.obsavel.videoeditor.gsonentity.MaterialCategory;

/**
 * The sound category versions the user has opened (sound_category).
 */
public class CategoryClickListener {

    private final CategoryVersionTable table;

    public CategoryClickListener(Context context) {
        table = new CategoryVersionTable(context, "sound_category");
    }

    public int getOldCode(int categoryId) {
        return table.getVersion(categoryId);
    }

    public void saveCategory(MaterialCategory category) {
        table.saveVersion(category);
    }

    public void onCategoryClick(MaterialCategory category) {
        table.saveVersion(category);
    }
}
