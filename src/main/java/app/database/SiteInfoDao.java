/*
 * Stores and reads material download records in the filedownlog table through DatabaseHelper's
 * shared database. toValues turns a SiteInfoBean into columns, and toBean turns a row back into a
 * bean. Every public method opens the database, runs one query or write, and closes the cursor and
 * database in a finally block. When the database cannot be opened, it returns an empty list, null
 * or 0 instead. Writes and deletes are synchronized on the instance; reads are not. Finished
 * records feed the material lists as Material objects built by toMaterial, while getAllSiteInfos
 * returns every record so MaterialCache can restore download states.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The material download records (table filedownlog): one row per material, keyed by material_id.
 * A finished download has downstate 3; a paused one keeps its row with its own state and the
 * bytes fetched so far. GIPHY items carry their GIPHY id in material_giphy.
 */
public class SiteInfoDao {

    private static final String TABLE = "filedownlog";
    /**
     * The downstate of a finished download; MaterialCache uses the same value for a downloaded
     * material, and the list queries below filter on it.
     */
    private static final int STATE_DONE = 3;

    private final Context context;

    public SiteInfoDao(Context context) {
        this.context = context;
    }

    /**
     * Returns whatever DatabaseHelper opens, possibly null, which is why every caller checks
     * before use; each caller closes the database it got.
     */
    private SQLiteDatabase open() {
        return DatabaseHelper.getInstance(context).openDatabase();
    }

