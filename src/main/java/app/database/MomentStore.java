/*
 * Keeps photo moments in a separate SQLite database through one process-wide helper: a moment
 * table keyed by day text with a picture count and save time, and an image table keyed by file
 * path and indexed by day. Writes replace rows by key, and updateMoment falls back to saveMoment
 * when no row exists. Reads rebuild MomentsInfo and ImageDetailInfo objects; reading a moment also
 * loads its day's non-deleted photos. The two tables are linked only by the day text, not by a
 * foreign key.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsavel.videoeditor.tool.ImageDetailInfo;
import com.obsavel.videoeditor.tool.MomentsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo moments FileScanReceiver finds: one moment per day (date "yyyy-MM-dd") with ten or
 * more photos, and the photos picked for each day. Kept in their own database, moments.db.
 */
public class MomentStore extends SQLiteOpenHelper {

    private static final String DB_NAME = "moments.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_MOMENT = "moment";
    private static final String TABLE_IMAGE = "moment_image";

    /**
     * The order here must match the cursor indexes read in queryImages (0 path up to 12
     * is_delete); reordering one without the other puts values into the wrong fields.
     */
    private static final String[] IMAGE_COLUMNS = new String[]{"path", "image_id", "name",
            "date_str", "time_modified", "add_time", "width", "height", "orientation", "length",
            "media_type", "image_type", "is_delete"};

    /**
     * volatile with the double check in getInstance gives every caller the same helper. The
     * application context is stored so the singleton never holds on to an activity.
     */
    private static volatile MomentStore instance;

    public static MomentStore getInstance(Context context) {
        if (instance == null) {
            synchronized (MomentStore.class) {
                if (instance == null) {
                    instance = new MomentStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private MomentStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run again from onUpgrade without failing on tables that already
        // exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MOMENT
                + " (date_str TEXT PRIMARY KEY, picture_count INTEGER, save_time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_IMAGE
                + " (path TEXT PRIMARY KEY, image_id INTEGER, name TEXT, date_str TEXT,"
                + " time_modified INTEGER, add_time INTEGER, width INTEGER, height INTEGER,"
                + " orientation INTEGER, length INTEGER, media_type INTEGER, image_type INTEGER,"
                + " is_delete INTEGER DEFAULT 0)");
        // The index on date_str serves the per-day image queries, which all filter on that column.
        db.execSQL("CREATE INDEX IF NOT EXISTS moment_image_date ON " + TABLE_IMAGE
                + " (date_str)");
    }

    /**
     * Only re-runs the create statements: existing tables and rows are kept, and a changed column
     * layout would not be applied to a table that already exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /** Caches a photo of a moment under its date (a photo already cached is replaced). */
    public synchronized void saveImage(ImageDetailInfo image) {
        // path is the image table's primary key, so a photo without one cannot be stored or
        // replaced.
        if (image == null || image.path == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("path", image.path);
        values.put("image_id", image.id);
        values.put("name", image.name);
        values.put("date_str", image.imageDate);
        values.put("time_modified", image.time_modified);
        values.put("add_time", image.addTime);
        values.put("width", image.width);
        values.put("height", image.height);
        values.put("orientation", image.orientation);
        values.put("length", image.length);
        values.put("media_type", image.mediatype);
        values.put("image_type", image.imageType);
        values.put("is_delete", image.isDelete);
        // CONFLICT_REPLACE deletes the row with the same path and inserts the new one, so every
        // column is overwritten, is_delete included.
        getWritableDatabase().insertWithOnConflict(TABLE_IMAGE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores the moment of a day (a moment already stored for that day is replaced). */
    public synchronized void saveMoment(MomentsInfo moment) {
        if (moment == null || moment.dateStr == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("date_str", moment.dateStr);
        values.put("picture_count", moment.pictureCount);
        // save_time is the write time, not the photo time, and a replace resets it.
        values.put("save_time", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(TABLE_MOMENT, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Writes a stored moment's photo count; a moment not stored yet is stored. */
    public synchronized void updateMoment(MomentsInfo moment) {
        if (moment == null || moment.dateStr == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("picture_count", moment.pictureCount);
        // Only picture_count changes, so the row's save_time stays as first stored.
        int rows = getWritableDatabase().update(TABLE_MOMENT, values, "date_str = ?",
                new String[]{moment.dateStr});
        if (rows == 0) {
            // No row for that day yet, so the full insert runs; the nested call is allowed because
            // synchronized locks on this object are re-entrant.
            saveMoment(moment);
        }
    }

    /** Every photo cached for the day, deleted ones included, newest first. */
    public List<ImageDetailInfo> getCachedImages(String dateStr) {
        // String.valueOf turns a null date into the text "null", which matches only rows whose
        // date_str is that literal text, never rows with SQL NULL.
        return queryImages("date_str = ?", new String[]{String.valueOf(dateStr)});
    }

    /**
     * The photos of the day, newest first; photos marked deleted are left out unless
     * {@code includeDeleted} is set.
     */
    public List<ImageDetailInfo> getImagesByDate(String dateStr, boolean includeDeleted) {
        if (includeDeleted) {
            return getCachedImages(dateStr);
        }
        return queryImages("date_str = ? and is_delete = 0",
                new String[]{String.valueOf(dateStr)});
    }

    /** The stored moment with the latest date, or null when none is stored. */
    public MomentsInfo getLatestMoment() {
        // With no filter, the "date_str desc" order and limit 1 in queryMoment pick the greatest
        // day text, which is the latest day because zero-padded year-month-day text sorts in
        // calendar order.
        return queryMoment(null, null);
    }

    /** The stored moment of the day, or null. */
    public MomentsInfo getMomentByDate(String dateStr) {
        if (dateStr == null) {
            return null;
        }
        return queryMoment("date_str = ?", new String[]{dateStr});
    }

    private MomentsInfo queryMoment(String selection, String[] args) {
        Cursor cursor = null;
        try {
            // At most one row is read (limit "1"); for a filter on the primary key this is the
            // only match anyway.
            cursor = getReadableDatabase().query(TABLE_MOMENT,
                    new String[]{"date_str", "picture_count"}, selection, args, null, null,
                    "date_str desc", "1");
            if (!cursor.moveToFirst()) {
                return null;
            }
            MomentsInfo moment = new MomentsInfo();
            moment.dateStr = cursor.getString(0);
            moment.pictureCount = cursor.getInt(1);
            // The images are filtered to non-deleted ones, so their count can be lower than the
            // stored picture_count.
            moment.images = getImagesByDate(moment.dateStr, false);
            return moment;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private List<ImageDetailInfo> queryImages(String selection, String[] args) {
        List<ImageDetailInfo> list = new ArrayList<ImageDetailInfo>();
        Cursor cursor = null;
        try {
            // Newest first by time_modified; photos with the same time come back in no set order.
            cursor = getReadableDatabase().query(TABLE_IMAGE, IMAGE_COLUMNS, selection, args,
                    null, null, "time_modified desc");
            while (cursor.moveToNext()) {
                ImageDetailInfo image = new ImageDetailInfo();
                image.path = cursor.getString(0);
                image.id = cursor.getInt(1);
                image.name = cursor.getString(2);
                image.imageDate = cursor.getString(3);
                image.time_modified = cursor.getLong(4);
                image.addTime = cursor.getLong(5);
                image.width = cursor.getInt(6);
                image.height = cursor.getInt(7);
                image.orientation = cursor.getInt(8);
                image.length = cursor.getLong(9);
                image.mediatype = cursor.getInt(10);
                image.imageType = cursor.getInt(11);
                image.isDelete = cursor.getInt(12);
                list.add(image);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
