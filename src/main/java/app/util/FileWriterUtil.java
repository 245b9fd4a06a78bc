/*
 * Keeps log files open between writes and appends timestamped lines to them. openFileStream opens
 * or reopens a path and hands out an integer id. The streams map ties ids to open streams and
 * fileIds maps paths to ids; both are changed only while holding lock. writeToFilePath and
 * writeToSharedFile look up or open the stream for a path and then write through writeToFileId,
 * which puts the current time and the part of this object's toString from "@" on before each line.
 * Id 0 means no stream; ids come from fileCounter, which only increases, so an id is never reused.
 */
package app.util;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.Logger;

import app.audiomix.FileManager;
import app.storage.ScopedOutputStreams;
import app.logcat.LogcatManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import util.FileUtil;

public class FileWriterUtil {
    private String TAG = "FileWriterUtil";
    private HashMap<Integer, OutputStream> streams = new HashMap<>();
    private HashMap<String, Integer> fileIds = new HashMap<>();

    private int fileCounter = 0;
    private static FileWriterUtil inst;
    /**
     * When the app is debuggable, files reopened by writeToFilePath are appended to; otherwise
     * reopening truncates them.
     */
    private boolean appendMode = Tools.isDebuggable(VideoEditorApplication.getInstance());

    public static FileWriterUtil getInstance() {
        synchronized (FileWriterUtil.class) {
            if (inst == null) {
                inst = new FileWriterUtil();
            }
        }
        return inst;
    }

    /**
     * 打开一个日志文件，可指定填充文件头
     */
    public int openFileStream(String filePath, boolean writeDeviceInfo, boolean writeInAppended) {
        synchronized (lock) {
            // Any stream already open for this path is closed and forgotten first, so a path never
            // has two streams and its old id stops working.
            if (fileIds.containsKey(filePath)) {
                Integer id = fileIds.get(filePath);
                if (streams.containsKey(id)) {
                    OutputStream stream = streams.get(id);
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    streams.remove(id);
                }
                fileIds.remove(filePath);
            }
            // Returns 0 if the parent directory or the file itself cannot be created.
            if (FileUtil.createDirectory(FileUtil.getParentPath(filePath))) {
                if (!FileUtil.pathExists(filePath)) {
                    if (!FileUtil.createNewFile(filePath)) {
                        return 0;
                    }
                }
                OutputStream outputStream = null;
                try {
                    // The counter rises before opening, so if opening throws, the new id is still
                    // returned but never enters streams, and writes to it return false.
                    fileCounter++;
                    outputStream = ScopedOutputStreams.openOutput(new File(filePath), writeInAppended);
                    if (writeDeviceInfo) {
                        // With writeDeviceInfo, the device description becomes the first bytes
                        // written, encoded with the platform default charset.
                        String deviceInfo = LogcatManager.getDeviceInfo(null);
                        if (deviceInfo != null && deviceInfo.length() > 0) {
                            outputStream.write(deviceInfo.getBytes());
                        }
                    }
                    streams.put(fileCounter, outputStream);
                    fileIds.put(filePath, fileCounter);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                    }
                }
                return fileCounter;
            }
            return 0;
        }
    }

    /**
     * One instance lock guards every map access. writeToFilePath and writeToSharedFile call other
     * locked methods while holding it, which works because Java monitors are reentrant.
     */
    private final Boolean lock = false;

    public boolean writeToFileId(int fileId, String message) {
        synchronized (lock) {
            Logger.info(TAG,"FileWriterUtil write fileId:"+fileId+" ["+toString().substring(toString().indexOf("@"))+"] message:"+message);
            // An id of 0 or below, an unknown id and a write error all give false.
            if (fileId > 0 && streams.containsKey(fileId)) {
                try {
                    OutputStream stream = streams.get(fileId);
                    if (stream != null) {
                        String now = TimestampFormatter.formatNow();
                        // Each line is the timestamp, three spaces, "[@" plus the hash text, "]",
                        // the message and a newline, for example "...   [@1a2b3c]hello".
                        stream.write((now+ "   ["+toString().substring(toString().indexOf("@"))+"]" + message + "\n").getBytes());
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        }
    }
    public boolean writeToFilePath(String filePath, String message) {
        synchronized (lock) {
            int fileId = 0;
            // A registered id is reused only while its file still exists. If the file was deleted,
            // the path is reopened with a device-info header.
            if (fileIds.containsKey(filePath) && FileUtil.pathExists(filePath)) {
                fileId = fileIds.get(filePath);
            }
            if (fileId == 0) {
                fileId = openFileStream(filePath, true, appendMode);
            }
            return writeToFileId(fileId, message);
        }
    }


    public boolean writeToSharedFile(String filename, String message) {
        synchronized (lock) {

            if (filename == null) {
                // A null filename falls back to a fixed shared name, which is appended directly to
                // the write-files directory string.
                filename = "shareWriteFilePath.txt";
            }
            String filePath = FileManager.getWriteFilesDir() + filename;
            return writeToFilePath(filePath, message);
        }
    }

    static class TimestampFormatter {
        public static String formatNow() {
            // Builds a new formatter on each call; it gives local time down to milliseconds, with
            // a colon before the milliseconds.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis()));
        }
    }

    /** Appends a line to a file in the shared log folder (see writeToSharedFile). */
    public boolean write(String filename, String message) {
        return writeToSharedFile(filename, message);
    }
}
