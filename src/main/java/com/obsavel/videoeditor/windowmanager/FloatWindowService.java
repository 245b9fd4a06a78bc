/*
 * Keeps the floating recording controls and a foreground notification alive, and does app-wide ad,
 * analytics and billing setup while it runs. onCreate registers for EventBus events and registers
 * a package-added receiver on a new thread. It also starts the ad SDKs, notification, statistics
 * and remote config, then moves its own lifecycle to CREATED and STARTED. onStartCommand marks it
 * RESUMED and handles the exit request, pause/continue toggles and showing the bubble; onDestroy
 * undoes the registrations and releases ads. Mobile Ads setup on a background thread posts a
 * sticky AdInitEvent, whose subscriber runs initAds once per is_ads_init flag.
 */
package com.obsavel.videoeditor.windowmanager;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.OnLifecycleEvent;

import app.watermark.state.ContextState;

import app.ads.AdManager;

import adsdk.AdItem;
import ads.AdLoader2;

import analytics.AnalyticsTracker;

import billing.PurchaseManager;

import ads.channel.AppLaunchAdChannel;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.receiver.EnjoyAdReceiver;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.Logger;

import vip.AdSwitchUtil;
import util.ForegroundUtil;

import io.reactivex.disposables.Disposable;

import debug.DebugLog;

import event.AdInitEvent;
import counter.ThemeChangedEvent;

import java.util.List;


import navigation.MainPageBackEvent;
import navigation.PlayBackEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import billing.ProMaterialStore;

import app.util.DeviceUtil;
import app.util.DialogUtils;
import app.util.RemoteConfigUtil;
import app.util.UuidUtil;

/**
 * 悬浮窗口服务
 */
public class FloatWindowService extends Service implements LifecycleOwner {

    /**
     * Driven by hand: onCreate moves it to CREATED then STARTED, each onStartCommand to RESUMED,
     * onDestroy to DESTROYED; registerPackageReceiver reads it to skip registering once
     * destruction has begun.
     */
    LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    private static final String TAG = FloatWindowService.class.getSimpleName();
    /**
     * Set only in registerPackageReceiver and cleared only in onDestroy, both inside a block
     * synchronized on this service.
     */
    private EnjoyAdReceiver adReceiver;
    Disposable initDisposable;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change removes both the small window and the bubble. The small
        // window comes back for the new orientation unless a recording runs and the video float
        // window preference is on.
        FloatWindowManager.hideSmallWindow(getApplicationContext());
        FloatWindowManager.removeBubbleWindow(getApplicationContext());
        if (ForegroundUtil.isRecording() && AppPrefs.isVideoFloatWindow(FloatWindowService.this)) {
            // 保持窗口隐藏
        } else {
            // From API 23 overlays need the user's permission; without it the service stops itself
            // rather than adding a window, and below 23 no check is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 检测用户是否对本应用开启了悬浮窗权限
                if (Settings.canDrawOverlays(FloatWindowService.this)) {
                    FloatWindowManager.showSmallWindow(getApplicationContext(),
                            newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
                } else {
                    stopSelf();
                }
            } else {
                FloatWindowManager.showSmallWindow(getApplicationContext(),
                        newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
            }
        }
        // Posted on the project's own bus after the window work, whichever branch ran, with the
        // new orientation value as payload.
        event.EventBus.getInstance().post(202,
                newConfig.orientation);
    }

