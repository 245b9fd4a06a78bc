/*
 * Shows a lock-screen charging panel with the clock, date, battery level and one promotional video
 * card, drawn over a blurred copy of the wallpaper. onCreate picks a layout by screen area, adds
 * window flags so the panel appears over the keyguard, registers a receiver for battery,
 * minute-tick and one custom action, builds the views in init, binds clicks and then requests ad
 * data. The receiver and both network callbacks feed one Handler keyed by message codes, and code
 * 4 is what fills or hides the video card from the powerAdResponse field. Subscribers and users
 * with the charge-lock flag take the video-feed request; everyone else takes the shuffle-config
 * request, which only stores settings. Each click listener set here finishes the activity, after
 * starting another screen in all but the app-wall case.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.TargetApi;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.PowerAdHandle;
import com.obsavel.videoeditor.bean.MySelfAdsRequestParam;
import com.obsavel.videoeditor.bean.PowerAdResponse;
import com.obsavel.videoeditor.bean.ShuffleAdResponse;
import com.obsavel.videoeditor.bean.ShuffleAdsRequestParam;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.view.SwipeBackLayout;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import ads3.AdNetworkKeys;
import imaging.BitmapBlurUtil;
import app.prefs2.UserInfoPrefs;
import app.util.DeviceUtil;
import util.FileUtil;
import app.util.ImageLoaderUtil;
import app.util.StringUtil;

public class PowerContScreenStatusAdActivity extends BaseActivity {
    private LinearLayout editLayout;
    private LinearLayout powerAdLayout;
    private LinearLayout appWallLayout;
    private LinearLayout adTitleBar;
    private TextView timeView;
    private TextView dateView;
    private ImageView settingButton;
    private TextView batteryView;
    private ImageView powerAdImage;
    private TextView contextTitleView;
    private ImageView giftImage;
    /**
     * Rebuilt on every resume by startGiftAnimation; it drives the gift icon's endless bobbing.
     */
    private TranslateAnimation ta = null;
    private ImageView appWallReadIcon;
    private RelativeLayout contextTitleLayout;
    private LinearLayout bannerSlideLayout;
    private RelativeLayout adTitleLayout;
    private Context context;
    private SwipeBackLayout swipeBackLayout;
    /**
     * Null until a cached or freshly fetched JSON is parsed in requestPowerAds; showPowerAd hides
     * the card while it is null or its video list is empty.
     */
    private PowerAdResponse powerAdResponse;
    /**
     * Picked in showPowerAd and read again by the card's click listener, so a tap opens the same
     * video whose thumbnail and title are shown.
     */
    private int randomIndex = 0;

    /**
     * Built during construction on the main thread, so it binds to the main Looper; codes are 0
     * clock tick, 1 battery level in arg1, 2 ad-shown log, 3 toast, 4 hide the loading bar and
     * show the video card.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (timeView != null) {
                        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                        String dateTime = timeFormat.format(new Date(System
                                .currentTimeMillis()));
                        timeView.setText(dateTime);
                        // Only the tick that lands on midnight refreshes the date line, so the
                        // weekday and month text change without being reformatted every minute.
                        if ("00:00".equals(dateTime)) {
                            updateDate();
                        }
                    }
                    break;
                case 1:
                    int batteryScale = msg.arg1;
                    if (batteryView != null) {
                        batteryView.setText(batteryScale + "%");
                    }
                    break;
                case 2:
                    Logger.debug("PowerAd", "广告显示");
                    break;
                case 3: {
                    try {
                        PowerToast powerToast = new PowerToast(context, R.style.fade_dialog_style);
                        powerToast.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 4:
                    // The loading bar is hidden before the card is filled, whether or not a video
                    // turns out to be available.
                    adTitleBar.setVisibility(View.GONE);
                    showPowerAd();
                    break;
            }
        }
    };

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                // The battery broadcast is sticky, so registering in onCreate delivers the current
                // level at once and the text is filled without waiting for a change.
                if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                    int level = intent.getExtras().getInt("level");
                    Logger.debug("PowerCont", level + "");
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = level;
                    // Calls handleMessage directly instead of posting, so the battery text is set
                    // inside onReceive itself, which runs on the main thread for a receiver
                    // registered without its own handler.
                    handler.handleMessage(msg);
                } else if ("power_ad_updata".equals(action)) {
                    Logger.debug("ScreenStatisReceiver", "广播接收");
                } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                    // The system sends ACTION_TIME_TICK once a minute, so the clock follows minute
                    // boundaries without a timer of its own.
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void updateStatusViews() {
        Intent intent = getIntent();
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        String dateTime = timeFormat.format(new Date(System
                .currentTimeMillis()));
        timeView.setText(dateTime);
        updateDate();
        // Same condition onCreate uses to choose the ad request: those users get no app-wall
        // entry; others see it, with the unread dot until the wall is tapped once.
        if (UserInfoPrefs.isPowerChargLockAd(context) || UserInfoPrefs.getGooglePlaySub(context)) {
            appWallLayout.setVisibility(View.GONE);
            appWallReadIcon.setVisibility(View.GONE);
        } else {
            appWallLayout.setVisibility(View.VISIBLE);
            boolean isRead = UserInfoPrefs.getPowerAppwallRead(context);
            if (!isRead) {
                appWallReadIcon.setVisibility(View.VISIBLE);
            } else {
                appWallReadIcon.setVisibility(View.GONE);
            }
        }
    }

    private void bindClickListeners() {
        settingButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent(PowerContScreenStatusAdActivity.this,
                        SettingActivity.class);
                startActivity(intent);
                finish();
            }
        });
        editLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                WindowHelper.reportEvent(context, "FAST_CHARGE_EDIT_VIDEO_CLICK");
                Intent intent = new Intent(PowerContScreenStatusAdActivity.this,
                        EditorChooseActivityTab.class);
                Bundle bundle = new Bundle();
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "image/video");
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video");
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        appWallLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                appWallReadIcon.setVisibility(View.GONE);
                // Persists the read state so the next updateStatusViews keeps the dot hidden.
                UserInfoPrefs.setPowerAppwallRead(context, true);
                finish();
            }
        });
    }


    private void requestShuffleAds() {
        ShuffleAdsRequestParam param = new ShuffleAdsRequestParam();
        String actionId = "/shuffleClient/getShuffleInfo.htm";
        param.setActionId(actionId);
        String key = "";
        // Joins the default keys with commas and no trailing comma; keys a, b and c become
        // "a,b,c", and an empty key array leaves an empty string.
        for (int i = 0; i < AdNetworkKeys.ADMOB_DEF_KEYS.length; i++) {
            key += AdNetworkKeys.ADMOB_DEF_KEYS[i];
            if (i != AdNetworkKeys.ADMOB_DEF_KEYS.length - 1) {
                key += ",";
            }
        }
        param.setChargLockSuportAdChannels(key);
        //不请求时区
        param.isNeedZonecode = 0;
        param.isNotShuffle = 0;
        String appVerName = DeviceUtil.getVersionName(VideoEditorApplication.getInstance());
        param.setAppVerName(appVerName);
        int appVerCode = DeviceUtil.getVersionCode(VideoEditorApplication.getInstance());
        param.setAppVerCode(appVerCode);
        String umentChannle = FileUtil.getMetaDataValue(context, "UMENG_CHANNEL",
                "GOOGLEPLAY");
        Logger.debug("PowerCont", "umentChannle" +
                umentChannle);
        param.setUmengChannel(umentChannle);
        String packageName = DeviceUtil.getAppPackageName(context);
        Logger.debug("PowerCont", "packageName" + packageName);
        param.setPkgName(packageName);
        param.setModule("1");
        VSCommunityRequest.Builder builder = new VSCommunityRequest.Builder();
        builder.putParam(param, context, new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(String actionID, int code, String msg) {
                if (code == 1) {
                    Logger.debug("PowerAd", "Receiver获取全局广告配置成功");
                    Logger.debug("PowerCont", String.format("actionID=%s,code =%d,msg = %s", actionID, code, msg));
                    // The raw response is stored before parsing, so it is kept even when
                    // parseShuffleInfo returns null.
                    UserInfoPrefs.setPowerAdData(context, msg);
                    ShuffleAdResponse shuffleAdResponse = ShuffleAdResponse.parseShuffleInfo(msg);
                    if (null != shuffleAdResponse) {
                        Logger.debug("PowerAd", "Receiver获取充电屏保广告物料==" + UserInfoPrefs.getPowerAdData(context));
                        // The parsed channel lists go to the PowerAdHandle singleton; this
                        // callback sends no handler message, so the video card is left as it is.
                        PowerAdHandle.getInstance().setLockAdChannel(shuffleAdResponse.getLockAdList());
                        PowerAdHandle.getInstance().setLockIncentiveAdChannel(shuffleAdResponse.getLockIncentiveAdList());
                        UserInfoPrefs.setPowerAppWallStatus(context, shuffleAdResponse.getCharglock_app_featured_status());
                    }
                } else {
                    Logger.debug("PowerAd", "Receiver获取全局广告配置失败");
                }
            }
        }).sendRequest();
    }

    /**
     * Reuses the stored response without a network call when one is stored and
     * isPowerRequestControlToday reports true; otherwise it records the control through
     * markPowerRequestControl and fetches. An empty store skips the mark and always fetches.
     */
    private void requestPowerAds() {
        String power_data = UserInfoPrefs.getMaterialProUnlockRequest(context);
        if (!TextUtils.isEmpty(power_data)) {
            boolean isTodayControl = UserInfoPrefs.isPowerRequestControlToday(context);
            if (isTodayControl) {//不请求网络，用已存的数据
                powerAdResponse = new Gson().fromJson(power_data.toString(), PowerAdResponse.class);
                // Posted rather than called, so when this runs from onCreate the card is filled
                // only after onCreate returns and all views are bound.
                handler.sendEmptyMessage(4);
                return;
            } else {
                //今天还没有控制
                UserInfoPrefs.markPowerRequestControl(context);
            }
        }

        MySelfAdsRequestParam param = new MySelfAdsRequestParam();
        String actionId = "/content/locker/video.htm";
        param.setActionId(actionId);
        String packageName = DeviceUtil.getAppPackageName(context);
        param.setPkgName(packageName);
        String umentChannle = FileUtil.getMetaDataValue(context, "UMENG_CHANNEL",
                "GOOGLEPLAY");
        param.setUmengChannel(umentChannle);
        param.setOsType("1");
        String appVerName = DeviceUtil.getVersionName(context);
        param.setAppVerName(appVerName);
        int appVerCode = DeviceUtil.getVersionCode(context);
        param.setAppVerCode(appVerCode);
        param.setLang(VideoEditorApplication.locale);
        param.setRequesId(StringUtil.generateUniqueId());
        VSCommunityRequest.Builder builder = new VSCommunityRequest.Builder();
        builder.putParam(param, context, new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(String actionID, int code, String msg) {
                Logger.info("PowerCont", code + "=====" + msg);
                if (code == 1) {
                    Logger.debug("PowerCont", msg);
                    Gson gson = new Gson();
                    // 对JSON格式的字符串进行解析
                    PowerAdResponse ar = gson.fromJson(msg.toString(),
                            PowerAdResponse.class);
                    //存储解锁素材数据信息
                    UserInfoPrefs.setMaterialProUnlockRequest(context, msg);
                } else {
                    // Clearing the store on failure makes the read-back below find nothing, so
                    // showPowerAd hides the card instead of showing stale data.
                    UserInfoPrefs.setMaterialProUnlockRequest(context, "");
                }
                // Reading back from preferences lets success and failure share one parse of
                // whatever is now stored.
                String power_data = UserInfoPrefs.getMaterialProUnlockRequest(context);
                if (!TextUtils.isEmpty(power_data)) {
                    powerAdResponse = new Gson().fromJson(power_data.toString(), PowerAdResponse.class);
                    Logger.debug("PowerCont", "mPowerAdResponse.getVideolist.size=" + powerAdResponse.getVideolist().size());
                }
                // Sent on every outcome, so the loading bar is hidden even when the request fails.
                handler.sendEmptyMessage(4);

            }
        }).sendRequest();
    }

    /** A lock-screen ad finished loading: its loading bar goes away. */
    public void dismissLoading() {
        if (adTitleBar != null) {
            adTitleBar.setVisibility(View.GONE);
        }
    }

    /** A lock-screen ad is ready: its title row is shown and the show is logged (message 2). */
    public void showAd() {
        if (adTitleLayout != null) {
            adTitleLayout.setVisibility(View.VISIBLE);
        }
        handler.sendEmptyMessage(2);
    }

    /**
     * Builds the date line as the full weekday name, a comma, then the full month name and
     * two-digit day, using the default locale.
     */
    private void updateDate() {
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM dd");
        String month = monthFormat.format(curDate);
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
        String week = dateFormat.format(curDate);

        dateView.setText(week + ", " + month);
    }

    private void showPowerAd() {
        ImageLoaderUtil.buildDisplayOptions(R.drawable.exit_empty_photo,
                true, true, true);

        // A missing response or an empty video list hides the whole card and skips the show
        // events.
        if (powerAdResponse == null) {
            powerAdLayout.setVisibility(View.GONE);
            return;
        }
        if (powerAdResponse.getVideolist().size() <= 0) {
            powerAdLayout.setVisibility(View.GONE);
            return;
        }
        Random rand = new Random();
        // nextInt(size) yields 0 to size minus one; a list of three videos gives index 0, 1 or 2.
        randomIndex = rand.nextInt(powerAdResponse.getVideolist().size());
        WindowHelper.reportEvent(context, "FAST_CHARGE_DISCOVER_SHOW");
        WindowHelper.reportEvent(context, "FAST_CHARGE_SHOW_TRUE");

        powerAdLayout.setVisibility(View.VISIBLE);
        contextTitleLayout.setVisibility(View.VISIBLE);
        // The ad title row is hidden while the content title and banner rows are shown, so only
        // the video's own title is visible.
        adTitleLayout.setVisibility(View.GONE);
        bannerSlideLayout.setVisibility(View.VISIBLE);
        VideoEditorApplication.getInstance().displayImage(powerAdResponse.getVideolist().get(randomIndex).getThumbnail_url(), powerAdImage, R.drawable.exit_empty_photo);
        contextTitleView.setText(powerAdResponse.getVideolist().get(randomIndex).getTitle());

        powerAdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowHelper.reportEvent(context, "FAST_CHARGE_DISCOVER_CLICK");
                Intent intent = new Intent();
                intent.setClass(context, DiscoverActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", powerAdResponse.getVideolist().get(randomIndex).getSource_url());
                intent.putExtras(bundle);
                context.startActivity(intent);
                finish();
            }
        });
    }

    /**
     * All view fields are assigned before the wallpaper step, so an early return from the catch
     * below still leaves them ready for bindClickListeners and updateStatusViews.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void init() {
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.sbl_pcssa);
        swipeBackLayout.setSwipeBackListener(new SwipeBackLayout.SwipeBackActivityListener(this));
        editLayout = (LinearLayout) findViewById(R.id.ll_pcssa_edit);
        LinearLayout batteryLayout = (LinearLayout) findViewById(R.id.ll_pcssa_battery);
        adTitleBar = findViewById(R.id.la_ad_title);
        settingButton = (ImageView) findViewById(R.id.iv_pcssa_setting);
        timeView = (TextView) findViewById(R.id.tv_pcassa_time);
        dateView = (TextView) findViewById(R.id.tv_pcssa_date);
        batteryView = (TextView) findViewById(R.id.tv_pcsse_battery);
        giftImage = (ImageView) findViewById(R.id.im_pcsse_gift);
        appWallReadIcon = (ImageView) findViewById(R.id.iv_pcssa_app_wall_read);
        powerAdLayout = (LinearLayout) findViewById(R.id.la_power_ad_la);
        ImageView powerAdIcon = findViewById(R.id.iv_power_ad_icon);
        //广告的封面图
        powerAdImage = findViewById(R.id.iv_power_ad_img);
        TextView powerAdTitle = findViewById(R.id.tv_power_ad_title);
        appWallLayout = (LinearLayout) findViewById(R.id.ll_pcssa_app_wall);
        TextView powerAdDowm = findViewById(R.id.tv_power_ad_btn);
        bannerSlideLayout = (LinearLayout) findViewById(R.id.rl_banner_slide);
        adTitleLayout = (RelativeLayout) findViewById(R.id.rl_ad_title);
        //banner广告上面的title的布局
        contextTitleLayout = (RelativeLayout) findViewById(R.id.rl_context_title);
        contextTitleView = (TextView) findViewById(R.id.tv_power_context_title);
        RelativeLayout backgroundRelativeLayout = (RelativeLayout) findViewById(R.id.im_pcssa_bg);
        WallpaperManager wm = WallpaperManager.getInstance(this);// 获取到WallpaperManager类的实例
        WallpaperInfo wi = wm.getWallpaperInfo();
        Drawable wallpaperDrawable;
        int currentapiVersion;
        try {
            // The cast to BitmapDrawable throws for other drawable types; any such exception puts
            // the stock bg_material_ad background in place and returns.
            wallpaperDrawable = wm.getDrawable();
            currentapiVersion = android.os.Build.VERSION.SDK_INT;
            // API 17 and above get the wallpaper bitmap blurred with a radius argument of 1f.
            if (currentapiVersion > 16) {
                Bitmap blurBitmap = BitmapBlurUtil.blur(this, ((BitmapDrawable) wallpaperDrawable).getBitmap(), 1f);
                // The previous blurred bitmap is recycled before the field is replaced, so a
                // second init frees the old pixels.
                if (null != blurredWallpaper && !blurredWallpaper.isRecycled()) {
                    blurredWallpaper.recycle();
                }
                blurredWallpaper = blurBitmap;
            }

        } catch (Exception e) {
            e.printStackTrace();
            backgroundRelativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_material_ad));
            return;
        }
        // API 16 and below skip blurring and use the stock background.
        if (currentapiVersion <= 16) {
            backgroundRelativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_material_ad));
        } else {
            if (wallpaperDrawable != null && wallpaperDrawable instanceof Drawable) {
                try {
                    backgroundRelativeLayout.setBackgroundDrawable(new BitmapDrawable(blurredWallpaper));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds the blurred wallpaper between init and the background assignment; init recycles it
     * before replacing it.
     */
    Bitmap blurredWallpaper = null;

    public void startGiftAnimation() {
        if (giftImage == null) {
            return;
        }
        // Starts 300 ms later; the icon moves up by 8 percent of its parent's height over 600 ms
        // and then reverses, forever.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                        0f, Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -0.08f);
                ta.setDuration(600L);
                ta.setStartTime(0L);
                ta.setRepeatCount(Animation.INFINITE);
                ta.setRepeatMode(Animation.REVERSE);
                giftImage.startAnimation(ta);
            }
        }, 300L);
    }


    @TargetApi(21)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // An area at or below 384000, which is 480 times 800, selects the small-screen layout.
        if (VideoEditorApplication.getScreenSize(PowerContScreenStatusAdActivity.this, true) * VideoEditorApplication.screenHeight <= 384000) {
            setContentView(R.layout.activity_pcssa_480x800);
        } else {
            setContentView(R.layout.activity_pcssa);
        }
        WindowHelper.reportEvent(context, "FAST_CHARGE_SHOW");
        // These flags let the panel show over the lock screen and dismiss a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction("power_ad_updata");
        registerReceiver(statusReceiver, intentFilter);
        init();
        bindClickListeners();
        boolean isVip = UserInfoPrefs
                .getGooglePlaySub(context);
        boolean isPowerControl = UserInfoPrefs.isPowerChargLockAd(context);
        // Subscribers or charge-lock users fetch the video feed; all others fetch only the shuffle
        // config, so their card is never filled through message 4.
        if (isVip || isPowerControl) {
            requestPowerAds();
        } else {
            //只有不解锁充电屏保广告,并且非Vip用户
            requestShuffleAds();
        }
        // Runs after init because it writes to views that init looks up.
        updateStatusViews();
        Logger.debug(PowerContScreenStatusAdActivity.class.getSimpleName(), "onCreate");
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so that case is caught and teardown goes on.
            unregisterReceiver(statusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        WindowHelper.reportEvent(context, "FAST_CHARGE_OUT");
        Logger.debug(PowerContScreenStatusAdActivity.class.getSimpleName(), "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(PowerContScreenStatusAdActivity.class.getSimpleName(), "onResume");
        // Runs on each resume, so returning to the panel restarts the gift animation with a new
        // instance.
        startGiftAnimation();
    }


}
