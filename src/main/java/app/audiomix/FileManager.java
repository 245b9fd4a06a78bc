/*
 * Builds the absolute paths of the app's folders and files on device storage. On Android Q and
 * above most paths sit under the app-specific external files folder, the cache folder or the save
 * path from AppPrefs; below Q they sit under a shared storage root chosen by getStorageRootDir or
 * by a numeric root type. externalDir and externalDirPath are filled by initExternalDir, which
 * runs lazily through getExternalDir, so getExternalDirPath returns an empty string until one of
 * those has run. appFolderName is mutable: getAppRootDirForced may rename it, and later paths
 * built from it use the new name, while constants computed at class load keep the first one. The
 * class also keeps marker files (the .dat flags and newuser.bin), copies and deletes trees through
 * scoped file helpers, and builds time-stamped output names.
 */
package app.audiomix;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.text.TextUtils;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import hl.productor.fxlib.FxConfig;
import debug.DebugLog;
import app.prefs2.UserInfoPrefs;
import app.storage.ScopedFiles;
import app.storage.ScopedInputStreams;
import app.storage.ScopedOutputStreams;
import app.util.DeviceUtil;
import util.FileUtil;
import app.util.Md5Util;
import app.util.StorageInfo;
import app.util.TimeUtil;
import storage.StorageHelper;

public class FileManager {
    /**
     * Not final: getAppRootDirForced appends "_2", then "_3", when it cannot create the root
     * folder. The constants below copy the value once at class load and do not follow later
     * renames.
     */
    public static String appFolderName = "MasterRecorder";
    public static String basePath = null;
    /**
     * The leading dot hides the folder from ordinary listings on Unix-like systems. The hidden
     * variants hold working data, and the plain name holds user-facing output.
     */
    public static final String hiddenAppFolderName = "." + appFolderName;
    public static final String appFolderPath = File.separator + appFolderName + File.separator;
    public static final String hiddenAppPath = File.separator + "."+ appFolderName;
    public static final String hiddenAppFolderPath = File.separator + "."+ appFolderName+File.separator;
    public static final String videoeditFolderName = appFolderName + "Videoedit";
    /**
     * Relative and with a trailing separator. Callers prepend a base and a separator, as in base +
     * "/" + videoeditFolderPath.
     */
    public static final String videoeditFolderPath = appFolderName + File.separator + "Videoedit" + File.separator;
    public static final String cameraFolderPath = appFolderName + File.separator + "camera" + File.separator;
    public static final String dcimCameraPath = "DCIM" + File.separator + "Camera" + File.separator;
    /**
     * Final, and assigned exactly once in the static block below, from FileUtil's storage root.
     */
    public static final String musicPreloadPath;
    /**
     * Cache of storage locations, filled once by getExternalSdCardDir on first use and looked up
     * by the key "externalSdCard".
     */
    static Map<String, File> storageVolumes = null;
    public static final String textPicFolderName = "textPic" + File.separator;
    public static final String picturesAppPath = Environment.DIRECTORY_PICTURES + File.separator + appFolderName;
    /**
     * Null until initExternalDir succeeds. It can stay null if that call throws.
     */
    private static File externalDir = null;
    /**
     * Stays empty until initExternalDir succeeds, so every path built on it before then starts at
     * the filesystem root.
     */
    private static String externalDirPath = "";

    static {
        // Runs when the class loads, in textual order with the field initializers, so
        // musicPreloadPath is set before any static method can read it.
        String externalRootPath = FileUtil.getStorageRootPath();
        musicPreloadPath = externalRootPath + "/music/preload/";
    }

    /**
     * Passing null options leaves decoding to FileUtil's defaults.
     */
    public static Bitmap loadBitmap(String url) {
        return FileUtil.decodeBitmapFile(url, null);
    }

    public static Bitmap loadBitmapWithOptions(String url, BitmapFactory.Options opt) {
        return FileUtil.decodeBitmapFile(url, opt);
    }

    public static Bitmap loadResourceBitmap(int resId) {
        return FileUtil.decodeResourceBitmap(VideoEditorApplication.getInstance()
                .getApplicationContext(), resId);
    }

    /**
     * The hidden root without forcing: on Q and above it is the app files dir plus the hidden
     * folder name; below Q it is the storage root plus the hidden folder name.
     */
    public static String getAppRootDir() {
        return getHiddenAppRootDir(false);
    }

    /**
     * Adds a trailing separator so callers can append folder names directly.
     */
    public static String getExternalCacheDir2() {
        return VideoEditorApplication.getInstance().getExternalCacheDir().getAbsolutePath()+java.io.File.separator;
    }

    /**
     * Creates the hidden app root folder before returning it, so callers can write into it at
     * once.
     */
    public static String ensureAppRootDir() {
        String appRootDir = getAppRootDir();
        FileUtil.createDirectory(appRootDir);
        return appRootDir;
    }

