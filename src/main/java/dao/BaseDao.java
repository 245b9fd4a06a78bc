package dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;

/**
 * Base of the app's table helpers: gives them the context and a handle on the app database.
 * Each handle from getWritableDb / getReadableDb is the caller's to close.
 */
public abstract class BaseDao {

    protected final Context context;
    protected final DbHandles dbHelper;

    protected BaseDao(Context context) {
        this.context = context;
        this.dbHelper = new DbHandles(context);
    }

    /** Opens handles on the app database (VideoShowUserDB). */
    public static class DbHandles {

        private final Context context;

        DbHandles(Context context) {
            this.context = context;
        }

        public SQLiteDatabase getWritableDb() {
            return DatabaseHelper.getInstance(context).getWritableDatabase();
        }

        public SQLiteDatabase getReadableDb() {
            return DatabaseHelper.getInstance(context).getReadableDatabase();
        }
    }
}
