/*
 * Wraps a CategoryVersionTable bound to fx_category: getOldCode reads the stored version (0 when
 * the category has no row or the database can't be opened), and saveCategory and updateCategory
 * run the same upsert.
 */
package app.database;

import android.content.Context;

import com.obsavel.videoeditor.gsonentity.MaterialCategory;

/**
 * The effect category versions the user has opened (fx_category).
 */
public class CategoryActionListener {

    private final CategoryVersionTable table;

    public CategoryActionListener(Context context) {
        table = new CategoryVersionTable(context, "fx_category");
    }

    public int getOldCode(int categoryId) {
        return table.getVersion(categoryId);
    }

    public void saveCategory(MaterialCategory category) {
        table.saveVersion(category);
    }

    public void updateCategory(MaterialCategory category) {
        table.saveVersion(category);
    }
}
