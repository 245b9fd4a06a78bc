/*
 * Records the state of a running video export in the "export_sp" preferences and writes a JSON
 * snapshot of its data to disk, so a later run can tell whether an export was cut off and rebuild
 * what was being exported. An export starts through saveExportData or saveSerializedExportData.
 * Each builds an ExportData and hands it to markExportStarted, which marks the state "exporting",
 * stores the log and snapshot paths, writes the snapshot and resets progress to "0". While the
 * export runs, saveExportingClip and saveExportingProgress update preference keys.
 * clearExportState sets the state back to "idle", and getExportState and readCrashData read
 * everything back. The record-, load- and status-named methods only delegate.
 */
package app.util;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.entity.MediaDatabase2;
import com.obsavel.videoeditor.tool.Logger;

import exportdata.ExportData;
import app.logcat.LogcatManager;
import app.storage.ScopedInputStreams;
import app.storage.ScopedOutputStreams;
import app.media.FileUtils2;
import hl.productor.fxlib.FxConfig;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.dradelor.videoeditor.database.SerializeEditData;
import util.FileUtil;

/**
 * 导出错误工具类
 */
public class ExportCrashUtil {
    private String TAG = "ExportCrashUtil";
    private static ExportCrashUtil inst;

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static ExportCrashUtil getInstance() {
        if (inst == null) {
            inst = new ExportCrashUtil();
        }
        return inst;
    }


    /**
     * One Gson instance both writes and reads the snapshot, so the JSON field mapping is the same
     * in both directions.
     */
    Gson gson = new Gson();

