/*
 * Requests material-version and cache-code data from the material server, either directly with
 * Apache HttpClient or through VSCommunityRequest. Every entry point does nothing when the context
 * is null or NetworkUtil reports no network, so the callback may never fire and callers must not
 * wait on it. The two direct fetches build a GET URL, run it on a new thread with a per-call
 * client and the shared connectTimeout, and check a JSON status field. The two community requests
 * fill a request-param bean and accept the reply only when the returned action ID matches and the
 * code is 1.
 */
package com.obsavel.videoeditor.control;

import android.content.Context;

import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.GetMemcCodeRequestParam;
import com.obsavel.videoeditor.bean.MaterialVerRequestParam;
import com.obsavel.videoeditor.tool.Logger;

import app.util.DoubleUrlEncoder;
import app.util.NetworkUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

public class MaterialUpdateControl {
    /**
     * Connection timeout in ms for the two direct fetches. It is separate from
     * AppStartConfigFetcher.connectTimeout, though both start at 5000.
     */
    public static int connectTimeout = 5000;
    public static int spareIntA = 0;
    /**
     * Cache codes per content kind, all starting at 0. They are public static, so any part of the
     * app may read or overwrite them; nothing in this class touches them.
     */
    public static int discoverCacheCode = 0;
    public static int adCacheCode = 0;
    public static int materialCacheCode = 0;
    public static int advertCacheCode = 0;
    public static int stickerCacheCode = 0;
    public static int materialArCacheCode = 0;
    public static int materialFaceCacheCode = 0;
    public static int materialFxCacheCode = 0;
    public static int materialMusicCacheCode = 0;
    public static int materialSoundCacheCode = 0;
    public static int materialSubtitleCacheCode = 0;
    public static int materialThemeCacheCode = 0;
    public static int newComerCacheCode = 0;
    public static int materialOperationCacheCode = 0;
    /**
     * Version codes per material kind, starting at 0 like the cache codes above and likewise not
     * read or written in this class.
     */
    public static int themeVerCode = 0;
    public static int soundVerCode = 0;
    public static int fxVerCode = 0;
    public static int musicVerCode = 0;
    public static int subtitleVerCode = 0;
    /** Sticker material version; compared with the stored sticker version. */
    public static int stickerVerCode = 0;

