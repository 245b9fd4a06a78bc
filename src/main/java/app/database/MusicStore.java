/*
 * Keeps a history of the music the user picked, one row per file path in music_history of the
 * shared DatabaseHelper database. addMusic updates the row for the path or inserts one and stamps
 * last_time, deleteMusic removes it by path, and getMusicList pages the rows by last_time, newest
 * first. Each call opens the database and closes it before returning.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import app.model.MusicInfo;

/**
 * The music the user has picked for a video (table music_history), one row per file path,
 * newest use first. DDL from videoeditor.properties: _id, songId, name, path, artist, duration,
 * time, last_time, type, musicTimeStamp.
 */
public class MusicStore {

    private static final String TABLE = "music_history";

    private final Context context;

    public MusicStore(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Records the track as used now (a track used before moves to the top). */
    public synchronized void addMusic(MusicInfo info) {
        // path is the key of update, insert and delete, so a track without one is ignored.
        if (info == null || TextUtils.isEmpty(info.path)) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance(context).openDatabase();
        if (db == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("name", info.name);
            values.put("artist", info.artist);
            values.put("duration", info.duration);
            values.put("time", info.time);
            values.put("songId", info.songId);
            // The boolean is stored as 1 or 0 and read back as non-zero at the type column in
            // getMusicList.
            values.put("type", info.type ? 1 : 0);
            // last_time drives the list order, so re-adding a track moves it to the top.
            values.put("last_time", System.currentTimeMillis());
            // A missing time stamp is stored as an empty string, which the easy-mode filter in
            // getMusicList leaves out just as it leaves out NULL.
            values.put("musicTimeStamp", info.musicTimeStamp == null ? "" : info.musicTimeStamp);
            // Update first; only when no row has this path is one inserted, with the path added,
            // so a path never gets two rows.
            if (db.update(TABLE, values, "path = ?", new String[]{info.path}) == 0) {
                values.put("path", info.path);
                db.insert(TABLE, null, values);
            }
        } finally {
            db.close();
        }
    }

    public synchronized void deleteMusic(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance(context).openDatabase();
        if (db == null) {
            return;
        }
        try {
            db.delete(TABLE, "path = ?", new String[]{path});
        } finally {
            db.close();
        }
    }

    /**
     * Up to {@code limit} tracks from {@code offset}, newest use first. In the easy editor mode
     * only tracks with a music time stamp are listed.
     */
    public ArrayList<MusicInfo> getMusicList(int offset, int limit, String editMode) {
        ArrayList<MusicInfo> list = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getInstance(context).openDatabase();
        if (db == null) {
            return list;
        }
        // Only the easy mode filters; any other mode, null included, lists every row.
        String where = "editor_mode_easy".equalsIgnoreCase(editMode)
                ? "musicTimeStamp is not null and musicTimeStamp <> ''" : null;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, new String[]{"path", "name", "artist", "duration", "time",
                            "songId", "type", "last_time", "musicTimeStamp"}, where, null,
                    null, null, "last_time desc", offset + "," + limit);
            while (cursor.moveToNext()) {
                MusicInfo info = new MusicInfo();
                info.path = cursor.getString(0);
                info.name = cursor.getString(1);
                // name and artist are copied into the other display fields because the table keeps
                // only one name and one artist.
                info.musicName = info.name;
                info.artist = cursor.getString(2);
                info.albumArtist = info.artist;
                info.musicUser = info.artist;
                info.duration = cursor.getInt(3);
                info.time = cursor.getString(4);
                info.songId = cursor.getLong(5);
                info.type = cursor.getInt(6) != 0;
                info.last_time = cursor.getLong(7);
                info.musicTimeStamp = cursor.getString(8);
                // express is not stored, so it is always set empty.
                info.express = "";
                list.add(info);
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
