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
 * DatabaseHelper.createAllTables): _id, material_id, name, path, last_time (some add duration).
 */
class SeenMaterialTable {

    private final Context context;
    private final String table;

    SeenMaterialTable(Context context, String table) {
        this.context = context.getApplicationContext();
        this.table = table;
    }

    /** Records the material as seen (a material seen before gets its row updated). */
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
            values.put("name", material.getMaterial_name());
            values.put("path", material.getSave_path() == null ? "" : material.getSave_path());
            values.put("last_time", System.currentTimeMillis());
            String[] args = new String[]{String.valueOf(material.getId())};
            if (db.update(table, values, "material_id = ?", args) == 0) {
                values.put("material_id", material.getId());
                db.insert(table, null, values);
            }
        } finally {
            db.close();
        }
    }

    /** The seen material with this id (id, name and type), or null when it was never seen. */
    Material find(int materialId) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).openDatabase();
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(table, new String[]{"material_id", "name"}, "material_id = ?",
                    new String[]{String.valueOf(materialId)}, null, null, null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            JsonObject json = new JsonObject();
            json.addProperty("id", cursor.getInt(0));
            json.addProperty("material_name", cursor.getString(1));
            return new Gson().fromJson(json, Material.class);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }
}
