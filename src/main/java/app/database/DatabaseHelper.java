/*
 * Keeps one SQLite database file, builds its full schema on a fresh install and brings an older
 * schema forward in numbered steps. createAllTables and upgradeDatabase both close the handle they
 * are given and then record the schema version through FileUtil at versionFilePath: 21 after a
 * fresh build, newversion after an upgrade. The static databasePath and versionFilePath must be
 * set before any of this runs. getWritableDatabase and getReadableDatabase both go through
 * openDatabase, which hands out a new handle on each call, and closeQuietly ends any open
 * transaction before closing a handle and a cursor.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.AppPrefs;

import java.io.File;

import app.audiomix.FileManager;
import com.obsavel.videoeditor.tool.Logger;
import util.FileUtil;

public class DatabaseHelper {
    /**
     * Static, so every caller shares one path; openDatabase creates and opens the file at this
     * path.
     */
    public static String databasePath;//database完整路经 包含文件名
    /**
     * File in which FileUtil stores the schema version after create or upgrade.
     */
    public static String versionFilePath;
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static DatabaseHelper instance = null;
    /**
     * Holds only the latest handle from openDatabase; each call replaces it without closing the
     * earlier returned one.
     */
    private SQLiteDatabase database;

    /**
     * The context is not stored or used here.
     */
    public DatabaseHelper(Context context) {
    }

    /**
     * Synchronized so two threads calling at once cannot build two instances; the context matters
     * only on the first call.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }
    
    /**
     * Both accessors return the same kind of handle, opened read-write by openDatabase, or null
     * when opening fails.
     */
    public SQLiteDatabase getWritableDatabase(){
        return openDatabase();
    }

    public SQLiteDatabase getReadableDatabase(){
        return openDatabase();
    }
    
    /**
     * Precondition is a non-null db; with null nothing is created and no version is written.
     * Nothing here catches exceptions, so a failing statement stops the build before the close and
     * the version write. The db is closed at the end, so the caller must not use it afterwards.
     */
    public void createAllTables(SQLiteDatabase db) {
        if (db != null) {
            createFileDownlogTable(db);
            createDrafboxTable(db);
            // The DDL for these tables is read from AppPrefs under these keys.
            // upgradeDatabase runs the same keys, so a key added here needs a matching upgrade
            // step.
            db.execSQL(AppPrefs.getProperty("music_history"));
            db.execSQL(AppPrefs.getProperty("music_category"));
            db.execSQL(AppPrefs.getProperty("sound_category"));
            db.execSQL(AppPrefs.getProperty("sounds_history"));
            db.execSQL(AppPrefs.getProperty("material_music_history"));
            db.execSQL(AppPrefs.getProperty("fx_category"));
            db.execSQL(AppPrefs.getProperty("fx_history"));
            db.execSQL(AppPrefs.getProperty("material_theme_history"));
            db.execSQL(AppPrefs.getProperty("material_text_style_history"));
            createUserLikeTable(db);
            createMyVideoTable(db);
            createVideoDetailsTable(db);
            createImageDetailsTable(db);
            db.close();
            FileUtil.writeVersion(versionFilePath, 21);
        }
    }

    /**
     * Steps are cumulative: each "oldversion < N" block runs for every older version, so
     * oldversion 17 runs the blocks for 18, 19, 20 and 21. The steps run up to 21 whatever
     * newversion is, and newversion serves only for the early return and the recorded version.
     * Most steps catch their own exceptions, so a failed step is logged and the next one still
     * runs.
     */
    public void upgradeDatabase(SQLiteDatabase db, int oldversion, int newversion) {
        if (db == null) {
            return;
        }

        // On an equal or lower target the method returns without closing db or writing the
        // version.
        if (oldversion >= newversion) {
            return;
        }
        // For an int, "<= 0" here and "< 1" in the next block select the same versions, so both
        // tables are created together.
        if (oldversion <= 0) {// 添加文件下载记录表
            try {
                createFileDownlogTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldversion < 1) {// 创建草稿箱表结构
            try {
                createDrafboxTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldversion < 2) {// 创建音乐历史记录表
            try {
                db.execSQL(AppPrefs.getProperty("music_history"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldversion < 3) {// filedownlog
            // addLogIdColumn catches its own failure, so no try is needed here.
            addLogIdColumn(db);
        }
        if (oldversion < 4) {
            try {
                db.execSQL(AppPrefs.getProperty("music_category"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldversion < 5) {// filedownlog
            addMusicIdColumn(db);
        }
        if (oldversion < 6) {
            try {
                createUserLikeTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldversion < 7) {
            try {
                // Both statements share one try, so if sound_category fails, sounds_history is not
                // attempted.
                db.execSQL(AppPrefs.getProperty("sound_category"));
                db.execSQL(AppPrefs.getProperty("sounds_history"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldversion < 8) {
            addDrafNameColumn(db);
        }
        if (oldversion < 9) {
            try {
                db.execSQL(AppPrefs.getProperty("material_music_history"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldversion < 10) {
            try {
                // addDrafDisplayColumns swallows its own errors, so createMyVideoTable still runs
                // if those ALTERs fail.
                addDrafDisplayColumns(db);
                createMyVideoTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldversion < 11) {
            try {
                db.execSQL(AppPrefs.getProperty("fx_category"));
                db.execSQL(AppPrefs.getProperty("fx_history"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldversion < 12) {
            // When myvideo_prj was just made in step 10, it already has these columns; the first
            // ALTER then fails inside addMyVideoColumns and is logged.
            addMyVideoColumns(db);
        }
        if (oldversion < 13) {
            try {
                db.execSQL(AppPrefs.getProperty("material_theme_history"));
                db.execSQL(AppPrefs.getProperty("material_text_style_history"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldversion < 14) {
            addOrdinalColumns(db);
        }
        if (oldversion < 15) {
            addMaterialGiphyColumn(db);
        }
        if (oldversion < 16) {
            addMaterialTagColumn(db);
        }
        if (oldversion < 17) {
            // Tables made by createFileDownlogTable already carry music_time_stamp, is_music and
            // is_pro, so on those the ALTERs in these steps fail and are swallowed.
            addFileDownlogTimeStamp(db);
            addMusicHistoryTimeStamp(db);
        }
        if (oldversion < 18) {
            addIsMusicColumn(db);
            addIsProColumn(db);
        }
        if (oldversion < 19) {
            // createVideoDetailsTable already includes videoIsMp3, so the check skips the ALTER
            // for a table it has just made and adds the column only to an older videodetails.
            createVideoDetailsTable(db);
            if(!columnExists(db, "videodetails", "videoIsMp3")) {
                addVideoIsMp3Column(db);
            }
        }
        if (oldversion < 20) {
            createImageDetailsTable(db);
        }
        // addUriColumns catches each ALTER itself: tables made by the CREATE of steps 19 and 20
        // already have uri. updateSavePaths has no try, so an exception there leaves the method
        // before the close and the version save below.
        if (oldversion < 21) {
            addUriColumns(db);
            updateSavePaths(db);
        }
        // This closes the handle the caller passed in.
        db.close();
        FileUtil.writeVersion(versionFilePath, newversion);
    }

    private void addUriColumns(SQLiteDatabase db) {
        try {
            db.execSQL("alter table imagedetails add uri varchar(256) default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("alter table videodetails add uri varchar(256) default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged whether or not either ALTER succeeded.
        Logger.debug(null, String.valueOf("alterColumnUri"));
    }

    /**
     * Rewrites every filedownlog savepath that contains the hidden root dir so that it points
     * under the app root dir. For example, with hidden dir H and root D, "H/a.mp3" becomes
     * "D/a.mp3". String.replace swaps every occurrence of H, not only a leading one.
     */
    private void updateSavePaths(SQLiteDatabase db) {
        String[] columns = { "material_id", "savepath" };
        Cursor cursor = db.query("filedownlog", columns, null, null, null, null, null);
        try {
        // The count check keeps moveToFirst and the do-while from reading a row of an empty
        // result.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String currentHiddenDir = FileManager.getHiddenAppRootDir(true);
            String currentDir = FileManager.getAppRootDir();
            do {
                // material_id is read as text so it can be passed straight into the whereArgs of
                // the update.
                String id = cursor.getString(0);
                String savePath = cursor.getString(1);
                Logger.debug(null, String.valueOf(savePath));
                // A row whose savepath is null throws NullPointerException here, which ends this
                // method and leaves upgradeDatabase.
                if (savePath.contains(currentHiddenDir)) {
                    savePath = savePath.replace(currentHiddenDir, currentDir);
                    ContentValues values = new ContentValues();
                    values.put("savepath", savePath);
                    // update returns the number of rows changed, which is 1 here because
                    // material_id is the primary key.
                    long execSQL = db.update("filedownlog", values, "material_id=?", new String[]{id});
                    Logger.debug(null, String.valueOf("up:" + execSQL));
                }
            }while (cursor.moveToNext());

        }
        } finally {
            // Runs even when an update throws, so the cursor is released before the exception
            // moves on.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void addVideoIsMp3Column(SQLiteDatabase db) {
        try {
            // Any failure, such as the column already existing, is printed and ignored.
            db.execSQL("alter table videodetails add videoIsMp3 INTEGER default '0'");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The match is done on the text of the table's CREATE statement in sqlite_master, not on the
     * real column list. A LIKE pattern "%name%" also matches when the name is only part of a
     * longer word, and SQLite's LIKE ignores ASCII case. Any error returns false.
     */
    public boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    "select * from sqlite_master where name = ? and sql like ?"
                    , new String[]{tableName, "%" + columnName + "%"});
            if (null != cursor && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("VideoShowDBOpenHelper", "checkColumnExists..." + e.getMessage());
        }finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    public void addIsMusicColumn(SQLiteDatabase db) {
        try {
            // filedownlog tables made by createFileDownlogTable already have is_music, so this
            // ALTER fails there and is swallowed.
            db.execSQL("alter table filedownlog add is_music INTEGER default '0'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addIsProColumn(SQLiteDatabase db) {
        try {
            db.execSQL("alter table filedownlog add is_pro INTEGER default '0'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addFileDownlogTimeStamp(SQLiteDatabase db){
        try {
            // The default '' gives existing rows an empty string instead of null.
            db.execSQL("alter table filedownlog add music_time_stamp VARCHAR(2000) default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addMusicHistoryTimeStamp(SQLiteDatabase db) {
        try {
            db.execSQL("alter table music_history add music_time_stamp VARCHAR(2000) default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addMyVideoColumns(SQLiteDatabase db) {
        try {
            // Both ALTERs share one try; if the first fails, the second is skipped.
            db.execSQL("alter table myvideo_prj add video_new_name VARCHAR(20) default ''");
            db.execSQL("alter table myvideo_prj add video_ordinal INTEGER default '0'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addMaterialGiphyColumn(SQLiteDatabase db) {
        try {
            db.execSQL("alter table filedownlog add material_giphy VARCHAR(256) default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the same instance as openDatabase, so a close never interleaves with an
     * open.
     */
    public synchronized void closeQuietly(SQLiteDatabase db, Cursor cursor) {
        try {
            if (db != null) {
                try {

                    // endTransaction throws when no transaction is active; the empty catch lets
                    // the close below run anyway.
                    db.endTransaction();
                } catch (Exception e) {
                }
                // If close throws, the outer catch takes over and the cursor below is left open.
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addDrafDisplayColumns(SQLiteDatabase db) {
        try {
            // A failure on the first ALTER skips the second, since both share one try.
            db.execSQL("alter table drafbox_prj add show_duration INTEGER default '0'");
            db.execSQL("alter table drafbox_prj add is_show_name INTEGER default '0'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addDrafNameColumn(SQLiteDatabase db) {
        try {
            db.execSQL("alter table drafbox_prj add draf_name VARCHAR(256) default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addOrdinalColumns(SQLiteDatabase db) {
        try {
            // As above, a failed ordinal ALTER also skips ordinal_name.
            db.execSQL("alter table drafbox_prj add ordinal INTEGER default '0'");
            db.execSQL("alter table drafbox_prj add ordinal_name VARCHAR(256) default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 创建草稿箱表结构
    public void createDrafboxTable(SQLiteDatabase db) {
        if (db != null) {
            // IF NOT EXISTS lets upgradeDatabase call this on a database that already has the
            // table. SQLite does not enforce the lengths in VARCHAR(256) or BIGINT(30).
            db.execSQL("CREATE TABLE IF NOT EXISTS drafbox_prj (" +
                    "draf_id INTEGER primary key autoincrement, " +
                    "file_path VARCHAR(256), " +
                    "draf_name VARCHAR(256), " +
                    "editor_time BIGINT(30)," +
                    "show_pic_path VARCHAR(256), " +
                    "show_time BIGINT(30), " +
                    "show_duration INTEGER, " +
                    "is_show_name INTEGER, " +
                    "ordinal INTEGER," +
                    "ordinal_name VARCHAR(256))");
            // The index on show_time serves lookups and sorts by that column; IF NOT EXISTS keeps
            // repeat calls harmless.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_drafboxprj_showtime on drafbox_prj (" +
                    "show_time" +
                    ")");
        }

    }

    // 创建我的作品表结构
    public void createMyVideoTable(SQLiteDatabase db) {
        if (db != null) {
            // Already contains the columns that addMyVideoColumns adds, so a fresh table needs no
            // step-12 ALTER.
            db.execSQL("CREATE TABLE IF NOT EXISTS myvideo_prj (" +
                    "video_id INTEGER primary key autoincrement, " +
                    "file_path VARCHAR(256), " +
                    "file_size VARCHAR(256), " +
                    "video_name VARCHAR(256), " +
                    "show_time BIGINT(30)," +
                    "video_duration VARCHAR(256), " +
                    "is_show_name INTEGER, " +
                    "video_new_name VARCHAR(50), " +
                    "video_ordinal INTEGER" +
                    ") ");
            db.execSQL("CREATE INDEX IF NOT EXISTS index_myvideo_prj_showtime on myvideo_prj (" +
                    "show_time" +
                    ")");
        }
    }

    // 创建文件下载记录表
    public void createFileDownlogTable(SQLiteDatabase db) {
        if (db != null) {
            // material_id is a plain primary key without autoincrement, so callers supply the id;
            // updateSavePaths finds rows by it.
            db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (" +
                    "material_id INTEGER PRIMARY KEY not null, " +
                    "music_id INTEGER," +
                    "downpath VARCHAR(256), " +
                    "savepath VARCHAR(256), " +
                    "log_id VARCHAR(50), " +
                    "icon VARCHAR(256)," +
                    "savename VARCHAR(256), " +
                    "material_name VARCHAR(256), " +
                    "material_type INTEGER," +
                    "material_vercode INTEGER," +
                    "material_price DOUBLE," +
                    "material_paper VARCHAR(256)," +
                    "material_tag VARCHAR(256)," +
                    "material_detail VARCHAR(2000)," +
                    "material_pub_time VARCHAR(100)," +
                    "material_is_new INTEGER," +
                    "material_pic VARCHAR(256)," +
                    "material_sort INTEGER," +
                    "item_list VARCHAR(3000)," +
                    "is_first_url INTEGER," +
                    "filesize INTEGER, " +
                    "downlength INTEGER, " +
                    "material_giphy VARCHAR(256) default '', " +
                    "music_time_stamp VARCHAR(2000) default '', " +
                    "is_music INTEGER," +
                    "is_pro INTEGER," +
                    "downstate INTEGER," +
                    "downstateheader INTEGER)");
        }
    }

    // 给filedownlog做升级之用
    public void addLogIdColumn(SQLiteDatabase db) {
        try {
            // The default '' fills log_id on rows that already exist.
            db.execSQL("alter table filedownlog add log_id varchar(50) default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 给filedownlog做升级之用
    public void addMusicIdColumn(SQLiteDatabase db) {
        try {
            // Existing rows get music_id 0 from the default.
            db.execSQL("alter table filedownlog add music_id integer default '0'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 给filedownlog做升级之用
    public void addMaterialTagColumn(SQLiteDatabase db) {
        try {
            // Tables from createFileDownlogTable already have material_tag, so this fails there
            // and is ignored.
            db.execSQL("alter table filedownlog add material_tag varchar(256) default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 用户喜欢表格
    public void createUserLikeTable(SQLiteDatabase db) {
        if (db != null) {
            // video_id is not autoincrement, so each row's id comes from the caller.
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS userlike (video_id INTEGER primary key not null, youtube_video_id VARCHAR(100),user_id INTEGER,like_time BIGINT(30))");
        }

    }

    // 图片表结构
    private void createImageDetailsTable(SQLiteDatabase db) {
        if (db != null) {
            // Already includes uri, so addUriColumns fails on this table and catches the error.
            db.execSQL("CREATE TABLE IF NOT EXISTS imagedetails(" +
                        "recordimage_id INTEGER primary key autoincrement, " +
                        "imageName VARCHAR(256)," +
                        "imagePath VARCHAR(256), " +
                        "imageDate VARCHAR(256), " +
                        "imageSize VARCHAR(256), " +
                        "uri VARCHAR(256)) ");
        }

    }

    // 视频表结构
    private void createVideoDetailsTable(SQLiteDatabase db) {
        if (db != null) {
            // Already includes videoIsMp3 and uri, which is why steps 19 and 21 guard or catch
            // their ALTERs.
            db.execSQL("CREATE TABLE IF NOT EXISTS videodetails(" +
                            "recordvideo_id INTEGER primary key autoincrement, " +
                            "videoName VARCHAR(256)," +
                            "videoPath VARCHAR(256), " +
                            "videoTime VARCHAR(256), " +
                            "videoDate VARCHAR(256), " +
                            "videoSize VARCHAR(256)," +
                            "videoIsMp3 INTEGER," +
                            "uri VARCHAR(256)) ");
        }

    }

    /**
     * Synchronized on the same instance as closeQuietly, so an open and a close never interleave.
     * databasePath must be set first: a null path makes File throw, and the catch turns that into a
     * null return.
     */
    public synchronized SQLiteDatabase openDatabase() {
        try {
            // Builds a second file name from FileManager's database dir, while the existence check
            // below uses databasePath.
            String databaseDir = FileManager.getDatabaseDir(VideoEditorApplication.getInstance());
            //database存放目录
            String databaseFilenames = databaseDir + "VideoShowUserDB.db";

            //生成database对象
            File dir = new File(databasePath);
            File parent = dir.getParentFile();
            // When the file at databasePath is missing, its parent directories are created first;
            // the result of mkdirs is only logged.
            if (!dir.exists()) {
                if (parent != null) {
                    boolean mkdir = parent.mkdirs();
                    Logger.debug(null, String.valueOf(mkdir));
                }
            }
            if (dir.exists()) {
                // OPEN_READWRITE has no create flag, so this throws if the file at
                // databaseFilenames is missing, and the catch then returns null.
                database = SQLiteDatabase.openDatabase(databaseFilenames, null, SQLiteDatabase.OPEN_READWRITE);
                Logger.debug(null, String.valueOf("openDatabase" + " " + "SQLiteDatabase"));
            } else {
                database = SQLiteDatabase.openOrCreateDatabase(dir, null);
                Logger.debug(null, String.valueOf("create" + " " + "SQLiteDatabase"));
            }
            // The handle opened above is closed; the one returned is always opened here from
            // databasePath. It is created if missing, and the field is overwritten on every call.
            database.close();
            database = SQLiteDatabase.openOrCreateDatabase(dir, null);
            return database;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
