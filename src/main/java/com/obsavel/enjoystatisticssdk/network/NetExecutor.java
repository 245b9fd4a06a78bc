/*
 * A singleton that sends HTTP requests on a background executor and reports the result to an
 * IServerResponseCallback. init must run first to create the thread pool; until then sendRequest
 * logs and drops every request. requestGet and requestPost both go through sendRequest. It
 * resolves the url against baseUrl, then either appends URL-encoded query parameters (GET) or
 * sends the params as JSON encrypted by PayloadCipher (POST). Every request carries identity
 * headers from CommonData. A 200 body is parsed into Response and goes to onSuccess only when its
 * retCode is 1; every other outcome goes to onError.
 */
package com.obsavel.enjoystatisticssdk.network;

import android.text.TextUtils;

import com.obsavel.enjoystatisticssdk.crypto.KeyDeriver;
import com.obsavel.enjoystatisticssdk.crypto.PayloadCipher;
import com.obsavel.enjoystatisticssdk.util.JsonUtils;
import com.obsavel.enjoystatisticssdk.util.SdkLogger;
import com.obsavel.enjoystatisticssdk.bean.Response;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 简单实现网络请求封装
 */
public class NetExecutor {
    /**
     * Both timeouts are in milliseconds and are read inside the worker when a request runs, so the
     * setters affect requests that start after the call.
     */
    private int connectTimeOut = 10 * 1000;// 连接超时时间
    private int readTimeOut = 5 * 1000;// 读取超时时间

    private Executor threadExecutor = null;
    public static final String DEFAULT_CHARSET = "UTF-8";
    public static final String CURRENT_PUBLIC_KEY = "YOUR_PUBLIC_KEY";
    public static final int CURRENT_ENCRYPTION_MODE = 3;

    /**
     * The key is derived once per instance and the same bytes encrypt every POST body.
     */
    private String encryptionKey = KeyDeriver.deriveKey(CURRENT_PUBLIC_KEY, DEFAULT_CHARSET);

    private String baseUrl;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile NetExecutor instance = null;

    private NetExecutor() {

    }

