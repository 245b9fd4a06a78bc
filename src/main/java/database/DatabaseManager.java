package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;

/**
 * Keeps the app database open while the legacy home screen runs: init opens it (creating the file
 * if needed), close closes that handle.
 */
public class DatabaseManager {

    private static SQLiteDatabase database;

    public static synchronized void init(Context context) {
        if (database == null || !database.isOpen()) {
            database = DatabaseHelper.getInstance(context).openDatabase();
        }
    }

    public static synchronized void close() {
        if (database != null) {
            if (database.isOpen()) {
                database.close();
            }
            database = null;
        }
    }
}