    /**
     * The callback runs on a new background thread, not the caller's thread. On HTTP 200,
     * onSuccess receives the raw body when "ret" is 1; otherwise onFailed is called. A non-200
     * status or a null entity also reaches onFailed.
     */
    public static void fetchMaterialVersion(final Context context, final AppStartConfigFetcher.RequestCallback callback) {
        if (context != null) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                new Thread(new Runnable() {
                    public void run() {
                        HttpClient httpClient = null;
                        try {
                            // Only versionName goes through DoubleUrlEncoder.encodeTwice; locale
                            // and package name are appended as they are. This direct request sends
                            // materialType=1, while requestMaterialVersionViaCommunity sends "0".
                            String url = ConfigServer.getMaterialUrl(true) + "getMaterialVer&lang=" + VideoEditorApplication.locale + "&osTpye=1&materialType=1&pkgName=" + VideoEditorApplication.appPackageName + "&versionName=" + DoubleUrlEncoder.encodeTwice(VideoEditorApplication.versionName);
                            httpClient = new DefaultHttpClient();
                            // The timeout is read when the thread runs, not when the method is
                            // called, so a later change to connectTimeout can still apply.
                            httpClient.getParams().setParameter("http.connection.timeout", MaterialUpdateControl.connectTimeout);
                            HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
                            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                HttpEntity httpEntity = httpResponse.getEntity();
                                if (httpEntity != null) {
                                    String msg = EntityUtils.toString(httpEntity);
                                    // Malformed JSON or a missing "ret" key throws and ends in the
                                    // catch, so onFailed still fires exactly once.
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
                                // The client is per call, so shutting it down here releases its
                                // connections on success, failure and exception alike.
                                httpClient.getConnectionManager().shutdown();
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Same flow as fetchMaterialVersion, but on the getMemcCode endpoint, and it also sends
     * versionCode under "vsersionCode". Success is judged by a "retCode" field instead of "ret".
     * With no context or no network it returns without calling the callback; otherwise the
     * callback runs on the new worker thread.
     */
    public static void fetchMemcCode(final Context context, final AppStartConfigFetcher.RequestCallback callback) {
        if (context != null) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                new Thread(new Runnable() {
                    public void run() {
                        HttpClient httpClient = null;
                        try {
                            String url = new StringBuilder().append(ConfigServer.getMaterialUrl(true)).append("getMemcCode&lang=").append(VideoEditorApplication.locale).append("&osTpye=1&pkgName=").append(VideoEditorApplication.appPackageName).append("&vsersionCode=").append(VideoEditorApplication.versionCode).append("&versionName=").append(DoubleUrlEncoder.encodeTwice(VideoEditorApplication.versionName)).toString();
                            httpClient = new DefaultHttpClient();
                            httpClient.getParams().setParameter("http.connection.timeout", MaterialUpdateControl.connectTimeout);
                            HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
                            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                HttpEntity httpEntity = httpResponse.getEntity();
                                if (httpEntity != null) {
                                    String msg = EntityUtils.toString(httpEntity);
                                    // The status key here is "retCode", not "ret", so a body
                                    // carrying only "ret" makes getInt throw and reach onFailed.
                                    if (new JSONObject(msg).getInt("retCode") == 1) {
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
                                httpClient.getConnectionManager().shutdown();
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Sends the getMemcCode action through VSCommunityRequest instead of a raw HTTP call, with
     * versionCode turned into a string. No callback fires when the context is null or the network
     * is down. The thread the reply arrives on is decided by VSCommunityRequest.
     */
    public static void requestMemcCodeViaCommunity(final Context context, final AppStartConfigFetcher.RequestCallback callback) {
        if (context != null) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                try {
                    GetMemcCodeRequestParam templateParam = new GetMemcCodeRequestParam();
                    // This action ID must match the string compared in the reply handler below, or
                    // every reply is treated as a failure.
                    templateParam.setActionId("/cache/getMemcCode.htm");
                    templateParam.setLang(VideoEditorApplication.locale);
                    templateParam.setOsType("1");
                    templateParam.setPkgName(VideoEditorApplication.appPackageName);
                    templateParam.setVersionCode(VideoEditorApplication.versionCode+"");
                    templateParam.setVersionName(VideoEditorApplication.versionName);

                    new VSCommunityRequest.Builder()
                            .putParam(templateParam, context, new VSApiInterFace() {
                                @Override
                                public void VideoShowActionApiCallBake(String s_id, int t_what, String msg) {
                                    Logger.debug("MaterialUpdateControl",
                                            String.format("actionID = %d and msg = %s",
                                                    t_what, msg));
                                    // Both checks must pass. A reply for another action ID, or any
                                    // t_what other than 1, goes to onFailed with the fixed
                                    // message, and msg is then dropped.
                                    if ( s_id.equals("/cache/getMemcCode.htm")  && t_what == 1) {
                                            callback.onSuccess(msg);
                                    } else {
                                        callback.onFailed("获取更新失败");
                                    }
                                }
                            }).sendRequest();
                } catch (Exception e) {
                    // Exceptions thrown while building or sending the request become onFailed, so
                    // a setup failure is still reported once.
                    e.printStackTrace();
                    callback.onFailed("获取更新失败");
                }
            }
        }
    }

    /**
     * Community counterpart of fetchMaterialVersion: it builds a MaterialVerRequestParam with
     * startId 0 and materialType "0" and sends it through VSCommunityRequest. A null context or no
     * network means no request and no callback.
     */
    public static void requestMaterialVersionViaCommunity(final Context context, final AppStartConfigFetcher.RequestCallback callback) {
        if (context != null) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                try {

                    MaterialVerRequestParam templateParam = new MaterialVerRequestParam();
                    templateParam.setStartId(0);
                    templateParam.setActionId("/materialClient/getMaterialVer.htm");
                    templateParam.setLang(VideoEditorApplication.locale);
                    templateParam.setMaterialType("0");
                    templateParam.setOsType("1");
                    templateParam.setPkgName(VideoEditorApplication.appPackageName);
                    templateParam.setVersionCode(VideoEditorApplication.versionCode+"");
                    templateParam.setVersionName(VideoEditorApplication.versionName);

                    new VSCommunityRequest.Builder()
                            .putParam(templateParam, context, new VSApiInterFace() {
                                @Override
                                public void VideoShowActionApiCallBake(String s_id, int t_what, String msg) {
                                    Logger.debug("MaterialUpdateControl",
                                            String.format("actionID = %d and msg = %s",
                                                   t_what, msg));
                                    // The compared ID must stay identical to the one set on the
                                    // param above.
                                    if (s_id.equals("/materialClient/getMaterialVer.htm")  && t_what == 1) {
                                        callback.onSuccess(msg);
                                    } else {
                                        callback.onFailed("获取更新失败");
                                    }
                                }
                            }).sendRequest();
                } catch (Exception e) {
                    // As in requestMemcCodeViaCommunity, a failure to build or send the request
                    // still reaches onFailed.
                    e.printStackTrace();
                    callback.onFailed("获取更新失败");
                }
            }
        }
    }
}
