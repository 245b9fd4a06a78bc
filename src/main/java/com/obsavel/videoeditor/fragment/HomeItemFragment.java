/*
 * Runs the video editor's home screen. It lays out the tool cards, the advert flipper, the banner
 * pager, the material strip and three draft slots, and sends taps to the editor, camera, store and
 * settings screens. On creation it sizes views from the screen width, starts cache-code, advert
 * and material-version loads, and registers a broadcast receiver and EventBus listeners. Advert
 * and cache-code callbacks post to mainHandler before they touch views, and draft thumbnails
 * arrive through the HomeView callbacks after HomePresenter.loadHomeData runs in onResume. Capture
 * results come back through onActivityResult or the saved recordPath, and both end in a
 * MediaDatabase handed to EditorActivity. onDestroy undoes the receivers and listeners.
 */
package com.obsavel.videoeditor.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ActivityLauncher;
import com.obsavel.videoeditor.activity.CameraActivity;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.HomeLikeUsAndFAQActivity;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.MaterialActivity;
import com.obsavel.videoeditor.activity.MyStudioActivity;
import com.obsavel.videoeditor.activity.OperationManagerActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.AdMySelfControl;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.bean.MySelfAdResponse;
import com.obsavel.videoeditor.bean.PowerAdResponse;
import com.obsavel.videoeditor.control.ApiClient;
import com.obsavel.videoeditor.control.AppStartConfigFetcher;
import com.obsavel.videoeditor.control.MaterialUpdateControl;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.gsonentity.HomePosterAndMaterial;
import com.obsavel.videoeditor.gsonentity.HomePosterAndMaterialResult;
import com.obsavel.videoeditor.receiver.ScreenStatisReceiver;
import com.obsavel.videoeditor.service.BadgesService;
import com.obsavel.videoeditor.tool.AdvertDialog;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.DensityUtil;
import com.obsavel.videoeditor.tool.GifSourcePopup;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MusicSourcePopup;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.MyScrollView;
import com.obsavel.videoeditor.view.pageindicator.indicator.FlycoPageIndicaor;
import com.obsavel.videoeditor.view.viewpagerview.AutoScrollViewPager;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.editor.adapter.HomeCenterAdapter;
import app.editor.adapter.HomeMaterialAdapter;
import app.draft.DraftBoxEntity;
import app.draft.DraftBoxManager;
import draftname.DraftNameHelper;
import draftname.DraftNameResult;
import entity.FxFilterEntity;
import entity.ThemeEntity;
import event.EventMessage;
import event.EventBus;
import event.EventListener;
import home.HomeView;
import app.media.cache.ImageLoader;
import app.audiomix.FileManager;
import app.audiomix.FxManager;
import app.prefs2.UserInfoPrefs;
import app.home.HomePresenter;
import app.util.CameraUtil;
import app.util.DeviceUtil;
import app.util.DialogUtils;
import util.FileUtil;
import app.util.ImageLoaderUtil;
import app.util.NetworkUtil;
import app.util.PermissionUtil;
import app.util.PermissionUtils;
import app.util.Stats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import android.widget.Toast;

/**
 * Implements its own touch, click and animation listeners for the advert flipper and cards,
 * HomeCenterAdapter.HomeActionListener for the banner pager, HomeView for presenter callbacks, and
 * MyScrollView.OnScrollListener for the top bar's look.
 */
