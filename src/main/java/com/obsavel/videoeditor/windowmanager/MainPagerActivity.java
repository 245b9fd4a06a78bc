package com.obsavel.videoeditor.windowmanager;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.dravelor.recorder.editor.RecordVideoListFragment;
import com.dravelor.recorder.editor.VideoEditorToolsFragment;
import com.obsavel.videoeditor.activity.BaseHomeActivity;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

import counter.FloatVisibilityEvent;
import event.MemoryInfoEvent;
import counter.VipBuySuccessEvent;

import navigation.MainPageEvent;

import np.dcc.protect.EntryPoint;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import record.UpdateRecordEvent;

import billing.ProMaterialStore;

import app.util.NetworkStateCallback;

public class MainPagerActivity extends BaseHomeActivity implements
        View.OnClickListener {
    private static final String TAG;
    private NetworkStateCallback settingsHelper;
    private ConnectivityManager connectivityManager;

    static {
        // 注册本地方法实现
        EntryPoint.stub(21);
        // Runs after the stub call. The methods declared native in this class have no Java body.
        TAG = MainPagerActivity.class.getSimpleName();
    }

    public MainPagerActivity() {
        // deferredAction only forwards to f2 through runDeferredInit. All three flags start false.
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
        ProMaterialStore.open(this, "home");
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
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    protected native void onDestroy();

    @Override
    public native void onClick(View v);

    native void f2();

    private boolean isInitialized;
    /**
     * isTabLocked blocks tab-driven Y1 calls. isPageSelecting is true only while onPageSelected
     * runs, so tab selections raised during it skip Y1.
     */
    boolean isTabLocked;
    boolean isPageSelecting;

    final native void Y1(int index);

    private native void X1();

    private native void Z1();

    private native void c2(Intent intent);

    private native void d2();

    private native void e2();

    private native void g2();

    @Override
    public native void onBackPressed();

    /**
     * Holds a fixed three pages. titles must have at least three entries, because h indexes it by
     * position.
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
            // Positions outside 0 to 2 yield null. f returns 3 to match the three cases.
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    @Override
    protected native void onActivityResult(int requestCode, int resultCode, Intent data);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public native void onEvent(VipBuySuccessEvent vipBuySuccessEvent);

    /**
     * 隐藏录屏按钮
     *
     * @param floatVisibility
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public native void HiddenRecordButtonEvent(FloatVisibilityEvent floatVisibility);

    @Override
    public native void onWindowFocusChanged(boolean hasFocus);

    @Override
    protected native void onNewIntent(Intent intent);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public native void onEvent(MainPageEvent mainPageEvent);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public native void updateRecordBtn(UpdateRecordEvent updateRecordEvent);
    @Subscribe(threadMode = ThreadMode.MAIN)
    public native void updateMemoryInfor(MemoryInfoEvent updateMemoryInfor);
    private Runnable deferredAction;

    private void runDeferredInit() {
        f2();
    }

}