    /**
     * 标记因导出而使用的字段
     */
    private void markExportStarted(ExportData mExportData) {
        // Mode 0 is the private mode, and every method here uses the same "export_sp" file, so the
        // keys set here are what getExportState reports.
        SharedPreferences sp = VideoEditorApplication.getInstance().getSharedPreferences("export_sp", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("export_state", "exporting");
        String debugLogPath = LogcatManager.getLogDir();
        editor.putString("debug_log_path", debugLogPath);
        // The snapshot path is the log directory string with the file name appended, and it is
        // stored so that a later run can find it through getExportState.
        String crashDataPath = debugLogPath + "exportCrashData.bin";
        editor.putString("crash_data_path", crashDataPath);
        // apply writes asynchronously: the new values are visible in memory at once but may reach
        // disk after this returns.
        editor.apply();
        VideoEditorApplication.getInstance().exportType = mExportData.exportType;
        // 更新导出数据
        writeCrashData(mExportData, crashDataPath);
        // 更新导出进度
        saveExportingProgress("0");
    }

    /**
     * Turns the ExportData into JSON and writes its UTF-8 bytes through an ObjectOutputStream,
     * which puts its stream header in front; readCrashData uses an ObjectInputStream to consume
     * that header. Returns false for null data or any exception, and true once the streams are
     * closed.
     */
    private boolean writeCrashData(ExportData mExportData, String crashDataPath) {
        if (mExportData == null) {
            return false;
        }
        boolean result = false;
        try {
            long currTime = System.currentTimeMillis();
            // false opens the file without appending, so each export replaces the previous
            // snapshot.
            try (OutputStream outputStream = ScopedOutputStreams.openOutput(crashDataPath, false);
                 ObjectOutputStream _ooStream = new ObjectOutputStream(outputStream)) {
                _ooStream.write(gson.toJson(mExportData).getBytes("UTF-8"));
                outputStream.flush();
                _ooStream.close();
                outputStream.close();
            }
            Logger.info(TAG, "setExportCrashDataFile timeGap:" + (System.currentTimeMillis() - currTime) + " crashDataPath:" + crashDataPath);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 清除因导出而使用的字段
     */
    public void clearExportState() {
        // Only export_state is reset; the path, clip and progress keys keep the last export's
        // values. commit writes synchronously, unlike the apply calls elsewhere, so the idle state
        // is on disk when this returns.
        SharedPreferences sp = VideoEditorApplication.getInstance().getSharedPreferences("export_sp", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("export_state", "idle");
        editor.commit();
    }

    /**
     * 读取导出数据
     */
    public ExportData readCrashData(String crashDataPath) {
        ExportData mExportData = null;
        // A null path, a missing file, or any read or parse error all give null.
        if (crashDataPath == null) {
            return null;
        }
        if (!FileUtil.pathExists(crashDataPath)) {
            return null;
        }
        InputStream inputStream = null;
        try {
            long currTime = System.currentTimeMillis();
            inputStream = ScopedInputStreams.openInput(crashDataPath);
            // The ObjectInputStream constructor reads and checks the header written by
            // writeCrashData; the bytes left over are the JSON text.
            ObjectInputStream _ooInStream = new ObjectInputStream(inputStream);
            String data = FileUtils2.readStreamToString(_ooInStream);
            Type dataType = new TypeToken<ExportData>() {
            }.getType();
            // If a later step throws after this parse, the value already parsed is still returned.
            mExportData = gson.fromJson(data, dataType);
            _ooInStream.close();
            inputStream.close();
            Logger.info(TAG, "getExportCrashDataFile timeGap:" + (System.currentTimeMillis() - currTime) + " crashDataPath:" + crashDataPath);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the raw stream again in case an exception skipped the close calls above.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return mExportData;
    }

    /**
     * 获取因导出而使用的字段
     */
    public HashMap<String, String> getExportState() {
        // The defaults describe an idle run: state "idle", progress "0", null paths and clip
        // fields, and "false" for the two flags. The flags are turned into strings so every value
        // fits the String map.
        HashMap<String, String> result = new HashMap<>();
        SharedPreferences sp = VideoEditorApplication.getInstance().getSharedPreferences("export_sp", 0);
        result.put("export_state", sp.getString("export_state", "idle"));
        result.put("debug_log_path", sp.getString("debug_log_path", null));
        result.put("crash_data_path", sp.getString("crash_data_path", null));
        result.put("current_exporting_clip_path", sp.getString("current_exporting_clip_path", null));
        result.put("current_exporting_clip_type", sp.getString("current_exporting_clip_type", null));
        result.put("exporting_progress", sp.getString("exporting_progress", "0"));
        result.put("exporting_running_on_background", "" + sp.getBoolean("exporting_running_on_background", false));
        result.put("exporting_with_hwencoding", "" + sp.getBoolean("exporting_with_hwencoding", false));
        return result;
    }

    /** 保存正在导出的素材 */
    public void saveExportingClip(String path, String mediaType) {
        Logger.info(TAG, "saveExportingProgress mediaType:" + mediaType + " clipPath:" + path);
        SharedPreferences sp = VideoEditorApplication.getInstance().getSharedPreferences("export_sp", 0);
        SharedPreferences.Editor editor = sp.edit();
        // The path is always overwritten, but a type is stored only for "clip_image" or
        // "clip_video" (any case, saved in lower case). A null or other type leaves the previous
        // type in place, so the path and the type can then describe different clips.
        editor.putString("current_exporting_clip_path", path);
        if (mediaType != null && mediaType.equalsIgnoreCase("clip_image")) {
            editor.putString("current_exporting_clip_type", "clip_image");
        } else if (mediaType != null && mediaType.equalsIgnoreCase("clip_video")) {
            editor.putString("current_exporting_clip_type", "clip_video");
        }
        editor.apply();
    }

    /**
     * 保存新版导出数据
     */
    public void saveExportData(MediaDatabase2 mediaDatabase, int executionNum) {
        // Puts the values from the MediaDatabase2 getters into a new ExportData, which
        // markExportStarted then persists.
        ExportData mExportData = new ExportData();
        mExportData.exportType = executionNum;
        mExportData.fxThemeU3DEntity = mediaDatabase.getTitleConfig();
        mExportData.mediaClipsList = mediaDatabase.getClipList();
        mExportData.mediaTotalTime = mediaDatabase.getTotalDuration();
        mExportData.musicList = mediaDatabase.getMusicList();
        mExportData.voiceList = mediaDatabase.getVoiceList();
        mExportData.fxSoundList = mediaDatabase.getRecordList();
        markExportStarted(mExportData);
    }

    /**
     * 保存旧版导出数据
     */
    public void saveSerializedExportData(SerializeEditData data, int executionNum) {
        ExportData mExportData = new ExportData();
        mExportData.exportType = executionNum;
        mExportData.mediaClipsList = new ArrayList<>();

        // By default there is one clip per input path. For executionNum 5 the count comes from
        // trimStartTime and every clip reuses the first path, so inputFilePath needs at least one
        // entry. In both cases trimStartTime and trimDuration must have at least that many
        // entries.
        int length = data.inputFilePath.size();
        if (executionNum == 5) {
            length = data.trimStartTime.length;
        }
        for (int i = 0; i < length; i++) {
            MediaClipEntity clip = new MediaClipEntity();
            if (executionNum == 5) {
                clip.path = data.inputFilePath.get(0);
            } else {
                clip.path = data.inputFilePath.get(i);
            }
            // Times are divided by 1000: a start of 2500 and a duration of 4000 give trimStartTime
            // 2500/1000 and trimEndTime 6500/1000, and mediaTotalTime grows by 4000/1000 for that
            // clip.
            clip.trimStartTime = data.trimStartTime[i] / 1000;
            clip.trimEndTime = (data.trimStartTime[i] + data.trimDuration[i]) / 1000;
            mExportData.mediaClipsList.add(clip);
            mExportData.mediaTotalTime += data.trimDuration[i] / 1000;
        }

        markExportStarted(mExportData);
    }

    /**标记当前导出进度 */
    public void saveExportingProgress(String progress) {
        Logger.info(TAG, "saveExportingProgress progress:" + progress);
        SharedPreferences sp = VideoEditorApplication.getInstance().getSharedPreferences("export_sp", 0);
        SharedPreferences.Editor editor = sp.edit();
        // Each call also records whether the app is in the background at that moment and stores
        // FxConfig.proEdition as the hardware-encoding flag, so the saved flags reflect the latest
        // progress update.
        editor.putString("exporting_progress", progress);
        editor.putBoolean("exporting_running_on_background", AppRuntimeUtil.isAppInBackground(VideoEditorApplication.getInstance()));
        editor.putBoolean("exporting_with_hwencoding", FxConfig.proEdition);
        editor.apply();
    }

    /** Forgets a finished or reported export (same as clearExportState). */
    public void reset() {
        clearExportState();
    }

    /**
     * Another name for clearExportState, like reset.
     */
    public void clear() {
        clearExportState();
    }

    /** Marks an export as running with its data (see saveExportData). */
    public void recordExportStart(MediaDatabase2 mediaDatabase, int executionNum) {
        saveExportData(mediaDatabase, executionNum);
    }

    public void recordExportStart(SerializeEditData data, int executionNum) {
        saveSerializedExportData(data, executionNum);
    }

    /**
     * Delegates to saveExportingProgress, as the other record-, status- and load-named methods
     * delegate to their counterparts.
     */
    public void recordProgress(String progress) {
        saveExportingProgress(progress);
    }

    public HashMap<String, String> getExportStatus() {
        return getExportState();
    }

    public ExportData loadExportData(String crashDataPath) {
        return readCrashData(crashDataPath);
    }
}
