package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavel.videoeditor.gsonentity.MaterialCategory;

/**
 * One of the category tables (fx_category, sound_category, music_category): for each category the
 * version the user last opened, so a newer server version can show a marker. DDL from
 * videoeditor.properties (_id, category_id, name, icon, ordinal); the ver_code column this class
 * keeps the version in is added on first use.
 */
class CategoryVersionTable {

    private final Context context;
    private final String table;
    private boolean versionColumnChecked;

    CategoryVersionTable(Context context, String table) {
        this.context = context.getApplicationContext();
        this.table = table;
    }

    private void ensureVersionColumn(SQLiteDatabase db) {
        if (versionColumnChecked) {
            return;
        }
        if (!DatabaseHelper.getInstance(context).columnExists(db, table, "ver_code")) {
            db.execSQL("alter table " + table + " add ver_code INTEGER default 0");
        }
        versionColumnChecked = true;
    }

    /** The version last stored for the category, 0 when none. */
    synchronized int getVersion(int categoryId) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).openDatabase();
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            ensureVersionColumn(db);
            cursor = db.query(table, new String[]{"ver_code"}, "category_id = ?",
                    new String[]{String.valueOf(categoryId)}, null, null, null);
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }

    /** Stores the category's current server version as the one seen. */
    synchronized void saveVersion(MaterialCategory category) {
        if (category == null) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance(context).openDatabase();
        if (db == null) {
            return;
        }
        try {
            ensureVersionColumn(db);
            ContentValues values = new ContentValues();
            values.put("name", category.getName());
            values.put("icon", category.getIcon_url());
            values.put("ver_code", category.getVer_code());
            String[] args = new String[]{String.valueOf(category.getId())};
            if (db.update(table, values, "category_id = ?", args) == 0) {
                values.put("category_id", category.getId());
                db.insert(table, null, values);
            }
        } finally {
            db.close();
        }
    }
}
