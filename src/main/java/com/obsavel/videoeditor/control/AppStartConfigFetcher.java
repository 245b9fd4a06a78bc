/*
 * Fetches the app start config over HTTP on a new background thread and reports through
 * RequestCallback, which therefore runs on that worker thread. The GET URL joins the ads server
 * base, the locale, a channel value and the package name. A per-call DefaultHttpClient runs it,
 * and the body is passed on only when the status is 200 and its JSON "ret" equals 1.
 */
package com.obsavel.videoeditor.control;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;

import java.io.ByteArrayOutputStream;

import util.FileUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

public class AppStartConfigFetcher {
    /**
     * Connection timeout in milliseconds (5000 = 5 s), passed as HttpClient's
     * "http.connection.timeout". It is public and mutable, so a change applies to requests started
     * afterwards.
     */
    public static int connectTimeout = 5000;

    /**
     * In every caller here, onSuccess gets the raw response body String and onFailed gets a fixed
     * text message.
     */
    public interface RequestCallback {
        void onSuccess(Object object);
        void onFailed(String message);
    }

    /**
     * Unlike the material fetches, there is no null-context or network check. Connection errors,
     * a non-200 status and a null entity all reach onFailed.
     */
    public static void fetchAppStartConfig(final Context context, final RequestCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                String packageName = VideoEditorApplication.appPackageName;
                // The channel value is looked up with "GOOGLEPLAY" given as the fallback.
                String channelNo = FileUtil.getMetaDataValue(context, "UMENG_CHANNEL", "GOOGLEPLAY");
                String url = new StringBuilder().append(ConfigServer.getAdsUrl()).append("getAppStartCfg&osTpye=1&lang=").append(VideoEditorApplication.locale).append("&channelNo=").toString();
                HttpClient httpClient = null;
                try {
                    httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter("http.connection.timeout", connectTimeout);
                    HttpResponse httpResponse = httpClient.execute(new HttpGet(new StringBuilder().append(url).append(channelNo).append("&packageName=").append(packageName).toString()));
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        HttpEntity httpEntity = httpResponse.getEntity();
                        if (httpEntity != null) {
                            String msg = EntityUtils.toString(httpEntity);
                            // A body that is not JSON, or that lacks "ret", throws, and the catch
                            // below reports it through onFailed.
                            if (new JSONObject(msg).getInt("ret") == 1) {
                                callback.onSuccess(msg);
                            } else {
                                callback.onFailed("获取失败,没有更新......");
                            }
                        } else {
                            callback.onFailed("连接服务器失败......");
                        }
                    } else {
                        callback.onFailed("连接服务器失败......");
                    }
                } catch (Exception e) {
                    Logger.info("cxs", "e" + e.getMessage());
                    callback.onFailed("连接服务器失败......");
                } finally {
                    if (httpClient != null) {
                        // Each call owns its client, so shutting down its connection manager frees
                        // that call's connections on every path.
                        httpClient.getConnectionManager().shutdown();
                    }
                    try {
                        outStream.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
