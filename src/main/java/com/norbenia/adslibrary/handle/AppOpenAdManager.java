/*
 * Loads, caches and shows a single app open ad, and caps how many are shown per calendar day. The
 * constructor hooks the instance into both the per-activity callbacks and the process lifecycle.
 * The activity callbacks track currentActivity and whether MainPagerActivity was paused, and the
 * process ON_START event uses them to show an ad when the app comes back to the foreground on that
 * screen. showAdIfAvailable checks purchase, recording and VIP gates, the cached ad's age and a
 * daily counter kept in the "VideoEditor" shared preferences before it shows anything. A dismissal
 * or failed show drops the ad and starts a fresh load, so the show callbacks and loadAd keep
 * refilling appOpenAd.
 */
package com.norbenia.adslibrary.handle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import sdk.ads.core.base.BaseAdHandler;
import events.AppOpenAdClosedEvent;
import vip.AdSwitchUtil;
import analytics.AnalyticsTracker;
import util.PurchaseHelper;
import util.ForegroundUtil;
import com.obsavel.videoeditor.tool.AppPrefs;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import debug.DebugLog;

public class AppOpenAdManager extends BaseAdHandler implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Static, so every instance shares it; it is set only once the SDK reports the ad on screen,
     * cleared on dismissal or failure, and blocks a second show in between.
     */
    public static boolean isShowingAd;

    /**
     * Keep track of the application context.
     */
    public final Application application;

    /**
     * Keep track of the current app open ad.
     */
    public AppOpenAd appOpenAd = null;

    public AppOpenAd.AppOpenAdLoadCallback loadCallback;

    /**
     * Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.
     */
    public long loadTime = 0;

    /**
     * Passed with the show event to AnalyticsTracker; nothing in this class changes it from its
     * initial value.
     */
    public String adSource = "unknown";

    public AppOpenAdManager(Application application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }


    public boolean isAdAvailable() {
        DebugLog.log(appOpenAd);
        // The ad counts as fresh for four hours: 1000 * 3600 * 4 = 14,400,000 ms, which still fits
        // in an int before it is compared with the long difference.
        boolean dateDifference = (new Date().getTime() - this.loadTime) < (1000 * 3600 * 4);
        return appOpenAd != null && dateDifference;
    }

    /**
     * Loads an app open ad unless a fresh one is cached; showAdIfAvailable shows it later.
     */
    @Override
    public void loadAd(Context context) {
        // Returns without a request when a fresh ad is cached, so repeated calls never replace a
        // usable ad.
        if (isAdAvailable()) return;
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                loadTime = new Date().getTime();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load only logs; appOpenAd keeps whatever it held before and no retry is
                // scheduled here.
                DebugLog.log(loadAdError.toString());
            }
        };
        AppOpenAd.load(context, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public Activity currentActivity = null;

    public boolean mainPagerPaused;

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (currentActivity == null) return;

        if (currentActivity.getClass().getSimpleName().equals("MainPagerActivity")) {
            // The ad shows only if MainPagerActivity was paused and has not resumed yet, so a
            // first launch shows nothing here; passing true for fromStart keeps the close event
            // from being posted on dismissal.
            if (mainPagerPaused) {
                adShown = showAdIfAvailable(true, currentActivity);
            }
        }
    }

    public boolean showAdIfAvailable(boolean fromStart, Activity activity) {

        // Each gate returns false before any ad or counter state is touched, so a denied call
        // neither reloads nor counts toward the daily cap.
        boolean adsAllowed = PurchaseHelper.isOpenAdAllowed(application);
        boolean adsDisabled = ForegroundUtil.isRecording();
        if (!adsAllowed) return false;
        if (adsDisabled) return false;
        if (AdSwitchUtil.isVip(application)) return false;

        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd || !isAdAvailable()) {
            // Asks for an ad so a later call can succeed; loadAd returns early by itself if the
            // cached ad is still fresh, for example while one is on screen.
            DebugLog.log("Can not show ad.");
            loadAd(application);
            return false;
        }

        Context context = application;

        // sameDay compares the stored "opAd" timestamp with now by year and day-of-year; a missing
        // key reads 0, the epoch, which never matches today, so the first show ever takes the
        // new-day branch.
        boolean sameDay = false;
        if (context != null) {
            long opTime = 0;
            try {
                SharedPreferences preferences = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
                opTime = preferences.getLong("opAd", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Date opAdDate = new Date(opTime);
            Calendar opAdCal = Calendar.getInstance();
            Calendar nowDate = Calendar.getInstance();
            opAdCal.setTime(opAdDate);
            nowDate.setTime(new Date());

            int nowDayInYear = nowDate.get(Calendar.DAY_OF_YEAR);
            int opAdDayInYear = opAdCal.get(Calendar.DAY_OF_YEAR);

            int nowYear = nowDate.get(Calendar.YEAR);
            int opAdYear = opAdCal.get(Calendar.YEAR);

            if ((opAdDayInYear == nowDayInYear) && (nowYear == opAdYear))
                sameDay = true;
            else sameDay = false;
        }

        boolean limited = false;
        if (sameDay) {

            int opAdCount = 0;
            try {
                SharedPreferences preferences = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
                opAdCount = preferences.getInt("opAdCount", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The cap defaults to 2, and a stored 0 is also treated as 2. With limit 2, the first
            // show of a day resets the count to 1, the second reads 1 and writes 2, and a third
            // reads 2 and is refused.
            int limit = 2;

            try {
                SharedPreferences preferences = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
                limit = preferences.getInt("opAdCountCfg", 2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (limit == 0) limit = 2;

            DebugLog.log("limit:" + opAdCount + " cfg:" + limit);

            if (opAdCount >= limit) {
                limited = true;
            } else {
                // The count is raised before show is called, so a show that later fails still uses
                // up one of the day's slots.
                AppPrefs.savePreferenceInt(context, "opAdCount", opAdCount + 1);
            }

        } else {
            // A new day stores the current time as the day marker and starts the count at 1 for
            // this show; the marker is written only here, not on same-day shows.
            long dateUnix = System.currentTimeMillis();

            try {
                SharedPreferences preferences = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = preferences.edit(); //获取编辑器
                ed.putLong("opAd", dateUnix);
                ed.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppPrefs.savePreferenceInt(context, "opAdCount", 1);
            limited = false;
        }

        if (limited) return false;

        DebugLog.log("Will show ad.");

        // Dismissal or a failed show clears the ad and reloads.
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {

                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null;
                        isShowingAd = false;

                        // Only shows requested from outside onStart announce their close on the
                        // event bus.
                        if (!fromStart) {
                            EventBus.getDefault().post(new AppOpenAdClosedEvent());
                        }
                        loadAd(application);
                    }

                    // Failure clears the ad like a dismissal but posts no close event.
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        DebugLog.log(adError.toString());
                        appOpenAd = null;
                        isShowingAd = false;
                        loadAd(application);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        isShowingAd = true;
                    }
                };
        // appOpenAd is non-null here because isAdAvailable passed above; true is returned once
        // show is requested, before the SDK reports the ad on screen.
        appOpenAd.show(activity, fullScreenContentCallback);

        // The logged action label depends on whether the main screen was paused, which tells a
        // return-to-app show apart from other shows.
        AnalyticsTracker.getInstance(application).logAction(mainPagerPaused ? "切换应用开屏广告展示成功" : "打开应用开屏广告展示成功", adSource);
        return true;
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        DebugLog.log(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        DebugLog.log(activity.getClass().getSimpleName());
        // Cleared whenever any activity is destroyed, even one that is not currentActivity.
        currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        DebugLog.log(activity.getClass().getSimpleName());
        // Activities are matched by simple class name, so only a class named exactly
        // MainPagerActivity sets or clears mainPagerPaused.
        if (activity.getClass().getSimpleName().equals("MainPagerActivity")) {
            mainPagerPaused = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        DebugLog.log(activity.getClass().getSimpleName());
        currentActivity = activity;
        if (activity.getClass().getSimpleName().equals("MainPagerActivity")) {
            mainPagerPaused = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        DebugLog.log(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        DebugLog.log(activity.getClass().getSimpleName());
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        DebugLog.log(activity.getClass().getSimpleName());
    }

}
