package com.obsavel.videoeditor.control;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;

import org.dradelor.videoeditor.database.ConfigServer;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the app's backend. Action paths ("/soundClient/getSounds.htm?" ...) are put after the
 * backend's base URL, which is the ConfigServer setting; a full "http..." URL is used as it is.
 * Parameters go as a JSON body in a POST. The blocking call returns the answer's text, or "" when
 * the server cannot be reached or answers other than 200; the calls with a callback run on a
 * thread of their own and answer onSuccess(text) or onFailed(message).
 */
public class ApiClient {

    private static final String TAG = "ApiClient";
    private static final int TIMEOUT = 20000;

    private static String urlOf(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return ConfigServer.getZoneUrl(false) + path;
    }

    /**
     * Posts body (JSON text, may be null) to path and returns the answer's text, or "".
     * Blocks: call it off the main thread.
     */
    public static String postRequest(String path, String body) {
        String result = execute(urlOf(path), body);
        return result == null ? "" : result;
    }

    /**
     * GETs path on a thread of its own; the answer's text goes to onSuccess.
     */
    public static void request(final String path, final AppStartConfigFetcher.RequestCallback callback) {
        sendRequest(path, null, callback);
    }

    /**
     * Reports a finished material download (statistics JSON).
     */
    public static void reqDownMaterialDataReport(String statsJson, AppStartConfigFetcher.RequestCallback callback) {
        sendRequest("/materialClient/downloadMaterialReport.htm", statsJson, callback);
    }

    /**
     * Tells the material's own store (by material type) that it was downloaded.
     */
    public static void reqReportThemeDownSuccess(int materialType, String materialName, String paramJson,
                                                 AppStartConfigFetcher.RequestCallback callback) {
        Logger.info(TAG, "reqReportThemeDownSuccess " + materialType + " " + materialName);
        String path;
        switch (materialType) {
            case 7:
                path = "/musicClient/downloadMaterial.htm?";
                break;
            case 10:
                path = "/fxClient/downloadMaterial.htm?";
                break;
            case 8:
                path = "/subtitleClient/downloadMaterial.htm?";
                break;
            default:
                path = "/themeClient/downloadMaterial.htm?";
                break;
        }
        sendRequest(path, paramJson, callback);
    }

    /**
     * Sends the device description (JSON) the backend keeps statistics of.
     */
    public static void sendDeviceInfo(String deviceJson, AppStartConfigFetcher.RequestCallback callback) {
        sendRequest("/deviceClient/reportDevice.htm", deviceJson, callback);
    }

    /**
     * Asks whether this lite install may unlock the pro features; the server's answer text
     * ("true"/"false") goes to the callback, which decides.
     */
    public static void requestUnlockerPro(String deviceJson, int osType, AppStartConfigFetcher.RequestCallback callback) {
        String body = deviceJson;
        try {
            JSONObject json = new JSONObject(deviceJson == null ? "{}" : deviceJson);
            json.put("osType", osType);
            body = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendRequest("/liteClient/unlockerPro.htm", body, callback);
    }

    /**
     * The home page's posters and materials, one page of pageSize.
     */
    public static void getHomePosterAndMaterial(int page, int pageSize, AppStartConfigFetcher.RequestCallback callback) {
        sendRequest("/materialOperationClient/getHomeTopAdvert.htm", advertQuery(page, pageSize), callback);
    }

    /**
     * The posters of the material store's top: the first page of limit posters.
     */
    public static void loadAdvertList(int appId, int limit, AppStartConfigFetcher.RequestCallback callback) {
        sendRequest("/materialOperationClient/getHomeTopAdvert.htm", advertQuery(1, limit), callback);
    }

    private static String advertQuery(int first, int count) {
        try {
            JSONObject json = new JSONObject();
            json.put("startId", first);
            json.put("pageSize", count);
            json.put("lang", VideoEditorApplication.locale);
            json.put("pkgName", VideoEditorApplication.appPackageName);
            json.put("versionCode", VideoEditorApplication.versionCode);
            json.put("osType", 1);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    public static String inputStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        inputStream.close();
        return out.toString("UTF-8");
    }

    /** Sends body to path (a GET when body is null) on a thread of its own; the answer goes to the callback. */
    public static void sendRequest(final String path, final String body,
                                   final AppStartConfigFetcher.RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = execute(urlOf(path), body);
                if (callback == null) {
                    return;
                }
                if (result == null) {
                    callback.onFailed("连接服务器失败......");
                } else {
                    callback.onSuccess(result);
                }
            }
        }).start();
    }

    /**
     * GET when body is null, otherwise POST of body as JSON.
     */
    private static String execute(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(false);
            conn.setRequestProperty("Charset", "UTF-8");
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            } else {
                conn.setRequestMethod("GET");
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.info(TAG, url + " answered " + conn.getResponseCode());
                return null;
            }
            return inputStreamToString(conn.getInputStream());
        } catch (Exception e) {
            Logger.info(TAG, url + " failed: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
