package app.logcat;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.obsavel.videoeditor.VideoEditorApplication;

import org.dradelor.videoeditor.database.ConfigServer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.audiomix.FileManager;
import app.prefs2.UserInfoPrefs;
import app.util.DeviceUtil;
import app.util.MemoryInfoUtil;

/**
 * Debug logging to files: while the debug switch (About screen) is on, the app's logcat output is
 * written to the log folder; a crash report folder can be zipped and uploaded to the backend's
 * log endpoint. Handler messages of uploadZip: 8 (uploaded, obj = zip path), 3 (failed).
 */
public class LogcatManager {

    private static final String UPLOAD_PATH = "/logClient/uploadLog.htm";

    private static LogcatManager instance;

    private final Context context;
    private Process logcatProcess;

    private LogcatManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The manager; while logging is enabled this also starts capturing logcat to the log folder. */
    public static synchronized LogcatManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatManager(context);
        }
        if (isLogEnabled(context)) {
            instance.start();
        }
        return instance;
    }

    public static boolean isLogEnabled(Context context) {
        return UserInfoPrefs.getDebug(context);
    }

    /** The log folder, ending with a separator. */
    public static String getLogDir() {
        String dir = FileManager.getHiddenAppRootDir(true) + "logs" + File.separator;
        new File(dir).mkdirs();
        return dir;
    }

    /** Where the zipped report of the log folder goes. */
    public static String getZipPath(Context context) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return FileManager.getHiddenAppRootDir(true) + "log_" + time + ".zip";
    }

    /** Whether the folder holds at least one file. */
    public static boolean hasLogFiles(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return false;
        }
        for (File f : files) {
            if (f.isFile() && f.length() > 0) {
                return true;
            }
        }
        return false;
    }

    /** Device, OS and app version lines heading a log. */
    public static String getDeviceInfo(Context context) {
        Context c = context != null ? context : VideoEditorApplication.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("model:").append(Build.MANUFACTURER).append(' ').append(Build.MODEL);
        sb.append("\nos:").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(')');
        sb.append("\nabi:").append(Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        if (c != null) {
            sb.append("\napp:").append(DeviceUtil.getAppVersionName(c));
        }
        sb.append("\ntime:").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        sb.append('\n');
        return sb.toString();
    }

    /** The memory figures of the device and of this process. */
    public static String getMemoryReport(Context context) {
        return "\nmemory:" + DeviceUtil.getMemoryText(context)
                + "\navailMemory:" + DeviceUtil.getAvailMemoryText(context)
                + "\n" + MemoryInfoUtil.getMemoryInfo();
    }

    /** Stops the capture of the current manager. */
    public static synchronized void closeLog() {
        if (instance != null) {
            instance.stop();
        }
    }

    private synchronized void start() {
        if (logcatProcess != null) {
            return;
        }
        String file = getLogDir() + "logcat_" + android.os.Process.myPid() + ".txt";
        try {
            logcatProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-f", file,
                    "--pid=" + android.os.Process.myPid()});
        } catch (Exception e) {
            // no logcat binary: nothing is captured
            logcatProcess = null;
        }
    }

    public synchronized void stop() {
        if (logcatProcess != null) {
            logcatProcess.destroy();
            logcatProcess = null;
        }
    }

    /** Uploads every zipped report left in the app folder, deleting each one that went up. */
    public void uploadAll() {
        File[] files = new File(FileManager.getHiddenAppRootDir(true)).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile() && f.getName().startsWith("log_") && f.getName().endsWith(".zip")) {
                if (upload(f)) {
                    f.delete();
                }
            }
        }
    }

    /** Uploads a zipped report in the background and reports to the handler (8 done, 3 failed). */
    public static void uploadZip(final Handler handler, final String zipPath, final String progress) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = upload(new File(zipPath), progress);
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = ok ? 8 : 3;
                    msg.obj = zipPath;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private static boolean upload(File file) {
        return upload(file, "");
    }

    private static boolean upload(File file, String progress) {
        if (!file.isFile()) {
            return false;
        }
        HttpURLConnection connection = null;
        String boundary = "----log" + System.currentTimeMillis();
        try {
            URL url = new URL(ConfigServer.getZoneUrl(true) + UPLOAD_PATH);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"progress\"\r\n\r\n");
            out.writeBytes((progress == null ? "" : progress) + "\r\n");
            out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/zip\r\n\r\n");
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.flush();
            out.close();
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