public class HomeItemFragment extends BackHandledFragment implements OnTouchListener,
        AnimationListener, OnClickListener, HomeCenterAdapter.HomeActionListener, HomeView, MyScrollView.OnScrollListener {

    /**
     * Set in onAttach before super runs. It is the Context for receivers, preferences, permission
     * checks and most intents; other parts of the class use getActivity() for the same host.
     */
    public Activity activity;
    private ViewFlipper advFlipper;
    private View rootView;
    /**
     * Static, so once onActivityCreated has opened a restored record path, later instances in the
     * same process skip that step for the rest of the process's life.
     */
    private static boolean recordHandled = false;
    /**
     * Written to the saved state in onSaveInstanceState and read back in onActivityCreated.
     * openClip and the camera-capture branch of onActivityResult reset it to "" after they launch
     * the editor.
     */
    private String recordPath;
    /**
     * Both lists are filled only from a HomePosterAndMaterialResult whose ret is 1. With any other
     * ret the previous contents stay and are posted to the views again.
     */
    List<HomePosterAndMaterial> advertList;
    List<HomePosterAndMaterial> materialList;
    /**
     * Created only when an advert list with entries arrives. onDestroy checks whether it exists to
     * choose its cleanup branch.
     */
    PosterAdapter advAdapter;
    private LinearLayout advIndicator;
    /**
     * Built without a Looper argument, so it is bound to the thread that constructs the fragment.
     * It is also handed to AdsInitUtil.initAllAds, AdMySelfControl.getRequestData and
     * HomePresenter.loadHomeData, so the message codes below can arrive from those helpers as well
     * as from this class.
     */
    Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Rebuilds the banner pager with a new HomeCenterAdapter and restores the
                // indicator to bannerPosition.
                case HOME_GOOGLE_PLAY_UP_ADAPTER:
                    Logger.debug("homeBanner", "updata HOME_GOOGLE_PLAY_UP_ADAPTER");
                    initBanner();
                    break;
                case UP_GOOGLE_PLAY_APPWALL:
                    // AdsInitUtil.is_ads_init is static and is set before initAllAds runs. The ad
                    // SDKs are therefore initialised once per process, however many app-wall
                    // messages arrive, while the banner rebuild below runs every time.
                    if (!AdsInitUtil.is_ads_init) {
                        AdsInitUtil.is_ads_init = true;
                        AdsInitUtil.initAllAds(getActivity(), mainHandler);
                    }
                    Logger.debug("homeBanner", "updata UP_GOOGLE_PLAY_APPWALL");
                    initBanner();
                    break;

                case UP_HOME_OPERATION_DISMISS:
                    // Shows the red dot on the settings button. The dot is hidden again, and the
                    // current update version is stored as seen, when the settings button is
                    // tapped.
                    if (settingReadIcon != null && settingReadIcon.getVisibility() != View.VISIBLE) {
                        settingReadIcon.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

    };

    /**
     * Registered in registerAdReceiver for five actions and unregistered in onDestroy. Every
     * branch that touches views goes through mainHandler. Any exception, including a null action
     * reaching the string switch, is caught and printed, so a bad broadcast never ends the
     * receiver.
     */
    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                switch (action) {
                    case "com.obsavel.videoeditor.intent_broadcast_ad":
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Rebuilds only while the indicator is GONE, which initBanner sets
                                // when homeAppList is null or empty. Once apps are present, later
                                // broadcasts of this action change nothing.
                                if (bannerIndicator != null && bannerIndicator.getVisibility() == View.GONE) {
                                    Logger.debug("homeBanner", "updata INTENT_BROADCAST_AD_SUPPORT");
                                    initBanner();
                                }
                            }
                        });
                        break;
                    case "com.myself.ad.ACTION_INSTALL":
                        String packageName = intent.getStringExtra("packageName");
                        // Reacts only when the installed package is the one last clicked on the
                        // home banner, as stored by onPackageSelected, or the one last clicked in
                        // the share flow.
                        if (AdMySelfControl.getInstace().getHoemClickPackageName().equals(packageName)||
                                AdMySelfControl.getInstace().getShareClickPackageName().equals(packageName)){
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (bannerIndicator != null) {
                                        Logger.debug("homeBanner", "updata INSTALL_ACTION");
                                        initBanner();
                                        // The toast appears only in debuggable builds.
                                        if (Tools.isDebuggable(VideoEditorApplication.getInstance())) {
                                            ToastUtil.showText("首页广告下载成功");
                                        }
                                    }
                                }
                            });
                        }
                        break;
                    case "com.ad.power.action":
                        // The stored unlock request is JSON parsed with Gson into PowerAdResponse.
                        // An empty stored value skips the whole branch.
                        String powerJson = UserInfoPrefs.getMaterialProUnlockRequest(context);
                        if (!TextUtils.isEmpty(powerJson)) {
                            PowerAdResponse powerAdResponse = new Gson().fromJson(powerJson.toString(), PowerAdResponse.class);
                            // An unlock interval of 0 or less skips both the settings dot and the
                            // screen receiver. The dot also needs the power-ad tip to be still
                            // unread.
                            if (powerAdResponse.getUnlock_interval_day() > 0) {
                                if (UserInfoPrefs.isPowerAdTipRead(context) == false) {
                                    mainHandler.sendEmptyMessage(UP_HOME_OPERATION_DISMISS);
                                }
                                // Without a running badge service, listen for screen state instead
                                boolean serviceExist = VideoEditorApplication.isServiceRunning(context, BadgesService.class.getName());
                                if (serviceExist == false) {
                                    registerScreenReceiver();
                                }
                            }
                        }
                        break;

                    case "home_google_play_up":
                    case "ad_up":
                        Logger.debug("googletest", "UP_NEW_IMG==AD_UP_LIST_ITEM");
                        // Both actions end in UP_GOOGLE_PLAY_APPWALL, which starts the ad SDKs on
                        // first use and then rebuilds the banner.
                        mainHandler.sendEmptyMessage(UP_GOOGLE_PLAY_APPWALL);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Set true in setupAdvFlipper when more than one advert exists, and never set back. It gates
     * swipe handling, parent-intercept blocking, auto-flipping and the indicator dots.
     */
    private boolean hasMultipleAds = false;
    /**
     * X of the last ACTION_DOWN on the flipper. onTouch compares it with the ACTION_UP X to tell a
     * tap from a swipe.
     */
    private float touchDownX;
    /**
     * When true, tapping the FAQ or feedback card marks the matching "new" flag as read and hides
     * its icon. Both start false, and initViews hides both icons.
     */
    private boolean faqNewShown = false;
    private boolean feedbackNewShown = false;

    private ImageView settingImage;
    private RelativeLayout topBar;
    private ImageView logoImage;
    private MyScrollView scrollView;
    private FrameLayout centerLayout;
    private RelativeLayout actionSettingLayout;
    private ImageView settingReadIcon;
    private FrameLayout advLayout;
    /**
     * Replaced with a new HomeCenterAdapter each time initBanner runs, so other code must not hold
     * on to an older instance.
     */
    public HomeCenterAdapter bannerAdapter;
    private AutoScrollViewPager bannerPager;
    private FlycoPageIndicaor bannerIndicator;

    /**
     * Loaded in setupAdvFlipper. The left pair animates a right swipe (showPrevious), the right
     * pair a left swipe (showNext), and the auto pair the timed flips. onTouch restores the auto
     * pair after each swipe.
     */
    private Animation enterLeftAnim;
    private Animation exitLeftAnim;
    private Animation enterRightAnim;
    private Animation exitRightAnim;
    private Animation enterRightAutoAnim;
    private Animation exitRightAutoAnim;
    private CardView videoEditCard;
    private CardView slideshowCard;
    private CardView likeUsCard;
    private CardView faqCard;
    private RelativeLayout trimLayout;
    private RelativeLayout cameraLayout;
    private RelativeLayout compressLayout;
    private RelativeLayout mp3Layout;
    private RelativeLayout transcodeLayout;
    private TextView materialMoreText;
    private LinearLayout emptyShotsLayout;
    private LinearLayout shotsLayout;
    private ImageView shotImage1;
    private ImageView shotImage2;
    private ImageView shotImage3;
    private TextView shotName1;
    private TextView shotName2;
    private TextView shotName3;
    private TextView createOneText;
    private TextView myStudioMoreText;
    private ImageView trimIcon;
    private ImageView compressIcon;
    private ImageView mp3Icon;
    private ImageView cameraIcon;
    private ImageView transcodeIcon;
    HomeMaterialAdapter materialAdapter;
    private ImageView easyNewIcon;
    private ImageView feedbackNewIcon;
    private ImageView faqNewIcon;
    private ScreenStatisReceiver screenReceiver;
    /**
     * Backs the three draft thumbnails. The slot click handlers index it by slot, so slot n opens
     * a draft only when the list holds at least n entries.
     */
    private List<DraftBoxEntity> draftList = new ArrayList<>();

    /**
     * Updated by setLoadingState and passed to each new HomeCenterAdapter in initBanner. It has no
     * effect on an adapter that already exists.
     */
    private boolean loadingEnabled = true;
    /**
     * Created lazily in onResume with this fragment as its HomeView, then kept for later resumes.
     */
    private HomePresenter adLoader;
    /**
     * The last selected banner page. initBanner restores it onto the indicator after it swaps the
     * adapter.
     */
    private int bannerPosition = 0;
    private HomeEventReceiver eventReceiver = new HomeEventReceiver();

    /**
     * mainHandler switches on these three values. Other senders of mainHandler messages must use
     * the same codes to get these effects.
     */
    private static final int UP_HOME_OPERATION_DISMISS = 2;
    // 更新首页
    private static final int HOME_GOOGLE_PLAY_UP_ADAPTER = 3;
    private static final int UP_GOOGLE_PLAY_APPWALL = 4;

    /**
     * Static and public, so the media type chosen here is shared by every instance. openClip and
     * the capture branch pass it to the editor. The edit card and the My Studio link set it to
     * "image/video" and raise MainActivity.mediaChanged only when the value actually changes.
     */
    public static String loadType = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters. initViews finds and sizes the views that every later step uses,
        // setClickListeners needs them non-null, and registerAdReceiver runs after initBannerView
        // so that a broadcast-driven rebuild finds a pager.
        rootView = inflater.inflate(R.layout.fragment_home_views, container,
                false);
        initViews();
        setClickListeners();
        loadInitialData();
        initBannerView();
        registerAdReceiver();
        addMessageListeners();
        return rootView;
    }

    /**
     * Finds every view and sizes most of them as fractions of the screen width, so the layout
     * scales with the device rather than with fixed dp values.
     */
    private void initViews()
    {
        scrollView = (MyScrollView) rootView.findViewById(R.id.home_scroll_view);
        scrollView.setOnScrollListener(this);

        topBar = (RelativeLayout) rootView.findViewById(R.id.rl_home_top);
        logoImage = (ImageView) rootView.findViewById(R.id.iv_home_logo);
        settingImage = (ImageView) rootView.findViewById(R.id.iv_setting);

        actionSettingLayout = (RelativeLayout) rootView.findViewById(R.id.action_item_setting);
        settingReadIcon = (ImageView) rootView.findViewById(R.id.iv_setting_read);

        advLayout = (FrameLayout) rootView.findViewById(R.id.home_adv_view);
        int paddingAdsPx = getResources().getDimensionPixelSize(R.dimen.home_adview_padding);
        // The advert area's height is 457/1080 of the screen width. A 1080 px screen gives 457 px,
        // and a 720 px screen gives 329040 / 1080 = 304 px, because integer division drops the
        // fraction.
        int adsLayoutHeightPx = VideoEditorApplication.screenWidth*457/1080;
        int width = VideoEditorApplication.screenWidth;
        int height = adsLayoutHeightPx;
        ImageLoaderUtil.buildDisplayOptions(R.drawable.empty_photo, true, true, true);

        int adsHeightPx = 0;
        if (VideoEditorApplication.screenWidth <=320 && VideoEditorApplication.screenHeight<=480) {
            int fiveWidth = VideoEditorApplication.screenWidth*180/1080;
            adsHeightPx = fiveWidth;
        } else {
            int fiveWidth = VideoEditorApplication.screenWidth*216/1080;
            adsHeightPx = fiveWidth;
        }
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        advLayout.setLayoutParams(layoutParams);
        advLayout.setPadding(paddingAdsPx, paddingAdsPx, paddingAdsPx, paddingAdsPx);

        advFlipper = (ViewFlipper) rootView.findViewById(R.id.home_advFlipper);

        videoEditCard = (CardView) rootView.findViewById(R.id.fl_home_video_edit);
        slideshowCard = (CardView) rootView.findViewById(R.id.fl_home_slideshow);
        centerLayout = (FrameLayout)rootView.findViewById(R.id.fl_home_center_layout);
        likeUsCard = (CardView) rootView.findViewById(R.id.fl_home_like_us);
        faqCard = (CardView) rootView.findViewById(R.id.fl_home_faq);

        int screenWidth = VideoEditorApplication.getScreenSize(activity, true);
        // Two cards share a row with three 15 dp gaps. On a 1080 px screen where dip2px(15) is 45,
        // cardWidth = (1080 - 135) / 2 = 472, editCardHeight = 472 * 198 / 480 = 194 and
        // questCardHeight = 472 * 220 / 480 = 216.
        int cardWidth = (screenWidth - DensityUtil.dip2px(activity, 15)*3)/2;
        int editCardHeight = cardWidth*198/480;
        int questCardHeight = cardWidth*220/480;
        // Screens 480 px wide or less get taller edit cards. With cardWidth 220, the height is 220
        // * 228 / 480 = 104 instead of 220 * 198 / 480 = 90.
        if (VideoEditorApplication.screenWidth <= 480) {
            editCardHeight = cardWidth*228/480;
        }
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(cardWidth, editCardHeight);
        ViewGroup.LayoutParams params2 = new LinearLayout.LayoutParams(cardWidth, questCardHeight);
        // The same 1.85 dp margin goes on all four sides of every card, in both the edit and the
        // question parameters.
        int cardMargin = DensityUtil.dip2px(activity, 1.85F);
        ((LinearLayout.LayoutParams) params).setMargins(cardMargin, cardMargin, cardMargin, cardMargin);
        ((LinearLayout.LayoutParams) params2).setMargins(cardMargin, cardMargin, cardMargin, cardMargin);
        videoEditCard.setLayoutParams(params);
        slideshowCard.setLayoutParams(params);
        // The centre strip's height is 298/1080 of the width: 298 px on a 1080 px screen. It also
        // gets a 20 dp top margin.
        int centerLayoutHeight = screenWidth * 298/1080;
        ViewGroup.LayoutParams centerLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, centerLayoutHeight);
        ((LinearLayout.LayoutParams) centerLayoutParams).setMargins(0, DensityUtil.dip2px(activity, 20), 0, 0);
        centerLayout.setLayoutParams((LinearLayout.LayoutParams) centerLayoutParams);

        likeUsCard.setLayoutParams(params2);
        faqCard.setLayoutParams(params2);

        // The icons are square, 90/1080 of the width: 90 px on a 1080 px screen. One params object
        // is shared by all five icon views.
        int iconWidth = (VideoEditorApplication.screenWidth)*90/1080;
        ViewGroup.LayoutParams iconParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
        ((LinearLayout.LayoutParams) iconParams).gravity = Gravity.CENTER;

        trimIcon = (ImageView)  rootView.findViewById(R.id.btn_fast_trim);
        compressIcon = (ImageView)  rootView.findViewById(R.id.btn_compress_video);
        mp3Icon = (ImageView)  rootView.findViewById(R.id.btn_video_to_mp3);
        cameraIcon = (ImageView)  rootView.findViewById(R.id.btn_home_camera);
        transcodeIcon = (ImageView)  rootView.findViewById(R.id.btn_home_transcode);
        trimLayout = (RelativeLayout) rootView.findViewById(R.id.rl_home_trim);
        cameraLayout = (RelativeLayout) rootView.findViewById(R.id.rl_home_camera);
        compressLayout = (RelativeLayout) rootView.findViewById(R.id.compress_video_layout);
        mp3Layout = (RelativeLayout) rootView.findViewById(R.id.video_to_mp3_layout);
        transcodeLayout = (RelativeLayout) rootView.findViewById(R.id.re_home_transcode);

        materialMoreText = (TextView) rootView.findViewById(R.id.tv_home_material_more);

        emptyShotsLayout = (LinearLayout) rootView.findViewById(R.id.la_my_shots_null);
        shotsLayout = (LinearLayout) rootView.findViewById(R.id.la_my_shots_show);
        shotImage1 = (ImageView) rootView.findViewById(R.id.im_my_shots_1);
        shotImage2 = (ImageView) rootView.findViewById(R.id.im_my_shots_2);
        shotImage3 = (ImageView) rootView.findViewById(R.id.im_my_shots_3);
        createOneText = (TextView) rootView.findViewById(R.id.tv_create_one);
        myStudioMoreText = (TextView) rootView.findViewById(R.id.tv_home_mystudio_more);
        shotName1 = (TextView) rootView.findViewById(R.id.tv_my_shots_1);
        shotName2 = (TextView) rootView.findViewById(R.id.tv_my_shots_2);
        shotName3 = (TextView) rootView.findViewById(R.id.tv_my_shots_3);
        // Appends a tab and ">" after the localised My Studio label.
        myStudioMoreText.setText(getActivity().getString(R.string.home_my_studio)
                + "\t" + ">");

        trimIcon.setLayoutParams(iconParams);
        compressIcon.setLayoutParams(iconParams);
        mp3Icon.setLayoutParams(iconParams);
        cameraIcon.setLayoutParams(iconParams);
        transcodeIcon.setLayoutParams(iconParams);

        RecyclerView materialsView = (RecyclerView) rootView.findViewById(R.id.hlv_home_materials);
        int screeniWidth1 = VideoEditorApplication.getScreenSize(activity, true);
        // The material strip's height is the width minus three 8 dp gaps and two 14 dp margins,
        // divided by 2.8. On a 1080 px screen where 8 dp is 24 px and 14 dp is 42 px, (1080 - 72 -
        // 84) / 2.8 = 330 px.
        int marInt = (int) ((screeniWidth1 - DensityUtil.dip2px(activity, 8)*3- DensityUtil.dip2px(activity, 14)*2) / 2.8);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                marInt);
        param.setMargins(DensityUtil.dip2px(activity, 14.5f), DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 14.5f), 0);
        materialsView.setLayoutParams(param);

        List<HomePosterAndMaterial> materials = new ArrayList<>();
        // Eight placeholder items of type 5, with ids 0 to 7, fill the strip until loadAdvertData
        // replaces them through setMaterials. Type 5 matches no case in the click switch, so
        // tapping a placeholder only reports the event.
        for (int i = 0; i < 8; i++) {
            HomePosterAndMaterial material = new HomePosterAndMaterial();
            material.setType(5);
            material.setId(i);
            materials.add(material);
        }

        materialAdapter = new HomeMaterialAdapter(activity, materials);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        materialsView.setLayoutManager(linearLayoutManager);
        materialsView.setAdapter(materialAdapter);
        materialAdapter.setOnItemClickListener(new HomeMaterialAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // The item is read from the tag on the holder's cover image, so the adapter must
                // tag both the row view with its holder and the cover image with its item.
                HomeMaterialAdapter.MaterialViewHolder holder = (HomeMaterialAdapter.MaterialViewHolder) v.getTag();
                HomePosterAndMaterial item = (HomePosterAndMaterial) holder.coverImage.getTag();
                if (item != null) {
                    WindowHelper.reportEventWithValue(activity, "HOMEPAGE_SELECTED_MATERIAL_CLICK",
                            item.getName());
                }
                // Type 1 opens an in-app screen, 2 a dialog, 3 a URL and 20 the operation page.
                // Any other type does nothing after the report.
                switch (item.getType()) {
                    case 1:
                        openAdActivity(item);
                        break;
                    case 2:
                        showAdDialog(item);
                        break;
                    case 3:
                        openAdUrl(item);
                        break;
                    case 20:
                        Intent intent = new Intent(getActivity(), OperationManagerActivity.class);
                        intent.putExtra("operation_id", item.getMaterial_operation_id());
                        intent.putExtra("operation_name", item.getMaterial_operation_name());
                        intent.putExtra("operation_url", item.getMaterial_operation_url());
                        // operation_cache_code is added only when MainActivity already holds an
                        // operation result. The advert-flipper route in dispatchAdvert never adds
                        // it.
                        if (mainActivity.getOperationResult() != null) {
                            intent.putExtra("operation_cache_code", mainActivity.getOperationResult().getMaterialOperationCacheCode());
                        }
                        mainActivity.startActivity(intent);
                        break;
                }
            }
        });
        easyNewIcon = rootView.findViewById(R.id.iv_easy_new);
        // The easy-mode "new" badge shows until its read flag is stored. HomeEventReceiver code 34
        // can hide it later.
        if (UserInfoPrefs.isEasyNewRead(activity)) {
            easyNewIcon.setVisibility(View.GONE);
        } else {
            easyNewIcon.setVisibility(View.VISIBLE);
        }
        feedbackNewIcon = rootView.findViewById(R.id.iv_feedback_new);
        feedbackNewIcon.setVisibility(View.GONE);
        faqNewIcon = rootView.findViewById(R.id.iv_faq_new);
        faqNewIcon.setVisibility(View.GONE);
    }

    @Override
    public void onScrollChanged(int scrollY) {
        // Any scroll away from the top switches the bar to an opaque white background, with the
        // logo, the dark settings icon and 12 px elevation on API 21 and up. Returning to scrollY
        // 0 restores the original background, white icon, hidden logo and no elevation.
        if (scrollY > 0) {
            topBar.setBackgroundResource(R.color.white_95);
            logoImage.setVisibility(View.VISIBLE);
            settingImage.setImageResource(R.drawable.home_btn_settings_black);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                topBar.setElevation(12);
            }
        } else {
            topBar.setBackgroundResource(R.drawable.bg_home_top);
            logoImage.setVisibility(View.GONE);
            settingImage.setImageResource(R.drawable.home_btn_settings_white);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                topBar.setElevation(0);
            }
        }
    }

    /**
     * The cards and tool rows share this fragment's onClick, which switches on the view id. The
     * settings, create-one, My Studio and draft-slot views get their own listeners.
     */
    private void setClickListeners()
    {
        videoEditCard.setOnClickListener(this);
        slideshowCard.setOnClickListener(this);
        likeUsCard.setOnClickListener(this);
        faqCard.setOnClickListener(this);
        trimLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        compressLayout.setOnClickListener(this);
        mp3Layout.setOnClickListener(this);
        transcodeLayout.setOnClickListener(this);
        materialMoreText.setOnClickListener(this);
        actionSettingLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WindowHelper.reportEvent(getActivity(), "MAINACTIVITY_CLICK_SETTING");
                ActivityLauncher.openSettingsActivity(getActivity());
                // Clearing the dot also records the current version_code from the update_info
                // preferences as seen, using 0 when none is stored.
                if(settingReadIcon.getVisibility()==View.VISIBLE){
                    settingReadIcon.setVisibility(View.GONE);
                    SharedPreferences updatePrefs = getActivity().getSharedPreferences("update_info", Context.MODE_PRIVATE);
                    int current_version_code = updatePrefs.getInt("version_code", 0);
                    AppPrefs.setSettingUpdateVerMain(getActivity(), current_version_code, false);
                }

            }
        });

        createOneText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses the same extras as openEditorChooser: image/video input with the bottom bar
                // shown, for editor_video.
                WindowHelper.reportEvent(getActivity(), "HOMEPAGE_DRAFTS_0_CLICK");
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "image/video");
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video");
                getActivity().startActivity(intent);
            }
        });
        myStudioMoreText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                JSONObject json = new JSONObject();
                Intent intent = new Intent();
                Stats.onEvent("点击我的工作室", json);
                // Only a change of loadType raises MainActivity.mediaChanged. Repeating the same
                // type leaves the flag as it was.
                if (!loadType.equals("image/video")) {
                    loadType = "image/video";
                    MainActivity.mediaChanged = true;
                }
                WindowHelper.reportEvent(getActivity(), "UBA_HOMEPAGE_CLICK_MYSTUDIO");
                WindowHelper.reportEvent(getActivity(), "CLICK_MAINMENU_MYSTUDIO");
                WindowHelper.reportEvent(getActivity(), "HOMEPAGE_DRAFTS_STUDIO_CLICK");
                intent.setClass(getActivity(), MyStudioActivity.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", loadType);
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor");
                getActivity().startActivity(intent);
            }
        });

        shotImage1.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Slot 1 needs at least one draft. With none it opens the editor chooser instead.
                // The report carries the slot number in both cases.
                if (draftList != null && draftList.size() >= 1) {
                    WindowHelper.reportEventWithValue(getActivity(), "HOMEPAGE_DRAFTS_EDIT_CLICK", "1");
                    openDraft(draftList.get(0));
                } else {
                    WindowHelper.reportEventWithValue(getActivity(), "HOMEPAGE_DRAFTS_BLANK_CLICK", "1");
                    openEditorChooser();
                }
            }
        });
        shotImage2.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Slot 2 needs two drafts. With only one stored, this tap opens the chooser.
                if (draftList != null && draftList.size() >= 2) {
                    WindowHelper.reportEventWithValue(getActivity(), "HOMEPAGE_DRAFTS_EDIT_CLICK", "2");
                    openDraft(draftList.get(1));
                } else {
                    WindowHelper.reportEventWithValue(getActivity(), "HOMEPAGE_DRAFTS_BLANK_CLICK", "2");
                    openEditorChooser();
                }
            }
        });
        shotImage3.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Slot 3 needs three drafts, so with one or two stored it opens the chooser.
                if (draftList != null && draftList.size() >= 3) {
                    WindowHelper.reportEventWithValue(getActivity(), "HOMEPAGE_DRAFTS_EDIT_CLICK", "3");
                    openDraft(draftList.get(2));
                } else {
                    WindowHelper.reportEventWithValue(getActivity(), "HOMEPAGE_DRAFTS_BLANK_CLICK", "3");
                    openEditorChooser();
                }
            }
        });
    }

    private void loadInitialData()
    {
        // When online, the cache codes are fetched first and the advert load starts from that
        // callback, so advertCacheCode is current before cache and network are compared. If that fetch
        // fails, no advert load is attempted. When offline, the load runs at once against the
        // cached data.
        if (NetworkUtil.isNetworkAvailable(activity)) {
            loadCacheCodes();
        } else {
            loadAdvertData(1, 5, rootView);
        }
        // Runs whatever the network state is. On success it marks cache codes as loaded in
        // MainActivity and then loads the self-promoted ads.
        loadAdConfig();
        // The material version and theme config requests start 500 ms later on mainHandler, after
        // the cache-code requests above have gone out.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMaterialUpdateInfo();
                loadThemeConfig();
            }
        }, 500);
    }

    private void initBannerView()
    {
        bannerPager = (AutoScrollViewPager) rootView.findViewById(R.id.home_banner_slide_view);
        bannerIndicator = (FlycoPageIndicaor) rootView.findViewById(R.id.home_banner_indicator);
        // The pager fills its parent in both directions.
        bannerPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                
            }

            @Override
            public void onPageSelected(int position)
            {
                // Stored so that a rebuilt adapter can restore the indicator. Any page after the
                // first is reported as a slide.
                bannerPosition = position;
                if (position > 0) {
                    WindowHelper.reportEvent(getActivity(), "ADS_MY_SELF_HOME_SLIDE");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                
            }
        });
        initBanner();
    }

    private void initBanner()
    {
        Logger.debug("homeBanner", "updata initBanner");
        // Guards calls that come before initBannerView has found the pager; they return without
        // doing anything.
        if (bannerPager == null) {
            return;
        }
        bannerPager.setVisibility(View.VISIBLE);
        // The indicator is visible only when the application's homeAppList has entries. The GONE
        // state set here is what the ad broadcast checks before it rebuilds.
        bannerIndicator.setVisibility(VideoEditorApplication.getInstance().homeAppList != null &&
                VideoEditorApplication.getInstance().homeAppList.size() != 0 ? View.VISIBLE : View.GONE);
        // A new adapter on every call discards the old pages. setLoadingEnabled(true) is applied
        // after construction with the current loadingEnabled.
        bannerAdapter = new HomeCenterAdapter(getActivity(), this, loadingEnabled).setLoadingEnabled(true);
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setInterval(0);
        bannerPager.setScrollDurationFactor(4);
        bannerIndicator.setViewPager(bannerPager);
        bannerIndicator.setCurrentItem(bannerPosition);
    }

    private void loadCacheCodes()
    {
        // Missing keys read as 0. The advert load is posted to mainHandler only after
        // advertCacheCode has been set, and a JSON error skips it.
        MaterialUpdateControl.fetchMemcCode(VideoEditorApplication.getInstance(), new AppStartConfigFetcher.RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject data = new JSONObject(String.valueOf(result));
                    MaterialUpdateControl.advertCacheCode = data.has("advertCacheCode") ? data.getInt("advertCacheCode") : 0;
                    MaterialUpdateControl.stickerCacheCode = data.has("stickerCacheCode") ? data.getInt("stickerCacheCode") : 0;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadAdvertData(1, 5, rootView);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailed(String msg) {

            }
        });
    }

    private void loadAdConfig()
    {
        // Reads twelve cache codes into MaterialUpdateControl statics, each 0 when its key is
        // absent, then tells MainActivity they are loaded.
        MaterialUpdateControl.requestMemcCodeViaCommunity(VideoEditorApplication.getInstance(), new AppStartConfigFetcher.RequestCallback() {
            public void onSuccess(Object result)
            {
                try {
                    JSONObject data = new JSONObject(String.valueOf(result));
                    MaterialUpdateControl.discoverCacheCode = data.has("discoverCacheCode") ? data.getInt("discoverCacheCode") : 0;
                    MaterialUpdateControl.adCacheCode = data.has("adCacheCode") ? data.getInt("adCacheCode") : 0;
                    MaterialUpdateControl.materialCacheCode = data.has("materialCacheCode") ? data.getInt("materialCacheCode") : 0;
                    MaterialUpdateControl.materialArCacheCode = data.has("materialArCacheCode") ? data.getInt("materialArCacheCode") : 0;
                    MaterialUpdateControl.materialFaceCacheCode = data.has("materialFaceCacheCode") ? data.getInt("materialFaceCacheCode") : 0;
                    MaterialUpdateControl.materialFxCacheCode= data.has("materialFxCacheCode") ? data.getInt("materialFxCacheCode") : 0;
                    MaterialUpdateControl.materialMusicCacheCode= data.has("materialMusicCacheCode") ? data.getInt("materialMusicCacheCode") : 0;
                    MaterialUpdateControl.materialSoundCacheCode= data.has("materialSoundCacheCode") ? data.getInt("materialSoundCacheCode") : 0;
                    MaterialUpdateControl.materialSubtitleCacheCode= data.has("materialSubtitleCacheCode") ? data.getInt("materialSubtitleCacheCode") : 0;
                    MaterialUpdateControl.materialThemeCacheCode = data.has("materialThemeCacheCode") ? data.getInt("materialThemeCacheCode") : 0;
                    MaterialUpdateControl.newComerCacheCode = data.has("newComerCacheCode") ? data.getInt("newComerCacheCode") : 0;
                    MaterialUpdateControl.materialOperationCacheCode = data.has("materialOperationCacheCode") ? data.getInt("materialOperationCacheCode") : 0;
                    mainActivity.onCacheCodeLoaded();
                    // A changed adCacheCode is stored first, and then the self-ad data is fetched.
                    // An unchanged code reuses the stored JSON and goes to the network only when
                    // that JSON is empty. For example, stored 3 and server 4 store 4 and fetch.
                    // Stored 4 and server 4 with data present parse the cache.
                    if (MaterialUpdateControl.adCacheCode != UserInfoPrefs.getAdCacheCode(activity)) {
                        UserInfoPrefs.setAdCacheCode(activity, MaterialUpdateControl.adCacheCode);
                        Logger.debug("adMySelf", "网络获取自家广告物料");
                        AdMySelfControl.getInstace().getRequestData(activity, mainHandler);
                    } else {
                        if (!TextUtils.isEmpty(UserInfoPrefs.getMySelfAdData(activity))) {
                            MySelfAdResponse adResponse = new Gson().fromJson(UserInfoPrefs.getMySelfAdData(activity), MySelfAdResponse.class);
                            Logger.debug("adMySelf", "本地缓存获取自家广告物料");
                            AdMySelfControl.getInstace().parseMySelfData(activity, adResponse);
                        } else {
                            Logger.debug("adMySelf", "网络获取自家广告物料");
                            AdMySelfControl.getInstace().getRequestData(activity, mainHandler);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            public void onFailed(String errMsg)
            {
                Logger.debug("adMySelf", "onFailed");
            }
        });
    }

    private void loadThemeConfig() {
        MaterialUpdateControl.requestMaterialVersionViaCommunity(VideoEditorApplication.getInstance(),
                new AppStartConfigFetcher.RequestCallback() {

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject data = new JSONObject(String.valueOf(result));
                    // themeVerCode, soundVerCode, musicVerCode and subtitleVerCode are required. A
                    // missing one throws JSONException, which skips everything after it in this
                    // callback, including the counts, the update flag and the recommendation
                    // lists. fxVerCode defaults to 0.
                    MaterialUpdateControl.themeVerCode = data.getInt("themeVerCode");
                    MaterialUpdateControl.soundVerCode = data.getInt("soundVerCode");
                    MaterialUpdateControl.fxVerCode = data.has("fxVerCode") ? data.getInt("fxVerCode") : 0;
                    MaterialUpdateControl.musicVerCode = data.getInt("musicVerCode");
                    MaterialUpdateControl.subtitleVerCode = data.getInt("subtitleVerCode");
                    String interface_url;
                    // interface_url is optional. When present, an empty value clears
                    // hasInterfaceUrl and any other value sets it. When absent, both statics keep
                    // their previous values.
                    if(data.has("interface_url")) {
                        interface_url = data.getString("interface_url");
                        VideoEditorApplication.interfaceUrl = interface_url;
                        if(!TextUtils.isEmpty(interface_url)) {
                            VideoEditorApplication.hasInterfaceUrl = true;
                        } else {
                            VideoEditorApplication.hasInterfaceUrl = false;
                        }
                    }
                    int themeCount = data.has("themeCount") ? data.getInt("themeCount") : 0;
                    int fxCount = data.has("fxCount") ? data.getInt("fxCount") : 0;
                    int musicCount = data.has("musicCount") ? data.getInt("musicCount") : 0;
                    int subtitleCount = data.has("subtitleCount") ? data.getInt("subtitleCount") : 0;
                    int soundCount = data.has("soundCount") ? data.getInt("soundCount") : 0;
                    String country = DeviceUtil.getCountry().toLowerCase().trim();
                    String language = DeviceUtil.getLanguage();
                    Boolean hasPro = VideoEditorApplication.isProPackage();
                    // region starts at 7. Country us gives 27, jp 10, kr 8 and cn 16, while tw and
                    // hk keep 7. Any other country gets 8 when the language is ar and 27
                    // otherwise. hasPro leads to the same value on both sides of every branch.
                    int region = 7;
                    if ("us".equals(country)) {
                        if(hasPro) {
                            region = 27;
                        } else {
                            region = 27;
                        }
                    } else if ("jp".equals(country)) {
                        if(hasPro) {
                            region = 10;
                        } else {
                            region = 10;
                        }
                    } else if ("kr".equals(country)) {
                        if(hasPro) {
                            region = 8;
                        } else {
                            region = 8;
                        }
                    } else if ("cn".equals(country)) {
                        if(hasPro) {
                            region = 16;
                        } else {
                            region = 16;
                        }
                    } else {
                        if("tw".equals(country) || "hk".equals(country)) {
                            if(hasPro) {
                            } else {
                            }
                        } else {
                            if("ar".equalsIgnoreCase(language)) {
                                if(hasPro) {
                                    region = 8;
                                } else {
                                    region = 8;
                                }
                            } else {
                                if(hasPro) {
                                    region = 27;
                                } else {
                                    region = 27;
                                }
                            }
                        }
                    }
                    // The counts are joined in the order theme, music, fx, subtitle, sound,
                    // region, not the order they are read. For example, theme 3, music 5, fx 2,
                    // subtitle 4, sound 1 and region 27 are stored as "3,5,2,4,1,27".
                    String fontVer = themeCount + ","
                            + musicCount + ","
                            + fxCount + ","
                            + subtitleCount + ","
                            + soundCount
                            + "," + region;
                    UserInfoPrefs.setMaterialCounts(VideoEditorApplication.getInstance(), fontVer);
                    // This only ever sets the update flag; a lower or equal version never clears
                    // it here. stickerVerCode is compared but not assigned in this callback, so it
                    // keeps whatever value it already had.
                    if (MaterialUpdateControl.themeVerCode > UserInfoPrefs.getThemeVerCode(VideoEditorApplication.getInstance()) ||
                            MaterialUpdateControl.fxVerCode > UserInfoPrefs.getFxVerCode(VideoEditorApplication.getInstance()) ||
                            MaterialUpdateControl.musicVerCode > UserInfoPrefs.getMusicVerCode(VideoEditorApplication.getInstance()) ||
                            MaterialUpdateControl.subtitleVerCode > UserInfoPrefs.getSubtitleVerCode(VideoEditorApplication.getInstance()) ||
                            MaterialUpdateControl.stickerVerCode > UserInfoPrefs.getSpareVerCode(VideoEditorApplication.getInstance()) ||
                            MaterialUpdateControl.soundVerCode > UserInfoPrefs.getSoundVerCode(VideoEditorApplication.getInstance())) {
                        AppPrefs.setHomeMaterialTipShown(VideoEditorApplication.getInstance(), true);
                    }
                    // Each recommendation list is stored as its JSON array text only when its key
                    // is present. An absent key leaves the previously stored list untouched.
                    if (data.has("themeRecommendList")) {
                        JSONArray themeList = data.getJSONArray("themeRecommendList");
                        AppPrefs.saveThemeRecommendMaterialList(activity, themeList.toString());
                    }
                    if (data.has("foolThemeRecommendMap")) {
                        JSONArray themes4Fool = data.getJSONArray("foolThemeRecommendMap");
                        AppPrefs.setEasyThemeRecommendMaterialList(activity, themes4Fool.toString());
                    }
                    if (data.has("fxRecommendList")) {
                        JSONArray fxList = data.getJSONArray("fxRecommendList");
                        AppPrefs.setFxRecommendMaterialList(activity, fxList.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailed(String msg) {
            }
        });
    }

    private void loadMaterialUpdateInfo()
    {
        // Keeps the material version in the material_update_info preferences and derives
        // need_update from it.
        final SharedPreferences prefs = VideoEditorApplication.getInstance()
                .getSharedPreferences("material_update_info", Context.MODE_PRIVATE);
        MaterialUpdateControl.fetchMaterialVersion(VideoEditorApplication.getInstance(), new AppStartConfigFetcher
                .RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                String content = (String) result;
                Logger.debug("initMaterialUpdateInfo", content);
                try {
                    JSONObject dataJson = new JSONObject(content);
                    // material_type, ver_code and stickerCount are required. A missing one throws
                    // before anything is written or committed.
                    int material_type = dataJson.getInt("material_type");
                    int ver_code = dataJson.getInt("ver_code");
                    int stickerCount = dataJson.getInt("stickerCount");
                    if(dataJson.has("interface_url")) {
                        String interface_url = dataJson.getString("interface_url");
                        VideoEditorApplication.interfaceUrl = interface_url;
                        if(!TextUtils.isEmpty(interface_url)) {
                            VideoEditorApplication.hasInterfaceUrl = true;
                        } else {
                            VideoEditorApplication.hasInterfaceUrl = false;
                        }
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("material_type", material_type);
                    editor.putInt("ver_code", ver_code);
                    editor.putInt("stickerCount", stickerCount);
                    // The editor's puts are not visible until commit, so this reads the previously
                    // stored ver_code, with the new value as the default. Stored 4 and server 6
                    // set need_update to true. Stored 6 and server 6, or no stored value at all,
                    // set it to false.
                    int current_ver_code = prefs.getInt("ver_code", ver_code);
                    if (current_ver_code < ver_code) {
                        editor.putBoolean("need_update", true);
                    } else {
                        editor.putBoolean("need_update", false);
                    }
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {
                // A failed request always clears need_update.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("need_update", false);
                editor.commit();
            }
        });
    }

    private void loadAdvertData(int page, int pageSize, final View view)
    {
        // The cached advert JSON is used only when the advert cache code from the server
        // (advertCacheCode) matches the stored one and the cache is non-empty. Otherwise the posters are
        // requested from the network. On the offline path advertCacheCode has not been refreshed in this
        // session.
        if (MaterialUpdateControl.advertCacheCode == UserInfoPrefs.getHomeBannerCacheCode(activity)
                && !UserInfoPrefs.getHomeAdvertData(activity).isEmpty()) {
            String advertData = UserInfoPrefs.getHomeAdvertData(activity);
            Logger.info("HomeItemFragment", advertData);
            HomePosterAndMaterialResult result = new Gson().fromJson(advertData, HomePosterAndMaterialResult.class);
            // Only ret 1 replaces the lists. With any other ret, whatever the fields already held
            // is posted again.
            if (result.getRet() == 1) {
                advertList = result.getAdvertlist();
                materialList = result.getMaterialList();
            }
            // View updates run on mainHandler. An empty advert list leaves the flipper untouched,
            // and an empty material list keeps the current strip items.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (advertList != null && advertList.size() > 0) {
                        advAdapter = new PosterAdapter(activity, advertList);
                        setupAdvFlipper(view);
                    }
                    if (materialList != null && materialList.size() > 0) {
                        materialAdapter.setMaterials(materialList);
                    }
                }
            });
            return;
        }
        // On the network path page and pageSize go straight to ApiClient. A parse exception is
        // caught and nothing is posted, and a failed request does nothing.
        ApiClient.getHomePosterAndMaterial(page, pageSize, new AppStartConfigFetcher.RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    HomePosterAndMaterialResult posterResult = new Gson().fromJson(String.valueOf(result),
                            HomePosterAndMaterialResult.class);
                    if (posterResult != null && posterResult.getRet() == 1) {
                        advertList = posterResult.getAdvertlist();
                        materialList = posterResult.getMaterialList();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (advertList != null && advertList.size() > 0) {
                                advAdapter = new PosterAdapter(activity, advertList);
                                setupAdvFlipper(view);
                            }
                            if (materialList != null && materialList.size() > 0) {
                                materialAdapter.setMaterials(materialList);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    /**
     * Reloads the draft from its file path and validates its clips before opening, instead of
     * using the list entity directly.
     */
    private void openDraft(DraftBoxEntity item)
    {
        DraftBoxManager draftBoxManager = VideoEditorApplication.getInstance().getDraftBoxManager();
        DraftBoxEntity draft = null;
        if (item != null) {
            draft = draftBoxManager.loadDraft(item.filePath);
            draft = draftBoxManager.validateDraftClips(draft);
        }
        // A missing draft or preview database shows a message that cannot be cancelled. Any key
        // event dismisses it, and nothing opens.
        if (draft == null || draft.getPreviewProjectDatabase() == null) {
            DialogUtils.showUncancelableMessage(
                    getActivity(),
                    getString(R.string.draftbox_is_null_tip_revert),
                    new OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog,
                                             int keyCode, KeyEvent event) {
                            dialog.dismiss();
                            return false;
                        }
                    });
            return;
        }

        MediaDatabase editorDatabase = draft.getPreviewProjectDatabase();
        if (editorDatabase == null) {
            return;
        }
        ThemeEntity fxThemeUseEntity = editorDatabase.getFxThemeU3DEntity();
        // u3dThemePath is joined directly with "config.json", so the stored path must end with a
        // separator. Theme ids of 1 or less are never checked.
        if (fxThemeUseEntity != null && editorDatabase.getFxThemeU3DEntity().fxThemeId > 1 && !TextUtils.isEmpty(editorDatabase
                .getFxThemeU3DEntity().u3dThemePath) &&
                !new File(editorDatabase.getFxThemeU3DEntity().u3dThemePath + "config.json").exists()) {
            //下载的配置文件不存在-清空主题特效数据
            editorDatabase.setThemeU3dEntity(null);
            editorDatabase.initThemeU3D(null, true, false, false);
        }
        // Set before the draft is serialised into the intent, so EditorActivity receives the flag
        // with the database.
        editorDatabase.isDraft = true;

        // For drafts with versionCode 0, the config_* values are copied into the live offset and
        // size fields and then zeroed, but only for entries whose config x is non-zero. For
        // example, config_offset_x 120, config_offset_y 300 and config_size 40 become offset_x
        // 120, offset_y 300 and size 40, and the config fields become 0.
        if (draft.versionCode == 0) {
            for (TextEntity textEntity : editorDatabase.getTextList()) {
                if (textEntity.config_offset_x != 0) {
                    textEntity.offset_x = textEntity.config_offset_x;
                    textEntity.offset_y = textEntity.config_offset_y;
                    textEntity.size = textEntity.config_size;
                    textEntity.config_offset_x = 0;
                    textEntity.config_offset_y = 0;
                    textEntity.config_size = 0;
                }
            }
            // Stickers and draw stickers get the same move, keyed on configStickerPosX, so a
            // sticker whose config x is 0 keeps its live values.
            for (FxStickerEntity fxStickerEntity : editorDatabase.getStickerList()) {
                if (fxStickerEntity.configStickerPosX != 0) {
                    fxStickerEntity.stickerPosX = fxStickerEntity.configStickerPosX;
                    fxStickerEntity.stickerPosY = fxStickerEntity.configStickerPosY;
                    fxStickerEntity.stickerWidth = fxStickerEntity.configStickerWidth;
                    fxStickerEntity.stickerHeight = fxStickerEntity.configStickerHeight;
                    fxStickerEntity.configStickerPosX = 0;
                    fxStickerEntity.configStickerPosY = 0;
                    fxStickerEntity.configStickerWidth = 0;
                    fxStickerEntity.configStickerHeight = 0;
                }
            }
            for (FxStickerEntity fxStickerEntity : editorDatabase.getDrawStickerList()) {
                if (fxStickerEntity.configStickerPosX != 0) {
                    fxStickerEntity.stickerPosX = fxStickerEntity.configStickerPosX;
                    fxStickerEntity.stickerPosY = fxStickerEntity.configStickerPosY;
                    fxStickerEntity.stickerWidth = fxStickerEntity.configStickerWidth;
                    fxStickerEntity.stickerHeight = fxStickerEntity.configStickerHeight;
                    fxStickerEntity.configStickerPosX = 0;
                    fxStickerEntity.configStickerPosY = 0;
                    fxStickerEntity.configStickerWidth = 0;
                    fxStickerEntity.configStickerHeight = 0;
                }
            }
        }

        int ordinal = 0;
        String draftName = "";
        // Only drafts with isShowName == 1 get a numbered name. If findByName returns newName
        // "Trip" with ordinal 0, the editor receives "Trip(1)" and ordinal 1. With ordinal 2 it
        // receives "Trip(3)" and ordinal 3. Other drafts pass an empty name and ordinal 0.
        if (draft.isShowName == 1) {
            DraftNameHelper draftNameHelper = new DraftNameHelper(
                    getActivity());
            draftName = draft.drafName;
            DraftNameResult draftNameResult = draftNameHelper.findByName(draftName);
            if (draftNameResult != null) {
                draftName = draftNameResult.newName;
                int drafOrdinal = draftNameResult.ordinal;
                if (drafOrdinal == 0) {
                    ordinal = 1;
                    draftName = draftName + "(" + ordinal + ")";
                } else {
                    ordinal = drafOrdinal + 1;
                    draftName = draftName + "(" + ordinal + ")";
                }
            }
        }
        // The whole draft travels as a Serializable under draftboxentity, with selected 0 and
        // isone_clip "false".
        Intent intent = new Intent(getActivity(), EditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("draftboxentity", draft);
        intent.putExtras(bundle);
        intent.putExtra("selected", 0);
        intent.putExtra("isone_clip", "false");
        intent.putExtra("name", draftName);
        intent.putExtra("ordinal", ordinal);
        // isClipDel copies the static DraftBoxManager.hasMissingMedia as it stands after
        // validateDraftClips.
        if (DraftBoxManager.hasMissingMedia) {
            intent.putExtra("isClipDel", true);
        } else {
            intent.putExtra("isClipDel", false);
        }
        getActivity().startActivity(intent);
    }

    /**
     * Uses the same extras as the create-one link: image/video input, the bottom bar shown, and
     * the editor_video mode.
     */
    private void openEditorChooser()
    {
        Intent intent = new Intent();
        intent.setClass(getActivity(),
                EditorChooseActivityTab.class);
        intent.putExtra("type", "input");
        intent.putExtra("load_type", "image/video");
        intent.putExtra("bottom_show", "true");
        intent.putExtra("editortype", "editor_video");
        getActivity().startActivity(intent);
    }

    /**
     * Registered on the host activity. onDestroy unregisters it inside a try, so an unregister
     * that throws is only printed.
     */
    private void registerAdReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obsavel.videoeditor.intent_broadcast_ad");
        intentFilter.addAction("com.myself.ad.ACTION_INSTALL");
        intentFilter.addAction("com.ad.power.action");
        intentFilter.addAction("home_google_play_up");
        intentFilter.addAction("ad_up");
        activity.registerReceiver(adReceiver, intentFilter);
    }

    private void registerScreenReceiver()
    {
        // Guards against double registration. screenReceiver is never set back to null, so it
        // registers at most once per fragment instance.
        if (screenReceiver != null) {
            return;
        }
        screenReceiver = new ScreenStatisReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        activity.registerReceiver(screenReceiver, intentFilter);
        // Package-added broadcasts carry a package: data URI, and a filter without that data
        // scheme would not match them, so they get their own filter on the same receiver.
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        activity.registerReceiver(screenReceiver, packageFilter);
    }

    /**
     * Three EventBus codes go to eventReceiver. removeMessageListeners must unregister exactly the
     * same codes.
     */
    private void addMessageListeners()
    {
        EventBus.getInstance().register(22, eventReceiver);
        EventBus.getInstance().register(23, eventReceiver);
        EventBus.getInstance().register(34, eventReceiver);
    }

    private void removeMessageListeners()
    {
        EventBus.getInstance().unregister(22, eventReceiver);
        EventBus.getInstance().unregister(23, eventReceiver);
        EventBus.getInstance().unregister(34, eventReceiver);
    }

    @Override
    public void setLoadingState(boolean loadingState) {
        loadingEnabled = loadingState;
    }

    @Override
    public void onPackageSelected(String packageName)
    {
        // Remembered so that an install broadcast for this package rebuilds the banner.
        AdMySelfControl.getInstace().setHoemClickPackageName(packageName);
    }

    @Override
    public void setFeaturedVisible(boolean visible) {

    }

    @Override
    public void showDraftList(List<DraftBoxEntity> draftList) {
        // A null or empty list hides the slots and shows the empty view without clearing
        // this.draftList, so earlier entries stay in the field.
        if (draftList != null && draftList.size() > 0) {
            if (this.draftList != null) {
                this.draftList.clear();
            }
            this.draftList.addAll(draftList);
            shotsLayout.setVisibility(View.VISIBLE);
            emptyShotsLayout.setVisibility(View.GONE);
            // 设置图片
            ImageLoader imageLoader = new ImageLoader(getActivity());
            List<ImageView> imageViewList = new ArrayList<ImageView>();
            imageViewList.add(shotImage1);
            imageViewList.add(shotImage2);
            imageViewList.add(shotImage3);
            List<TextView> textViewList = new ArrayList<TextView>();
            textViewList.add(shotName1);
            textViewList.add(shotName2);
            textViewList.add(shotName3);
            // Slots beyond the draft count show the add-video image with their duration hidden.
            // With two drafts, slots 1 and 2 show thumbnails and durations, and slot 3 shows the
            // add icon and opens the chooser when tapped.
            for (int i = 0; i < imageViewList.size(); i++) {
                if (i >= this.draftList.size()) {
                    imageViewList.get(i).setImageDrawable(getResources().getDrawable(R.drawable.home_btn_addvideo));
                    textViewList.get(i).setVisibility(View.GONE);
                } else {
                    DraftBoxEntity draftBoxEntity = this.draftList.get(i);
                    imageLoader.displayImage(
                            draftBoxEntity.showPicPath,
                            imageViewList.get(i), "hsview_big");
                    textViewList.get(i)
                            .setText(
                                    SystemUtility.getTimeMinSecNoMilliFormt(
                                            draftBoxEntity.drafDuration));
                    textViewList.get(i).setVisibility(View.VISIBLE);
                }
            }
        } else {
            shotsLayout.setVisibility(View.GONE);
            emptyShotsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the three codes registered in addMessageListeners. Every view change is posted to
     * mainHandler.
     */
    private class HomeEventReceiver implements EventListener
    {
        @Override
        public void onEvent(EventMessage message)
        {
            switch (message.getCode())
            {
                case 22:
                    // Code 22 posts an empty task after 300 ms, so it changes nothing on screen.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 300);
                    break;
                case 23:
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Code 23 shows the settings dot.
                            settingReadIcon.setVisibility(View.VISIBLE);
                        }
                    });
                case 34:
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Code 34 hides the easy "new" icon only once the easy-new flag is
                            // marked read; otherwise the icon stays. The shoot card posts this
                            // code after every tap.
                            if (!UserInfoPrefs.isEasyNewRead(activity)) {
                                return;
                            }
                            easyNewIcon.setVisibility(View.GONE);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Returns a file: URI for a new MP4 in an X_VIDEO folder under the public Movies directory,
     * named "VID_" plus the local time in yyyyMMdd_HHmmss form. It returns null when external
     * storage is not mounted or the folder cannot be created. An existing file with the same name
     * is deleted first.
     */
    public Uri createRecordFile()
    {
        Uri uri;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File videoFile = new File(Environment
                    .getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_MOVIES), "X_VIDEO");
            if (!videoFile.exists()) {
                if (!videoFile.mkdirs()) {
                    return null;
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String filesPath = videoFile.getPath() + File.separator
                    + "VID_" + sdf.format(new Date())
                    + ".mp4";
            File videoFiles = new File(filesPath);
            if (videoFiles.exists()) {
                videoFiles.delete();
            }
            uri = Uri.fromFile(videoFiles);

        } else return null;
        return uri;
    }

    /**
     * Creates MainActivity.recordUri lazily and returns its path. It returns "" when no file can
     * be created or the URI has no path. The capture branch of onActivityResult with no data reads
     * the recorded clip from here.
     */
    private String getRecordPath()
    {
        if (MainActivity.recordUri == null) {
            MainActivity.recordUri = createRecordFile();
            if (MainActivity.recordUri == null) {
                return "";
            }
        }
        String recordPath = "";
        if (MainActivity.recordUri.getPath() != null) {
            recordPath = MainActivity.recordUri.getPath();
        }
        return recordPath;
    }

    /**
     * Stores the path string as the shared record URI. A null path leaves the previous URI in
     * place.
     */
    private void setRecordUri(String recordPath)
    {
        if (recordPath != null)
        {
            MainActivity.recordUri = Uri.parse(recordPath);
        }
    }

    /**
     * Builds a one-clip MediaDatabase from output dir 3 and the work dir, then either shows why
     * addClip refused the clip or opens EditorActivity with it.
     */
    private void openClip(String clipPath)
    {
        String editorClipPath = FileManager.getOutputDir(3);
        String editorDraftPath = VideoEditorApplication.getWorkDir();
        File editorClipFile = new File(editorClipPath);
        if (!editorClipFile.exists()) {
            editorClipFile.mkdirs();
        }

        MediaDatabase projectDatabase = new MediaDatabase(editorClipPath, editorDraftPath);

        // addClip's result selects the outcome: 1 the too-big message, 2 and 3 the
        // unrecognised-format message, 4 and 5 the clip-limit messages, 6 the format message only
        // when loadType is exactly image or video, and 7 the 4K pro dialog. Any other value counts
        // as success.
        switch (projectDatabase.addClip(clipPath, loadType, true))
        {
            case 1:
                ToastUtil.showTextWithGravity(getResources()
                                .getString(R.string.too_big_video), -1, Toast.LENGTH_LONG);
                break;
            case 2:
                ToastUtil.showTextWithGravity(getResources()
                                .getString(R.string.unregnizeformat), -1, Toast.LENGTH_LONG);
                break;
            case 3:
                ToastUtil.showTextWithGravity(getResources()
                                .getString(R.string.unregnizeformat), -1, Toast.LENGTH_LONG);
                break;
            case 4:
                ToastUtil.showResTextWithGravity(
                        R.string.exceed_cliplimit,
                        -1, Toast.LENGTH_LONG);
                break;
            case 5:
                ToastUtil.showResTextWithGravity(R.string.exceed_cliplimit_video,
                        -1, Toast.LENGTH_LONG);
                break;
            case 6:
                if ("image".equals(loadType)) {
                    ToastUtil.showResTextWithGravity(
                            R.string.add_video_format,
                            -1, Toast.LENGTH_LONG);
                } else if ("video".equals(loadType)) {
                    ToastUtil.showResTextWithGravity(
                            R.string.add_video_format,
                            -1, Toast.LENGTH_LONG);
                }
                break;
            case 7:
                show4kProDialog();
                break;
            default:
                Intent intent = new Intent(getActivity(), EditorActivity.class);
                Bundle uibBundle = new Bundle();
                uibBundle.putString("load_type", loadType);
                uibBundle.putString("editor_type", "editor_video");
                uibBundle.putSerializable("serializableImgData", projectDatabase);
                intent.putExtras(uibBundle);
                // playlist holds only the first clip's path, or is empty when the database has no
                // clips.
                ArrayList<String> stringArrayList = new ArrayList<>();
                if(projectDatabase.getClipArray().size() > 0) {
                    stringArrayList.add(projectDatabase.getClipArray().get(0).path);
                }
                intent.putExtra("selected", 0);
                intent.putExtra("playlist", stringArrayList);
                intent.putExtra("is_from_editor_choose", true);
                startActivity(intent);
                // Clearing the shared URI and recordPath after launch stops a restored state or a
                // later capture result from opening the same clip again.
                MainActivity.recordUri = null;
                recordPath = "";
                break;
        }
    }

    /**
     * Shows a confirm dialog whose OK button is relabelled as purchase. OK reports the click and
     * opens the pro app page in the store with a URL-encoded utm query. The cancel button only
     * gets a different text colour.
     */
    public void show4kProDialog()
    {
        WindowHelper.reportEvent(getActivity(), "EDITORCHOOSE_4KVIDEO_PRO_CLICK");
        String buyText = getString(R.string.setting_purchase);
        String title = getString(R.string.choose_4k_buypro_title);
        String content = getResources().getString(R.string.choose_4k_buypro_content);
        // Rewrites one app name inside the content string before it is shown.
        content = content.replace("V Recorder", " Master Recorder");
        Dialog dialog = DialogUtils.showConfirmDialog(getActivity(), title, content, true, false,
                new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        WindowHelper.reportEvent(getActivity(), "EDITORCHOOSE_4KVIDEO_PRO_BUY");
                        VideoEditorApplication.openProInMarket(getActivity(), "utm_source%3D4kbanner%26utm_medium%3Dbanner");
                    }
                }, null);
        ((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(buyText);
        ((Button) dialog.findViewById(R.id.bt_dialog_cancel))
                .setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Restores a record path saved before the activity was recreated and opens it once. Because
     * recordHandled is static, this happens at most once per process.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Logger.info("HomeItemFragment", "onActivityCreated===>" + savedInstanceState);
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            recordPath = savedInstanceState.getString("recordPath");
            if (!recordHandled && recordPath != null && !"".equals(recordPath)) {
                openClip(recordPath);
                // Overwriting the key in the incoming bundle does not change what is saved next.
                // onSaveInstanceState writes the recordPath field, and openClip clears that field
                // when it succeeds.
                savedInstanceState.putString("recordPath", "");
                recordHandled = true;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 11090 with data carries three parallel lists under capture_data_path,
        // capture_data_filter and capture_data_sound. Index i of each list belongs to the same
        // clip, so the filter and sound lists must be at least as long as the path list.
        if (resultCode == 11090 && data != null) {
            String editorClipPath = FileManager.getOutputDir(3);
            String editorDraftPath = VideoEditorApplication.getWorkDir();
            File editorClipFile = new File(editorClipPath);
            if (!editorClipFile.exists()) {
                editorClipFile.mkdirs();
            }
            MediaDatabase projectDatabase = new MediaDatabase(editorClipPath, editorDraftPath);
            Bundle bundle = data.getExtras();
            ArrayList<String> capturePathList = bundle.getStringArrayList("capture_data_path");
            ArrayList<Integer> captureFitlerList = bundle.getIntegerArrayList("capture_data_filter");
            Serializable soundEntityList = bundle.getSerializable("capture_data_sound");
            for (int index = 0; index < capturePathList.size(); index++) {
                MediaClip mediaClip = projectDatabase.addClipEntity(capturePathList.get(index));
                // A clip that addClipEntity rejects is skipped together with its filter and sound
                // entry.
                if (mediaClip != null) {
                    applyCameraFilter(mediaClip, captureFitlerList.get(index));
                    SoundEntity soundList = ((List<SoundEntity>) soundEntityList).get(index);
                    // Any non-null sound marks the whole project as using camera audio.
                    if (soundList != null) {
                        mediaClip.videoSound = soundList;
                        projectDatabase.isCameraAudio = true;
                    }
                }
            }
            // Request code and loadType do not matter on this path. The editor opens as soon as
            // the result code matches, even if no clip was added.
            Intent intent = new Intent(getActivity(), EditorActivity.class);
            Bundle uibBundle = new Bundle();
            uibBundle.putString("load_type", loadType);
            uibBundle.putString("editor_type", "editor_video");
            uibBundle.putSerializable("serializableImgData", projectDatabase);
            intent.putExtras(uibBundle);
            ArrayList<String> stringArrayList = new ArrayList<>();
            if(projectDatabase.getClipArray().size() > 0) {
                stringArrayList.add(projectDatabase.getClipArray().get(0).path);
            }
            intent.putExtra("selected", 0);
            intent.putExtra("playlist", stringArrayList);
            intent.putExtra("is_from_editor_choose", true);
            startActivity(intent);
            MainActivity.recordUri = null;
            recordPath = "";
            return;
        }

        if (requestCode == 5) { //允许Camera权限后
            // Request code 5 is also used on return from the app-details screen opened below, so a
            // second denial shows this dialog again.
            if(PermissionUtil.isPermissionGranted(activity, Manifest.permission.CAMERA)) {
                Intent addIntent = new Intent(activity, CameraActivity.class);
                addIntent.setAction("com.obsavel.videoeditor.intent.action.CAMERA");
                if (CameraUtil.isCameraAvailable(activity)) {
                    startActivity(addIntent);
                } else {
                    ToastUtil.showResText(R.string.camera_util_no_camera_tip);
                }
            } else {
                WindowHelper.reportEvent(activity, "AUTH_CAMERA_SHOW");
                new AlertDialog.Builder(activity).setMessage(R.string.refuse_allow_camera_permission)
                        .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WindowHelper.reportEvent(activity, "AUTH_CAMERA_ALLOW");
                                Intent intent = new Intent(Settings
                                            .ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", activity
                                            .getPackageName(), null));
                                startActivityForResult(intent, 5);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WindowHelper.reportEvent(activity, "AUTH_CAMERA_REFUSE");
                                dialog.dismiss();
                            }
                        }).show();
            }
        }

        // With no data, request 2 means a capture written to the pre-created record URI. The path
        // comes from getRecordPath and is opened only if FileUtil finds the file valid. Every
        // other request without data stops here.
        if (data == null) {
            if (requestCode == 2) {
                String recordPath = getRecordPath();
                if (FileUtil.isFileValid(recordPath)) {
                    // Holds the application instance's monitor while the clip is opened.
                    synchronized (VideoEditorApplication.getInstance()) {
                        openClip(recordPath);
                    }
                }
            }
            return;
        }
        // Request 2 with data: the returned URI is turned into a path and stored as the shared
        // record URI before validation.
        if (2 == requestCode) {
            if (data.getData() == null)
                return;
            String recordPath = FileUtil.getFilePathFromUri(getActivity(),
                    data.getData());
            setRecordUri(recordPath);
            if (FileUtil.isFileValid(recordPath)) {
                // A content path is queried for its MediaStore DATA column, and a cursor with no
                // rows or no columns ends the method. The resolved file is then scanned into the
                // media store and flagged as changed for MainActivity.
                if (recordPath.startsWith("content")) {
                    Uri uri = Uri.parse(recordPath);
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor actualimagecursor = getActivity().getContentResolver()
                            .query(uri, proj, null, null, null);

                    if (actualimagecursor.getCount() == 0 || actualimagecursor.getColumnCount() == 0) {
                        actualimagecursor.close();
                        return;
                    }

                    int actual_image_column_index = actualimagecursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualimagecursor.moveToFirst();
                    String img_path = actualimagecursor
                            .getString(actual_image_column_index);
                    actualimagecursor.close();
                    Logger.info("HOMEVIDEOEDIT", "record video path: " + recordPath);
                    Logger.info("HOMEVIDEOEDIT", "real video path: " + img_path);
                    recordPath = img_path;
                }
                new MediaScanner(getActivity(), new File(recordPath));
                MainActivity.mediaChanged = true;
                openClip(recordPath);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {

    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }

    /**
     * Runs when an in-animation starts and recolours the dots so the displayed child is selected.
     * advIndicator has one dot per flipper child, because the listener is attached only when
     * hasMultipleAds is true, the same condition that adds the dots.
     */
    @Override
    public void onAnimationStart(Animation animation)
    {
        for (int i = 0; i < advFlipper.getChildCount(); i++) {
            ImageView imgView = (ImageView) advIndicator.getChildAt(i);
            if (i == advFlipper.getDisplayedChild()) {
                imgView.setImageResource(R.drawable.home_adv_indictor_select);
            } else {
                imgView.setImageResource(R.drawable.home_adv_indictor_normal);
            }
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        // activity is stored before super.onAttach, so it is already set when later lifecycle
        // steps run.
        this.activity = activity;
        super.onAttach(activity);
    }

    /**
     * Dispatches on the ids registered in setClickListeners. An unlisted id does nothing, and the
     * empty Intent created first is only used by cases that fill it in.
     */
    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent();
        switch (v.getId())
        {
            case R.id.fl_home_slideshow://拍摄视频
                UserInfoPrefs.setShootClicked(activity, true);
                Stats.onEvent("点击拍摄录像", new JSONObject());
                WindowHelper.reportEvent(activity, "UBA_HOMEPAGE_CLICK_SHOOTVIDEO");
                WindowHelper.reportEvent(activity, "CLICK_SHOOT_BY_MAIN_SCREEN");

                // The shoot card needs camera, audio and media permissions. With all of them
                // granted it starts CameraActivity, or the system video capture intent when
                // CameraUtil prefers the system camera. Without a camera it shows a toast. Missing
                // permissions are requested with code 1 instead.
                List<String> permissions = new ArrayList<>(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));
                permissions.addAll(PermissionUtils.INSTANCE.getMediaPermissions());

                if (PermissionUtils.INSTANCE.hasPermissions(permissions.toArray(new String[0]))) {
                    if (!CameraUtil.useSystemCamera()) {
                        intent = new Intent(activity, CameraActivity.class);
                        intent.setAction("com.obsavel.videoeditor.intent.action.CAMERA");
                    } else {
                        // The system capture intent is started with startActivity, so no result
                        // from this route reaches onActivityResult.
                        intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    }
                    if (CameraUtil.isCameraAvailable(activity)) {
                        activity.startActivity(intent);
                    } else {
                        ToastUtil.showResText(R.string.camera_util_no_camera_tip);
                    }
                } else {
                    PermissionUtils.INSTANCE.requestPermissions(activity, 1, permissions, null, null);
                }

                // Posted after every tap, granted or not. HomeEventReceiver then hides the easy
                // "new" icon if it has been read.
                EventBus.getInstance().post(34, null);
                break;
            case R.id.fl_home_video_edit://视频剪辑
                if (!loadType.equals("image/video")) {
                    loadType = "image/video";
                    MainActivity.mediaChanged = true;
                }
                WindowHelper.reportEvent(activity, "UBA_HOMEPAGE_CLICK_VIDEOEDIT");
                WindowHelper.reportEvent(activity, "CLICK_MAINMENU_MAKE_VIDEO_MAKE_VIDEO");
                intent.setClass(activity,
                        EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", loadType);
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video");
                activity.startActivity(intent);
                break;
            case R.id.fl_home_like_us://反馈
            {
                if (feedbackNewShown) {
                    UserInfoPrefs.setFeedbackNewRead(activity, true);
                    feedbackNewIcon.setVisibility(View.GONE);
                }
                WindowHelper.reportEvent(activity, "HOMEPAGE_FEEDBACK_CLICK");
                intent.setClass(activity, HomeLikeUsAndFAQActivity.class);
                // 0 selects the feedback page and 1 the FAQ page in the shared activity.
                intent.putExtra("from_type_into_web", 0);
                activity.startActivity(intent);
            }
                break;
            case R.id.fl_home_faq://FAQ
            {
                if (faqNewShown) {
                    UserInfoPrefs.setFaqNewRead(activity, true);
                    faqNewIcon.setVisibility(View.GONE);
                }
                WindowHelper.reportEvent(activity, "HOMEPAGE_FAQ_CLICK");
                intent.setClass(activity, HomeLikeUsAndFAQActivity.class);
                intent.putExtra("from_type_into_web", 1);
                activity.startActivity(intent);
            }
                break;
            case R.id.rl_home_trim: //快速剪切
                WindowHelper.reportEvent(activity, "UBA_HOMEPAGE_CLICK_FASTTRIM");
                intent.setClass(activity, EditorChooseActivityTab.class);
                // Opens a video-only chooser with the bottom bar hidden and editortype trim. The
                // compress row below uses the same extras with editortype compress.
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "video");
                intent.putExtra("bottom_show", "false");
                intent.putExtra("editortype", "trim");
                startActivity(intent);
                break;
            case R.id.rl_home_camera:
            {
                try {
                    PackageManager packageManager = activity.getPackageManager();
                    // Launches the companion camera app when it is installed. Otherwise it opens
                    // the app's store listing: in the Play Store app with a referrer when that app
                    // is installed, or through a market: URI otherwise. A failure to start is
                    // caught and printed.
                    Intent startIntent = packageManager.getLaunchIntentForPackage("com.obsavel.vcamera");
                    if (startIntent == null) {
                        WindowHelper.reportEvent(activity, "VCAMERA_DOWNLOAD_CLICK");
                        startIntent = new Intent();
                        startIntent.setAction(Intent.ACTION_VIEW);
                        if (VideoEditorApplication.isGooglePlayInstalled()) {
                            startIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                            startIntent.setData(Uri.parse("https://play.google.com/store/apps/details?" +
                                    "id=com.obsavel.vcamera&referrer=utm_source%3Dvideoshow_tools"));
                        } else {
                            startIntent.setData(Uri.parse("market://details?id=com.obsavel.vcamera"));
                        }
                    } else {
                        WindowHelper.reportEventWithValue(activity, "HOME_CLICK_CAMERA", "跳转应用");
                    }
                    startActivity(startIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

            case R.id.re_home_transcode://视频转码
            {
                try {
                    WindowHelper.reportEvent(activity, "HOME_CLICK_TRANSCODE");
                    PackageManager packageManager = activity.getPackageManager();
                    // Works like the camera row, with its own package, store listing and report
                    // keys.
                    Intent startIntent = packageManager.getLaunchIntentForPackage("com.obsavel.videocompress");
                    if (startIntent == null) {
                        WindowHelper.reportEvent(activity, "CLICK_TRANSCODE_DOWMLOAD");
                        startIntent = new Intent();
                        startIntent.setAction(Intent.ACTION_VIEW);
                        if (VideoEditorApplication.isGooglePlayInstalled()) {
                            startIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                            startIntent.setData(Uri.parse("https://play.google.com/store/apps/details?" +
                                    "id=com.obsavel.videocompress&referrer=utm_source%3Dvideoshow_tools"));
                        } else {
                            startIntent.setData(Uri.parse("market://details?id=com.obsavel.videocompress"));
                        }
                    } else {
                        WindowHelper.reportEvent(activity, "HOME_CLICK_TO_TRANSCODE");
                    }
                    startActivity(startIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.tv_home_material_more://素材
            {
                WindowHelper.reportEvent(activity, "HOMEPAGE_SELECTED_MATERIAL_MORE_CLICK");
                Intent materialDevIntent = new Intent(activity, MaterialActivity.class);
                activity.startActivity(materialDevIntent);
            }
            break;
            case R.id.compress_video_layout: // 视频压缩
                WindowHelper.reportEvent(activity, "UBA_HOMEPAGE_CLICK_COMPRESSVIDEO");
                WindowHelper.reportEvent(activity, "CLICK_MAINMENU_VIDEO_CONVERT_TO_VIDEO_COMPRESS");
                intent.setClass(activity, EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "video");
                intent.putExtra("bottom_show", "false");
                intent.putExtra("editortype", "compress");
                startActivity(intent);
                break;
            case R.id.video_to_mp3_layout: //视频转换MP3
                WindowHelper.reportEvent(activity, "CLICK_MAINMENU_VIDEO_CONVERT_TO_MP3_WINDOW");
                // The offset is the decor view's height minus the bottom of the visible frame. A
                // 2340 px decor whose visible frame ends at 2214 gives 126 px, so the popup sits
                // that far above the bottom edge.
                Rect rect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int rootViewHeight = getActivity().getWindow().getDecorView().getHeight();
                int statusBarHeight = rootViewHeight - rect.bottom;
                MusicSourcePopup gifSourcePopup = new MusicSourcePopup(getActivity());
                gifSourcePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, statusBarHeight);
                break;
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Returning false leaves back handling to the host.
        return false;
    }

    @Override
    public void onPause()
    {
        Logger.info("HomeItemFragment", "onPause");
        super.onPause();
    }

    /**
     * Applies the capture filter over the whole clip: start 0 and an end time of 1e10, so the
     * range has no practical end. filterId comes from FxManager.mapFxTypeToId for the same type.
     */
    private void applyCameraFilter(MediaClip clip, int fxType)
    {
        FxFilterEntity filterEntity = new FxFilterEntity();
        filterEntity.index = fxType;
        filterEntity.startTime = 0;
        filterEntity.endTime = 10000000000.0f;
        filterEntity.filterId = FxManager.mapFxTypeToId(fxType);
        clip.setFxFilter(filterEntity);
    }

    @Override
    public void onResume()
    {
        Logger.info("HomeItemFragment", "onResume");
        super.onResume();
        if (Tools.isDebuggable(VideoEditorApplication.getInstance())) {
            ToastUtil.showText("百度广告SDK版本：V1.0.9.5");
        }

        // The presenter is kept across resumes, but loadHomeData runs on every resume, so home
        // data is requested again each time the screen comes back.
        if (adLoader == null) {
            adLoader = new HomePresenter(this);
        }
        adLoader.loadHomeData(mainHandler);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Logger.info("HomeItemFragment", "onSaveInstanceState===>");
        super.onSaveInstanceState(outState);
        // Saves recordPath for onActivityCreated. The value may be "" after a clip was opened.
        outState.putString("recordPath", recordPath);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Either branch removes the EventBus listeners and unregisters screenReceiver, since
        // PosterAdapter.release does both after clearing its image cache. adReceiver is
        // unregistered separately below.
        if (advAdapter != null) {
            advAdapter.release();
        } else {
            removeMessageListeners();
            if (screenReceiver != null) {
                activity.unregisterReceiver(screenReceiver);
            }
        }

        try {
            activity.unregisterReceiver(adReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // ACTION_DOWN is always consumed so that ACTION_UP arrives here. With several adverts the
        // parent is told not to intercept, so the scroll view does not take a horizontal swipe.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            if (hasMultipleAds) {
                advFlipper.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float lastX = event.getX();
            // A swipe of more than 100 px to the right shows the previous advert, and more than
            // 100 px to the left the next. Stopping and restarting flipping resets the 4000 ms
            // timer, and the auto animations are restored afterwards. Down at 200 and up at 350 is
            // +150, so the previous advert shows.
            if (hasMultipleAds && lastX - touchDownX > 100) {

                advFlipper.setInAnimation(enterLeftAnim);
                advFlipper.setOutAnimation(exitLeftAnim);
                advFlipper.getInAnimation().setAnimationListener(this);
                advFlipper.showPrevious();
                advFlipper.stopFlipping();
                advFlipper.startFlipping();
                advFlipper.setInAnimation(enterRightAutoAnim);
                advFlipper.setOutAnimation(exitRightAutoAnim);
            } else if (hasMultipleAds && lastX - touchDownX < -100) {
                advFlipper.setInAnimation(enterRightAnim);
                advFlipper.setOutAnimation(exitRightAnim);
                advFlipper.getInAnimation().setAnimationListener(this);
                advFlipper.showNext();
                advFlipper.stopFlipping();
                advFlipper.startFlipping();
                advFlipper.setInAnimation(enterRightAutoAnim);
                advFlipper.setOutAnimation(exitRightAutoAnim);
            } else if (Math.abs(lastX - touchDownX) < 30) {
                try {
                    HomePosterAndMaterial advert = (HomePosterAndMaterial) advAdapter.getItem(advFlipper.getDisplayedChild());
                    dispatchAdvert(advert);
                    WindowHelper.reportEventWithValue(getActivity(), "CLICK_HOMEITEM_AD_" + (advFlipper.getDisplayedChild() + 1), DeviceUtil.getLanguage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Uses the same type mapping as the material strip, except that type 20 here sends no
     * operation_cache_code. Unknown types are ignored.
     */
    private void dispatchAdvert(HomePosterAndMaterial advert)
    {
        switch (advert.getType())
        {
            case 1:
                openAdActivity(advert);
                break;
            case 3:
                openAdUrl(advert);
                break;
            case 2:
                showAdDialog(advert);
                break;
            case 20:
                Intent intent = new Intent(getActivity(), OperationManagerActivity.class);
                intent.putExtra("operation_id", advert.getMaterial_operation_id());
                intent.putExtra("operation_name", advert.getMaterial_operation_name());
                intent.putExtra("operation_url", advert.getMaterial_operation_url());
                mainActivity.startActivity(intent);
                break;
        }
    }

    private void openAdUrl(HomePosterAndMaterial advert)
    {
        try {
            WindowHelper.reportEvent(activity, "CLICK_HOME_ADV_" + advert.getName().toUpperCase());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String url = advert.getAdvert_url().trim();
            // A "#@" marker separates the URL from a type. Type googleplay sends the part before
            // the marker to openMarketUrl, so "abc#@googleplay" opens "abc". Any other type keeps
            // the full string, marker included, as the URI. Without a marker, Play Store web links
            // open in the store app when it is installed.
            if (url.indexOf("#@") > -1) {
                String[] advUrls = url.split("#@");
                String type = advUrls[1];
                if ("googleplay".equalsIgnoreCase(type)) {
                    url = advUrls[0];
                    VideoEditorApplication.getInstance().openMarketUrl(activity, url);
                    return;
                }
            } else if (url.indexOf("https://play.google.com") > -1 && VideoEditorApplication.isGooglePlayInstalled()) {
                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            }

            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the click with the upper-cased advert name, then shows AdvertDialog for the item.
     */
    private void showAdDialog(HomePosterAndMaterial advert)
    {
        WindowHelper.reportEvent(activity, "CLICK_HOME_ADV_" + advert.getName().toUpperCase());
        new AdvertDialog(activity, advert).show();
    }

    private void openAdActivity(HomePosterAndMaterial item)
    {
        String activityName = null;
        Intent intent = null;
        try {
            // The click is reported before the empty check, so an item without advert_activity
            // still counts as a click but opens nothing.
            WindowHelper.reportEvent(activity, "CLICK_HOME_ADV_" + item.getName().toUpperCase());
            intent = new Intent();
            if (TextUtils.isEmpty(item.getAdvert_activity())) {
                return;
            }
            String activityIntendString[];
            // advert_activity has the form "Activity[@type[@arg2[@arg3]]]". For example,
            // "MaterialActivity@musicType@5@Pop" starts
            // com.obsavel.videoeditor.activity.MaterialActivity with pushOpen, category_type
            // 5 and categoryTitle "Pop".
            if (item.getAdvert_activity().contains("@")) {
                activityIntendString = item.getAdvert_activity().split("@");
            } else {
                activityIntendString = new String[1];
                activityIntendString[0] = item.getAdvert_activity();
            }
            if (activityIntendString.length > 1) {
                String type = activityIntendString[1];
                // "MainActivity@gifTrim" shows the GIF source popup at the bottom, offset the same
                // way as the MP3 popup, and starts no activity.
                if ("gifTrim".equals(type) && "MainActivity".equals(activityIntendString[0])) {
                    Rect rect = new Rect();
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    int rootViewHeight = getActivity().getWindow().getDecorView().getHeight();
                    int statusBarHeight = rootViewHeight - rect.bottom;
                    GifSourcePopup gifSourcePopup = new GifSourcePopup(getActivity());
                    gifSourcePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, statusBarHeight);
                    return;
                }
            }
            activityName = activityIntendString[0];
            // Names starting with "com." are used as full class names. Any other name is resolved
            // inside com.obsavel.videoeditor.activity.
            if (activityName.startsWith("com.")){
                intent.setClassName(activity, activityName);
            } else {
                intent.setClassName(activity, "com.obsavel.videoeditor.activity." + activityName);
            }
            if (activityIntendString.length > 1) {
                Bundle bundle = new Bundle();
                String actType = activityIntendString[1];
                // contest and feature go on with no extras only when the locale tag is zh-CN or
                // begins with "ar". Otherwise they post EventBus code 11 or 12 and return without
                // starting anything.
                if ("contest".equals(actType)) {
                    if ("zh-CN".equals(DeviceUtil.getLocaleTag(activity)) || "ar".equals(DeviceUtil.getLocaleTag(activity).
                            substring(0, 2))) {
                    } else {
                        EventBus.getInstance().post(11, null);
                        return;
                    }
                } else if ("feature".equals(actType)) {
                    if ("zh-CN".equals(DeviceUtil.getLocaleTag(activity)) || "ar".equals(DeviceUtil.getLocaleTag(activity).
                            substring(0, 2))) {
                    } else {
                        EventBus.getInstance().post(12, null);
                        return;
                    }
                } else if ("theme".equalsIgnoreCase(actType)) {
                    // Fixed categories map to categoryIndex: theme 0, music 1, fx 2, textStyle or
                    // text 3, gif 4, sticker 5, audio or sound 6, font 7, each with a localised
                    // title.
                    bundle.putInt("categoryIndex", 0);
                    bundle.putString("categoryTitle", getString(R.string.material_category_theme));
                    intent.putExtras(bundle);
                } else if ("audio".equalsIgnoreCase(actType) || "sound".equalsIgnoreCase(actType)) {
                    bundle.putInt("categoryIndex", 6);
                    bundle.putString("categoryTitle", getString(R.string.material_category_audio));
                    intent.putExtras(bundle);
                } else if ("audioType".equalsIgnoreCase(actType) || "soundType".equalsIgnoreCase(actType)) {
                    // The *Type forms need a third part that parses as an integer. A missing or
                    // non-numeric part throws, the catch below handles it, and nothing starts.
                    bundle.putBoolean("pushOpen", true);
                    bundle.putInt("category_type", Integer.parseInt(activityIntendString[2]));
                    bundle.putString("categoryTitle", activityIntendString.length > 3 ? activityIntendString[3] : "");
                    intent.putExtras(bundle);
                } else if ("font".equalsIgnoreCase(actType)) {
                    bundle.putInt("categoryIndex", 7);
                    bundle.putString("categoryTitle", getString(R.string.material_category_font));
                    intent.putExtras(bundle);
                } else if ("textStyle".equalsIgnoreCase(actType) || "text".equalsIgnoreCase(actType)) {
                    bundle.putInt("categoryIndex", 3);
                    bundle.putString("categoryTitle", getString(R.string.config_text_toolbox_effect));
                    intent.putExtras(bundle);
                } else if ("music".equalsIgnoreCase(actType)) {
                    bundle.putInt("categoryIndex", 1);
                    bundle.putString("categoryTitle", getString(R.string.toolbox_music));
                    intent.putExtras(bundle);
                } else if ("musicType".equalsIgnoreCase(actType)) {
                    bundle.putBoolean("pushOpen", true);
                    bundle.putInt("category_type", Integer.parseInt(activityIntendString[2]));
                    bundle.putString("categoryTitle", activityIntendString.length > 3 ? activityIntendString[3] : "");
                    intent.putExtras(bundle);
                } else if ("fx".equalsIgnoreCase(actType)) {
                    bundle.putInt("categoryIndex", 2);
                    bundle.putString("categoryTitle", getString(R.string.editor_fx));
                    intent.putExtras(bundle);
                } else if ("fxType".equalsIgnoreCase(actType)) {
                    bundle.putBoolean("pushOpen", true);
                    bundle.putInt("category_type", Integer.parseInt(activityIntendString[2]));
                    bundle.putString("categoryTitle", activityIntendString.length > 3 ? activityIntendString[3] : "");
                    intent.putExtras(bundle);
                } else if ("sticker".equalsIgnoreCase(actType)) {
                    bundle.putInt("categoryIndex", 5);
                    bundle.putString("categoryTitle", getString(R.string.material_category_sticker));
                    intent.putExtras(bundle);
                } else if ("gif".equalsIgnoreCase(actType)) {
                    bundle.putInt("categoryIndex", 4);
                    bundle.putString("categoryTitle", getString(R.string.config_text_toolbox_gip));
                    intent.putExtras(bundle);
                } else if ("url".equalsIgnoreCase(actType)) {
                    // url passes the third part, or "" when there is none.
                    bundle.putString("url", activityIntendString.length > 2 ? activityIntendString[2] : "");
                    intent.putExtras(bundle);
                } else if ("dummy".equalsIgnoreCase(actType)) {
                    // dummy opens image input in easy photo-editor mode with the bottom bar shown.
                    bundle.putString("type", "input");
                    bundle.putString("load_type", "image");
                    bundle.putString("bottom_show", "true");
                    bundle.putString("editortype", "editor_photo");
                    bundle.putString("editor_mode", "editor_mode_easy");
                    intent.putExtras(bundle);
                } else if ("topro".equalsIgnoreCase(actType)) {
                    // topro and shoot act through MainActivity directly and add no extras. The
                    // intent is still started afterwards unless the name is MainActivity.
                    mainActivity.openProPage();
                } else if ("shoot".equalsIgnoreCase(actType)) {
                    mainActivity.openCamera();
                }
            }
            // MainActivity targets never start a new activity; only the side effects above apply.
            if ("MainActivity".equals(activityName)) {
                return;
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            // Covers a class that cannot be started as well as parse errors. The log line joins
            // the package prefix with the raw advert_activity string.
            Logger.warn("xxw3", "com.obsavel.videoeditor.activity." + item.getAdvert_activity() + " There is no(路径不存在)");
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        Logger.info("HomeItemFragment", "isVisibleToUser=" + isVisibleToUser);
        // Reports the home-page view event each time the fragment becomes visible to the user.
        if (isVisibleToUser) {
            WindowHelper.reportEvent(getActivity(), "INTO_MAINPAGE");
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Fills the flipper from advAdapter, one view per advert. With more than one advert it starts
     * auto-flipping every 4000 ms and builds matching indicator dots. Views are added to whatever
     * the flipper already holds. The touch listener is attached even for a single advert, so a tap
     * still opens it.
     */
    final void setupAdvFlipper(View rootView)
    {
        // hasMultipleAds is only ever set true here and never cleared, so one earlier multi-advert
        // load keeps swipes enabled.
        if (advertList != null && advertList.size() > 1) {
            hasMultipleAds = true;
        }
        for (int index = 0; index < advertList.size(); index++) {
            advFlipper.addView(advAdapter.getView(index, null, null));
        }

        advIndicator = (LinearLayout) rootView.findViewById(R.id.adv_ind);

        enterLeftAnim = AnimationUtils.loadAnimation(activity,
                R.anim.enter_lefttoright);
        exitLeftAnim = AnimationUtils.loadAnimation(activity,
                R.anim.exit_lefttoright);
        enterRightAnim = AnimationUtils.loadAnimation(activity,
                R.anim.enter_righttoleft);
        exitRightAnim = AnimationUtils.loadAnimation(activity,
                R.anim.exit_righttoleft);
        enterRightAutoAnim = AnimationUtils.loadAnimation(activity,
                R.anim.enter_righttoleft_auto);
        exitRightAutoAnim = AnimationUtils.loadAnimation(activity,
                R.anim.exit_righttoleft_auto);

        if (hasMultipleAds) {
            advFlipper.setAutoStart(true);
            advFlipper.setInAnimation(enterRightAutoAnim);
            advFlipper.setOutAnimation(exitRightAutoAnim);
            advFlipper.getInAnimation().setAnimationListener(this);
            advFlipper.setFlipInterval(4000);
            advFlipper.setAnimationCacheEnabled(false);
            if (advFlipper.isAutoStart() && !advFlipper.isFlipping()) {
                advFlipper.startFlipping();
            }

            for (int index = 0; index < advFlipper.getChildCount(); index++) {
                ImageView imgView = new ImageView(activity);
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The dots are built from the flipper's child count, so they match the views added
                // above. Each dot has 5 px of padding on the left and right.
                if (index == advFlipper.getDisplayedChild()) {
                    imgView.setImageResource(R.drawable.home_adv_indictor_select);
                } else {
                    imgView.setImageResource(R.drawable.home_adv_indictor_normal);
                }
                imgView.setPadding(5, 0, 5, 0);

                advIndicator.addView(imgView);
            }
        }

        advFlipper.setOnTouchListener(this);
    }

    /**
     * Supplies advert views for the flipper. setupAdvFlipper calls getView directly rather than
     * through an AdapterView. As an inner class it also reaches the fragment's listeners and
     * screen receiver, which release cleans up.
     */
    class PosterAdapter extends BaseAdapter {
        private List<HomePosterAndMaterial> items;
        private Context context;
        private ImageLoader imageLoader;

        public PosterAdapter(Context context, List<HomePosterAndMaterial> items) {
            this.context = context;
            this.items = items;
            imageLoader = new ImageLoader(context);
        }

        private void stopImageLoader() {
            if (imageLoader != null) {
                imageLoader.clearCache();
            }
        }

        /**
         * Clears the image cache, unregisters the fragment's EventBus codes and, when one was
         * registered, unregisters the screen receiver through the context the adapter was built
         * with.
         */
        public void release()
        {
            stopImageLoader();
            removeMessageListeners();
            if (screenReceiver != null) {
                context.unregisterReceiver(screenReceiver);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Always inflates a fresh view and ignores convertView and parent. That fits
            // setupAdvFlipper, which calls it once per advert with nulls.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.fragment_home_adv_flipper, null);
            ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.adv_image);

            HomePosterAndMaterial advert = items.get(position);
            // A null pic_url shows the empty_photo placeholder. Otherwise the application loads
            // the image with the same placeholder.
            if (advert.getPic_url() != null) {
                VideoEditorApplication.getInstance().displayImage(advert.getPic_url(), imageView, R.drawable.empty_photo);
            }
            else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.empty_photo));
            }
            return convertView;
        }
    }
}