    /**
     * 初始化一些配置
     */
    private void initNotification() {
        // Runs from onCreate and again from every onStartCommand that is not an exit request.
        ForegroundNotifier.startForegroundNotification(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Paired with EventBus.getDefault().unregister(this) in onDestroy. The AdInitEvent subscriber is sticky, so
        // it still receives an event posted before registration.
        EventBus.getDefault().register(this);

        // registerPackageReceiver runs through this chain rather than inline. The handle is kept
        // so onDestroy can call dispose() on it.
        initDisposable = io.reactivex.Observable
                .just(1)
                .map(o -> this.registerPackageReceiver(o))
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .subscribe();

        // The ad loader starts with the reward ad id, with debug and test modes turned off.
        AdLoader2.init(this, AdManager.rewardAdId);
        AdLoader2.setDebugMode(false);
        AdLoader2.setTestMode(false);

        DebugLog.enabled = false;
        DebugLog.log("EnjoyAds.init");
        // MobileAds.initialize may block, so it runs on its own thread; its completion reaches
        // initAds only through the sticky AdInitEvent.
        new Thread(() -> initMobileAds()).start();

        initNotification();

        initLibraries(this, this);

        // The observer only logs ON_CREATE, ON_START and ON_DESTROY.
        getLifecycle().addObserver(new LifecycleObserver() {

            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            public void onCreate() {
                DebugLog.log("onCreate");
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                DebugLog.log("onDestroy");
            }
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onStart() {
                DebugLog.log("onStart");
            }
        });
        // Setting CREATED then STARTED right after adding the observer dispatches ON_CREATE and
        // then ON_START to it, in that order.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);

        EnjoyStaInternal.getInstance().setDebug(false);
        EnjoyStaInternal.getInstance().init(this.getApplication(), 2);
        EnjoyStaInternal.getInstance().setExtData(getPackageName(), DeviceUtil.getVersionName(this), "");
        EnjoyStaInternal.getInstance().eventReportActiveDevice();

        // Only a successful instance-id task reports device registration and install referrer with
        // that id and sets the analytics user id from UuidUtil; a failed task is dropped silently.
        FirebaseAnalytics.getInstance(this).getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    EnjoyStaInternal.getInstance().eventRegisterDevice(null, task.getResult());
                    FirebaseAnalytics.getInstance(FloatWindowService.this).setUserId(UuidUtil.getUuid2(FloatWindowService.this));
                    EnjoyStaInternal.getInstance().eventReportGpInstallReferrer(task.getResult());
                }
            }
        });

        RemoteConfigUtil.getInstance().fetchRemoteConfig(this, null);
    }

    private void initLibraries(LifecycleOwner owner, Context context) {
        PurchaseManager.init();
    }

    /**
     * Runs on the new thread from onCreate's Rx chain. onDestroy sets DESTROYED before taking the
     * same lock, so this either registers before onDestroy's unregister block runs or sees
     * DESTROYED and returns without registering. The Integer passes through unchanged to fit map.
     */
    private Integer registerPackageReceiver(Integer o) throws Exception {
        synchronized (this) {
            if (lifecycleRegistry.getCurrentState() == Lifecycle.State.DESTROYED) {
                return o;
            }
            EnjoyAdReceiver receiver = new EnjoyAdReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // ACTION_PACKAGE_ADDED broadcasts carry package: URIs, so the filter must name that
            // data scheme to match them.
            filter.addDataScheme("package");
            registerReceiver(receiver, filter);
            adReceiver = receiver;
        }
        return o;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must come before the synchronized block below so a receiver registration still pending
        // on its thread sees DESTROYED and skips.
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);

        EventBus.getDefault().unregister(this);

        Logger.error(TAG, "onDestroy:" + AdsInitUtil.is_ads_init);
        // Clearing the flag lets the next service instance run initAds again when it receives the
        // sticky AdInitEvent.
        AdsInitUtil.is_ads_init = false;
        AppLaunchAdChannel.resetChannel();
        AdManager.releaseAds();
        synchronized (this) {
            if (adReceiver != null) {
                unregisterReceiver(adReceiver);
                adReceiver = null;
            }
        }
        AppPrefs.putBooleanToPrefs(this, "VideoEditor", "splashAdShow", false);

        AdLoader2.release();
        AdManager.clearFeatureFlags(this);

        // Either handle can be null: splashDisposable is set only when initAds ran for a non-VIP
        // user.
        if (initDisposable != null) {
            initDisposable.dispose();
        }

        if (splashDisposable != null) {
            splashDisposable.dispose();
        }

        DialogUtils.currentDialog = null;
        if (VideoEditorApplication.appOpenAdManager != null) {
            VideoEditorApplication.appOpenAdManager = null;
        }
        PurchaseManager.reset();
        try {

            // Process killing runs only from API 23; any exception is logged and reported as the
            // "killError" action instead of escaping onDestroy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                killBackgroundProcesses();
            }
        } catch (Exception e) {
            DebugLog.log(e);
            AnalyticsTracker.forContext(this).logAction("killError", "");
        }
    }

    // 添加回退栈
    private void openMainPager(Intent backIntent) {
        // The caller's intent is reused, so its extras are kept. NEW_TASK is needed to start an
        // activity from a service, and with CLEAR_TASK the existing task is cleared so the main
        // pager becomes its root.
        backIntent.setClass(this, MainPagerActivity.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(backIntent);
    }

    /**
     * Kills every process listed by getRunningAppProcesses, logging each name first; returns
     * quietly when the manager or the list is null.
     */
    private void killBackgroundProcesses() {
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);

        if (am == null) return;

        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();

        if (procInfos == null) return;

        for (int i = 0; i < procInfos.size(); i++) {
            DebugLog.log(procInfos.get(i).processName);
            android.os.Process.killProcess(procInfos.get(i).pid);
        } // end for
    }
    /**
     * Set by initAds only for non-VIP users; disposed in onDestroy.
     */
    private Disposable splashDisposable;

    private void initAds() {
        // The flag is set before initAllAds, so repeated AdInitEvent deliveries while it stays
        // true do nothing.
        if (!AdsInitUtil.is_ads_init) {
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(this, new Handler(getMainLooper()));

            if (!AdSwitchUtil.isVip(this)) {

                // A cached splash ad list is read from the "splashAd" preference and parsed as
                // JSON into ads1080p with AdManager's exclusion strategy, and each item gets type
                // 2. A missing or empty string leaves ads1080p as it was.
                String string = AppPrefs.getPreferenceString(this, "splashAd");
                if (!TextUtils.isEmpty(string)) {
                    AdManager.ads1080p = new GsonBuilder().setExclusionStrategies(AdManager.createExclusionStrategy()).create().fromJson(string, new TypeToken<List<AdItem>>() {
                    }.getType());

                    if (AdManager.ads1080p != null && !AdManager.ads1080p.isEmpty()) {
                        for (int i = 0; i < AdManager.ads1080p.size(); i++) {
                            ((AdItem) AdManager.ads1080p.get(i)).setType(2);
                        }
                    }
                }

                // The ad loads in setupDefaults run on the io scheduler so they stay off the main
                // thread.
                splashDisposable = io.reactivex.Observable
                        .just(1)
                        .map(o -> this.setupDefaults(o))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe();
            }
        }
    }

    /**
     * Loads splash and tool ads with 1 and export ads with 10, then preloads the 1080p ad; the
     * Integer passes through for the Rx map.
     */
    private Integer setupDefaults(Integer o) throws Exception {
        AdManager.loadAd(this, AdManager.splashAdId, 1);
        AdManager.loadAd(this, AdManager.toolAdId, 1);
        AdManager.loadAd(this, AdManager.exportAdId, 10);
        AdManager.preloadAd(this, AdManager.adId1080p);
        return o;
    }

    private void initMobileAds() {
        long start = System.currentTimeMillis();
        MobileAds.initialize(getApplicationContext());
        long stop = System.currentTimeMillis();
        Logger.error(TAG, "init Admob time:" + (stop - start));
        // Posted sticky so a subscriber still receives it even if it registers after the post.
        EventBus.getDefault().postSticky(new AdInitEvent());
    }

    /**
     * 移除录屏服务
     */
    private void stopRecorderService() {
        // Carries "video_exit" true, the same extra that onStartCommand treats as an exit request.
        Intent stopIntent = new Intent(this, StartRecorderService.class);
        stopIntent.putExtra("video_exit", true);
        stopService(stopIntent);
    }

    // 添加回退栈
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MainPageBackEvent mainPageBackEvent) {
        // Both back events rebuild the main pager from a fresh, extra-less intent.
        openMainPager(new Intent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlayBackEvent mainPagerBackEvent) {
        Logger.error(TAG, "playBackEvent");
        openMainPager(new Intent());
    }


    /**
     * 广告初始化完成事件
     *
     * @param adInitEvent
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(AdInitEvent adInitEvent) {
        Logger.error(TAG, "adInitEvent");
        try {
            // Catching Throwable keeps an ad setup failure from escaping the main-thread event
            // delivery; it is only logged.
            initAds();
        } catch (Throwable e) {
            DebugLog.log(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContextState contextState) {
        if (contextState.isEnabled()) {
            // Only an enabled state opens the purchase screen, with "tools_click_theme" as its
            // source.
            ProMaterialStore.showPurchase(contextState.getContext(), "tools_click_theme");
        }
    }

    /**
     * 主题切換业务逻辑处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeChangedEvent themeChangedEvent) {
        // An existing bubble is rebuilt at its current side and Y position. While recording the
        // notification is refreshed with the bubble's state; otherwise the foreground notification
        // is stopped.
        if (FloatWindowManager.bubbleView != null) {
            FloatWindowManager.removeBubbleWindow(getApplicationContext());
            FloatWindowManager.showBubbleWindow(getApplicationContext(),
                    FloatWindowManager.isLeftSide(),
                    FloatWindowManager.getYPosition());
        }
        if (ForegroundUtil.isRecording()) {
            ForegroundNotifier.updateNotification(getApplicationContext(),
                    FloatWindowManager.isRecording);
        } else {
            ForegroundNotifier.stopForegroundNotification(getApplicationContext());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        if (null == intent) {
            // A null intent does no work but keeps the redeliver return mode.
            return START_REDELIVER_INTENT;
        }

        Logger.error(TAG, "startId:" + startId + " flags:" + flags + " intent:" + intent.toString());
        // Exit order: statistics stop, the recording flag clears and all windows close, app tasks
        // finish and the recorder service stops. Then the foreground state and every notification
        // go, and START_NOT_STICKY keeps the system from restarting the service.
        boolean stopSelf = intent.getBooleanExtra("video_exit",
                false);

        // 检查录屏播放服务是否停止
        if (stopSelf) {
            EnjoyStaInternal.getInstance().onActivityStopped();

            ForegroundUtil.setRecordingActive(getApplicationContext(), false);
            FloatWindowManager.removeAllWindows(this);

            finishAppTasks();
            stopRecorderService();

            stopForeground(true);
            // 移除所有notification
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }

            stopSelf();
            return START_NOT_STICKY;
        }
        initNotification();

        // 检查录屏状态，即暂停或继续状态
        if (intent.hasExtra("pauseState")) {
            // true posts code 201 and false posts 200, each with its own analytics action. Without
            // a bubble the static isRecording flag is toggled directly, and the method returns
            // before any bubble is shown.
            boolean pauseRecord = intent.getBooleanExtra("pauseState", false);

            if (pauseRecord) {
                //in the pause state
                event.EventBus.getInstance().post(201, true);
                AnalyticsTracker.forContext(this).logAction("CLICK_PAUSE_BUTTON_NOTIFICATION", "FloatWindowService");
            } else {
                //in the continue state
                event.EventBus.getInstance().post(200, true);
                AnalyticsTracker.forContext(this).logAction("CLICK_CONTINUE_BUTTON_NOTIFICATION", "FloatWindowService");
            }

            if (FloatWindowManager.bubbleView != null) {
                FloatWindowManager.bubbleView.flipRecordingState();
            } else {
                FloatWindowManager.isRecording = !FloatWindowManager.isRecording;
            }

            ForegroundNotifier.updateNotification(this, pauseRecord);
            return START_REDELIVER_INTENT;
        }

        // The bubble is shown only when no window is already showing and no recording runs.
        if (FloatWindowManager.isAnyWindowShowing()) {
            return START_REDELIVER_INTENT;
        }

        if (ForegroundUtil.isRecording()) {
            return START_REDELIVER_INTENT;
        }

        // 显示出小窗口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检测用户是否对本应用开启了悬浮窗权限
            if (Settings.canDrawOverlays(this)) {
                // The bubble starts at half the "sreenHeight" extra, e.g. 1920 gives 960.0; a
                // missing extra gives 0.
                float yPosition = intent.getIntExtra("sreenHeight", 0) / 2.0F;
                FloatWindowManager.showBubbleWindow(getApplicationContext(),
                        true, yPosition);
            } else {
                stopSelf();
            }
        } else {
            float yPosition = intent.getIntExtra("sreenHeight", 0) / 2.0F;
            FloatWindowManager.showBubbleWindow(getApplicationContext(),
                    true, yPosition);
        }

        return START_REDELIVER_INTENT;
    }

    /**
     * Finishes and removes each of this app's tasks, closing their activities and dropping them
     * from recents.
     */
    private void finishAppTasks() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        List<ActivityManager.AppTask> appTaskList = am.getAppTasks();
        for (int i = 0; i < appTaskList.size(); i++) {
            ActivityManager.AppTask at = appTaskList.get(i);
            at.finishAndRemoveTask();
        }
    }
}