    /**
     * Closes the cursor before the database it came from; either may be null, so a caller that
     * returns before querying can pass its null cursor.
     */
    private static void close(SQLiteDatabase db, Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * Gives the material_id column value for a bean, so a GIPHY item without a numeric id still
     * gets a key.
     */
    private static long parseId(SiteInfoBean bean) {
        try {
            // Trimming lets a padded id such as " 42 " parse to 42; a null or non-numeric
            // materialID throws and falls to the fallback, whose mask keeps the key non-negative
            // (a hash of -5 becomes 2147483643) and which gives 0 when there is no GIPHY id
            // either.
            return Long.parseLong(bean.materialID.trim());
        } catch (Exception e) {
            // GIPHY items may carry no numeric id: their GIPHY id keys the row instead
            return TextUtils.isEmpty(bean.materialGiphyId) ? 0 : (bean.materialGiphyId.hashCode() & 0x7fffffffL);
        }
    }

    /**
     * Maps every bean field to its column except the row _id; the GIPHY id and music time stamp
     * are stored as "" rather than NULL, matching the "" that getSiteInfo and deleteGiphyMaterial
     * substitute for a null id.
     */
    private static ContentValues toValues(SiteInfoBean bean) {
        ContentValues values = new ContentValues();
        values.put("material_id", parseId(bean));
        values.put("music_id", bean.musicID);
        values.put("downpath", bean.zipUrl);
        values.put("savepath", bean.sFilePath);
        values.put("log_id", bean.logId);
        values.put("icon", bean.materialIcon);
        values.put("savename", bean.sFileName);
        values.put("material_name", bean.materialName);
        values.put("material_type", bean.materialType);
        values.put("material_vercode", bean.materialVerCode);
        values.put("material_price", bean.materialPrice);
        values.put("material_paper", bean.materialPaper);
        values.put("material_tag", bean.materialTag);
        values.put("material_detail", bean.materialDetail);
        values.put("material_pub_time", bean.materialPubTime);
        values.put("material_is_new", bean.materialIsNew);
        values.put("material_pic", bean.materialPic);
        values.put("material_sort", bean.materialSort);
        values.put("item_list", bean.itemList);
        values.put("is_first_url", bean.isFirstUrl);
        values.put("filesize", bean.fileSize);
        values.put("downlength", bean.downloadLength);
        values.put("material_giphy", bean.materialGiphyId == null ? "" : bean.materialGiphyId);
        values.put("music_time_stamp", bean.musicTimeStamp == null ? "" : bean.musicTimeStamp);
        // is_music is derived here, not read from the bean: it is 1 exactly when materialType is
        // 7, else 0.
        values.put("is_music", bean.materialType == 7 ? 1 : 0);
        values.put("downstate", bean.state);
        values.put("downstateheader", bean.downloadstateHeader);
        return values;
    }

    /**
     * Returns "" for a column the cursor lacks (getColumnIndex gives -1) or a NULL value, so beans
     * built by toBean carry no null strings.
     */
    private static String str(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        if (index < 0 || c.isNull(index)) {
            return "";
        }
        return c.getString(index);
    }

    /**
     * Same rule for integers: a missing column or a NULL reads as 0.
     */
    private static int integer(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? 0 : c.getInt(index);
    }

    private static SiteInfoBean toBean(Cursor c) {
        SiteInfoBean bean = new SiteInfoBean();
        // material_id is read back as text, so a record stored with 42 gives materialID "42", the
        // form MaterialCache uses as a map key.
        bean.materialID = str(c, "material_id");
        bean.musicID = integer(c, "music_id");
        bean.zipUrl = str(c, "downpath");
        bean.sFilePath = str(c, "savepath");
        bean.logId = str(c, "log_id");
        bean.materialIcon = str(c, "icon");
        bean.sFileName = str(c, "savename");
        bean.materialName = str(c, "material_name");
        bean.materialType = integer(c, "material_type");
        bean.materialVerCode = integer(c, "material_vercode");
        // The price is a double, which neither helper reads, so the same missing-or-NULL check is
        // done inline and yields 0.
        int priceIndex = c.getColumnIndex("material_price");
        bean.materialPrice = priceIndex < 0 || c.isNull(priceIndex) ? 0 : c.getDouble(priceIndex);
        bean.materialPaper = str(c, "material_paper");
        bean.materialTag = str(c, "material_tag");
        bean.materialDetail = str(c, "material_detail");
        bean.materialPubTime = str(c, "material_pub_time");
        bean.materialIsNew = integer(c, "material_is_new");
        bean.materialPic = str(c, "material_pic");
        bean.materialSort = integer(c, "material_sort");
        bean.itemList = str(c, "item_list");
        bean.isFirstUrl = integer(c, "is_first_url");
        bean.fileSize = integer(c, "filesize");
        bean.downloadLength = integer(c, "downlength");
        bean.materialGiphyId = str(c, "material_giphy");
        // materialCategory is not a column: it is 1 whenever a GIPHY id is present, which makes
        // DownloadManager.keyOf key the bean by its GIPHY id instead of materialID.
        bean.materialCategory = TextUtils.isEmpty(bean.materialGiphyId) ? 0 : 1;
        bean.musicTimeStamp = str(c, "music_time_stamp");
        bean.state = integer(c, "downstate");
        bean.downloadstateHeader = integer(c, "downstateheader");
        return bean;
    }

    /** A finished record as the material lists show it (Material has no setters for most fields). */
    private static Material toMaterial(Cursor c) {
        SiteInfoBean bean = toBean(c);
        JsonObject json = new JsonObject();
        // The id is read as an integer straight from material_id rather than from the bean's
        // string copy.
        json.addProperty("id", integer(c, "material_id"));
        json.addProperty("material_type", bean.materialType);
        json.addProperty("material_name", bean.materialName);
        json.addProperty("material_icon", bean.materialIcon);
        json.addProperty("is_new", bean.materialIsNew);
        json.addProperty("material_pic", bean.materialPic);
        json.addProperty("music_id", bean.musicID);
        json.addProperty("ver_code", bean.materialVerCode);
        json.addProperty("is_pro", integer(c, "is_pro"));
        json.addProperty("is_music", integer(c, "is_music"));
        json.addProperty("music_timeStamp", bean.musicTimeStamp);
        json.addProperty("price", bean.materialPrice);
        json.addProperty("material_paper", bean.materialPaper);
        json.addProperty("material_detail", bean.materialDetail);
        json.addProperty("pub_time", bean.materialPubTime);
        json.addProperty("material_sort", bean.materialSort);
        json.addProperty("file_size", bean.fileSize);
        json.addProperty("down_zip_url", bean.zipUrl);
        json.addProperty("tag_name_merge", bean.materialTag);
        json.addProperty("itemlist_str", bean.itemList);
        // Joins the stored folder, the material id and the suffix "material": folder /m and id 42
        // give /m/42material.
        json.addProperty("save_path", bean.sFilePath + File.separator + bean.materialID + "material");
        // musicPath and audioPath both get the same value from the bean's getMusicPath.
        json.addProperty("musicPath", bean.getMusicPath());
        json.addProperty("audioPath", bean.getMusicPath());
        return new Gson().fromJson(json, Material.class);
    }

    // ---- writing ----

    /** Stores the record, replacing an earlier one of the same material. */
    public synchronized void addMaterial(SiteInfoBean bean) {
        if (bean == null) {
            return;
        }
        SQLiteDatabase db = open();
        if (db == null) {
            return;
        }
        try {
            // CONFLICT_REPLACE makes SQLite delete any row the new one clashes with on a unique or
            // primary key and then insert, so the whole record is rewritten from the bean rather
            // than merged; pauseDownload stores a paused bean's state and bytes this way.
            db.insertWithOnConflict(TABLE, null, toValues(bean), SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            close(db, null);
        }
    }

    /** The next sort position for a type: one past the highest stored. */
    public int getMaterialSort(int materialType) {
        SQLiteDatabase db = open();
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select max(material_sort) from " + TABLE + " where material_type = ?",
                    new String[]{String.valueOf(materialType)});
            // max() over no rows still returns one row holding NULL, hence the isNull check: with
            // no records of the type the answer is 0, and with sorts 0, 1 and 4 it is 5. Records
            // of every downstate count, not only finished ones.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0) + 1;
            }
            return 0;
        } finally {
            close(db, cursor);
        }
    }

    public synchronized void deleteMaterial(int materialId) {
        SQLiteDatabase db = open();
        if (db == null) {
            return;
        }
        try {
            // Removes every row with this material_id; an absent id deletes nothing.
            db.delete(TABLE, "material_id = ?", new String[]{String.valueOf(materialId)});
        } finally {
            close(db, null);
        }
    }

    public synchronized void deleteGiphyMaterial(String giphyId) {
        SQLiteDatabase db = open();
        if (db == null) {
            return;
        }
        try {
            // Matches on material_giphy, so it reaches GIPHY rows whatever key parseId gave them.
            db.delete(TABLE, "material_giphy = ?", new String[]{giphyId == null ? "" : giphyId});
        } finally {
            close(db, null);
        }
    }

    // ---- single records ----

    private SiteInfoBean queryOne(String where, String arg) {
        SQLiteDatabase db = open();
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // A null column list fetches every column, which toBean reads by name; only the first
            // matching row becomes a bean.
            cursor = db.query(TABLE, null, where, new String[]{arg}, null, null, null);
            return cursor.moveToFirst() ? toBean(cursor) : null;
        } finally {
            close(db, cursor);
        }
    }

    /** The record of a material, or null. */
    public SiteInfoBean getSiteInfoByMaterialId(int materialId) {
        return queryOne("material_id = ?", String.valueOf(materialId));
    }

    /** The record of a GIPHY item, or null. */
    public SiteInfoBean getSiteInfo(String giphyId) {
        return queryOne("material_giphy = ?", giphyId == null ? "" : giphyId);
    }

    // ---- lists ----

    /** The finished materials of a type, newest sort position first. */
    public List<Material> getMaterialsByType(int materialType) {
        List<Material> list = new ArrayList<>();
        SQLiteDatabase db = open();
        if (db == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            // Only finished rows of the type are listed, highest material_sort first, so a sort
            // taken from getMaterialSort puts a new material at the top.
            cursor = db.query(TABLE, null, "material_type = ? and downstate = ?",
                    new String[]{String.valueOf(materialType), String.valueOf(STATE_DONE)},
                    null, null, "material_sort desc");
            while (cursor.moveToNext()) {
                list.add(toMaterial(cursor));
            }
        } finally {
            close(db, cursor);
        }
        return list;
    }

    /** The finished GIPHY items, newest first. */
    public List<SiteInfoBean> getSiteInfos() {
        List<SiteInfoBean> list = new ArrayList<>();
        SQLiteDatabase db = open();
        if (db == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            // The <> '' test selects rows that carry a GIPHY id; ordering by material_id desc puts
            // the largest key first.
            cursor = db.query(TABLE, null, "material_giphy <> '' and downstate = ?",
                    new String[]{String.valueOf(STATE_DONE)}, null, null, "material_id desc");
            while (cursor.moveToNext()) {
                list.add(toBean(cursor));
            }
        } finally {
            close(db, cursor);
        }
        return list;
    }

    /** The finished GIPHY items keyed by GIPHY id. */
    public Hashtable<String, SiteInfoBean> getSiteInfoTable() {
        Hashtable<String, SiteInfoBean> map = new Hashtable<>();
        for (SiteInfoBean bean : getSiteInfos()) {
            // Hashtable rejects null keys, but every id here is non-empty since str never returns
            // null and the query excluded ''; two rows with one GIPHY id leave the later in the
            // list, the one with the lower material_id.
            map.put(bean.materialGiphyId, bean);
        }
        return map;
    }

    /** Every record (finished or not), for restoring the download states. */
    public List<SiteInfoBean> getAllSiteInfos() {
        List<SiteInfoBean> list = new ArrayList<>();
        SQLiteDatabase db = open();
        if (db == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            // No filter or order: MaterialCache.saveMaterials keys these beans by materialID, so
            // only one bean per id survives there.
            cursor = db.query(TABLE, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                list.add(toBean(cursor));
            }
        } finally {
            close(db, cursor);
        }
        return list;
    }
}
