/*
 * Builder.putParam captures the parameter, the application context and the callback, and
 * sendRequest builds the request and starts it at once. send serializes the parameter with Gson on
 * the calling thread, reads the action id out of that JSON, and queues execute on a shared thread
 * pool. execute posts the body and maps the outcome to a code and a message. Each path through
 * execute ends in exactly one deliver call, which drops the result when no callback was given.
 */
package com.obsavel.VsCommunity.Api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.dradelor.videoeditor.database.ConfigServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request to the app's backend. The parameter object is sent as a JSON body by POST to the
 * backend base URL (ConfigServer's zone URL, a run-time setting) followed by the parameter's
 * "actionId" path, e.g. "/shuffleClient/getShuffleInfo.htm". The callback runs on a worker thread.
 */
public class VSCommunityRequest {

    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;
    private static final int READ_TIMEOUT_MS = 15 * 1000;
    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent requests do not
     * queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Object param;
    private final Context context;
    private final VSApiInterFace callback;

    private VSCommunityRequest(Builder builder) {
        this.param = builder.param;
        this.context = builder.context;
        this.callback = builder.callback;
    }

    public static class Builder {
        private Object param;
        private Context context;
        private VSApiInterFace callback;

        public Builder putParam(Object param, Context context, VSApiInterFace callback) {
            this.param = param;
            // Only the application context is kept, so a request that outlives its screen does not
            // hold on to the activity.
            this.context = context == null ? null : context.getApplicationContext();
            this.callback = callback;
            return this;
        }

        public VSCommunityRequest sendRequest() {
            VSCommunityRequest request = new VSCommunityRequest(this);
            request.send();
            return request;
        }
    }

    private void send() {
        // Serializing before queuing fixes the body at send time; later changes to the parameter
        // object do not alter what is posted.
        final String body = new Gson().toJson(param);
        final String actionId = readActionId(body);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                execute(actionId, body);
            }
        });
    }

    private static String readActionId(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            if (element.isJsonObject()) {
                JsonElement id = element.getAsJsonObject().get("actionId");
                if (id != null && !id.isJsonNull()) {
                    return id.getAsString();
                }
            }
        } catch (RuntimeException ignored) {
            // not a JSON object: no action id
        }
        return "";
    }

    private void execute(String actionId, String body) {
        String baseUrl = ConfigServer.getZoneUrl(false);
        // A missing base URL or action id, e.g. a parameter with no actionId field (readActionId
        // then gives ""), is reported as -1 without opening a connection.
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(actionId)) {
            deliver(actionId, -1, "no backend url for action " + actionId);
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(join(baseUrl, actionId)).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            // Fixed-length streaming sends the exact byte count as Content-Length instead of
            // buffering or chunking the body.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            int httpCode = conn.getResponseCode();
            // Any status outside 200 to 299, e.g. 404 or 500, is passed on as the code together
            // with the status message, and the body is not read.
            if (httpCode / 100 != 2) {
                deliver(actionId, httpCode, conn.getResponseMessage());
                return;
            }
            String response = readAll(conn.getInputStream());
            deliver(actionId, resultCode(response), response);
        } catch (Exception e) {
            // Connection, timeout, write and read failures all land here and report -1.
            // String.valueOf turns an absent exception message into "null".
            deliver(actionId, -1, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The response's "retCode" when it carries one, else 1 for a 2xx answer. */
    private static int resultCode(String response) {
        try {
            JsonElement element = JsonParser.parseString(response);
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                JsonElement retCode = object.get("retCode");
                // Only a numeric retCode counts: {"retCode":0} yields 0, while a string retCode or
                // a non-object body falls through to 1.
                if (retCode != null && retCode.isJsonPrimitive() && retCode.getAsJsonPrimitive().isNumber()) {
                    return retCode.getAsInt();
                }
            }
        } catch (RuntimeException ignored) {
            // a plain-text answer carries no retCode
        }
        return 1;
    }

    private static String join(String baseUrl, String actionId) {
        if (baseUrl.endsWith("/") && actionId.startsWith("/")) {
            return baseUrl + actionId.substring(1);
        }
        if (!baseUrl.endsWith("/") && !actionId.startsWith("/")) {
            return baseUrl + "/" + actionId;
        }
        return baseUrl + actionId;
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The response is decoded as UTF-8 whatever charset the server declares.
        return bytes.toString("UTF-8");
    }

    private void deliver(String actionId, int code, String msg) {
        // Without a callback the outcome is dropped silently.
        if (callback != null) {
            callback.VideoShowActionApiCallBake(actionId, code, msg);
        }
    }
}
