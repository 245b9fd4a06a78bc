package com.obsavel.videoeditor.windowmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.dravelor.recorder.editor.R;
import com.dravelor.recorder.editor.RecordVideoListFragment;
import com.dravelor.recorder.editor.VideoEditorToolsFragment;
import com.obsavel.enjoystatisticssdk.bean.ReferrerInfoBean;
import com.obsavel.enjoystatisticssdk.bean.ReferrerInfoListener;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.activity.BaseHomeActivity;
import com.obsavel.videoeditor.activity.InstructionsDetailActivity;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

import counter.FloatVisibilityEvent;
import event.MemoryInfoEvent;
import counter.VipBuySuccessEvent;

import navigation.MainPageEvent;

import np.dcc.protect.EntryPoint;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import record.UpdateRecordEvent;

import billing.ProMaterialStore;

import app.util.NetworkStateCallback;

import analytics.AnalyticsTracker;
import callback.ActivityCallback;
import debug.DebugLog;
import storage.StorageHelper;
import util.ForegroundUtil;
import vip.AdSwitchUtil;

import java.io.File;

public class MainPagerActivity extends BaseHomeActivity implements
        View.OnClickListener {
    private static final String TAG;
    private NetworkStateCallback networkCallback;
    private ConnectivityManager connectivityManager;

    static {
        // 注册本地方法实现
        EntryPoint.stub(21);
        // Runs after the stub call.
        TAG = MainPagerActivity.class.getSimpleName();
    }

    public MainPagerActivity() {
        // deferredAction only forwards to startBubbleOrTutorial through runDeferredInit. All three flags start false.
        deferredAction = () -> runDeferredInit();
        isInitialized = false;
        isTabLocked = false;
        isPageSelecting = false;
    }



    private Unbinder unbinder;

    @BindView(com.dravelor.recorder.editor.R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(com.dravelor.recorder.editor.R.id.viewPager)
    ViewPager mViewPager;
    @BindView(com.dravelor.recorder.editor.R.id.tv_free)
    RobotoRegularTextView tvFree;
    @BindView(com.dravelor.recorder.editor.R.id.tv_total)
    RobotoRegularTextView tvTotal;
    @BindView(com.dravelor.recorder.editor.R.id.tv_main_video_record_start)
    RobotoRegularTextView tvMainVideoRecordStart;
    @BindView(com.dravelor.recorder.editor.R.id.vipIconIv)
    ImageButton vipIconIv;
    @BindView(com.dravelor.recorder.editor.R.id.ll_bottom_memory_show)
    LinearLayout llBottomMemoryShow;
    @BindView(com.dravelor.recorder.editor.R.id.llActivityMainLeft)
    LinearLayout llActivityMainLeft;
    @BindView(com.dravelor.recorder.editor.R.id.ivActivityMainLeftBack)
    ImageView ivActivityMainLeftBack;

    private Handler handler;

    private void onHomeClicked(View view) {
        ProMaterialStore.showPurchase(this, "home");
    }

    /**
     * Static entry that forwards to the private handler, which opens the store with the "home"
     * source.
     */
    public static void handleHomeClick(MainPagerActivity activity, View view) {
        activity.onHomeClicked(view);
    }

    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pager);
        unbinder = ButterKnife.bind(this);
        drawerLayout = findViewById(R.id.drawerLayout);
        handler = new Handler(Looper.getMainLooper());
        EventBus.getDefault().register(this);
        registerNetworkCallback();
        initTabs();
        initDrawer();
        updateVipIcon();
        requestMemoryInfo();
        showRecordingsTab(getIntent());
        // A tapped push notification opens this screen with uActionType 1.
        if (savedInstanceState == null && getIntent().getIntExtra("uActionType", 0) == 1) {
            WindowHelper.reportEventWithValue(this, "NEWPUSH_FCM_MSG_CLICK", "前台");
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        if (connectivityManager != null && networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_main_video_record_start) {
            // The same step as the floating bubble's record button: a running recording is asked
            // to stop, otherwise StartRecorderBackgroundActivity asks for the capture and starts it.
            if (ForegroundUtil.isRecording()) {
                Intent intent = new Intent(this, StartRecorderService.class);
                intent.putExtra("action", "notifStop");
                startService(intent);
            } else {
                startActivity(new Intent(this, StartRecorderBackgroundActivity.class));
            }
        } else if (id == R.id.vipIconIv) {
            handleHomeClick(this, v);
        }
    }

    /**
     * Work left until the home first has the window focus: on a first install the floating-window
     * tutorial (which marks the install and starts the bubble); afterwards the bubble service
     * itself, placed by the "sreenHeight" extra the splash and the language screen pass on.
     */
    void startBubbleOrTutorial() {
        if (!AppPrefs.isFirstInstall(this)) {
            InstructionsDetailActivity.start(this);
            return;
        }
        Intent service = new Intent(this, FloatWindowService.class);
        service.putExtra("sreenHeight", getIntent().getIntExtra("sreenHeight",
                getResources().getDisplayMetrics().heightPixels));
        try {
            ContextCompat.startForegroundService(this, service);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private boolean isInitialized;
    /**
     * isTabLocked blocks tab-driven selectPage calls. isPageSelecting is true only while onPageSelected
     * runs, so tab selections raised during it skip selectPage.
     */
    boolean isTabLocked;
    boolean isPageSelecting;

    /** A tab picked by the user turns the pager to its page. */
    final void selectPage(int index) {
        if (mViewPager != null && mViewPager.getCurrentItem() != index) {
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * The three tabs (recordings, screenshots, tools) on the pager. Adding the tabs selects the
     * first one, so the tab bar is locked meanwhile and that selection does not reach selectPage.
     */
    private void initTabs() {
        hideSplash();
        String[] titles = getResources().getStringArray(R.array.main_tab_title);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), titles);
        mViewPager.setAdapter(adapter);
        isTabLocked = true;
        mTabLayout.removeAllTabs();
        for (int i = 0; i < adapter.getCount(); i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(adapter.getPageTitle(i)));
        }
        isTabLocked = false;
        mViewPager.addOnPageChangeListener(new TabPageChangeListener(this, mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabSelectedListener(this));
        tvMainVideoRecordStart.setOnClickListener(this);
        vipIconIv.setOnClickListener(this);
        updateRecordBtn(new UpdateRecordEvent(ForegroundUtil.isRecording()));
    }

    /** The settings drawer: its toggle, and the back arrow at its top closing it. */
    private void initDrawer() {
        DrawerToggle toggle = new DrawerToggle(this, this, drawerLayout, null,
                R.string.setting, R.string.setting);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        ivActivityMainLeftBack.setOnClickListener(new DrawerCloseListener(this));
    }

    /**
     * The home opened by an intent (the splash, the bubble, a finished recording, a push message)
     * shows the recordings tab.
     */
    private void showRecordingsTab(Intent intent) {
        if (intent != null && mViewPager != null && mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
        }
    }

    /** Follows the network state (NetworkStateCallback.networkAvailable) while the home lives. */
    private void registerNetworkCallback() {
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new NetworkStateCallback();
        if (connectivityManager != null) {
            try {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /** The VIP icon leads to the store, so members don't see it. */
    private void updateVipIcon() {
        vipIconIv.setVisibility(AdSwitchUtil.isVip(this) ? View.GONE : View.VISIBLE);
    }

    /** Asks for the storage bar to be filled in (updateMemoryInfor). */
    private void requestMemoryInfo() {
        EventBus.getDefault().post(new MemoryInfoEvent());
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Holds a fixed three pages. titles must have at least three entries, because getPageTitle
     * indexes it by position.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        String[] titles;

        public TabPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new RecordVideoListFragment();
                case 1:
                    return new ImageListFragment();
                case 2:
                    return new VideoEditorToolsFragment();
            }
            // Positions outside 0 to 2 yield null. getCount returns 3 to match the three cases.
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Codes 121 to 123 come back from the system's consent to change a media file (asked by the
     * recordings list on delete or rename): the lists and the storage bar are refreshed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode >= 121 && requestCode <= 123) {
            sendBroadcast(new Intent("videoDbRefresh"));
            requestMemoryInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VipBuySuccessEvent vipBuySuccessEvent) {
        updateVipIcon();
    }

    /**
     * 隐藏录屏按钮
     *
     * @param floatVisibility
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HiddenRecordButtonEvent(FloatVisibilityEvent floatVisibility) {
        // A list in edit mode puts its edit bar where the record button and the storage bar are.
        int visibility = "hidden".equals(floatVisibility.getVisibility()) ? View.GONE : View.VISIBLE;
        tvMainVideoRecordStart.setVisibility(visibility);
        llBottomMemoryShow.setVisibility(visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !isInitialized) {
            isInitialized = true;
            handler.post(deferredAction);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showRecordingsTab(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MainPageEvent mainPageEvent) {
        Intent intent = new Intent(this, MainPagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /** The record button tells whether a recording runs (StartRecorderService posts the event). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRecordBtn(UpdateRecordEvent updateRecordEvent) {
        boolean recording = updateRecordEvent.isRecording();
        tvMainVideoRecordStart.setSelected(recording);
        tvMainVideoRecordStart.setText(recording ? R.string.string_notification_stop_recording
                : R.string.string_record_text);
    }

    /** Free and total space where the recordings are saved. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMemoryInfor(MemoryInfoEvent updateMemoryInfor) {
        String savePath = AppPrefs.getSavePath(this);
        File dir = TextUtils.isEmpty(savePath) ? Environment.getExternalStorageDirectory() : new File(savePath);
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return;
        }
        tvFree.setText(getString(R.string.noenough_space_ex_cur) + " " + StorageHelper.formatSize(dir.getUsableSpace()));
        tvTotal.setText("/ " + StorageHelper.formatSize(dir.getTotalSpace()));
    }
    private Runnable deferredAction;

    private void runDeferredInit() {
        startBubbleOrTutorial();
    }

    /**
     * The activity argument is dropped, and no callback methods are overridden.
     */
    static class ActivityListener implements ActivityCallback {

        ActivityListener(MainPagerActivity activity) {
        }
    }

    static class DrawerCloseListener implements View.OnClickListener {

        final MainPagerActivity activity;

        DrawerCloseListener(MainPagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {

            // drawerLayout must be set before any click. closeDrawer(START) is called only when isDrawerOpen(START) is
            // true.
            if (this.activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                this.activity.drawerLayout.closeDrawer(GravityCompat.START);
            } // end if

        }
    }

    static class DrawerToggle extends ActionBarDrawerToggle {

        DrawerToggle(MainPagerActivity activity, Activity hostActivity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(hostActivity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        /**
         * super.onDrawerOpened runs first, then the settings-page action is logged against
         * BaseActivity.activeContext. The activity passed to the constructor is not kept.
         */
        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            AnalyticsTracker.forContext(BaseActivity.activeContext).logAction("首页_设置页", "首页_设置页");
        }
    }

    /**
     * Both the constructor argument and the referrer result are ignored, and nothing is stored.
     */
    static class ReferrerListener implements ReferrerInfoListener {

        ReferrerListener(MainPagerActivity activity) {
        }

        @Override
        public void onGetReferrerInfoFinish(ReferrerInfoBean referrerInfoBean) {
        }
    }

    static class TabPageChangeListener extends TabLayout.TabLayoutOnPageChangeListener {
        final MainPagerActivity activity;

        TabPageChangeListener(MainPagerActivity activity, TabLayout tabLayout) {
            super(tabLayout);
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            // The flag is true only during super.onPageSelected, so tab selections fired inside that
            // call do not reach selectPage.
            activity.isPageSelecting = true;
            super.onPageSelected(position);
            activity.isPageSelecting = false;
        }
    }

    static class TabSelectedListener implements TabLayout.OnTabSelectedListener {
        final MainPagerActivity activity;

        TabSelectedListener(MainPagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int index = tab.getPosition();
            DebugLog.log(activity.isPageSelecting);
            // A locked tab bar ignores all selections. Otherwise selectPage runs only for selections not
            // raised from onPageSelected, so selections that follow a page swipe skip it.
            if (activity.isTabLocked) {
                return;
            }
            if (!activity.isPageSelecting) {
                activity.selectPage(index);
            }
        }
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }

}
