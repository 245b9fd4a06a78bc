package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.obsavel.videoeditor.gsonentity.Material;

/**
 * One of the material history tables (material_theme_history, material_text_style_history,
 * fx_history, material_music_history, sounds_history): the materials the user has already seen,
 * so the lists stop badging them as new. Their DDL comes from videoeditor.properties (see
 * DatabaseHelper.createAllTables): material_id INTEGER PRIMARY KEY, material_type INTEGER,
 * material_name, material_icon, ver_code INTEGER, seen_time BIGINT.
 */
class SeenMaterialTable {

    private final Context context;
    private final String table;

    SeenMaterialTable(Context context, String table) {
        this.context = context.getApplicationContext();
        this.table = table;
    }

    /** Records the material as seen. */
    synchronized void markSeen(Material material) {
        if (material == null) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance(context).openDatabase();
        if (db == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("material_id", material.getId());
            values.put("material_type", material.getMaterial_type());
            values.put("material_name", material.getMaterial_name());
            values.put("material_icon", material.getMaterial_icon());
            values.put("ver_code", material.getVer_code());
            values.put("seen_time", System.currentTimeMillis());
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
    }

    /** The seen material with this id, or null when it was never seen. */
    Material find(int materialId) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).openDatabase();
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(table, new String[]{"material_id", "material_type", "material_name",
                            "material_icon", "ver_code"}, "material_id = ?",
                    new String[]{String.valueOf(materialId)}, null, null, null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            JsonObject json = new JsonObject();
            json.addProperty("id", cursor.getInt(0));
            json.addProperty("material_type", cursor.getInt(1));
            json.addProperty("material_name", cursor.getString(2));
            json.addProperty("material_icon", cursor.getString(3));
            json.addProperty("ver_code", cursor.getInt(4));
            return new Gson().fromJson(json, Material.class);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }
}
