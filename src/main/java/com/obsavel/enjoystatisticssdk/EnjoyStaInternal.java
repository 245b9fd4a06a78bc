/*
 * A lazily created singleton that init must set up before events count. init stores the
 * application context, starts NetExecutor, reads the optional server address once and pushes the
 * install's uuid into CommonData. Each event method builds a map of its own string parameters and
 * hands it to record. record adds the shared fields (type, time, uuid, app type, channel), appends
 * the JSON line under the instance lock, then posts the same map if NetExecutor has a base URL.
 * setExtData supplies the app info and channel, and eventRegisterDevice the user ids, that later
 * requests carry.
 */
package com.obsavel.enjoystatisticssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obsavel.enjoystatisticssdk.network.CommonData;
import com.obsavel.enjoystatisticssdk.network.IServerResponseCallback;
import com.obsavel.enjoystatisticssdk.network.NetExecutor;
import com.obsavel.enjoystatisticssdk.util.JsonUtils;
import com.obsavel.enjoystatisticssdk.util.SdkLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

/**
 * Entry point of the statistics SDK. Every reported event is recorded locally, one JSON line per
 * event in files/enjoy_statistics/events.log. Events are also posted to a statistics server only
 * when one is configured through the system property "enjoy.statistics.url"; there is no built-in
 * address.
 */
public class EnjoyStaInternal {

    public static final String SERVER_URL_PROPERTY = "enjoy.statistics.url";
    private static final String PREFS_NAME = "enjoy_statistics";
    private static final String KEY_UUID = "device_uuid";
    private static final String EVENT_PATH = "/event/report";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile EnjoyStaInternal instance;

    /**
     * Null until the first init and never cleared afterwards; record and getUuid treat null as
     * "not initialised", so events are dropped and the uuid is "".
     */
    private Context appContext;
    private int appType;
    /**
     * Starts as "" and setExtData maps null to "", so record never writes a null channel.
     */
    private String channel = "";
    /**
     * Wall-clock millis when the current session began; 0 means no session is open, which
     * onActivityStopped relies on.
     */
    private long sessionStart;

    private EnjoyStaInternal() {
    }

