/*
 * Decides when to show or clear a badge on the app icon by polling a server endpoint and storing
 * the outcome in UserInfoPrefs. requestInitialInterval and requestBadgeStatus each send the same
 * GET request on a new background thread and pass the parsed reply to a callback.
 * startFirstLaunchCheck, checkBadgeStatus and onReceive supply callbacks that turn the reply's
 * interval_time into milliseconds and its status into a set or removed badge. onReceive throttles
 * requests using the stored badge time and the first or repeat interval, which the other callbacks
 * write. Callbacks that follow a request run on that worker thread, not the caller's.
 */
package app.audiomix;

import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.control.AppStartConfigFetcher;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.BadgeHelper;
import app.util.DoubleUrlEncoder;
import app.util.NetworkUtil;

import app.prefs2.UserInfoPrefs;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

public class BadgeManager {
    /**
     * Connection timeout in milliseconds, set as the Apache client's http.connection.timeout
     * parameter for both requests. It limits only how long establishing the connection may take,
     * not how long reading the reply may take.
     */
    public static int connectTimeout=5000;
    /**
     * Milliseconds per unit of the server's interval_time: 60*60*1000 = 3,600,000, which is one
     * hour. A reply of 6 is therefore stored as 21,600,000 ms.
     */
    public long intervalMultiplier=60*60*1000;
    /**
     * Fetches only the interval from the server. It returns without any callback when context is
     * null or no network is available. It calls onSuccess with the interval_time int only when the
     * reply is HTTP 200, has a body and carries ret 1. Every other outcome, including exceptions,
     * is only logged, and onFailed is never called.
     */
    public static void requestInitialInterval(final Context context, final AppStartConfigFetcher.RequestCallback callback){
        if(context==null){
            return ;
        }
        if(!NetworkUtil.isNetworkAvailable(context)){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = null;
                try {
                    // Called before the URL is built; the URL reads VideoEditorApplication's
                    // static locale, package name and version fields.
                    VideoEditorApplication.getInstance().checkVersionInfo();
                    String url=ConfigServer.getBadgeAppIconUrl()+"getAppVerRedDot"+"&lang="+VideoEditorApplication.locale+"&osTpye="+"1"
                            +"&pkgName="+VideoEditorApplication.appPackageName+"&versionName="+DoubleUrlEncoder.encodeTwice(VideoEditorApplication.versionName)+"&versionCode="+VideoEditorApplication.versionCode;
                    httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter("http.connection.timeout", connectTimeout);
                    HttpGet httpGet = new HttpGet(url);

                    //请求
                    HttpResponse response = httpClient.execute(httpGet);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        // 获得响应信息
                        HttpEntity entity = response.getEntity();
                        if (null != entity) {
                            // EntityUtils.toString reads the whole body as text. A body that is
                            // not JSON makes the JSONObject constructor throw, and that exception
                            // lands in the catch below.
                            String result = EntityUtils.toString(entity);
                            JSONObject resultJsonObject = new JSONObject(result);

                            if(resultJsonObject.getInt("ret")==1){
                                int interval_time=resultJsonObject.getInt("interval_time");
                                callback.onSuccess(interval_time);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.info("BadgesTaskManager","e===="+e.getMessage());
                } finally {
                    if (httpClient != null) {
                        // Shutting down the connection manager releases the client's connections,
                        // whether the request succeeded or threw.
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
        }).start();
    }

    /**
     * Stores the current time as the badge time before the request, so onReceive has a starting
     * point even if the request never succeeds. On success the time is stored again and the first
     * interval is saved in ms; for example, interval_time 2 gives 7,200,000. Only the first
     * interval is written here, never the repeat one.
     */
    public void startFirstLaunchCheck(final Context context){
        UserInfoPrefs.setAppIconBadgeTime(context,System.currentTimeMillis());
        requestInitialInterval(context, new AppStartConfigFetcher.RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                long appIconBadgeTime=System.currentTimeMillis();
                UserInfoPrefs.setAppIconBadgeTime(context,appIconBadgeTime);
                // The cast unboxes the Integer that requestInitialInterval passes to onSuccess.
                int interval_time=(int)response;
                Logger.info("BadgesTaskManager","====第一次====interval_time=="+interval_time);
                // An int multiplied by the long field is computed in long arithmetic, so large
                // hour counts do not overflow int.
                long intervalTime=interval_time*intervalMultiplier;
                UserInfoPrefs.setAppIconFirstBadgeIntervalTime(context, intervalTime);
            }

            @Override
            public void onFailed(String failedMsg) {
            }
        });

    }

    /**
     * Sends the same request as requestInitialInterval but reports failures too: onSuccess
     * receives the whole JSONObject when ret is 1, and onFailed covers a non-200 status, a missing
     * body, another ret value or an exception. A null context or no network calls onFailed at once
     * on the caller's thread.
     */
    public static void requestBadgeStatus(final Context context,final AppStartConfigFetcher.RequestCallback callback){
        if(context==null){
            callback.onFailed("不标记app");
            return;
        }
        if(!NetworkUtil.isNetworkAvailable(context)){
            callback.onFailed("不标记app");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = null;
                try {
                    VideoEditorApplication.getInstance().checkVersionInfo();
                    String url=ConfigServer.getBadgeAppIconUrl()+"getAppVerRedDot"+"&lang="+VideoEditorApplication.locale+"&osTpye="+"1"
                            +"&pkgName="+VideoEditorApplication.appPackageName+"&versionName="+DoubleUrlEncoder.encodeTwice(VideoEditorApplication.versionName)+"&versionCode="+VideoEditorApplication.versionCode;
                    httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter("http.connection.timeout", connectTimeout);
                    HttpGet httpGet = new HttpGet(url);

                    //请求
                    HttpResponse response = httpClient.execute(httpGet);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        // 获得响应信息
                        HttpEntity entity = response.getEntity();
                        if (null != entity) {
                            String result = EntityUtils.toString(entity);
                            JSONObject resultJsonObject = new JSONObject(result);
                            // Status is read before the ret check. A reply without status
                            // therefore throws JSONException and is reported through onFailed,
                            // even when ret is 1.
                            Logger.info("BadgesTaskManager","status========"+ resultJsonObject.getInt("status"));
                            if(resultJsonObject.getInt("ret")==1){
                                callback.onSuccess(resultJsonObject);
                            }else {
                                callback.onFailed("不标记app");
                            }
                        }else {
                            callback.onFailed("不标记app");
                        }
                    }else {
                        callback.onFailed("不标记app");
                    }
                } catch (Exception e) {
                    Logger.info("BadgesTaskManager","e===="+e.getMessage());
                    callback.onFailed("不标记app");
                } finally {
                    if (httpClient != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
        }).start();
    }

    /**
     * Requests the badge status right away, with no throttling, and leaves the stored badge time
     * alone until a reply arrives. On success it refreshes the badge time and the repeat interval,
     * then shows or clears the badge. On failure it removes any badge recorded as shown.
     */
    public  void checkBadgeStatus(final Context context){
        requestBadgeStatus(context, new AppStartConfigFetcher.RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    long appIconBadgeTime = System.currentTimeMillis();
                    UserInfoPrefs.setAppIconBadgeTime(context, appIconBadgeTime);
                    JSONObject responseJson = (JSONObject) response;
                    int interval_time = responseJson.getInt("interval_time");
                    Logger.info("BadgesTaskManager", "====重复====interval_time==" + interval_time);
                    long intervalTime = interval_time * intervalMultiplier;
                    UserInfoPrefs.setAppIconRepeatBadgeIntervalTime(context, intervalTime);
                    // Status 1 means show the badge. The stored flag keeps this idempotent: the
                    // event is reported and the count set to 1 only on the change from unbadged,
                    // and removal runs only when a badge is recorded.
                    if (responseJson.getInt("status") == 1) {
                        if (!UserInfoPrefs.getBadgeAppIcon(context)) {
                            WindowHelper.reportEvent(context, "BGS_BADGE_APP_ICON");
                            BadgeHelper.setBadgeCount(context, 1);
                            UserInfoPrefs.setBadgeAppIcon(context, true);
                        }
                    } else {
                        if (UserInfoPrefs.getBadgeAppIcon(context)) {
                            //移除角标
                            BadgeHelper.removeBadge(context);
                            UserInfoPrefs.setBadgeAppIcon(context, false);
                        }
                    }
                }catch (Exception e){
                }
                // Set even when the try block threw. For example, a reply without interval_time
                // still marks the request successful, after the badge time has already been
                // rewritten.
                UserInfoPrefs.setAppIconBadgeRequestSuccess(context,true);

            }

            @Override
            public void onFailed(String failedMsg) {
                // A failed request is treated as "no badge", so an existing badge is removed.
                if (UserInfoPrefs.getBadgeAppIcon(context)) {
                    //移除角标
                    BadgeHelper.removeBadge(context);
                    UserInfoPrefs.setBadgeAppIcon(context, false);
                }
                UserInfoPrefs.setAppIconBadgeRequestSuccess(context,false);
            }
        });
    }

    /**
     * Throttled entry point. It proceeds only when the time since the stored badge time reaches
     * the first interval (while the first-badge flag is set) or the repeat interval afterwards.
     * Example: badge time 10:00 and a repeat interval of 7,200,000 ms; a call at 11:30 sees
     * 5,400,000 and returns, while a call at 12:05 goes on. The intent is not read.
     */
    public void onReceive(final Context context, Intent intent) {

        long nowTime=System.currentTimeMillis();
        long firstIntervalTime= UserInfoPrefs.getAppIconFirstBadgeIntervalTime(context);
        long repeatIntervalTime= UserInfoPrefs.getAppIconRepeatBadgeIntervalTime(context);
        if( UserInfoPrefs.getFirstBadgeApp(context)){
            // Debuggable builds use the same threshold. They only add a toast with the current
            // time once the first interval has passed.
            if(Tools.isDebuggable(context)){
                if(nowTime- UserInfoPrefs.getAppIconBadgeTime(context)<firstIntervalTime){
                    return;
                }else {
                    ToastUtil.showText("------第一次标记----1--"+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                }
            }else {

                if(nowTime- UserInfoPrefs.getAppIconBadgeTime(context)<firstIntervalTime){
                    return;
                }
            }
             // Cleared before the request is made, so later calls use the repeat interval even if
             // this request fails.
             UserInfoPrefs.setFirstBadgeApp(context,false);

        }else {

            if(Tools.isDebuggable(context)){
                if(nowTime- UserInfoPrefs.getAppIconBadgeTime(context)<repeatIntervalTime){
                    return;
                }
            }else {
                if(nowTime- UserInfoPrefs.getAppIconBadgeTime(context)<repeatIntervalTime){
                    return;
                }
            }
        }
        // Storing now before the request restarts the interval at once, so calls that arrive while
        // the request is in flight are throttled.
        UserInfoPrefs.setAppIconBadgeTime(context,nowTime);


        // Same reply handling as checkBadgeStatus: refresh the badge time and repeat interval,
        // then set or clear the badge; on failure, remove it.
        requestBadgeStatus(context, new AppStartConfigFetcher.RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                try {


                long appIconBadgeTime = System.currentTimeMillis();
                UserInfoPrefs.setAppIconBadgeTime(context,appIconBadgeTime);
                JSONObject responseJson = (JSONObject)response;
                int interval_time = responseJson.getInt("interval_time");
                Logger.info("BadgesTaskManager", "====正常重复====interval_time==" + interval_time);
                long intervalTime = interval_time * intervalMultiplier;
                UserInfoPrefs.setAppIconRepeatBadgeIntervalTime(context,intervalTime);
                if (responseJson.getInt("status") == 1) {
                    if (!UserInfoPrefs.getBadgeAppIcon(context)) {
                        WindowHelper.reportEvent(context, "BGS_BADGE_APP_ICON");
                        BadgeHelper.setBadgeCount(context, 1);
                        UserInfoPrefs.setBadgeAppIcon(context, true);
                    }
                } else {
                    if (UserInfoPrefs.getBadgeAppIcon(context)) {
                        //移除角标
                        BadgeHelper.removeBadge(context);
                        UserInfoPrefs.setBadgeAppIcon(context, false);
                    }
                }
            }catch (Exception e){
            }
                UserInfoPrefs.setAppIconBadgeRequestSuccess(context,true);

            }

            @Override
            public void onFailed(String failedMsg) {
                if (UserInfoPrefs.getBadgeAppIcon(context)) {
                    //移除角标
                    BadgeHelper.removeBadge(context);
                    UserInfoPrefs.setBadgeAppIcon(context, false);
                }
                UserInfoPrefs.setAppIconBadgeRequestSuccess(context,false);
            }
        });
    }




}
