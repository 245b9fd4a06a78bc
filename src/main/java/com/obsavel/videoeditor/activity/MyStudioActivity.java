/*
 * Hosts two tabs in a ViewPager, MyStudioFragment at page 0 and DraftBoxFragment at page 1,
 * switched by a RadioGroup with a sliding indicator image. Batch-delete mode is driven over
 * EventBus: code 24 enters it with a MyStudioBatchDeleteInfo and 25 leaves it. The toolbar menu,
 * back and tab switches then post 26 to 29, chosen by that info's type. onCreate reads intent
 * extras and, after an export, may show a rating dialog or a dialog promoting another app. The
 * public static instance and needsRelaunch fields are readable from outside, and onStart and
 * onResume restart the activity when needsRelaunch is set.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import event.EventMessage;
import event.EventBus;
import event.EventListener;
import com.obsavel.videoeditor.fragment.DraftBoxFragment;
import com.obsavel.videoeditor.fragment.MyStudioFragment;
import com.obsavel.videoeditor.gsonentity.MyStudioBatchDeleteInfo;
import com.obsavel.videoeditor.tool.AppPrefs;
import app.util.DialogUtils;
import app.util.DeviceUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MyStudioActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Set in onCreate and cleared in onDestroy only when it still points at this activity.
     */
    public static MyStudioActivity instance = null;
    private ViewPager viewPager;
    private RadioGroup navBar;
    private RadioButton myVideoRadio, draftRadio;
    private String[] tabTitles;
    private List<Fragment> fragments;
    private ImageView navIndicator;
    /**
     * Pixel left edge where the indicator's last animation ended; the next TranslateAnimation
     * starts from here.
     */
    private int indicatorOffset = 0;
    private Handler handler = new Handler();
    private WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    private int requestCode = 0;
    private String gifVideoActivity;
    private String gifPhotoActivity;
    /**
     * Read by startEditorIfPending; onCreate and startEditorIfPending both reset it to false.
     */
    public static boolean needsRelaunch = false;
    private Context context;
    /**
     * The same object is registered for codes 24 and 25 and unregistered in onDestroy, so it must
     * keep one identity.
     */
    private final EventListener eventListener = new StudioEventListener();
    /**
     * True between event 24 and leaving batch mode by tab switch, delete or event 25;
     * onCheckedChanged uses it to post the exit event.
     */
    private boolean inBatchMode = false;
    /**
     * Copy of the batch info type taken at event 24, used when a tab switch ends batch mode.
     */
    private int batchType = 0;
    private int pendingCount = 0;
    private MyStudioBatchDeleteInfo batchDeleteInfo;
    /**
     * Enables the batch delete menu item; it is true when the last event 24 reported a size above
     * zero.
     */
    private boolean hasSelection = false;
    /**
     * Picks which toolbar menu and title onPrepareOptionsMenu shows; only event 24 sets it false.
     */
    private boolean normalMode = true;
    private LayoutInflater layoutInflater;
    private Context activityContext;
    /**
     * True until the first onCheckedChanged call, which may then reset the indicator margin.
     */
    private boolean firstLaunch;

    private String channelName;

    private int shareChannel;

    private String path;

    private String pushType = "";
    private Toolbar toolbar;

    public int resultRequestCode = 101;
    int pageState = 0;

    /**
     * Updates the batch-mode fields from EventBus codes 24 and 25 and calls invalidateOptionsMenu,
     * which reruns onPrepareOptionsMenu.
     */
    private class StudioEventListener implements EventListener {

        @Override
        public void onEvent(EventMessage event) {
            switch (event.getCode()) {

                case 24:
                    // The data of event 24 must be a MyStudioBatchDeleteInfo, or the cast throws.
                    batchDeleteInfo = (MyStudioBatchDeleteInfo) event.getData();

                    inBatchMode = true;
                    batchType = batchDeleteInfo.getType();
                    normalMode = false;
                    if (batchDeleteInfo.getSize() > 0) {
                        hasSelection = true;
                        invalidateOptionsMenu();
                    } else {
                        hasSelection = false;
                        invalidateOptionsMenu();
                    }

                    break;

                case 25:
                    // Both normalMode and inBatchMode are reset here.
                    normalMode = true;
                    inBatchMode = false;
                    invalidateOptionsMenu();
                    break;

                default:
                    break;
            }
        }

    }

    private ViewGroup.MarginLayoutParams indicatorParams;

    /**
     * Creates a fresh fragment for each position, with the page count taken from the tab title
     * array.
     */
    class StudioPagerAdapter extends FragmentPagerAdapter {

        public StudioPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new MyStudioFragment();
                    break;
                case 1:
                    fragment = new DraftBoxFragment();
                    break;

                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Clears thirdPartExtras on the application object each time this screen is created.
        VideoEditorApplication.getInstance().thirdPartExtras = null;
        setContentView(R.layout.act_mystudio);
        context = this;
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Defaults to 0, which opens the first page; 1 opens the draft page.
        requestCode = getIntent().getIntExtra("REQUEST_CODE", requestCode);
        gifVideoActivity = getIntent().getStringExtra("gif_video_activity");
        gifPhotoActivity = getIntent().getStringExtra("gif_photo_activity");
        pushType = getIntent().getStringExtra("pushType");
        initViews();
        registerEvents();
        MyStudioActivity.needsRelaunch = false;
        activityContext = this;
        instance = this;
        firstLaunch = true;
        channelName = DeviceUtil.getChannelName(activityContext);
        shareChannel = getIntent().getIntExtra("shareChannel", 0);
        // Without gif extras, a rating check runs when export2share is set. With gif extras, the
        // gif dialog replaces it only when the export tips value is at least 0 and
        // shouldShowGifGuruMyStudio is true. A value below 0, such as the -1 written after a
        // five-star rating, skips that check.
        if (TextUtils.isEmpty(gifVideoActivity) && TextUtils.isEmpty(gifPhotoActivity)) {
            boolean toShare = getIntent().getBooleanExtra("export2share", false);
            path = getIntent().getStringExtra("path");
            if (toShare) {
                try {
                    Boolean isRatePage = true;
                    showRateIfRequested(isRatePage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (AppPrefs.getExportEvaluateTips(this) >= 0) {
                Boolean swapTip = AppPrefs.shouldShowGifGuruMyStudio(this);
                if (!swapTip) {
                    boolean toShare = getIntent().getBooleanExtra("export2share", false);
                    path = getIntent().getStringExtra("path");
                    if (toShare) {
                        try {
                            Boolean isRatePage = true;
                            showRateIfRequested(isRatePage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    showGifGuruDialog();
                }
            } else {
                boolean toShare = getIntent().getBooleanExtra("export2share", false);
                path = getIntent().getStringExtra("path");
                if (toShare) {
                    try {
                        Boolean isRatePage = true;
                        showRateIfRequested(isRatePage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        VideoEditorApplication.initStoreUrls();
    }

    private void showRateIfRequested(Boolean isRatePage) {
        if (isRatePage) {
            checkEvaluate();
        }
    }

    /**
     * When "evaluate" is true nothing is shown. With "evaluate_tiplater" set, the stored counter
     * is raised on each call: stored 3 becomes 4 and is saved, and stored 4 becomes 5, which
     * resets it to 0 and shows the dialog. So only every fifth call shows it.
     */
    private void checkEvaluate() {
        if (VideoEditorApplication.isNotSamsungChannel()) {
            SharedPreferences preferences = VideoEditorApplication.getPreferences();
            if (preferences.getBoolean("evaluate", false)) {
                return;
            }
            if (preferences.getBoolean("evaluate_tiplater", false)) {
                int count = preferences.getInt("evaluate_tiplater_count", 0);
                count++;
                if (count >= 5) {
                    preferences.edit().putInt("evaluate_tiplater_count", 0).commit();
                    showFiveStarDialog();
                    return;
                }
                preferences.edit().putInt("evaluate_tiplater_count", count).commit();
            } else {
                showFiveStarDialog();
            }
        }
    }

    private Dialog questionDialog = null;

    private void initViews() {
        tabTitles = getResources().getStringArray(R.array.studio_tab_title);
        fragments = new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(getResources().getText(R.string.home_my_studio));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        navIndicator = (ImageView) findViewById(R.id.studio_nav_indicator);
        navBar = (RadioGroup) findViewById(R.id.studio_nav_bar);
        myVideoRadio = (RadioButton) findViewById(R.id.studio_nav_myvideo);
        draftRadio = (RadioButton) findViewById(R.id.studio_nav_draft);

        // myVideoRadio gets the second title and draftRadio the first, in that order.
        myVideoRadio.setText(tabTitles[1]);
        draftRadio.setText(tabTitles[0]);
        // Checked before the listener is attached, so this does not trigger onCheckedChanged at
        // startup.
        if (requestCode == 1) {
            draftRadio.setChecked(true);
        }
        navBar.setOnCheckedChangeListener(this);


        // The text size is read in pixels but setTextSize(float) takes sp, hence the division by
        // density. For example, 42 px at density 3 gives 42 * 1.2 / 3 = 16.8 sp.
        if (DeviceUtil.isTablet(this)) {
            // Enlarge the tab bar, its text and the indicator
            LinearLayout.LayoutParams temp = (LinearLayout.LayoutParams) navBar.getLayoutParams();
            temp.height = (int) (temp.height * 1.2f);
            navBar.setLayoutParams(temp);
            float textSize = myVideoRadio.getTextSize();
            textSize = (textSize * 1.2f) / getResources().getDisplayMetrics().density;
            myVideoRadio.setTextSize(textSize);
            draftRadio.setTextSize(textSize);
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) navIndicator.getLayoutParams();
            ll.height = (int) (ll.height * 1.5f);
            navIndicator.setLayoutParams(ll);
        }


        // Each tab gets an equal share of the first value from Tools.getScreenMetrics; with 1080
        // and two buttons the indicator is 540 wide.
        int indicatorWidth = (int) Tools.getScreenMetrics(this)[0] / navBar.getChildCount();

        indicatorParams = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        indicatorParams.width = indicatorWidth;
        StudioPagerAdapter studioPageAdapter = new StudioPagerAdapter(this.getSupportFragmentManager());
        fragments = new ArrayList<Fragment>();
        viewPager.setAdapter(studioPageAdapter);
        // For request code 1 the indicator is moved one width right by margin, for example
        // leftMargin 540. Other codes leave the pager on its default page.
        if (requestCode == 0) {
            viewPager.setCurrentItem(0);
        } else if (requestCode == 1) {
            viewPager.setCurrentItem(1);
            indicatorParams.leftMargin = indicatorWidth;
        }
        navIndicator.setLayoutParams(indicatorParams);

        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mystudio_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Normal mode hides batch delete and shows the help item with a back icon. Batch mode does
        // the opposite with a cross icon, and delete is enabled only when hasSelection is true.
        if (normalMode) {
            menu.findItem(R.id.action_batch_delte).setVisible(false);
            menu.findItem(R.id.action_download_ad_des).setVisible(true);
            toolbar.setNavigationIcon(R.drawable.ic_back_black);
            toolbar.setTitle(getResources().getText(R.string.home_my_studio));
        } else {
            toolbar.setTitle(getResources().getText(R.string.mystudio_batch_delete));
            menu.findItem(R.id.action_batch_delte).setVisible(true);
            menu.findItem(R.id.action_download_ad_des).setVisible(false);
            toolbar.setNavigationIcon(R.drawable.ic_cross_black);
            if (hasSelection) {
                menu.findItem(R.id.action_batch_delte).setEnabled(true);
            } else {
                menu.findItem(R.id.action_batch_delte).setEnabled(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // batchDeleteInfo is set whenever normalMode is false, because only event 24 clears
        // normalMode and it assigns the info first. This posts the exit code and does not finish
        // or reset normalMode itself; that comes with event 25.
        if (!normalMode) {
            if (batchDeleteInfo.getType() == 0) {
                EventBus.getInstance().post(27, null);
            } else if (batchDeleteInfo.getType() == 1) {
                EventBus.getInstance().post(29, null);
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (normalMode) {
                onBackPressed();
            } else {
                // Type 0 posts 27 and type 1 posts 29, the same exit codes as back.
                if (batchDeleteInfo != null) {
                    if (batchDeleteInfo.getType() == 0) {
                        EventBus.getInstance().post(27, null);
                    } else if (batchDeleteInfo.getType() == 1) {
                        EventBus.getInstance().post(29, null);
                    }
                }
                invalidateOptionsMenu();
            }
            return true;
        } else if (id == R.id.action_batch_delte) {
            // Type 0 posts 26 and type 1 posts 28; normalMode stays false until event 25 arrives.
            inBatchMode = false;
            if (batchDeleteInfo.getType() == 0) {
                EventBus.getInstance().post(26, null);
            } else if (batchDeleteInfo.getType() == 1) {
                EventBus.getInstance().post(28, null);
            }
            return true;
        } else if (id == R.id.action_download_ad_des) {
            AnalyticsHelper.logEvent(activityContext, "QUESTION_MY_STUDIO_CLICK");
            // The attention text has one fixed substring replaced before the dialog is shown, and
            // the dialog is kept in questionDialog.
            questionDialog = DialogUtils.showMystudioTipsDialog(activityContext, getString(R.string.question_studio_title), getResources().getString(R.string.question_attention).replace("V Recorder", " Master Recorder"), getString(R.string.question_studio_step), true, false, "click_show");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Checking the radio button fires onCheckedChanged, so swipes and taps both go through the
     * same indicator and batch-exit code. RadioGroup only fires when the checked id actually
     * changes.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                navBar.check(R.id.studio_nav_myvideo);
                break;
            case 1:
                navBar.check(R.id.studio_nav_draft);
                break;


            default:
                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Unknown ids fall back to page 0.
        int index = 0;

        if (checkedId == R.id.studio_nav_myvideo) {

            index = 0;

        } else if (checkedId == R.id.studio_nav_draft) {

            index = 1;

        }

        // Switching tabs in batch mode leaves it locally, refreshes the menu and posts 27 or 29 by
        // the stored batchType.
        if (inBatchMode) {
            inBatchMode = false;
            normalMode = true;
            invalidateOptionsMenu();
            if (batchType == 0) {
                EventBus.getInstance().post(27, null);
            } else if (batchType == 1) {
                EventBus.getInstance().post(29, null);
            }
        }
        viewPager.setCurrentItem(index, true);
        // The animation moves only along x, from the last end point to the chosen button's left
        // edge. setFillAfter keeps the indicator there, because its layout position is not
        // changed.
        TranslateAnimation an = new TranslateAnimation(
                indicatorOffset,
                navBar.getChildAt(index).getLeft(), 0, 0);
        LinearInterpolator li = new LinearInterpolator();
        an.setInterpolator(li);
        an.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
        an.setFillAfter(true);
        // On a first launch with request code 1 the indicator still has a margin of one width. The
        // margin is zeroed here because the animation offsets are measured from the layout
        // position. For example, with margin 540 and a start offset of 0, it would otherwise land
        // 540 px too far right.
        if (firstLaunch && requestCode == 1) {
            indicatorParams.leftMargin = 0;
            navIndicator.setLayoutParams(indicatorParams);
        }
        firstLaunch = false;
        navIndicator.startAnimation(an);
        indicatorOffset = navBar.getChildAt(index).getLeft();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Restarts this activity with editor extras and finishes the current one when needsRelaunch is
     * set.
     */
    private void startEditorIfPending() {
        if (MyStudioActivity.needsRelaunch == true && context != null) {
            Intent intent = new Intent();
            intent.setClass(context, MyStudioActivity.class);
            intent.putExtra("type", "input");
            intent.putExtra("load_type", "image/video");
            intent.putExtra("bottom_show", "true");
            intent.putExtra("editortype", "editor");
            context.startActivity(intent);
            finish();
            // Cleared after the restart, so the onResume call that follows onStart does nothing.
            MyStudioActivity.needsRelaunch = false;
        }
    }

    @Override
    public void onStart() {
        startEditorIfPending();
        super.onStart();
    }

    @Override
    protected void onResume() {
        startEditorIfPending();
        super.onResume();
    }

    private void showFiveStarDialog() {
        // The show event is logged before the preference check, so it is logged even when no
        // dialog appears.
        AnalyticsHelper.logEvent(activityContext, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG");
        if (!AppPrefs.shouldShowExportEvaluateTips(this)) {
            return;
        }
        // Holds the chosen rating for the dismiss callback; 0 means the dialog closed without a
        // rating.
        AtomicInteger rate = new AtomicInteger(0);
        DialogUtils.showRateUsDialog(this, (v, state) -> {
            rate.set(state);
            if (state == 5) {
                // Writing -1 also makes later onCreate calls skip the gif dialog check.
                AppPrefs.setExportEvaluateTips(this, -1);
                AnalyticsHelper.logEvent(this, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_OK");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The store app is targeted directly when installed; otherwise a market URI is
                // used. If nothing resolves the intent, the details URL is used instead.
                if (VideoEditorApplication.isGooglePlayInstalled()) {
                    intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                    intent.setData(Uri.parse(VideoEditorApplication.getDetailsUrl()));
                } else {
                    intent.setData(Uri.parse("market://details?id=" + this.getPackageName()));
                }
                if (intent.resolveActivity(getPackageManager()) == null) {
                    intent.setData(Uri.parse(VideoEditorApplication.getDetailsUrl()));
                }
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Intent marketIntent = new Intent();
                    marketIntent.setData(Uri.parse("market://details?id="
                            + VideoEditorApplication.getInstance()
                            .getApplicationContext().getPackageName()));
                    if (marketIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(marketIntent);
                    }
                }
            } else {
                AnalyticsHelper.logEvent(this, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_CANCEL");
            }
        }, dialog -> {
            if (rate.get() == 0) {
                AnalyticsHelper.logEvent(this, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_CANCEL");
            }
        });
    }

    private void showGifGuruDialog() {
        AnalyticsHelper.logEvent(activityContext, "GIF_DIALOG_SHOW");
        DialogUtils.showRateGifguruDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.logEvent(MyStudioActivity.this, "GIF_DIALOG_NO_CLICK");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.logEvent(MyStudioActivity.this, "GIF_DIALOG_SURE_CLICK");
                try {
                    // The launch intent of the other app is used when present; otherwise a store
                    // page intent is built. The VIEW action is then set on either one.
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.obsavel.gifguru");
                    if (intent == null) {
                        // Not installed: open the store page instead
                        if (VideoEditorApplication.isGooglePlayInstalled()) {
                            intent = new Intent();
                            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obsavel.gifguru&referrer=utm_source%3Dvideoshow_tools"));
                        } else {
                            intent = new Intent();
                            intent.setData(Uri.parse("market://details?id=com.obsavel.gifguru"));
                        }
                    }
                    intent.setAction(Intent.ACTION_VIEW);
                    MyStudioActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void registerEvents() {
        EventBus.getInstance().register(24, eventListener);
        EventBus.getInstance().register(25, eventListener);
    }

    private void unregisterEvents() {
        EventBus.getInstance().unregister(24, eventListener);
        EventBus.getInstance().unregister(25, eventListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEvents();
        // Leaves the field alone when a newer instance has already replaced it.
        if (instance == this) {
            instance = null;
        }
    }
}
