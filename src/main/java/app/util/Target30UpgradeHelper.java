/*
 * Rewrites stored storage paths so they point at the app's external directory instead of the fixed
 * /storage/emulated/0 prefix. upgradeDatabasePaths runs one SQL UPDATE per table, applying
 * replace() to the listed path columns. convertDraftBox walks the draft project folder; for each
 * file it reads the object-stream content as a string, replaces the old root and hidden-folder
 * prefixes, and writes the result back over the same file. Both rely on path fields computed once
 * per instance from FileManager.
 */
package app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obsavel.videoeditor.tool.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import app.audiomix.FileManager;

/**
 * 升级工具类：替换数据库及草稿文件中的存储路径前缀
 */
public class Target30UpgradeHelper {

    /**
     * Captured when the instance is built; later changes reported by FileManager are not picked
     * up.
     */
    private final String externalRootPath = FileManager.getExternalDirPath();
    /**
     * Draft text under this prefix is mapped onto externalRootPath.
     */
    private final String oldRootPath = "/storage/emulated/0/" + FileManager.appFolderName;
    /**
     * newFolderName maps onto newRootPath: with an external root of /x and hidden folder .h,
     * "/storage/emulated/0/.h/a" becomes "/x/.h/a".
     */
    private final String newRootPath;
    private final String newFolderName;

    private static Target30UpgradeHelper instance;

    /**
     * Lazily creates the shared instance under a class lock, with a second null check inside the
     * lock.
     */
    public static Target30UpgradeHelper getInstance() {
        if (instance == null) {
            synchronized (Target30UpgradeHelper.class) {
                if (instance == null) {
                    instance = new Target30UpgradeHelper();
                }
            }
        }
        return instance;
    }

    public Target30UpgradeHelper() {
        newFolderName = "/storage/emulated/0/" + FileManager.hiddenAppFolderName;
        newRootPath = this.externalRootPath + "/" + FileManager.hiddenAppFolderName;
    }

    /**
     * Builds one UPDATE that applies replace() to every listed column. before and after are
     * inserted verbatim, so callers pass already-quoted SQL literals. Returns false only for
     * missing arguments; SQL errors are logged and still return true.
     */
    private boolean replacePathInColumns(final SQLiteDatabase db, String tableName,
                                         String[] columns, String before, String after) {
        if (db == null
                || TextUtils.isEmpty(tableName)
                || columns == null
                || columns.length == 0
                || TextUtils.isEmpty(before)
                || TextUtils.isEmpty(after)) {
            return false;
        }
        // For t_mp3tomp4 this yields "UPDATE t_mp3tomp4 SET
        // mp3Path=replace(mp3Path,B,A),mp4Path=replace(mp4Path,B,A)".
        StringBuilder updateSql = new StringBuilder(
                "UPDATE " + tableName + " SET ");
        int len = columns.length;
        for (int i = 0; i < len; i++) {
            String column = columns[i];
            updateSql.append(column).append("=replace(")
                    .append(column).append(",").append(before).append(",").append(after).append("),");
        }
        try {
            // Drops the trailing comma left by the loop before executing.
            db.execSQL(updateSql.deleteCharAt(updateSql.length() - 1)
                    .toString());
            Logger.debug("Target30UpgradeHelper", tableName + " 表字段值更新完成");
        } catch (Exception e) {
            Logger.error("Target30UpgradeHelper", e.getMessage());
        }
        return true;
    }


    private boolean convertDraftFile(File inFile) {
        FileInputStream inputStream = null;
        ObjectInputStream objectInputStream = null;
        ObjectOutputStream objectOutputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(inFile);
            objectInputStream = new ObjectInputStream(inputStream);
            // The whole draft is held in memory as one string, so the file can be reopened for
            // writing below.
            String originString = app.media.FileUtils2.readStreamToString(objectInputStream);
            String resultString = originString;
            // The visible-folder prefix is replaced first, then the hidden-folder prefix on the
            // already-updated text.
            if (originString.contains(oldRootPath)) {
                resultString = originString.replace(oldRootPath, externalRootPath);
            }
            if (resultString.contains(newFolderName)) {
                resultString = resultString.replace(newFolderName, newRootPath);
            }
            // Opened with append false, so the converted text replaces the file's previous
            // content.
            outputStream = app.storage.ScopedOutputStreams.openOutput(inFile,false);
            objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.write(resultString.getBytes("UTF-8"));
            // Closes on the success path; the finally block closes again through closeQuietly,
            // which is harmless for already-closed streams.
            inputStream.close();
            objectInputStream.close();
            outputStream.flush();
            objectOutputStream.close();
            outputStream.close();

            Logger.debug("Target30UpgradeHelper", "草稿文件：" + inFile.getPath() + "  转换完毕");
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(objectOutputStream);
            closeQuietly(outputStream);
            closeQuietly(objectInputStream);
            closeQuietly(inputStream);
        }
        return false;
    }

    /**
     * Null is skipped and an IOException is printed rather than thrown, so each close in the
     * finally block runs even if an earlier one fails.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 替换数据库资源路径前缀
     */
    public void upgradeDatabasePaths(Context context) {
        //需要修改的字段
        // filedownlog -> savepath, videodetails -> videoPath，drafbox_prj -> file_path,
        // music_history -> path, t_mp3tomp4 -> mp3Path、mp4Path
        SQLiteDatabase db = app.database.DatabaseHelper.getInstance(context).openDatabase();
        // Quotes the root as a SQL string literal. Each call then rewrites every occurrence of the
        // prefix, e.g. "/storage/emulated/0/Movies/a.mp4" becomes "<root>/Movies/a.mp4".
        String newString = "'" + externalRootPath + "'";
        replacePathInColumns(db, "filedownlog", new String[]{"savepath"},
                "'/storage/emulated/0'", newString);
        replacePathInColumns(db, "drafbox_prj", new String[]{"file_path"},
                "'/storage/emulated/0'", newString);
        replacePathInColumns(db, "music_history", new String[]{"path"},
                "'/storage/emulated/0'", newString);
        replacePathInColumns(db, "videodetails", new String[]{"videoPath"},
                "'/storage/emulated/0'", newString);
        replacePathInColumns(db, "t_mp3tomp4", new String[]{"mp3Path", "mp4Path"},
                "'/storage/emulated/0'", newString);
        // The database is closed only after all five tables are updated.
        app.database.DatabaseHelper.getInstance(context).closeQuietly(db, null);
    }

    /**
     * 转换草稿箱中的路径
     */
    public boolean convertDraftBox() {
        // Draft projects live under workspace/DraftBoxPrj inside the hidden folder of the external
        // directory.
        String projectPath = FileManager.getExternalDirPath()
                + "/" + FileManager.hiddenAppFolderName + "/workspace/DraftBoxPrj";
        return this.convertPathRecursive(projectPath);
    }

    /**
     * 遍历文件路径，修改草稿文件的路径前缀
     *
     * @param path 文件或目录路径
     */
    public boolean convertPathRecursive(final String path) {
        // A missing path returns false; otherwise the result is true regardless of how the
        // individual files convert.
        File currentRoot = new File(path);
        if (!currentRoot.exists()) {
            return false;
        }
        if (currentRoot.isDirectory()) {
            File[] files = currentRoot.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (files[i].isDirectory()) {
                    // Subdirectories recurse with a trailing slash, so every regular file at any
                    // depth is converted.
                    convertPathRecursive(file.getPath() + "/");
                } else {
                    this.convertDraftFile(file);
                }

            }
        } else {
            this.convertDraftFile(currentRoot);
        }
        return true;
    }
}