    /**
     * The first null check skips the lock after creation; the second check, inside the lock, stops
     * two racing threads from each building an instance.
     */
    public static NetExecutor getInstance() {
        if (instance == null) {
            synchronized (NetExecutor.class) {
                if (instance == null) {
                    instance = new NetExecutor();
                }
            }
        }
        return instance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public Executor getThreadExecutor() {
        return threadExecutor;
    }

    /**
     * 初始化网络请求类
     */
    public void init() {
        // A cached pool creates threads on demand and reuses idle ones, so concurrent requests run
        // in parallel rather than queueing; calling init again replaces the pool.
        threadExecutor = Executors.newCachedThreadPool();
    }

    public void requestGet(final String url, HashMap<String, String> bodyData, IServerResponseCallback callback) {
        sendRequest(url, "GET", bodyData, callback);
    }

    public void requestPost(final String url, HashMap<String, String> bodyData, IServerResponseCallback callback) {
        sendRequest(url, "POST", bodyData, callback);
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public void setThreadExecutor(Executor threadExecutor) {
        this.threadExecutor = threadExecutor;
    }

    private void sendRequest(final String url, final String method, final HashMap<String, String> params, final IServerResponseCallback callback) {
        // Without an executor the request is dropped with only a debug log, and the callback is
        // never called.
        if (threadExecutor == null) {
            SdkLogger.logDebug("please init this sdk before send server request.");
            return;
        }

        // An empty url or method is also dropped before queueing, again without calling the
        // callback.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(method)) {
            SdkLogger.logDebug("server request info not correct, please check it.");
            return;
        }

        threadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String httpUrl = baseUrl;
                    if (TextUtils.isEmpty(url)) {
                        throw new InvalidParameterException("request url is empty or not valid.");
                    }
                    if (url.indexOf("http") == 0) {
                        httpUrl = url;
                    } else if (url.charAt(0) != '/') {
                        httpUrl += "/" + url;
                    } else {
                        httpUrl += url;
                    }

                    // Each GET parameter is appended, the first after '?' unless the url already
                    // holds one, the rest after '&'; HashMap order is unspecified, so the query
                    // order is not fixed.
                    if (method == "GET") {
                        if (params != null) {
                            for (Map.Entry<String, String> entry : params.entrySet()) {
                                String key = URLEncoder.encode(entry.getKey(), DEFAULT_CHARSET);
                                // URLEncoder.encode throws on a null value, which lands in the
                                // outer catch and becomes onError(500).
                                String value = URLEncoder.encode(entry.getValue(), DEFAULT_CHARSET);
                                if (!httpUrl.contains("?")) {
                                    httpUrl += "?" + key + "=" + value;
                                } else {
                                    httpUrl += "&" + key + "=" + value;
                                }
                            }
                        }
                    }

                    HttpURLConnection conn = (HttpURLConnection) new URL(httpUrl).openConnection();
                    BufferedReader br = null;
                    try {
                    conn.setReadTimeout(readTimeOut);
                    conn.setConnectTimeout(connectTimeOut);
                    conn.setRequestMethod(method);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                    conn.setRequestProperty("charset", "utf-8");
                    // Set request headers
                    conn.setRequestProperty("User-Agent", CommonData.getInstance().getHttpUserAgent());
                    // When CommonData has no device uuid, the "uuId" entry of params is sent in
                    // the x-uuid header instead.
                    String uuId = CommonData.getInstance().getDeviceUuid();
                    if (TextUtils.isEmpty(uuId)) {
                        if (params != null && params.containsKey("uuId"))
                            uuId = params.get("uuId");
                    }
                    conn.setRequestProperty("x-uuid", uuId);
                    conn.setRequestProperty("x-userid", CommonData.getInstance().getUserId());
                    conn.setRequestProperty("x-openid", CommonData.getInstance().getOpenId());
                    // The header dump is only built when logging is on, so disabled logging costs
                    // no string work.
                    if (SdkLogger.isEnabled()) {
                        SdkLogger.logDebug("request url：" + httpUrl + "  header:" + conn.getRequestProperties().toString());
                    }
                    // The POST body is the encrypted JSON bytes, and Content-Length is the
                    // ciphertext length, not the JSON length; with null params no body is written.
                    if (method.equals("POST")) {
                        conn.setDoOutput(true);
                        if (params != null) {
                            String jsonData = JsonUtils.toJson(params);
                            byte[] encryptContent = PayloadCipher.encrypt(encryptionKey.getBytes(DEFAULT_CHARSET), jsonData.getBytes(DEFAULT_CHARSET));

                            conn.setRequestProperty("Content-Length", String.valueOf(encryptContent.length));
                            conn.getOutputStream().write(encryptContent);
                            SdkLogger.logDebug("post data：" + jsonData);
                        }
                    }

                    // getResponseCode sends the request and blocks until a status line arrives or
                    // a timeout throws.
                    int responseCode = conn.getResponseCode();
                    // A 200 with a callback reads the body; otherwise a callback gets onError with
                    // the HTTP code and message.
                    if (responseCode == HttpURLConnection.HTTP_OK && callback != null) {
                        // The reader uses the platform default charset, and lines are joined
                        // without separators, so line breaks in the body are lost.
                        br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String temp = null;
                        StringBuilder sb = new StringBuilder();
                        while ((temp = br.readLine()) != null) {
                            sb.append(temp);
                        }
                        if (SdkLogger.isEnabled()) {
                            SdkLogger.logDebug("server response code：" + responseCode + "  response data:" + sb.toString());
                        }

                        Response response = JsonUtils.fromJson(sb.toString(), Response.class);
                        // A 200 whose JSON lacks retCode 1, or fails to parse to a Response, is
                        // reported as onError(200, rawBody).
                        if (response != null && response.getRetCode() == 1)
                            callback.onSuccess(sb.toString());
                        else
                            callback.onError(200, sb.toString());
                        br.close();
                    } else if (callback != null) {
                        SdkLogger.logError("server response code：" + responseCode + "  error message:" + conn.getResponseMessage());
                        callback.onError(responseCode, conn.getResponseMessage());
                    } else {
                        // With no callback the body is only read for logging; for a non-200 code
                        // getInputStream throws, which reaches the outer catch and is only logged.
                        if (SdkLogger.isEnabled()) {
                            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            String temp = null;
                            StringBuilder sb = new StringBuilder();
                            while ((temp = br.readLine()) != null) {
                                sb.append(temp);
                            }

                            if (SdkLogger.isEnabled()) {
                                SdkLogger.logDebug("server response code：" + responseCode + "  response data:" + sb.toString());
                            }
                        } else {
                            SdkLogger.logError("server response code：" + responseCode);
                        }
                    }

                    } finally {
                        // The finally block runs on every path once the connection is open,
                        // closing the reader and releasing the connection even when reading or the
                        // callback throws.
                        if (br != null) {
                            try {
                                br.close();
                            } catch (Exception ignored) {
                            }
                        }
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    // Any exception, including one thrown by onSuccess, is reported as
                    // onError(500, message), so a callback can see both onSuccess and onError.
                    SdkLogger.logError("server request exception：" + e.getMessage());

                    if (callback != null) {
                        callback.onError(500, e.getMessage());
                    }
                }
            }
        });
    }
}
