/*
 * Each database method takes its own handle from BaseDao, runs one statement, and closes the
 * cursor and handle in finally. Errors are logged and swallowed, so callers get null, 0, an empty
 * list or no change. All reads go through query and fromCursor, and inserts and updates go through
 * toValues, so those two must name the same columns. Synchronization covers one instance only, and
 * addVideo bypasses it by delegating to the application.
 */
package draftname;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;

import java.util.ArrayList;
import java.util.List;

import dao.BaseDao;

/**
 * The exported videos of My Studio, kept in the table myvideo_prj. Names: a video exported as
 * "Trip(2)" is stored with newName "Trip" and ordinal 2, so {@link #findByName} gives the
 * highest copy of a name and the next export becomes "Trip(3)".
 */
public class DraftNameHelper extends BaseDao {

    private static final String TAG = "DraftNameHelper";
    private static final String TABLE = "myvideo_prj";

    public DraftNameHelper(Context context) {
        super(context);
    }

    /** The copy of name with the highest ordinal, or null when no exported video has that name. */
    public synchronized DraftNameResult findByName(String name) {
        if (name == null) {
            return null;
        }
        // Descending ordinal with limit "1" picks the top copy: rows for Trip with ordinals 0, 2
        // and 1 return the one with 2.
        List<DraftNameResult> list = query("video_new_name=?", new String[]{name},
                "video_ordinal DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized int getVideoCount() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDb();
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
            // COUNT(*) always yields one row; the moveToFirst check only guards the read.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
            return 0;
        } finally {
            close(db, cursor);
        }
    }

    /** Up to count videos, newest first, skipping the first offset. */
    public synchronized List<DraftNameResult> queryVideos(int offset, int count) {
        // Builds SQLite's "offset,count" limit: offset 20 and count 10 give "20,10", which is the
        // 21st to 30th newest rows.
        return query(null, null, "show_time DESC", offset + "," + count);
    }

    public synchronized void insertVideo(DraftNameResult video) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDb();
            // A failed insert returns -1, so the id becomes -1; later update and remove calls then
            // match by file path instead.
            video.id = (int) db.insert(TABLE, null, toValues(video));
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        } finally {
            close(db, null);
        }
    }

    /** Records the video file at path as a new export, with its name and no copy number. */
    public void addVideo(String path) {
        // Goes through the application's saveVideoRecord rather than insertVideo, so no id comes
        // back here.
        VideoEditorApplication.getInstance().saveVideoRecord(path, false, 0, "");
    }

    /** Writes the video's fields back to its row (found by id, else by file path). */
    public synchronized void update(DraftNameResult video) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDb();
            // An unsaved id of 0 or a failed id of -1 falls through to the path match, which
            // changes every row with that path.
            if (video.id > 0) {
                db.update(TABLE, toValues(video), "video_id=?", new String[]{String.valueOf(video.id)});
            } else {
                // A null filePath cannot be bound, so update throws, and the error is only logged.
                db.update(TABLE, toValues(video), "file_path=?", new String[]{video.filePath});
            }
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        } finally {
            close(db, null);
        }
    }

    /** Deletes the video's row (found by id, else by file path); the file itself stays. */
    public synchronized void remove(DraftNameResult video) {
        if (video == null) {
            return;
        }
        if (video.id > 0) {
            delete("video_id=?", String.valueOf(video.id));
        } else {
            delete("file_path=?", video.filePath);
        }
    }

    public synchronized void deleteVideos(List<DraftNameResult> videos) {
        if (videos == null) {
            return;
        }
        for (DraftNameResult video : videos) {
            // Each removal opens and closes its own handle with no shared transaction, so a
            // failure partway leaves the earlier rows deleted.
            remove(video);
        }
    }

    public synchronized void deleteByPath(String path) {
        delete("file_path=?", path);
    }

    private void delete(String where, String arg) {
        // A null value cannot be bound to "?", so the delete is skipped instead of throwing.
        if (arg == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDb();
            db.delete(TABLE, where, new String[]{arg});
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        } finally {
            close(db, null);
        }
    }

    private List<DraftNameResult> query(String where, String[] args, String orderBy, String limit) {
        List<DraftNameResult> list = new ArrayList<DraftNameResult>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDb();
            // A null column list selects every column, and fromCursor then looks each one up by
            // name.
            cursor = db.query(TABLE, null, where, args, null, null, orderBy, limit);
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        } finally {
            close(db, cursor);
        }
        return list;
    }

    private static ContentValues toValues(DraftNameResult video) {
        ContentValues values = new ContentValues();
        values.put("file_path", video.filePath);
        values.put("file_size", video.fileSize);
        values.put("video_name", video.videoName);
        values.put("show_time", video.showTime);
        values.put("video_duration", video.videoDuration);
        values.put("is_show_name", video.isShowName);
        values.put("video_new_name", video.newName);
        values.put("video_ordinal", video.ordinal);
        return values;
    }

    private static DraftNameResult fromCursor(Cursor cursor) {
        DraftNameResult video = new DraftNameResult();
        // A missing column throws here, and query catches it, keeping the rows read before it.
        video.id = cursor.getInt(cursor.getColumnIndexOrThrow("video_id"));
        video.filePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
        video.fileSize = cursor.getString(cursor.getColumnIndexOrThrow("file_size"));
        video.videoName = cursor.getString(cursor.getColumnIndexOrThrow("video_name"));
        video.showTime = cursor.getLong(cursor.getColumnIndexOrThrow("show_time"));
        video.videoDuration = cursor.getString(cursor.getColumnIndexOrThrow("video_duration"));
        video.isShowName = cursor.getInt(cursor.getColumnIndexOrThrow("is_show_name"));
        video.newName = cursor.getString(cursor.getColumnIndexOrThrow("video_new_name"));
        video.ordinal = cursor.getInt(cursor.getColumnIndexOrThrow("video_ordinal"));
        return video;
    }

    private static void close(SQLiteDatabase db, Cursor cursor) {
        // Closes the cursor before its database; either can be null when opening failed.
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
    }
}
