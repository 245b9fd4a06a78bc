package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavel.videoeditor.gsonentity.MaterialCategory;

/**
 * One of the category tables (fx_category, sound_category, music_category): for each category the
 * version the user last opened, so a newer server version can show a marker. DDL from
 * videoeditor.properties: category_id INTEGER PRIMARY KEY, ver_code INTEGER.
 */
class CategoryVersionTable {

    private final Context context;
    private final String table;

    CategoryVersionTable(Context context, String table) {
        this.context = context.getApplicationContext();
        this.table = table;
    }

    /** The version last stored for the category, 0 when none. */
    int getVersion(int categoryId) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).openDatabase();
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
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
            ContentValues values = new ContentValues();
            values.put("category_id", category.getId());
            values.put("ver_code", category.getVer_code());
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
    }
}
