/*
 * Keeps one drafbox_prj row per saved project, converting DraftBoxEntity to columns with toValues
 * and back with toEntity. Each method opens the database from DatabaseHelper, runs one statement
 * or query, and closes the cursor and database in a finally block. Writes are synchronized on the
 * instance. Lookups by path or name return the last inserted matching row, and queryRange pages
 * the list by newest edit.
 */
package app.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.database.DatabaseHelper;

/**
 * The draft rows (table drafbox_prj): one per saved project file, newest edit first. Row ids are
 * given by the table (autoincrement).
 */
public class DraftDatabase {

    private static final String TABLE = "drafbox_prj";

    private final Context context;

    public DraftDatabase(Context context) {
        this.context = context;
    }

    private SQLiteDatabase open() {
        return DatabaseHelper.getInstance(context).openDatabase();
    }

    /**
     * draf_id is left out, so the table assigns it on insert and update never changes it.
     */
    private static ContentValues toValues(DraftBoxEntity draft) {
        ContentValues values = new ContentValues();
        values.put("file_path", draft.filePath);
        values.put("draf_name", draft.drafName);
        values.put("editor_time", draft.editorTime);
        values.put("show_pic_path", draft.showPicPath);
        values.put("show_time", draft.showTime);
        values.put("show_duration", draft.drafDuration);
        values.put("is_show_name", draft.isShowName);
        values.put("ordinal", draft.ordinal);
        values.put("ordinal_name", draft.ordinalName);
        return values;
    }

    private static DraftBoxEntity toEntity(Cursor c) {
        DraftBoxEntity draft = new DraftBoxEntity();
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, so any
        // query feeding toEntity must select every column.
        draft.draftId = c.getInt(c.getColumnIndexOrThrow("draf_id"));
        draft.filePath = c.getString(c.getColumnIndexOrThrow("file_path"));
        draft.drafName = c.getString(c.getColumnIndexOrThrow("draf_name"));
        draft.editorTime = c.getLong(c.getColumnIndexOrThrow("editor_time"));
        draft.showPicPath = c.getString(c.getColumnIndexOrThrow("show_pic_path"));
        draft.showTime = c.getLong(c.getColumnIndexOrThrow("show_time"));
        draft.drafDuration = c.getInt(c.getColumnIndexOrThrow("show_duration"));
        draft.isShowName = c.getInt(c.getColumnIndexOrThrow("is_show_name"));
        draft.ordinal = c.getInt(c.getColumnIndexOrThrow("ordinal"));
        draft.ordinalName = c.getString(c.getColumnIndexOrThrow("ordinal_name"));
        return draft;
    }

    /** Adds a row for the draft (its id comes from the table; read it with getMaxId). */
    public synchronized void insert(DraftBoxEntity draft) {
        SQLiteDatabase db = open();
        try {
            // insertOrThrow raises SQLException where insert would return -1; the finally still
            // closes the database.
            db.insertOrThrow(TABLE, null, toValues(draft));
        } finally {
            db.close();
        }
    }

    public synchronized void update(DraftBoxEntity draft) {
        SQLiteDatabase db = open();
        try {
            // Rows are matched by draftId alone; an entity whose id is not in the table changes
            // nothing.
            db.update(TABLE, toValues(draft), "draf_id = ?", new String[]{String.valueOf(draft.draftId)});
        } finally {
            db.close();
        }
    }

    public synchronized void deleteById(int draftId) {
        SQLiteDatabase db = open();
        try {
            db.delete(TABLE, "draf_id = ?", new String[]{String.valueOf(draftId)});
        } finally {
            db.close();
        }
    }

    /** Deletes the rows of the drafts in one transaction. */
    public synchronized void deleteAll(List<DraftBoxEntity> drafts) {
        if (drafts == null || drafts.isEmpty()) {
            return;
        }
        SQLiteDatabase db = open();
        try {
            // Either all deletes are committed or, if one throws before setTransactionSuccessful,
            // endTransaction rolls all of them back.
            db.beginTransaction();
            for (DraftBoxEntity draft : drafts) {
                db.delete(TABLE, "draf_id = ?", new String[]{String.valueOf(draft.draftId)});
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction runs first so the transaction is committed or rolled back before the
            // database is closed.
            db.endTransaction();
            db.close();
        }
    }

    /** The highest row id, 0 for an empty table. */
    public int getMaxId() {
        return queryInt("select max(draf_id) from " + TABLE);
    }

    public int getCount() {
        return queryInt("select count(*) from " + TABLE);
    }

    private int queryInt(String sql) {
        SQLiteDatabase db = open();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            // max() on an empty table returns one NULL row, which the isNull check turns into 0;
            // count(*) always yields a number.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }

    private DraftBoxEntity queryOne(String where, String arg) {
        SQLiteDatabase db = open();
        Cursor cursor = null;
        try {
            // Ordering by draf_id desc with limit 1 returns the row inserted last when several
            // share a path or name.
            cursor = db.query(TABLE, null, where, new String[]{arg}, null, null, "draf_id desc", "1");
            return cursor.moveToFirst() ? toEntity(cursor) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }

    public DraftBoxEntity queryByPath(String filePath) {
        // A null path or name is matched as "".
        return queryOne("file_path = ?", filePath == null ? "" : filePath);
    }

    public DraftBoxEntity queryByName(String draftName) {
        return queryOne("draf_name = ?", draftName == null ? "" : draftName);
    }

    /** Up to {@code limit} drafts from {@code offset}, the latest edited first. */
    public List<DraftBoxEntity> queryRange(int offset, int limit) {
        List<DraftBoxEntity> list = new ArrayList<>();
        SQLiteDatabase db = open();
        Cursor cursor = null;
        try {
            // The limit is SQLite's "offset,count" form with negatives clamped to 0: offset 20 and
            // limit 10 give "20,10", rows 21 to 30, and limit 0 returns an empty list. Drafts with
            // equal editor_time come highest draf_id first.
            cursor = db.query(TABLE, null, null, null, null, null, "editor_time desc, draf_id desc",
                    Math.max(0, offset) + "," + Math.max(0, limit));
            while (cursor.moveToNext()) {
                list.add(toEntity(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return list;
    }
}