    /**
     * forceUseInternal = true, or a device below Q, selects the storage root branch. Example on Q
     * with an external files dir of /ext/files: the result is "/ext/files/" + hiddenAppFolderName
     * + "/". With a null context the base comes from getExternalAppDir instead of getAppFilesDir.
     */
    public static String getHiddenAppRootDir(Context context, boolean forceUseInternal){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(!forceUseInternal){
                String path = ((context==null)?(getExternalAppDir()):(getAppFilesDir(context)))+ hiddenAppFolderName + File.separator;
                return path;
            }
        }
        return getStorageRootDir() + File.separator + hiddenAppFolderName + File.separator;
    }

    /**
     * Resolved through Context.getDatabasePath, so the file lives in the app's private databases
     * folder and not under any root built here.
     */
    public static File getUserDatabaseFile(Context context) {
        return context.getDatabasePath("VideoShowUserDB.db");
    }

    /**
     * Delegates with a null context, which makes the Q branch take its base from
     * getExternalAppDir.
     */
    public static String getHiddenAppRootDir(boolean forceUseInternal){
        return getHiddenAppRootDir(null, forceUseInternal);
    }

    public static String getDatabaseDir(Context context) {
        return getDatabaseDir(context, false);
    }

    /**
     * Appends "workspace/databases/" to the hidden root. Example: root "/ext/files/.X/" gives
     * "/ext/files/.X/workspace/databases/". The path is not created here.
     */
    public static String getDatabaseDir(Context context, boolean forceUseInternal) {
        String databasesPath = "workspace" + File.separator + "databases" + File.separator;
        return (context == null ? getHiddenAppRootDir(forceUseInternal)
                : getHiddenAppRootDir(context, forceUseInternal)) + databasesPath;
    }

    public static String getFontsDir() {
        return getFontsDir(false);
    }

    /**
     * On Q and above, unless forced, fonts go under getDefaultRootDir (the external app dir plus
     * appFolderName). Otherwise they go under storage root/appFolderName/fonts/. Both branches
     * create the folder before returning.
     */
    public static String getFontsDir(boolean forceInput) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !forceInput) {
            String fontsDir = getDefaultRootDir() + "fonts" + File.separator;
            FileUtil.createDirectory(fontsDir);
            return fontsDir;
        }
        String fontsDir = getStorageRootDir() + File.separator + appFolderName + File.separator
                + "fonts" + File.separator;
        FileUtil.createDirectory(fontsDir);
        return fontsDir;
    }

    /**
     * Lazy initialisation: the first call runs initExternalDir. The result can still be null if
     * that call failed.
     */
    public static File getExternalDir() {
        File retFile = externalDir;
        if (retFile == null) {
            initExternalDir();
            retFile = externalDir;
        }
        return retFile;
    }

    /**
     * Does not trigger initialisation, unlike getExternalDir, so it returns "" if nothing has
     * called initExternalDir yet.
     */
    public static String getExternalDirPath(){
        return externalDirPath;
    }

    /**
     * Q and above use the app-specific external files folder, which needs no storage permission.
     * Older versions use the shared external storage root. Any exception is swallowed, including
     * the one raised when getExternalFilesDir returns null because storage is unavailable, and
     * externalDirPath then keeps its previous value.
     */
    public static void initExternalDir() {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                externalDir = VideoEditorApplication.getInstance().getExternalFilesDir(null);
            }else{
                externalDir = Environment.getExternalStorageDirectory();
            }
            DebugLog.log("directoryFile:" + externalDir);
            externalDirPath = externalDir.getAbsolutePath();
        } catch (Exception e) {
        }

    }

    /**
     * A read-only mount also counts, so a true result does not promise that paths are writable.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Root type 1 selects the external files dir path, 2 the SD card dir, and any other value
     * (callers here pass 3) the storage root chosen by getStorageRootDir. No separator is
     * appended, so callers add one.
     */
    private static String getStorageBaseDir(int rootType) {
        String storageRootPath = "";
        if (1 == rootType) {
            storageRootPath = getExternalDirPath();
        } else if (2 == rootType) {
            storageRootPath = getExternalSdCardDir();
        } else {
            storageRootPath = getStorageRootDir();
        }
        return storageRootPath;
    }

    /**
     * Whether the hidden app folder exists (on Android Q and above, the app root dir).
     */
    public static boolean isAppRootDirExists(Context context) {
        // On Q and above only the app root is checked, and it is built from getHiddenAppRootDir,
        // so no volume scan is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String appRootDir = getAppRootDir();
            return new File(appRootDir).exists();
        }
        // Below Q every mounted volume is scanned, and the first one holding the hidden folder
        // answers true. The two log lines record each path tried.
        for (StorageHelper.VolumeInfo volume : StorageHelper.getVolumes(context)) {
            String volumePath = volume.getPath();
            Logger.error("FileManager", volumePath);
            File hiddenDir = new File(volumePath + File.separator + hiddenAppFolderName + File.separator);
            Logger.error("FileManager", hiddenDir.getAbsolutePath());
            if (hiddenDir.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flag file is the folder argument plus ".dat" in the app root. Example: folder "d" gives
     * "<root>d.dat", the same file hasDDatFlag checks.
     */
    public static boolean hasDataFile(String folder){
        String appPath = getAppRootDir();
        Logger.error("FileManager", appPath);
        String dPath = appPath + folder + ".dat";
        boolean b = new File(dPath).exists();
        Logger.error("FileManager", "exists d.dat: " + b);
        return b;
    }

    /**
     * Creates the app root if needed, then the empty marker. An existing marker gives true without
     * touching the disk. createNewFile returns false if the file appeared in the meantime. An
     * IOException gives false.
     */
    public static boolean ensureDataFlagFile(String folder) {
        String appFolderPath = getAppRootDir();
        Logger.error("FileManager", appFolderPath);
        String fPath = appFolderPath + folder + ".dat";
        File sFolder = new File(appFolderPath);
        File df = new File(fPath);

        if (!df.exists()) {
            //新建文件夹
            try {
                // mkdirs returns false when the folder already exists, so the logged value alone
                // does not signal failure.
                Logger.error("FileManager", "mkdirs:"+sFolder.mkdirs());
                boolean c = df.createNewFile();
                Logger.error("FileManager", "create:"+c);
                return c;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }else{
            return true;
        }
    }

    /**
     * Checks the fixed marker "d.dat" in the app root, the same file that hasDataFile("d") and
     * ensureDataFlagFile("d") use.
     */
    public static boolean hasDDatFlag() {
        String appFolderPath = getAppRootDir();
        String fPath = appFolderPath + "d.dat";
        boolean b = new File(fPath).exists();
        Logger.error("FileManager", "exists d.dat: " + b);
        return b;
    }

    /**
     * Same steps as ensureDataFlagFile with the name fixed to "d.dat". It returns true when the
     * marker already exists or has just been created.
     */
    public static boolean ensureDDatFlagFile() {
        String appFolderPath = getAppRootDir();
        String fPath = appFolderPath + "d.dat";
        File sFolder = new File(appFolderPath);
        File df = new File(fPath);

        if (!df.exists()) {
            //新建文件夹
            try {
                Logger.error("FileManager", "mkdirs:"+sFolder.mkdirs());
                boolean c = df.createNewFile();
                Logger.error("FileManager", "create:"+c);
                return c;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }else{
            return true;
        }
    }

    /**
     * A plain substring test on the whole path, and case-sensitive. Because "cache" alone is in
     * the list, any path with "cache" anywhere matches, for example "/e/mycache/a.mp4". The
     * ".imagecache" and ".transsvideocache" entries are already covered by it.
     */
    public static boolean isCacheFile(String filePath){
        return filePath.contains(".imagecache")
                ||filePath.contains(".transsvideocache")
                || filePath.contains("LogcatPack")
                ||filePath.contains("cache")
                ||filePath.contains(".expTmp");
    }

    /**
     * Marker "compress.dat" in the app root. Its existence alone is the flag; the content is never
     * read.
     */
    public static boolean hasCompressFlag() {
        String appFolderPath = getAppRootDir();
        String cFilePath = appFolderPath + "compress.dat";
        boolean b = new File(cFilePath).exists();
        Logger.error("FileManager", "compress.dat " + b);
        return b;
    }

    /**
     * Same create-if-missing logic as the other flag files, but for "compress.dat".
     */
    public static boolean ensureCompressFlagFile() {
        String appFolderPath = getAppRootDir();
        String cFilePath = appFolderPath + "compress.dat";
        File sFolder = new File(appFolderPath);
        File df = new File(cFilePath);

        if (!df.exists()) {
            //新建文件夹
            try {
                Logger.error("FileManager", "mkdirs:"+sFolder.mkdirs());
                boolean c = df.createNewFile();
                Logger.error("FileManager", "create:"+c);
                return c;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }else{
            return true;
        }
    }

    /**
     * Checks whether this is a new user and creates the newuser.bin marker if so.
     */
    public static boolean isNewUser(Context context) {
        String appRootDir = getAppRootDir();
        boolean newUserFlag = UserInfoPrefs.getNewUserFlag(context);
        boolean isNew = true;
        // The preference flag wins first. A missing app root counts as a new install and is
        // created. A present newuser.bin marker also counts as new.
        if (newUserFlag) {
            Logger.info("FileManager", "isNewUser-1:" + true);
        } else if (!FileUtil.pathExists(appRootDir)) {
            FileUtil.createDirectory(appRootDir);
            Logger.info("FileManager", "isNewUser-2:" + true);
        } else if (FileUtil.pathExists(appRootDir + "newuser.bin")) {
            Logger.info("FileManager", "isNewUser-3:" + true);
        } else {
            isNew = false;
        }
        Logger.info("FileManager", "isNewUser-4:" + isNew);
        // Writes the marker whenever the result is new. From then on the third branch matches, so
        // every later call reports a new user until the marker is removed.
        if (isNew && !FileUtil.pathExists(appRootDir + "newuser.bin")) {
            Logger.info("FileManager", "isNewUser ret:" + FileUtil.createNewFile(appRootDir + "newuser.bin"));
        }
        Logger.info("FileManager", "isNewUser-5:" + isNew);
        return isNew;
    }

    /**
     * FFVideo dir plus "Preview/". On Q and above rootType has no effect, because getFFVideoDir
     * then uses the AppPrefs save path.
     */
    public static String getPreviewDir(int rootType){
        String previewDirPath = getFFVideoDir(rootType) + "Preview" + File.separator;
        return previewDirPath;
    }

    /**
     * Uses getExternalDir's absolute path plus a separator. If that dir is null it falls back to a
     * fixed files path under the primary shared storage.
     */
    public static String getAppFilesDir(Context context) {
        File extDir = FileManager.getExternalDir();
        String videoeditorPath = null;

        if (extDir != null) {
            videoeditorPath = extDir.getAbsolutePath() + File.separator;
        } else {
            videoeditorPath = "/storage/emulated/0/Android/data/com.dravelor.recorder.editor" + File.separator + "files" + File.separator;
        }
        return videoeditorPath;
    }

    public static String getAppFolderName() {
        return appFolderName;
    }

    /**
     * A null context gives "". The source path loses its extension only when a dot exists and is
     * not the last character: "/a/clip.mp4" becomes "/a/clip", while "/a/clip." becomes "".
     * trimType 0 then adds "_s", 1 adds "_a", and any other value adds nothing.
     */
    public static String getTrimFileName(Context context, String ext, String srcPath, int trimType) {
        if (context == null) {
            return "";
        }
        String inputFile = null;
        if (srcPath != null && srcPath.length() > 0) {
            int sepIndex = srcPath.lastIndexOf('.');
            if (sepIndex > -1 && sepIndex < srcPath.length() - 1) {
                inputFile = srcPath.substring(0, sepIndex);
            } else {
                inputFile = "";
            }
        } else {
            inputFile = "";
        }
        String inputFileWithTrimMark = inputFile;
        if (trimType == 0) {//视频裁剪后缀标记
            inputFileWithTrimMark = inputFile + "_s";
        } else if (trimType == 1) {//音频裁剪后缀标记
            inputFileWithTrimMark = inputFile + "_a";
        }

        // Calc last ouput file index.
        List<String> outputFiles = listFilesContaining(inputFileWithTrimMark);
        nextFileIndex(outputFiles, trimType);

        // Locale.US keeps the digits ASCII whatever the device locale. ext must carry its own dot,
        // for example ".mp4" giving "edited-yyyyMMdd-HHmmss.mp4".
        String outPutName = "edited-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ext;
        Logger.info("FileManager", "getTrimFileName = " + outPutName);
        return outPutName;
    }

    /**
     * Get the output file name: the configured output name, the given name with
     * ".mp4", or "edited-" plus the current time and the extension.
     */
    public static String getFileNameByCurrentLuanguge(Context context, String ext, String name) {
        // A caller-supplied name from thirdPartExtras is used only when it does not already
        // contain ext. "clip" with ".mp4" returns "clip.mp4", while "clip.mp4" falls through to
        // the rules below.
        if (VideoEditorApplication.getInstance().thirdPartExtras != null) {
            String outputFileName = VideoEditorApplication.getInstance().thirdPartExtras
                    .getString("com.obsavel.videoeditor.param.output_file_name");
            if (outputFileName != null && !outputFileName.contains(ext)) {
                return outputFileName + ext;
            }
        }
        if (context == null) {
            return "";
        }
        DeviceUtil.getLanguageCode(context);
        DeviceUtil.getCountryCode(context);
        // The given name always gets ".mp4", whatever ext is. "holiday" becomes "holiday.mp4",
        // while "holiday.mp4" falls through to the time-based name.
        if (!TextUtils.isEmpty(name) && !name.contains(".mp4")) {
            return name + ".mp4";
        }
        String scrawl = "edited-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ext;

        Logger.info("FileManager", "FileManager.getFileNameByCurrentLuanguge fileName = " + scrawl);

        return scrawl;
    }

    /**
     * Returns 1 for a null or empty list, otherwise the highest number found plus 1. For type 0
     * and ["clip_s2.mp4", "clip_s10.mp4", "clip_sx.mp4"] the parsed numbers are 2, 10 and 0, so
     * the result is 11.
     */
    public static int nextFileIndex(List<String> list, int fileType) {
        if (list == null || list.size() == 0) {
            return 1;
        } else {
            int maxIndex = 0, fileIndex = 0;
            for (int i = 0; i < list.size(); i++) {
                String fileName = list.get(i);
                int startIndex = 0;
                // For a type other than 0 or 1, startIndex stays 0 and the number is read from the
                // third character on. "ab7.mp4" yields 7.
                if (fileType == 0) {
                    startIndex = fileName.lastIndexOf("_s");
                } else if (fileType == 1) {
                    startIndex = fileName.lastIndexOf("_a");
                }
                int endIndex = fileName.lastIndexOf(".");
                // "_s".length() serves both markers because both are two characters long. At least
                // one character must lie between the marker and the last dot. In "clip_s2.mp4" the
                // marker is at 4 and the dot at 7, so substring(6, 7) gives "2".
                if (startIndex >= 0 && endIndex > startIndex + "_s".length()) {
                    String indexText = fileName.substring(startIndex + "_s".length(), endIndex);
                    try {
                        // Text that is not a number counts as 0. A negative number parses but
                        // never raises maxIndex above its starting 0.
                        fileIndex = Integer.valueOf(indexText);
                    } catch (Exception e) {
                        fileIndex = 0;
                    }
                    if (maxIndex < fileIndex) {
                        maxIndex = fileIndex;
                    }

                }

            }
            return maxIndex + 1;
        }
    }

    /**
     * Always true; the method makes no storage check.
     */
    public static boolean isAvailable() {
        return true;
    }

    /**
     * Replaced by a new list on every call to listFilesContaining, so a list returned earlier is
     * not changed by a later call.
     */
    private static List<String> matchedFileNames = new ArrayList<String>();

    /**
     * Scans only the top level of getOutputDir(3). A name matches when it contains a dot and
     * contains the keyword as a case-sensitive substring. Matches are collected inside the filter
     * callback. If the folder cannot be listed, the list stays empty.
     */
    public static List<String> listFilesContaining(String keyword) {
        final String key = keyword;
        matchedFileNames = new ArrayList<String>();
        File dir = new File(getOutputDir(3));
        dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String fileName = file.getName();
                int index = fileName.indexOf('.');
                if (index != -1 && fileName.contains(key)) {
                    matchedFileNames.add(fileName);
                    return true;
                } else {
                    return false;
                }
            }
        });
        return matchedFileNames;
    }

    /**
     * The visible app root, not the hidden one: on Q and above it is under the external app dir,
     * and below Q under the storage root. The folder is created.
     */
    public static String getDefaultRootDir(){
        return getAppRootDirForced(false);
    }

    /**
     * Always uses root type 3, so below Q the base comes from getStorageRootDir.
     */
    public static String getDefaultVideoOutputDir(){
        return getOutputDir(3);
    }

    /**
     * Below Q, or when forced, up to three names are tried, and each failure is reported as an
     * event. With name X: if X cannot be created the name becomes "X_2"; if that also fails it
     * becomes "X_2_3" and the loop stops, returning that path without a further create attempt.
     * The renamed appFolderName remains for the rest of the process.
     */
    public static String getAppRootDirForced(boolean forceInput) {
        String appRootDir = "";
        if(!forceInput&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            appRootDir = getExternalAppDir()+appFolderName+java.io.File.separator;
            FileUtil.createDirectory(appRootDir);
        }else {
            appRootDir = getStorageRootDir() + File.separator + appFolderName + File.separator;
            int attempt = 1;
            while (!FileUtil.createDirectory(appRootDir)) {
                attempt++;
                appFolderName = appFolderName + "_" + attempt;
                WindowHelper.reportEvent(VideoEditorApplication.getInstance(),"MAKE_APP_ROOT_DIR_FAILED");
                appRootDir = getStorageRootDir() + File.separator + appFolderName + File.separator;
                if (attempt >= 3) {
                    break;
                }
            }
        }
        return appRootDir;
    }

    /**
     * A mounted store uses the SD card when isExportToSd2 is set and the external files dir path
     * otherwise. An unmounted store goes to the SD card lookup, which itself falls back to the
     * external files dir path.
     */
    public static String getStorageRootDir() {
        String storageRootPath = null;
        if (isExternalStorageMounted()) {
            //判断是否可用存储
            if (VideoEditorApplication.isExportToSd2()) {
                storageRootPath = getExternalSdCardDir();
            } else {
                storageRootPath = getExternalDirPath();
            }
        } else {
            storageRootPath = getExternalSdCardDir();
        }
        return storageRootPath;
    }

    /**
     * Order of preference: the cached "externalSdCard" location, then Tools' secondary storage
     * path, then the external files dir path. The volume map is read only once per process.
     */
    public static String getExternalSdCardDir() {
        if (storageVolumes == null) {
            storageVolumes = StorageInfo.getAllStorageLocations();
        }
        File external = storageVolumes.get("externalSdCard");
        if (external == null) {
            //没有路径 用getExternalDir
            String secondPath = Tools.getSecondaryStoragePath();
            if (secondPath == null) {
                return getExternalDirPath();
            } else {
                return secondPath;
            }
        } else {
            return external.getAbsolutePath();
        }
    }

    /**
     * FFVideo dir plus "Tmp/". clearFFVideoCache deletes this folder.
     */
    public static String getTmpDir(int rootType){
        String tmpFolderPath = getFFVideoDir(rootType)+"Tmp"+ File.separator;
        return tmpFolderPath;
    }

    /**
     * Example: rootType 1 with externalDirPath "/e" gives "/e/" + cameraFolderPath, which is the
     * app folder name captured at class load plus "/camera/". The folder is not created here.
     */
    public static String getCameraDir(int rootType) {
        return getStorageBaseDir(rootType) + File.separator + FileManager.cameraFolderPath;
    }

    /**
     * Returns null only when the public DCIM folder is missing and mkdirs fails to create it.
     */
    public static File getDcimPublicDir(){
        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        return !dcimDir.exists() && !dcimDir.mkdirs() ? null : dcimDir;
    }

    /**
     * Camera dir
     *
     * @return
     */
    public static String getDcimCameraDir() {
        // Below the storage root, with DCIM/Camera/ appended. The folder is created before the
        // path is returned.
        String cameraFolder = getStorageRootDir();
        if (cameraFolder != null) {
            String cameraPath = cameraFolder + File.separator + dcimCameraPath;
            FileUtil.createDirectory(cameraPath);
            return cameraPath;
        } else {
            return null;
        }
    }

    public static String getSystemCameraDir() {
        return getDcimCameraDir();
    }

    /**
     * On Q and above the path is fixed under the primary shared storage's Pictures folder and has
     * no trailing separator. Below Q it is the camera dir, which ends with one. getPicturesDir
     * passes the result through dir(), which adds the separator.
     */
    public static String getPictureOutputDir() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "/storage/emulated/0" + File.separator + picturesAppPath;
        }
        return getCameraDir(3);
    }

    /**
     * On Q and above this is simply the output dir. Below Q it is the base for rootType plus the
     * Videoedit path, and it is not created.
     */
    public static String getVideoeditDir(int rootType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getOutputDir(rootType);
        } else {
            String videoeditDir = getStorageBaseDir(rootType) + File.separator + videoeditFolderPath;
            return videoeditDir;
        }
    }

    /**
     * Recomputed on each call from FileUtil's storage root, with the same value as the
     * musicPreloadPath constant except for the separator before "music".
     */
    public static String getMusicPreloadDir(){
        String musicPreloadPath = FileUtil.getStorageRootPath() + File.separator
                + "music" +File.separator
                + "preload"+File.separator;
        return  musicPreloadPath;
    }

    /**
     * On Q and above the path is fixed: Music/<appFolderName>/ under the primary shared storage.
     * Below Q it is the Videoedit dir for root type 3.
     */
    public static String getMusicPath() {
        //android Q
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "/storage/emulated/0" + File.separator + Environment.DIRECTORY_MUSIC + File.separator + appFolderName + File.separator;
        }
        return getVideoeditDir(3);
    }

    /**
     * The hidden folder under the external files dir, without a trailing separator, and created on
     * each call.
     */
    public static String getAudioDir(){
        String path = getExternalDirPath()+ FileManager.hiddenAppFolderPath + "audio";
        FileUtil.createDirectory(path);
        return path;
    }

    /**
     * Same layout as getAudioDir, under "material". getFxDir and the other material getters add a
     * separator before their subfolder.
     */
    public static String getMaterialDir(){
        String  path = getExternalDirPath()+ FileManager.hiddenAppFolderPath + "material";
        FileUtil.createDirectory(path);
        return path;
    }

    /**
     * A bare file name; the caller must resolve it against a folder.
     */
    public static String getCheck1080pPath() {
        return "check_1080p.mp4";
    }

    /**
     * The visible app root is created through getDefaultRootDir before the file path is formed.
     */
    public static String getVideoCapturePath() {
        return getDefaultRootDir() + "videoCapture.jpg";
    }

    public static String getBlankAacPath(){
        return getDefaultRootDir() + "blank.aac";
    }

    /**
     * Sits in getTempDir, so a thirdPartExtras temp dir override also moves this file.
     */
    public static String getEncodeFilePath(){
        return getTempDir()+"encode.m4v";
    }

    public static String getWorkspaceDir(){
        return getWorkspaceDir(false);
    }

    /**
     * On Q and above, unless forced, the workspace is under the external app dir plus
     * appFolderName. Otherwise it sits under getDefaultRootDir. In both cases the folder is
     * created.
     */
    public static String getWorkspaceDir(boolean forceInput) {
        String tmpDir = "";

        if(!forceInput&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            tmpDir = getExternalAppDir()+appFolderName + File.separator + "workspace" + File.separator;
            FileUtil.createDirectory(tmpDir);
        }else {
            String defaultRootDir = getDefaultRootDir();
            if(null != defaultRootDir){
                tmpDir = defaultRootDir
                        +"workspace"+File.separator;
                FileUtil.createDirectory(tmpDir);
            }else {
                return null;
            }
        }
        return tmpDir;
    }

    /**
     * Under the hidden app root, so it differs from getWorkspaceDir, which uses the visible root.
     */
    public static String getAppWorkspaceDir() {
        String workspaceDir = getAppRootDir() + "workspace" + File.separator;
        FileUtil.createDirectory(workspaceDir);
        return workspaceDir;
    }

    /**
     * Not created here, unlike getSubtitleStyleDownloadDir.
     */
    public static String getSubtitleStyleLocalDir(){
        String path = FileUtil.getStorageRootPath() + File.separator
                + "subtitle-style" + File.separator
                + textPicFolderName;
        return path;
    }

    public static String getSubtitleStyleDir(){
        String path = FileUtil.getStorageRootPath() + File.separator
                + "subtitle-style" + File.separator;
        return path;
    }

    public static String getSubtitleStyleDownloadDir(){
        // getSubtitleStyleDir ends with a separator, so "download" joins directly. No trailing
        // separator is added.
        String path = FileManager.getSubtitleStyleDir()
                + "download";
        FileUtil.createDirectory(path);
        return path;
    }

    /**
     * Created on every call, under FileUtil's storage root.
     */
    public static String getGiphyDir(){
        String gifDir = FileUtil.getStorageRootPath() + File.separator
                + "giphy" + File.separator;
        FileUtil.createDirectory(gifDir);
        return gifDir;
    }

    public static String getFaceUnityDir() {
        String faceUnityDir = FileUtil.getStorageRootPath() + File.separator
                + "FaceUnity" + File.separator;
        FileUtil.createDirectory(faceUnityDir);
        return faceUnityDir;
    }

    /**
     * Calling getFaceUnityDir first ensures the parent exists before the child folder is created.
     */
    public static String getFaceUnityEffectsDir() {
        String effectsDir = getFaceUnityDir() + "effects" + File.separator;
        FileUtil.createDirectory(effectsDir);
        return effectsDir;
    }

    /**
     * Not created, unlike getThemeNewDir.
     */
    public static String getThemeDir(){
        String themePath = FileUtil.getStorageRootPath() + File.separator
                + "theme" + File.separator;
        return themePath;
    }

    public static String getThemeNewDir(){
        String themePath = FileUtil.getStorageRootPath() + File.separator
                + "theme_new" + File.separator;
        FileUtil.createDirectory(themePath);
        return themePath;
    }

    /**
     * Not created; getTransDir returns this path as it stands.
     */
    public static String getTransNewDir(){
        String transPath = FileUtil.getStorageRootPath() + File.separator
                + "trans_new" + File.separator;
        return transPath;
    }

    /**
     * Under FileUtil's storage root, not created.
     */
    public static String getFxSoundDir(){
        String fxSoundPath = FileUtil.getStorageRootPath() + File.separator
                + "fx-sound" + File.separator;
        return fxSoundPath;
    }

    public static String getTempDir() {
        String tmpFolderPath = "";

        // An thirdPartExtras override takes priority and only gets a trailing separator: "/x/tmp" becomes
        // "/x/tmp/". Unlike the default dir, it is not created.
        if (VideoEditorApplication.getInstance().thirdPartExtras!= null) {
            tmpFolderPath = VideoEditorApplication.getInstance().thirdPartExtras
                    .getString("com.obsavel.videoeditor.param.temp_dir_path");
            if (tmpFolderPath != null) {
                if (!tmpFolderPath.endsWith(File.separator)) {
                    tmpFolderPath = tmpFolderPath + File.separator;
                }
                return tmpFolderPath;
            }
        }

        // The default location is "tmp/" under the visible app root, created on each call. A null
        // root yields null, so callers that concatenate names onto the result get text that begins
        // with "null".
        String defaultRootDir = getDefaultRootDir();
        if(null != defaultRootDir){
            tmpFolderPath = defaultRootDir
                    +"tmp"+File.separator;
            FileUtil.createDirectory(tmpFolderPath);
        }else {
            return null;
        }

        return tmpFolderPath;
    }

    /**
     * Under the hidden app root, created on each call.
     */
    public static String getSelfExportDir(){
        String selfExportDir = getAppRootDir()+"selfexport"+File.separator;
        FileUtil.createDirectory(selfExportDir);
        return selfExportDir;
    }

    /**
     * Under the hidden app root, created on each call.
     */
    public static String getWriteFilesDir() {
        String writeFilesDir = getAppRootDir() + "writefiles" + File.separator;
        FileUtil.createDirectory(writeFilesDir);
        return writeFilesDir;
    }

    public static String getGifPreviewDir() {
        return getGifPreviewDir(false);
    }

    /**
     * On Q and above, unless forced, it sits in the app's external cache folder. Otherwise it sits
     * under the hidden app root. Both branches create the folder.
     */
    public static String getGifPreviewDir(boolean forceInput){
        String cacheDir = "";
        if(!forceInput&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            cacheDir = getExternalCacheDir2()+"gifpreview"+File.separator;
            FileUtil.createDirectory(cacheDir);
            return cacheDir;
        }else {
            String appRootPath = getAppRootDir();
            if (appRootPath != null) {
                cacheDir = appRootPath
                        +"gifpreview"+File.separator;
                FileUtil.createDirectory(cacheDir);
                return cacheDir;
            } else {
                return null;
            }
        }
    }

    /**
     * Not created here; getImageCachePath creates it before use.
     */
    public static String getImageCacheRootDir(){
        String cachePath = getExternalCacheDir2()+"imagecache"+ File.separator;
        return cachePath;
    }

    /**
     * Cache path for an image, named by its md5, the fx config value and its extension.
     */
    public static String getImageCachePath(String imagePath) {
        String cacheDir = getImageCacheRootDir();
        FileUtil.createDirectory(cacheDir);
        TimeUtil.startTimer();
        // The config version is part of the cache name, so a new version produces new names and
        // entries made under an old version are no longer looked up.
        int configVersion = FxConfig.getConfigVersion(true);
        // The name is the file's MD5, a dot, the config version, a dot, then FileUtil's extension
        // for the path. Hashing reads the whole file, which is why it is timed for the log.
        String cacheName = Md5Util.getFileMd5(imagePath, null) + "." + configVersion + "."
                + FileUtil.getFileExtension(imagePath);
        Logger.info(null, "Optimize imgcache getImageCachePath md5 file time:" + TimeUtil.getElapsedTime());
        return cacheDir + cacheName;
    }

    public static String getImageCacheDir(){
        return getImageCacheDir(false);
    }

    /**
     * On Q and above, unless forced, it is the same folder as getImageCacheRootDir. Otherwise it
     * is "imagecache/" under the visible app root. The folder is created.
     */
    public static String getImageCacheDir(boolean forceInput){
        String cacheDir = "";
        if(!forceInput&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            cacheDir = getExternalCacheDir2()+"imagecache"+File.separator;
            FileUtil.createDirectory(cacheDir);
            return cacheDir;
        }else {
            String appRootPath = getDefaultRootDir();
            if (appRootPath != null) {
                cacheDir = appRootPath
                        +"imagecache"+File.separator;
                FileUtil.createDirectory(cacheDir);
                return cacheDir;
            } else {
                return null;
            }
        }
    }

    /**
     * Nested under the hidden root's workspace and created in one call.
     */
    public static String getVoiceWorkspaceDir(){
        String voiceSpaceDir =
                getAppRootDir()
                +"workspace"+File.separator
                        +"voice"+File.separator;
        FileUtil.createDirectory(voiceSpaceDir);
        return voiceSpaceDir;
    }

    /**
     * On Q and above rootType is ignored: the folder is the AppPrefs save path plus "/Videoedit/".
     * Below Q, rootType chooses the base. Example: rootType 1 with externalDirPath "/e" gives
     * "/e/" + videoeditFolderPath.
     */
    public static String getOutputDir(int rootType) {
        String outputRootPath = "";

        //android Q
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String savePath = AppPrefs.getSavePath(VideoEditorApplication.getInstance());
            outputRootPath = savePath + File.separator + "Videoedit" + File.separator;
            //小于android Q
        } else {
            // Before Q, an thirdPartExtras output dir is returned at once with a trailing separator added,
            // and is not created. On Q and above it is never consulted.
            if (VideoEditorApplication.getInstance().thirdPartExtras != null) {
                outputRootPath = VideoEditorApplication.getInstance().thirdPartExtras
                        .getString("com.obsavel.videoeditor.param.output_dir_path");
                if (outputRootPath != null) {
                    if (!outputRootPath.endsWith(File.separator)) {
                        outputRootPath = outputRootPath + File.separator;
                    }
                    return outputRootPath;
                }
            }
            outputRootPath = getStorageBaseDir(rootType)
                            + File.separator
                            + videoeditFolderPath;
        }

        // Both the Q path and the base path below Q are created here, but the early-returned
        // override is not.
        FileUtil.createDirectory(outputRootPath);

        return outputRootPath;

    }

    /**
     * Under the hidden folder of the external files dir, without a trailing separator, and created
     * on each call.
     */
    public static String getMusicDownloadDir() {
        String musicDir = getExternalDirPath()+ FileManager.hiddenAppFolderPath + "music"
                + File.separator + "download";

        FileUtil.createDirectory(musicDir);
        return musicDir;
    }

    /**
     * On Q and above the tmp variant lives under the visible app root and the other under the save
     * path. Below Q the tmp variant uses the hidden folder name and the other the visible one.
     * Nothing is created.
     */
    public static String getReverseVideoDir(int rootType,boolean tmp){
        String reverseVideoDir = "";
        //android Q
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(tmp) {
                reverseVideoDir = getDefaultRootDir() + File.separator + "ReverseVideo" + File.separator;
            }else {
                String savePath = AppPrefs.getSavePath(VideoEditorApplication.getInstance());
                reverseVideoDir = savePath + File.separator + "ReverseVideo" + File.separator;
            }

            //小于android Q
        } else {
            reverseVideoDir = getStorageBaseDir(rootType)
                    + File.separator
                    + (tmp?hiddenAppFolderName:appFolderName)
                    + File.separator +"ReverseVideo"+File.separator;

        }
        return reverseVideoDir;
    }


    /**
     * Appends "Tmp/" to the tmp variant of the reverse video folder.
     */
    public static String getReverseVideoTmpDir(int rootType){
        String outputVideoTmpDir = "";
        outputVideoTmpDir =
                getReverseVideoDir(rootType,true)+
                        "Tmp"+File.separator;
        return outputVideoTmpDir;
    }

    /**
     * Appends "Export/" to the non-tmp variant, which on Q and above is under the save path.
     */
    public static String getReverseVideoExportDir(int rootType){
        String outputVideoExportDir = "";
        outputVideoExportDir =
                getReverseVideoDir(rootType,false)+
                        "Export"+File.separator;
        return outputVideoExportDir;
    }


    /**
     * Same layout rules as getReverseVideoDir, with "VoiceChange" as the last folder.
     */
    public static String getVoiceChangeDir(int rootType,boolean tmp){
        String reverseVideoDir = "";
        //android Q
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(tmp) {
                reverseVideoDir = getDefaultRootDir() + File.separator + "VoiceChange" + File.separator;
            }else {
                String savePath = AppPrefs.getSavePath(VideoEditorApplication.getInstance());
                reverseVideoDir = savePath + File.separator + "VoiceChange" + File.separator;
            }

            //小于android Q
        } else {
            reverseVideoDir = getStorageBaseDir(rootType)
                    + File.separator
                    + (tmp?hiddenAppFolderName:appFolderName)
                    + File.separator +"VoiceChange"+File.separator;

        }
        return reverseVideoDir;
    }

    public static String getVoiceChangeTmpDir(int rootType){
        return getVoiceChangeDir(rootType,true)
                +"Tmp"+File.separator;
    }

    public static String getVoiceChangeExportDir(int rootType){
        return getVoiceChangeDir(rootType,false)
                +"Export"+File.separator;
    }

    /**
     * FFVideo dir
     */
    public static String getFFVideoDir(int rootType){
        // On Q and above the folder is under the save path and rootType is ignored. Below Q it is
        // the base plus appFolderName as it is at call time, which may differ from the name
        // captured in the constants.
        String ffvideoDir = "";
        //android Q
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String savePath = AppPrefs.getSavePath(VideoEditorApplication.getInstance());
            ffvideoDir = savePath + File.separator + "FFVideo" + File.separator;

            //小于android Q
        } else {
            ffvideoDir = getStorageBaseDir(rootType)
                    + File.separator
                    + appFolderName
                    + File.separator +"FFVideo"+File.separator;
        }
        return ffvideoDir;
    }

    /**
     * exportDir
     */
    public static String getFFVideoExportDir(int rootType){
        // FFVideo dir plus "Export/", not created.
        String outputVideoExportDir = "";
        outputVideoExportDir =
                getFFVideoDir(rootType)+
                        "Export"+File.separator;
        return outputVideoExportDir;
    }

    /**
     * Deletes only the Preview folder for the given root type.
     */
    public static void deletePreviewDir(int rootType) {
        FileUtil.deleteFile(getPreviewDir(rootType));
    }

    public static void clearFFVideoCache() {
        // Uses root type 3, so below Q these are the folders under getStorageRootDir, whichever
        // root a job actually used.
        FileUtil.deleteFile(getPreviewDir(3));
        FileUtil.deleteFile(getTmpDir(3));
    }

    public static void clearReverseVideoTmp() {
        FileUtil.deleteFile(getReverseVideoTmpDir(3));
    }

    /**
     * Clears the temp, FFVideo and reverse video tmp dirs on a background thread.
     */
    public static void clearTempFilesAsync() {
        // Returns at once; callers cannot tell when deletion finishes. If thirdPartExtras sets a
        // temp dir, that folder is the one handed to deleteFile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.deleteFile(FileManager.getTempDir());
                FileManager.clearFFVideoCache();
                FileManager.clearReverseVideoTmp();
            }
        }).start();
    }

    /**
     * Copies a file or directory, skipping cache files; optionally deletes the source.
     */
    public static boolean copyDirectory(String srcPath, String dstPath, boolean deleteSource) {
        File srcFile = new File(srcPath);
        boolean exists = srcFile.exists();
        int i = 0;
        // A missing source is the only case that returns false. After that the method returns true
        // even if individual copies fail.
        if (!exists) {
            return false;
        }
        Logger.debug("SDK30", "path\uff1a" + srcPath);
        if (srcFile.isDirectory()) {
            File[] files = srcFile.listFiles();
            File dstDir = new File(dstPath);
            if (!dstDir.exists()) {
                // mkdirs is called only when the destination is missing, so an existing
                // destination folder is merged into.
                ScopedFiles.mkdirs(dstDir);
            }
            if (files != null) {
                for (; i < files.length; i++) {
                    String path = files[i].getPath();
                    if (files[i].isDirectory()) {
                        // Recurses into a subfolder, passing the same deleteSource flag, so nested
                        // files follow the same skip and delete rules.
                        copyDirectory(path + "/", dstPath + "/" + files[i].getName(), deleteSource);
                    } else {
                        // Cache files are not copied but count as copied, so with deleteSource
                        // they are deleted from the source. A failed copy leaves its source file
                        // in place.
                        boolean copied = isCacheFile(path)
                                || copySingleFile(path, dstPath + "/" + files[i].getName());
                        if (deleteSource && copied) {
                            deleteFile(path);
                        }
                    }
                }
            }
            if (deleteSource) {
                // The source folder is deleted after its contents have been handled. Whether this
                // succeeds when failed copies remain depends on ScopedFiles.delete.
                ScopedFiles.delete(srcFile);
            }
            return true;
        }
        // A single file goes through FileUtil.copyFile rather than copySingleFile, but follows the
        // same cache-skip and delete-on-success rule.
        boolean copied = isCacheFile(srcPath) || FileUtil.copyFile(srcPath, dstPath);
        if (deleteSource && copied) {
            deleteFile(srcPath);
        }
        return true;
    }

    private static boolean copySingleFile(String srcPath, String dstPath) {
        try (InputStream input = ScopedInputStreams.open(srcPath);
             OutputStream output = ScopedOutputStreams.open(dstPath)) {
            // android.os.FileUtils.copy exists only from API 29 (Q), so older versions copy with a
            // 1 KB loop. try-with-resources closes both streams on every path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = input.read(buffer);
                    // read returns -1 at end of stream; 0 also stops the loop.
                    if (read <= 0) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
                return true;
            }
            FileUtils.copy(input, output);
            return true;
        } catch (Exception e) {
            // Any failure, including open errors from the scoped stream helpers, is reported as
            // false.
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        Logger.debug("SDK30", "path\uff1a" + path);
        File file = new File(path);
        // A missing file gives false without calling ScopedFiles, so false can mean either absent
        // or not deleted.
        if (!file.exists()) {
            return false;
        }
        return ScopedFiles.delete(file);
    }

    public static String getFfmpegLibPath(int libType) {
        PackageManager packageManager = VideoEditorApplication.getInstance().getPackageManager();
        String filesDir;
        try {
            // The app's private data dir plus "files", read from PackageManager's application info
            // for this package.
            filesDir = packageManager.getApplicationInfo(VideoEditorApplication.getInstance().getPackageName(), 0).dataDir
                    + File.separator + "files";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            filesDir = null;
        }
        // libType 1 selects the v6 library name and any other value the x86 one. If the package
        // lookup fails, filesDir is null and the text "null" begins the path.
        return libType == 1 ? filesDir + File.separator + "libffmpegv6.so" : filesDir + File.separator + "libffmpegx86.so";
    }

    public static String getDraftBoxDir(){
        // Under the visible app folder of the external files dir, created on each call.
        // getDraftBoxPath below points at the hidden folder instead.
        String draftBoxDir =
               getExternalDirPath()+FileManager.appFolderPath
                        +"workspace"+File.separator
                        +"DraftBox"+File.separator;
        FileUtil.createDirectory(draftBoxDir);
        return draftBoxDir;
    }

    public static String getDraftBoxPath(){
        // Under the hidden folder and not created, so it differs from getDraftBoxDir in both
        // respects.
        String draftBoxPath =
                getExternalDirPath()+FileManager.hiddenAppFolderPath
                        +"workspace"+File.separator
                        +"DraftBox"+File.separator;

        DebugLog.log(draftBoxPath);
        return draftBoxPath;
    }

    public static String getDraftBoxBackupDir(){
        // Under the hidden workspace next to DraftBox, not created.
        String draftBoxBackupDir =
                getExternalDirPath()+FileManager.hiddenAppFolderPath
                        +"workspace"+File.separator
                        +"DraftBoxBackup"+File.separator;
        return draftBoxBackupDir;
    }

    public static String getExternalAppDir() {
        // Without an application instance the literal text "null" is returned, and paths built on
        // it start with that text.
        String tmpDir = "null";
        if (VideoEditorApplication.getInstance() != null) {
            tmpDir = FileManager.getAppFilesDir(VideoEditorApplication.getInstance());
        }
        return tmpDir;
    }

    public static String getDumpDir() {
        // Under the visible app root, created on each call.
        String dumpDir = getDefaultRootDir()+"dump"
                +File.separator;
        FileUtil.createDirectory(dumpDir);
        return dumpDir;
    }


    // Folders and files the editor, the exporters and the material store use, on the bases above.

    /** Name of the app's folder on the storage root. */
    public static String mainDirName = appFolderName;
    /** Music folder, with a trailing separator. */
    public static String musicDir = getMusicPath();
    /** The app-specific external files folder, once the application has found it. */
    public static String externalFilesDir = null;

    /**
     * Returns null for null input, adds a trailing separator if one is missing, creates the
     * folder, and returns the path. Example: "/a/b" becomes "/a/b/" and the folder is created.
     */
    private static String dir(String path) {
        if (path == null) {
            return null;
        }
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        FileUtil.createDirectory(path);
        return path;
    }

    /** Creates the app's main folders. */
    public static void init() {
        // Delegates to initDirectories, so it creates the same folders.
        initDirectories();
    }

    public static void initDirectories() {
        // Main folders first, then caches. The temp and image cache folders sit under the visible
        // app root, which getTempDir and getImageCacheDir create themselves on the paths that need
        // it.
        createMainDirs();
        createCacheDirs();
    }

    public static void createMainDirs() {
        // The hidden root is created first, then the workspace and the material folder. The last
        // two create their own parents, so the order does not affect them.
        ensureAppRootDir();
        getWorkDir();
        getMaterialFolder();
    }

    public static void createCacheDirs() {
        // Creates the temp folder, unless a thirdPartExtras override is set, and the image cache
        // folder.
        getTempDir();
        getImageCacheDir();
    }

    /** Whether the hidden app folder exists yet. */
    public static boolean hasHiddenDir(VideoEditorApplication app) {
        // isDirectory, rather than exists, so a plain file with that name does not count.
        return new File(getHiddenAppRootDir(app, false)).isDirectory();
    }

    public static String getWorkDir() {
        // getWorkspaceDir already ends with a separator, so dir() only re-creates the folder.
        return dir(getWorkspaceDir());
    }

    public static String getWorkDir(int rootType) {
        // Example: rootType 1 with externalDirPath "/e" gives "/e/" + appFolderName +
        // "/workspace/", created. This differs from getWorkDir() without an argument, which
        // follows the Q-aware workspace rules.
        return dir(getStorageBaseDir(rootType) + File.separator + appFolderName + File.separator + "workspace");
    }

    public static String getDataDirectory(int rootType) {
        // Subfolder of the rootType workspace, created along with any missing parents through
        // dir().
        return dir(getWorkDir(rootType) + "data");
    }

    /** Folder the editor keeps a project's working files in. */
    public static String getEditorPath(int rootType) {
        return dir(getWorkDir(rootType) + "editor");
    }

    public static String getEditorTitlePath() {
        // Uses the argument-free workspace, so on Q and above it is under the external app dir.
        return dir(getWorkDir() + "title");
    }

    public static String getProjectDir(int rootType) {
        // Under the rootType workspace and created. getProjectFolder returns the same path.
        return dir(getWorkDir(rootType) + "project");
    }

    public static String getProjectFolder(int rootType) {
        return getProjectDir(rootType);
    }

    /** Folder recorded and exported videos go to: 1 the default one, other values the editor's. */
    public static String getVideoPath(int rootType) {
        // Both branches end in getOutputDir(3), so below Q the base is chosen by getStorageRootDir
        // whatever rootType is passed. Root type 1 also passes through dir(), which adds nothing
        // new because getOutputDir already ends with a separator and creates the folder.
        return rootType == 1 ? dir(getDefaultVideoOutputDir()) : getOutputDir(3);
    }

    public static String getPicturesDir() {
        return dir(getPictureOutputDir());
    }

    public static String getGifExportDir() {
        return dir(getPictureOutputDir() + "gif");
    }

    public static String getMusicDir() {
        return dir(getMusicPath());
    }

    public static String getReverseOutputDir() {
        return getReverseVideoExportDir(3);
    }

    public static String getSecondSdCardPath() {
        // Same fallback chain as getExternalSdCardDir, ending at the external files dir path when
        // no card is found.
        return getExternalSdCardDir();
    }

    public static String getFontDir() {
        return getFontsDir();
    }

    public static String getThemeFilePath() {
        return getThemeDir();
    }

    public static String getTransDir() {
        return getTransNewDir();
    }

    public static String getFxDir() {
        // getMaterialDir has no trailing separator, so one is added before "fx".
        return dir(getMaterialDir() + File.separator + "fx");
    }

    public static String getMaterialFolder() {
        return dir(getMaterialDir());
    }

    public static String getMaterialPath() {
        return getMaterialFolder();
    }

    /** Where downloaded materials are unpacked. */
    public static String getMaterialSavePath() {
        // Created on each call, together with the material folder above it.
        return dir(getMaterialDir() + File.separator + "download");
    }

    /** Where downloaded materials of type 10 (fonts) are unpacked. */
    public static String getMaterialType10SavePath() {
        return dir(getMaterialDir() + File.separator + "type10");
    }

    public static String getThemeSavePath() {
        return getThemeNewDir();
    }

    public static String getSubtitleFrameDir() {
        return dir(getSubtitleStyleDir() + "frame");
    }

    public static String getTransparentImageDir() {
        return dir(getMaterialDir() + File.separator + "transparent");
    }

    public static String getExportTempDir() {
        // Under the temp folder, so a thirdPartExtras temp override moves it too, and here it is
        // created.
        return dir(getTempDir() + "export");
    }

    public static String getExportTestDir() {
        return dir(getTempDir() + "exporttest");
    }

    /** Folder output frames are saved in when frame saving is on. */
    public static String getFrameImageDir() {
        return dir(getTempDir() + "frames");
    }

    /** Video the export encoder writes before the sound is muxed in. */
    public static String getRawVideoPath() {
        // Only the path is formed; the temp folder is created by getTempDir unless it is an
        // override.
        return getTempDir() + "raw_video.mp4";
    }

    public static String getEncodeTempPath() {
        return getTempDir() + "encode_temp.mp4";
    }

    /** Silent audio used where no sound plays. */
    public static String getSilentAudioPath() {
        // The same file as getBlankAacPath, under the visible app root.
        return getBlankAacPath();
    }

    public static String getTestAudioPath() {
        return getTempDir() + "test_audio.aac";
    }

    public static String getCapturePath() {
        return getVideoCapturePath();
    }

    /** The downloaded ffmpeg library: 1 the ARMv6 build, other values the x86 one. */
    public static String getSoPath(int type) {
        // Same mapping as getFfmpegLibPath: 1 gives the v6 library name and any other value the
        // x86 one.
        return getFfmpegLibPath(type);
    }

    public static String getSoLibraryPath(int type) {
        return getFfmpegLibPath(type);
    }

    /**
     * Name for a new output file: prefix, date and time, extension (with its dot).
     */
    public static String generateOutputFileName(Context context, String extension, String prefix) {
        // The pattern uses underscores, not the hyphen of the "edited-" names. Example: prefix
        // "rec_" and extension ".mp4" give "rec_" + appFolderName + "_yyyyMMdd_HHmmss.mp4". A null
        // prefix or extension adds nothing.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return (prefix == null ? "" : prefix) + appFolderName + "_" + time + (extension == null ? "" : extension);
    }

    /**
     * The database bundled in the assets, copied out into the cache folder (once) so it can be
     * copied like a file.
     */
    public static File getAssetDatabaseFile(Context context) {
        // Only the last segment of DatabaseHelper.databasePath is used, both as the asset name and
        // as the cache file name.
        String name = new File(app.database.DatabaseHelper.databasePath).getName();
        File file = new File(context.getCacheDir(), name);
        // An existing cache copy is reused as it stands, without comparing it to the asset.
        if (!file.exists()) {
            try (InputStream in = context.getAssets().open(name);
                 java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                Logger.error("FileManager", "no bundled database " + name + ": " + e);
                // A partial file is deleted so the next call tries again. The returned File may
                // then not exist, so callers should check exists().
                file.delete();
            }
        }
        return file;
    }
}