    public static EnjoyStaInternal getInstance() {
        // The outer check skips the lock once the instance exists; the inner one stops two racing
        // threads from each creating one.
        if (instance == null) {
            synchronized (EnjoyStaInternal.class) {
                if (instance == null) {
                    instance = new EnjoyStaInternal();
                }
            }
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        SdkLogger.setEnabled(debug);
    }

    /** Repeated calls (application and float service) keep the first context and restart the session. */
    public synchronized void init(Context context, int appType) {
        // Only the first call sets the context, starts the executor and reads the property, so
        // later calls cannot change the server address.
        if (appContext == null) {
            appContext = context.getApplicationContext();
            NetExecutor.getInstance().init();
            // The empty default means "no server"; the property is read only here, so setting it
            // after the first init has no effect.
            String serverUrl = System.getProperty(SERVER_URL_PROPERTY, "");
            if (!TextUtils.isEmpty(serverUrl)) {
                NetExecutor.getInstance().setBaseUrl(serverUrl);
            }
        }
        this.appType = appType;
        this.sessionStart = System.currentTimeMillis();
        // Runs after appContext is set, so getUuid(true) creates and stores a random uuid on a
        // fresh install instead of answering "".
        CommonData.getInstance().setDeviceUuid(getUuid(true));
    }

    /**
     * The install's uuid. With create set, one is made and stored when none exists yet; without it
     * an install that has none answers "".
     */
    public synchronized String getUuid(boolean create) {
        if (appContext == null) {
            return "";
        }
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, "");
        // An empty stored value counts as missing, the same as no entry.
        if (TextUtils.isEmpty(uuid) && create) {
            uuid = UUID.randomUUID().toString();
            // apply writes to disk in the background, but the preferences object already holds the
            // value, so the next getUuid in this process reads the same uuid.
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    public void setExtData(String packageName, String versionName, String channel) {
        CommonData.getInstance().setAppInfo(packageName, versionName);
        this.channel = channel == null ? "" : channel;
    }

    public void eventReportNormal(String eventId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("eventId", eventId);
        record("normal", params);
    }

    public void eventRegisterDevice(String gaid, String appInstanceId) {
        // CommonData turns null into "" itself; the event parameters below do the same
        // substitution.
        CommonData.getInstance().setUserId(gaid);
        CommonData.getInstance().setOpenId(appInstanceId);
        HashMap<String, String> params = new HashMap<>();
        params.put("gaid", gaid == null ? "" : gaid);
        params.put("appInstanceId", appInstanceId == null ? "" : appInstanceId);
        record("register_device", params);
    }

    public void eventReportGpInstallReferrer(String referrer) {
        HashMap<String, String> params = new HashMap<>();
        params.put("referrer", referrer == null ? "" : referrer);
        record("install_referrer", params);
    }

    public void eventReportActiveDevice() {
        record("active_device", new HashMap<>());
    }

    public void eventReportPurchase(String orderId, String productId, long purchaseTime, String purchaseToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId == null ? "" : orderId);
        params.put("productId", productId == null ? "" : productId);
        params.put("purchaseTime", String.valueOf(purchaseTime));
        params.put("purchaseToken", purchaseToken == null ? "" : purchaseToken);
        record("purchase", params);
    }

    /** Ends the session begun by init, recording its length. */
    public void onActivityStopped() {
        HashMap<String, String> params = new HashMap<>();
        long start = sessionStart;
        // Example: init at 1000 ms and stop at 61000 ms record "60000". A second stop with no init
        // between finds start 0 and records "0" rather than the time since the epoch.
        params.put("duration", String.valueOf(start == 0 ? 0 : System.currentTimeMillis() - start));
        record("session_end", params);
        // Closes the session so a repeated stop without a new init reports 0.
        sessionStart = 0;
    }

    private void record(String type, HashMap<String, String> params) {
        // A single read of the shared field, because record is not synchronized.
        Context context = appContext;
        if (context == null) {
            SdkLogger.logDebug("event " + type + " before init, dropped");
            return;
        }
        // The shared keys are put after the caller's, so they win on a clash; none of the callers
        // here use these names.
        params.put("type", type);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("uuId", getUuid(true));
        params.put("appType", String.valueOf(appType));
        params.put("channel", channel);
        // The JSON is built outside the lock; only the file append is serialized.
        String line = JsonUtils.toJson(params);
        // Same monitor as the synchronized init and getUuid, so appends from different threads
        // never interleave within a line.
        synchronized (this) {
            File dir = new File(context.getFilesDir(), PREFS_NAME);
            // Creates the directory when it is missing. If that fails, the line is not written,
            // but the event is still logged and posted.
            if (dir.isDirectory() || dir.mkdirs()) {
                // The true argument opens the file in append mode; try-with-resources closes it
                // after every event.
                try (FileOutputStream out = new FileOutputStream(new File(dir, "events.log"), true)) {
                    // The newline keeps one JSON object per line.
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    SdkLogger.logError("cannot record event: " + e.getMessage());
                }
            }
        }
        SdkLogger.logDebug("event " + line);
        // Posting happens only when NetExecutor has a base URL, which init sets from the property;
        // otherwise the local line is the only record.
        if (!TextUtils.isEmpty(NetExecutor.getInstance().getBaseUrl())) {
            // Posts the same map, shared fields included. The callbacks only log, so a failed post
            // is not retried.
            NetExecutor.getInstance().requestPost(EVENT_PATH, params, new IServerResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    SdkLogger.logDebug("event sent: " + type);
                }

                @Override
                public void onError(int code, String message) {
                    SdkLogger.logError("event " + type + " not sent: " + code + " " + message);
                }
            });
        }
    }
}
