/*
 * Runs a material store screen with a category list and an advert banner. The list has nine
 * entries: a "tips" row first, then eight material categories, and it is rebuilt in loadCategories
 * on every resume. Tapping a category reports an event, raises stored version codes and opens the
 * category screen with an index and title. initView sizes the banner and fills it from a server
 * advert list through loadAdvert and setupAdvFlipper. onTouch turns banner gestures into swipes or
 * taps, and handleAdvClick sends a tap to an in-app screen, a dialog, a URL or an operation
 * screen. An "ad_up" broadcast rebuilds the adapter data through categoryHandler.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.ApiClient;
import com.obsavel.videoeditor.control.MaterialUpdateControl;
import com.obsavel.videoeditor.control.AppStartConfigFetcher;
import com.obsavel.videoeditor.gsonentity.HomePosterAndMaterial;
import com.obsavel.videoeditor.gsonentity.HomePosterAndMaterialResult;
import com.obsavel.videoeditor.tool.AdvertDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MyViewPager;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.util.superlistviewandgridview.VSContestSuperListview;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.editor.adapter.MaterialCategoryAdapter;
import app.media.cache.ImageLoader;
import event.EventBus;
import app.prefs2.UserInfoPrefs;
import app.util.DeviceUtil;
import app.util.DialogUtils;
import app.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as four listeners: the banner's animation listener to keep the indicators in
 * step, the banner's touch listener, the adapter's tips initializer and the category list's
 * item-click listener.
 */
public class MaterialActivity extends BaseActivity implements
        Animation.AnimationListener, View.OnTouchListener, MaterialCategoryAdapter.TipsInitializer,
        AdapterView.OnItemClickListener {
    private VSContestSuperListview superListView;
    private Toolbar toolbar;
    private MaterialCategoryAdapter categoryAdapter;

    private RelativeLayout noDataLayout;
    private ViewFlipper advFlipper;
    AdvPagerAdapter advAdapter;
    private LinearLayout indicatorLayout;
    /**
     * X position recorded on ACTION_DOWN. ACTION_UP subtracts it to tell a swipe from a tap.
     */
    private float touchStartX;
    /**
     * Set to true only when more than one advert is loaded. It gates auto-flipping, the indicator
     * dots, swipe handling and the parent-intercept block in onTouch.
     */
    private boolean hasMultipleAdv = false;
    /**
     * There are two kinds of animation pair. The plain pairs are used for one manual swipe. The
     * "Auto" pairs are used for timed flips and are put back after every swipe.
     */
    private Animation enterLeftToRightAnim;
    private Animation exitLeftToRightAnim;
    private Animation enterRightToLeftAnim;
    private Animation exitRightToLeftAnim;
    private Animation enterRightToLeftAutoAnim;
    private Animation exitRightToLeftAutoAnim;

    Context context;
    /**
     * Parallel to the adapter rows: onItemClick reads the entry at the clicked position to decide
     * which category was tapped.
     */
    ArrayList<String> categoryNames = new ArrayList<String>();

    private FrameLayout advLayout;
    private MyViewPager viewPager;
    /**
     * Null until a request finishes. It is set to an empty list when the request fails and
     * replaced by the server list on success.
     */
    List<HomePosterAndMaterial> advertList;
    /**
     * Created in onCreate, so posted runnables run on the thread that created the activity.
     * loadAdvert uses it to apply advert results to views.
     */
    Handler handler;

    private Dialog powerDialog;
    private String powerType;
    /**
     * Ensures the "power" dialog is shown at most once per activity instance, even across several
     * onResume calls.
     */
    private boolean powerDialogShown = false;

    /**
     * Reacts only to message 10, which batteryReceiver sends. It builds fresh name and icon lists
     * with the same nine entries as loadCategories and passes true as the adapter's third
     * argument.
     */
    private Handler categoryHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                // This local list shadows the field, so the field that onItemClick reads is not
                // changed here. Both lists hold the same entries in the same order.
                ArrayList<String> categoryNames = new ArrayList<String>();
                categoryNames.add("tips");
                categoryNames.add(getString(R.string.material_category_theme));
                categoryNames.add(getString(R.string.toolbox_music));
                categoryNames.add(getString(R.string.editor_fx));
                categoryNames.add(getString(R.string.config_text_toolbox_effect));
                categoryNames.add(getString(R.string.config_text_toolbox_gip));
                categoryNames.add(getString(R.string.material_category_sticker));
                categoryNames.add(getString(R.string.material_category_audio));
                categoryNames.add(getString(R.string.material_category_font));
                ArrayList<Object> imgList = new ArrayList<Object>();
                // Position 0 is the "tips" row and gets 0 instead of a drawable id. Every other
                // index pairs with the name at the same index.
                imgList.add(0);
                imgList.add(R.drawable.img_material_theme_new);
                imgList.add(R.drawable.img_material_music_new);
                imgList.add(R.drawable.img_material_fx);
                imgList.add(R.drawable.img_material_subtitle_new);
                imgList.add(R.drawable.img_material_gif_new);
                imgList.add(R.drawable.img_material_sticker_new);
                imgList.add(R.drawable.img_material_audio_new);
                imgList.add(R.drawable.img_material_font_new);
                // Creates the adapter lazily when this message arrives before loadCategories has
                // run.
                if (categoryAdapter == null) {
                    categoryAdapter = new MaterialCategoryAdapter(
                            MaterialActivity.this.context,
                            MaterialActivity.this);
                }
                categoryAdapter.setData(categoryNames, imgList, true);
            }
        }
    };

    /**
     * Despite its name, this receiver matches no battery action. It is registered in onStart for
     * the "ad_up" action and posts message 10 to categoryHandler when that action arrives.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ad_up")) {
                categoryHandler.sendEmptyMessage(10);
            }
        }
    };

    /**
     * Sizes the banner frame to the full screen width with an 11:27 height ratio. For example, a
     * width of 1080 gives 1080 * 11 / 27 = 440 px. It then requests up to 5 adverts for app id 1.
     */
    @Override
    public void initView(View view) {
        Logger.debug("asd", "initview");
        advLayout = (FrameLayout) view.findViewById(R.id.home_adv_view);
        int paddingValue = getResources().getDimensionPixelSize(
                R.dimen.home_adview_padding);
        int advHeight = (VideoEditorApplication.screenWidth * 11 / 27);
        LinearLayout.LayoutParams itemPara = new LinearLayout.LayoutParams(
                VideoEditorApplication.screenWidth, advHeight);
        advLayout.setLayoutParams(itemPara);
        advLayout.setPadding(paddingValue, paddingValue, paddingValue,
                paddingValue);
        advFlipper = (ViewFlipper) view.findViewById(R.id.home_advFlipper);

        // Configures the image loader's default display options, with empty_photo as the
        // placeholder image.
        ImageLoaderUtil.buildDisplayOptions(R.drawable.empty_photo, true,
                true, true);

        loadAdvert(1, 5, view);

    }

    /**
     * Reuses adverts already held in advertList without any network call. Otherwise it requests
     * them, and a successful non-empty result builds the adapter and the flipper.
     */
    private void loadAdvert(int appid, int limit, View mainView) {

        // An empty list fails this check as well, so a retry after a failure sends a new request.
        if (advertList != null && advertList.size() > 0) {
            if (advAdapter == null) {
                advAdapter = new AdvPagerAdapter(context, advertList);
            }
            setupAdvFlipper(mainView);
            return;
        }

        ApiClient.loadAdvertList(appid, limit, new AppStartConfigFetcher.RequestCallback() {
            @Override
            public void onFailed(String errorType) {
                // After a failure the list is empty, not null. No banner views are added, and the
                // frame stays empty.
                advertList = new ArrayList<HomePosterAndMaterial>();

            }

            @Override
            public void onSuccess(Object object) {
                // The success payload is expected to be the raw JSON string. A parse error is
                // caught and leaves result null, so nothing is shown.
                String jsonResult = (String) object;
                Gson gson = new Gson();
                HomePosterAndMaterialResult result = null;
                try {
                    result = gson.fromJson(jsonResult,
                            HomePosterAndMaterialResult.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }

                // A list is accepted only when the response's ret field equals 1. Any other value
                // leaves advertList as it was.
                if (result != null && result.getRet() == 1) {
                    // 加载成功
                    advertList = result.getAdvertlist();
                }
                if (advertList != null && advertList.size() > 0) {
                    // View changes are posted to handler so that they run on the thread handler
                    // was created on, rather than directly in the callback.
                    handler.post(new Runnable() {
                        public void run() {
                            advAdapter = new AdvPagerAdapter(context,
                                    advertList);
                            setupAdvFlipper(mainView);
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds one flipper child per advert. When there is more than one, it also starts the 4000 ms
     * auto-flip and adds one indicator dot per child. Both callers reach it only with a non-empty
     * advertList and with advAdapter already set.
     */
    final void setupAdvFlipper(View mainView) {
        if (advFlipper == null) {
            return;
        }
        // With exactly one advert, the flag stays false: that single child shows with no auto-flip
        // and no dots, swipes are ignored and a tap still opens it.
        if (advertList != null && advertList.size() > 1) {
            hasMultipleAdv = true;
        }
        for (int i = 0; i < advertList.size(); i++) {
            advFlipper.addView(advAdapter.getView(i, null, null));
        }

        indicatorLayout = (LinearLayout) mainView.findViewById(R.id.adv_ind);

        enterLeftToRightAnim = AnimationUtils.loadAnimation(context,
                R.anim.enter_lefttoright);
        exitLeftToRightAnim = AnimationUtils.loadAnimation(context,
                R.anim.exit_lefttoright);
        enterRightToLeftAnim = AnimationUtils.loadAnimation(context,
                R.anim.enter_righttoleft);
        exitRightToLeftAnim = AnimationUtils.loadAnimation(context,
                R.anim.exit_righttoleft);
        enterRightToLeftAutoAnim = AnimationUtils.loadAnimation(context,
                R.anim.enter_righttoleft_auto);
        exitRightToLeftAutoAnim = AnimationUtils.loadAnimation(context,
                R.anim.exit_righttoleft_auto);
        if (hasMultipleAdv) {
            advFlipper.setAutoStart(true);
            advFlipper.setInAnimation(enterRightToLeftAutoAnim);
            advFlipper.setOutAnimation(exitRightToLeftAutoAnim);
            // Registering on the in-animation makes onAnimationStart run each time a new advert
            // slides in, and that method moves the highlighted dot.
            advFlipper.getInAnimation().setAnimationListener(this);
            advFlipper.setFlipInterval(4000);
            advFlipper.setAnimationCacheEnabled(false);
            // Starts flipping only if it has not already started, so the timer is not restarted
            // twice.
            if (advFlipper.isAutoStart() && !advFlipper.isFlipping()) {
                advFlipper.startFlipping();
            }
            // Builds one dot per flipper child, in the same order as the children. The dot at the
            // displayed child's index gets the selected drawable. onAnimationStart depends on this
            // one-to-one order.
            for (int i = 0; i < advFlipper.getChildCount(); i++) {
                ImageView indView = new ImageView(context);
                indView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (i == advFlipper.getDisplayedChild()) {
                    indView.setImageResource(R.drawable.home_adv_indictor_select);
                } else {
                    indView.setImageResource(R.drawable.home_adv_indictor_normal);
                }
                // These padding values are pixels, because setPadding takes pixels rather than dp.
                indView.setPadding(5, 0, 5, 0);

                indicatorLayout.addView(indView);
            }
        }
        // Set even with a single advert, so that a tap on it still reaches handleAdvClick.
        advFlipper.setOnTouchListener(this);
    }

    /**
     * ViewFlipper updates the displayed index before it starts the in-animation, so the dot for
     * the incoming advert is highlighted. The method casts each child of indicatorLayout at the
     * same index, so one dot per flipper child is required.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        for (int i = 0; i < advFlipper.getChildCount(); i++) {
            ImageView indView = (ImageView) indicatorLayout.getChildAt(i);
            if (i == advFlipper.getDisplayedChild()) {
                indView.setImageResource(R.drawable.home_adv_indictor_select);
            } else {
                indView.setImageResource(R.drawable.home_adv_indictor_normal);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Serves as a view factory for the flipper children, and as the item source in onTouch for the
     * displayed advert. It keeps its own reference to the advert list it was given.
     */
    class AdvPagerAdapter extends BaseAdapter {

        List<HomePosterAndMaterial> advertList;
        private Context context;

        public AdvPagerAdapter(Context context,
                               List<HomePosterAndMaterial> advertList) {
            super();
            this.context = context;
            this.advertList = advertList;
            new ImageLoader(context);
        }

        @Override
        public int getCount() {
            return advertList.size();
        }

        @Override
        public Object getItem(int position) {
            return advertList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Always inflates a new view and ignores convertView. It loads pic_url through the
         * application's image display, or shows the empty_photo placeholder when the URL is null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View mainView = LayoutInflater.from(context).inflate(
                    R.layout.fragment_home_adv_flipper, null);
            ImageView iv = (ImageView) mainView.findViewById(R.id.adv_image);
            HomePosterAndMaterial ent = advertList.get(position);
            if (ent.getPic_url() != null) {
                VideoEditorApplication.getInstance().displayImage(
                        ent.getPic_url(), iv, R.drawable.empty_photo);
            } else {
                iv.setImageDrawable(getResources().getDrawable(
                        R.drawable.empty_photo));
            }
            return mainView;
        }
    }

    /**
     * ACTION_DOWN records the start X and locks the surrounding scrolling. ACTION_UP compares the
     * end X with the start. Returning true for DOWN is what makes the view receive the matching
     * UP.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = event.getX();
            if (hasMultipleAdv) {
                // With several adverts, this stops the parent from taking over a horizontal drag,
                // so the swipe reaches this listener.
                advFlipper.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (viewPager != null && superListView != null) {
                viewPager.setCanScroll(false);
                superListView.setCanScroll(false);
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float touchEndX = event.getX();
            float deltaX = touchEndX - touchStartX;
            // Thresholds are in pixels. Down at 200 and up at 350 gives +150, which shows the
            // previous advert. Up at 40 gives -160, which shows the next advert. Up at 210 gives
            // +10, which counts as a tap. Up at 260 gives +60, which does nothing.
            if (hasMultipleAdv && (deltaX > 100)) {
                advFlipper.setInAnimation(enterLeftToRightAnim);
                advFlipper.setOutAnimation(exitLeftToRightAnim);
                advFlipper.getInAnimation().setAnimationListener(this);
                advFlipper.showPrevious();
                // Stopping and then starting the flip restarts the 4000 ms timer, so the next
                // automatic flip does not follow the swipe at once.
                advFlipper.stopFlipping();
                advFlipper.startFlipping();
                // Puts the auto animations back, so later timed flips slide right-to-left whatever
                // direction the user swiped.
                advFlipper.setInAnimation(enterRightToLeftAutoAnim);
                advFlipper.setOutAnimation(exitRightToLeftAutoAnim);
            } else if (hasMultipleAdv && (deltaX < -100)) {
                advFlipper.setInAnimation(enterRightToLeftAnim);
                advFlipper.setOutAnimation(exitRightToLeftAnim);
                advFlipper.getInAnimation().setAnimationListener(this);
                advFlipper.showNext();
                advFlipper.stopFlipping();
                advFlipper.startFlipping();
                advFlipper.setInAnimation(enterRightToLeftAutoAnim);
                advFlipper.setOutAnimation(exitRightToLeftAutoAnim);
            } else if (Math.abs(deltaX) < 30) {
                try {
                    handleAdvClick((HomePosterAndMaterial) advAdapter
                            .getItem(advFlipper.getDisplayedChild()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (viewPager != null && superListView != null) {
                viewPager.setCanScroll(true);
                superListView.setCanScroll(false);
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
            superListView.setCanScroll(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 处理广告事件
     */
    private void handleAdvClick(HomePosterAndMaterial operationInfo) {
        // Routes by advert type: 1 opens an in-app screen named by the record, 2 shows a dialog, 3
        // opens a URL, and 20 opens the operation screen with the record's id, name and URL. Any
        // other type does nothing.
        switch (operationInfo.getType()) {
            case 1:
                openMaterialAdv(operationInfo);
                break;
            case 2:

                showAdvDialog(operationInfo);

                break;
            case 3:

                openAdvUrl(operationInfo);

                break;
            case 20:
                Intent operationIntent = new Intent(activeContext,
                        OperationManagerActivity.class);
                operationIntent.putExtra("operation_id",
                        operationInfo.getMaterial_operation_id());
                operationIntent.putExtra("operation_name",
                        operationInfo.getMaterial_operation_name());
                operationIntent.putExtra("operation_url",
                        operationInfo.getMaterial_operation_url());
                // The cache-code extra is added only when getOperationResult on this newly
                // constructed instance returns non-null.
                MainActivity mainAct = new MainActivity();
                if (mainAct.getOperationResult() != null) {
                    operationIntent.putExtra("operation_cache_code", mainAct
                            .getOperationResult().getMaterialOperationCacheCode());
                }
                startActivity(operationIntent);
                break;
        }
    }

    /**
     * Reports a click event named after the advert's upper-cased name, then shows an AdvertDialog
     * built from the record.
     */
    private void showAdvDialog(HomePosterAndMaterial operationInfo) {
        WindowHelper
                .reportEvent(context, "CLICK_HOME_ADV_"
                        + operationInfo.getName().toUpperCase());
        Dialog advDialog = new AdvertDialog(context, operationInfo);
        advDialog.show();
    }

    /**
     * advert_activity has the form target@subtype@arg@title. For example,
     * "MaterialCategoryActivity@musicType@5@Pop" starts
     * com.obsavel.videoeditor.activity.MaterialCategoryActivity with pushOpen=true,
     * category_type=5 and categoryTitle="Pop". Every exception is caught at the end, so a bad
     * record only logs a warning.
     */
    private void openMaterialAdv(HomePosterAndMaterial operationInfo) {
        try {
            WindowHelper.reportEvent(context,
                    "CLICK_MATERIAL_ADV_" + operationInfo.getName().toUpperCase());
            Intent intent = new Intent();
            String temp[];
            // An empty target returns without launching anything, but the click event has already
            // been reported.
            if (TextUtils.isEmpty(operationInfo.getAdvert_activity())) {
                return;
            }
            // Without "@", the whole string is the target and no extras are added.
            if (operationInfo.getAdvert_activity().contains("@")) {
                temp = operationInfo.getAdvert_activity().split("@");
            } else {
                temp = new String[1];
                temp[0] = operationInfo.getAdvert_activity();
            }
            // A target starting with "com." is used as a full class name. Anything else is
            // resolved inside com.obsavel.videoeditor.activity.
            if (temp[0].startsWith("com.")) {
                intent.setClassName(context, temp[0]);
            } else {
                intent.setClassName(context,
                        "com.obsavel.videoeditor.activity." + temp[0]);
            }
            // The second segment picks the extras. The fixed categoryIndex values match those in
            // onItemClick: theme 0, music 1, fx 2, textStyle 3, gif 4, sticker 5, audio or sound
            // 6, font 7. Subtypes not listed here launch the target with no extras.
            if (temp.length > 1) {
                Bundle mBundle = new Bundle();
                if ("contest".equals(temp[1])) {
                    // Unless the locale tag is exactly "zh-CN" or starts with "ar", this posts
                    // event 11 to the EventBus and returns without launching. For the locales it
                    // allows, the target launches with no extras. A tag shorter than two
                    // characters makes substring throw, and the outer catch absorbs that.
                    if (!"zh-CN".equals(DeviceUtil.getLocaleTag(context))
                            && !"ar".equals(DeviceUtil.getLocaleTag(context)
                            .substring(0, 2))) {
                        EventBus.getInstance().post(11, null);
                        return;
                    }
                } else if ("feature".equals(temp[1])) {
                    if (!"zh-CN".equals(DeviceUtil.getLocaleTag(context))
                            && !"ar".equals(DeviceUtil.getLocaleTag(context)
                            .substring(0, 2))) {
                        EventBus.getInstance().post(12, null);
                        return;
                    }
                } else if ("theme".equalsIgnoreCase(temp[1])) {
                    mBundle.putInt("categoryIndex", 0);
                    mBundle.putString("categoryTitle",
                            getString(R.string.material_category_theme));
                    intent.putExtras(mBundle);
                } else if ("audio".equalsIgnoreCase(temp[1])
                        || "sound".equalsIgnoreCase(temp[1])) {
                    mBundle.putInt("categoryIndex", 6);
                    mBundle.putString("categoryTitle",
                            getString(R.string.material_category_audio));
                    intent.putExtras(mBundle);
                } else if ("audioType".equalsIgnoreCase(temp[1])
                        || "soundType".equalsIgnoreCase(temp[1])) {
                    mBundle.putBoolean("pushOpen", true);
                    // The third segment must be an integer. If it is missing or not numeric,
                    // parseInt or the array access throws, and the outer catch stops the launch.
                    // The fourth segment, the title, is optional and defaults to "".
                    mBundle.putInt("category_type", Integer.parseInt(temp[2]));
                    mBundle.putString(
                            "categoryTitle",
                            temp.length > 3 ? temp[3] : "");
                    intent.putExtras(mBundle);
                } else if ("font".equalsIgnoreCase(temp[1])) {
                    mBundle.putInt("categoryIndex", 7);
                    mBundle.putString("categoryTitle",
                            getString(R.string.material_category_font));
                    intent.putExtras(mBundle);
                } else if ("textStyle".equalsIgnoreCase(temp[1])) {
                    mBundle.putInt("categoryIndex", 3);
                    mBundle.putString("categoryTitle",
                            getString(R.string.config_text_toolbox_effect));
                    intent.putExtras(mBundle);
                } else if ("music".equalsIgnoreCase(temp[1])) {
                    mBundle.putInt("categoryIndex", 1);
                    mBundle.putString("categoryTitle",
                            getString(R.string.toolbox_music));
                    intent.putExtras(mBundle);
                } else if ("musicType".equalsIgnoreCase(temp[1])) {
                    mBundle.putBoolean("pushOpen", true);
                    mBundle.putInt("category_type", Integer.parseInt(temp[2]));
                    mBundle.putString(
                            "categoryTitle",
                            temp.length > 3 ? temp[3] : "");
                    intent.putExtras(mBundle);
                } else if ("fx".equalsIgnoreCase(temp[1])) {
                    mBundle.putInt("categoryIndex", 2);
                    mBundle.putString("categoryTitle",
                            getString(R.string.editor_fx));
                    intent.putExtras(mBundle);
                } else if ("fxType".equalsIgnoreCase(temp[1])) {
                    mBundle.putBoolean("pushOpen", true);
                    mBundle.putInt("category_type", Integer.parseInt(temp[2]));
                    mBundle.putString(
                            "categoryTitle",
                            temp.length > 3 ? temp[3] : "");
                    intent.putExtras(mBundle);
                } else if ("sticker".equalsIgnoreCase(temp[1])) {
                    mBundle.putInt("categoryIndex", 5);
                    mBundle.putString("categoryTitle",
                            getString(R.string.material_category_sticker));
                    intent.putExtras(mBundle);
                } else if ("gif".equalsIgnoreCase(temp[1])) {
                    mBundle.putInt("categoryIndex", 4);
                    mBundle.putString("categoryTitle",
                            getString(R.string.config_text_toolbox_gip));
                    intent.putExtras(mBundle);
                } else if ("url".equalsIgnoreCase(temp[1])) {
                    // The third segment, or "" when it is absent, is passed to the target as the
                    // "url" extra.
                    mBundle.putString("url", temp.length > 2 ? temp[2] : "");
                    intent.putExtras(mBundle);
                }
            }
            // A bare "MaterialActivity" target is this same screen, so nothing is started; only
            // the bundle built above is discarded.
            if ("MaterialActivity".equals(temp[0])) {
                return;
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Any launch failure ends here, including an unknown class name or a bad numeric
            // segment. The warning is logged with the package-prefixed target string, whatever
            // prefix was actually used.
            Logger.warn(
                    "xxw3",
                    "com.obsavel.videoeditor.activity."
                            + operationInfo.getAdvert_activity()
                            + " There is no(路径不存在)");
            e.printStackTrace();
        }
    }

    /**
     * Reports the click, then opens the trimmed advert_url with ACTION_VIEW. A null URL, or no
     * activity able to handle the URI, throws and is caught here.
     */
    private void openAdvUrl(HomePosterAndMaterial operationInfo) {
        try {
            WindowHelper.reportEvent(context,
                    "CLICK_HOME_ADV_" + operationInfo.getName().toUpperCase());
            Uri advertUrl = Uri.parse(operationInfo.getAdvert_url().trim());
            Intent advertIntent = new Intent();
            advertIntent.setAction(Intent.ACTION_VIEW);
            advertIntent.setData(advertUrl);
            startActivity(advertIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, because it looks up views in that layout. onResume needs
     * superListView to be set before it calls loadCategories. The no-data layout starts hidden.
     */
    public void initToolbarAndList() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.material_new_shop_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        superListView = (VSContestSuperListview) findViewById(R.id.superlistview);
        superListView.setRefreshingColor(getResources().getColor(
                R.color.orange), getResources()
                .getColor(R.color.blue), getResources().getColor(
                R.color.green),getResources().getColor(R.color.red));
        superListView.setOnItemClickListener(this);

        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * Order matters here. handler and context are set before anything that uses them, and
     * powerType is read from the "type" extra before onResume checks it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material);

        handler = new Handler();
        context = this;

        powerType = this.getIntent().getStringExtra("type");

        initToolbarAndList();

        IntentFilter batteryDischargingFilter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver only returns the current sticky battery intent, without
        // registering anything. The charging status read from it is only logged.
        Intent batteryDischaringInentent = context.registerReceiver(null,
                batteryDischargingFilter);
        if (batteryDischaringInentent != null) {
            int status = batteryDischaringInentent.getIntExtra(
                    BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            Logger.debug("MaterialActivity", "status==" + status);
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                Logger.debug("MaterialActivity", "打开界面");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        Logger.info("MaterialActivity", "MaterialActivity requestCode:"
                + requestCode + "  resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, i);
    }

    /**
     * Pairs with the unregister in onDestroy: the "ad_up" receiver is registered each time the
     * activity starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ad_up");
        context.registerReceiver(batteryReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing powerType prevents this instance from showing the power dialog or taking the
        // exit path later.
        powerType = "";
        try
        {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so the call is wrapped to keep teardown going.
            context.unregisterReceiver(batteryReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }

        Logger.debug("MaterialActivity", "onDestroy");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug("MaterialActivity", "onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        WindowHelper.clearCache(this);
        Logger.debug("MaterialActivity", "onPause");

    }

    @Override
    protected void onResume() {
        super.onResume();
        WindowHelper.resetState(this);
        // Categories are rebuilt on every resume, and the power dialog check follows.
        loadCategories();

        // Runs only when the launching intent carried type "power". The flag is set before the
        // dialog is built, so a failed or null dialog is still not retried on later resumes.
        if (!TextUtils.isEmpty(powerType) && "power".equals(powerType)) {
            if (powerDialogShown == false) {
                powerDialogShown = true;
                if (powerDialog == null) {
                    // Built lazily once and kept in powerDialog. It is shown only if it is not
                    // already on screen.
                    powerDialog = DialogUtils.showAboutDialog(this, getResources().getDrawable(R.drawable.bg_vipunlocked),
                            getResources().getString(R.string.power_unlock_succ), getResources().getString(R.string.power_unlock_pro_material), null);
                }
                if (powerDialog != null && !powerDialog.isShowing()) {
                    powerDialog.show();
                }
            }

        }

    }

    @Override
    public void onBackPressed() {
        // The stored running flag is compared as the string "false". When it matches, the "power"
        // launch ends the whole process with System.exit(0). Every other launch opens MainActivity
        // before finishing. In all other cases the activity simply finishes.
        if ("false".equals(AppPrefs.getAppRunningFlag(this))) {
            if (!TextUtils.isEmpty(powerType) && "power".equals(powerType)) {
                System.exit(0);
                return;
            }
            Intent newintent = new Intent();
            newintent.setClass(this, MainActivity.class);
            startActivity(newintent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through the same branching as the system back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the shared list first, so repeated resumes do not append duplicates. It then rebuilds
     * the nine name and icon entries at the same indices as categoryHandler. It passes false where
     * the broadcast path passes true, and re-attaches the adapter each time.
     */
    private void loadCategories() {
        if (categoryNames != null) {
            categoryNames.clear();
        }
        categoryNames.add("tips");
        categoryNames.add(getString(R.string.material_category_theme));
        categoryNames.add(getString(R.string.toolbox_music));
        categoryNames.add(getString(R.string.editor_fx));
        categoryNames.add(getString(R.string.config_text_toolbox_effect));
        categoryNames.add(getString(R.string.config_text_toolbox_gip));
        categoryNames.add(getString(R.string.material_category_sticker));
        categoryNames.add(getString(R.string.material_category_audio));
        categoryNames.add(getString(R.string.material_category_font));
        ArrayList<Object> imgList = new ArrayList<Object>();
        imgList.add(0);
        imgList.add(R.drawable.img_material_theme_new);
        imgList.add(R.drawable.img_material_music_new);
        imgList.add(R.drawable.img_material_fx);
        imgList.add(R.drawable.img_material_subtitle_new);
        imgList.add(R.drawable.img_material_gif_new);
        imgList.add(R.drawable.img_material_sticker_new);
        imgList.add(R.drawable.img_material_audio_new);
        imgList.add(R.drawable.img_material_font_new);
        if (categoryAdapter == null) {
            categoryAdapter = new MaterialCategoryAdapter(context, this);
        }
        categoryAdapter.setData(categoryNames, imgList, false);
        superListView.setAdapter(categoryAdapter);
    }

    /**
     * The category is found by comparing the localized title at the clicked position, so titles
     * must stay distinct from each other and from "tips" and "ad". For each match, the
     * categoryIndex sent is the list position minus one: theme at position 1 sends 0, and font at
     * position 8 sends 7.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 is the tips row and does not open a category.
        if (position == 0) {
            return;
        }
        if ("tips".equals(categoryNames.get(position))) {
            return;
        }
        if ("ad".equals(categoryNames.get(position))) {
            return;
        }
        Bundle mBundle = new Bundle();
        if (categoryNames.get(position).equals(
                getString(R.string.material_category_theme))) {
            WindowHelper.reportEvent(this, "CLICK_MATERIAL_THEME");
            // The stored version code only ever increases. If the control's value is 7 and the
            // stored value is 5, it becomes 7. If the stored value is 9, it stays 9. The other
            // categories follow the same pattern with their own codes.
            if (MaterialUpdateControl.themeVerCode > UserInfoPrefs.getThemeVerCode(context)) {
                UserInfoPrefs.setThemeVerCode(context, MaterialUpdateControl.themeVerCode);
            }
            mBundle.putInt("categoryIndex", 0);
            mBundle.putString("categoryTitle",
                    getString(R.string.material_category_theme));
        }

        else if (categoryNames.get(position).equals(
                getString(R.string.editor_fx))) {
            WindowHelper.reportEvent(this, "CLICK_MATERIAL_FX_SOUND");

            if (MaterialUpdateControl.fxVerCode > UserInfoPrefs.getFxVerCode(context)) {
                UserInfoPrefs.setFxVerCode(context, MaterialUpdateControl.fxVerCode);
            }
            mBundle.putInt("categoryIndex", 2);
            mBundle.putString("categoryTitle",
                    getString(R.string.editor_fx));

        }

        else if (categoryNames.get(position).equals(
                getString(R.string.toolbox_music))) {
            WindowHelper.reportEvent(this, "CLICK_MATERIAL_MUSIC");
            if (MaterialUpdateControl.musicVerCode > UserInfoPrefs.getMusicVerCode(context)) {
                UserInfoPrefs.setMusicVerCode(context, MaterialUpdateControl.musicVerCode);
            }
            mBundle.putInt("categoryIndex", 1);
            mBundle.putString("categoryTitle",
                    getString(R.string.toolbox_music));
        }

        else if (categoryNames.get(position).equals(
                getString(R.string.config_text_toolbox_effect))) {
            WindowHelper.reportEvent(this, "CLICK_MATERIAL_TEXT_STYLE");
            if (MaterialUpdateControl.subtitleVerCode > UserInfoPrefs.getSubtitleVerCode(context)) {
                UserInfoPrefs.setSubtitleVerCode(context, MaterialUpdateControl.subtitleVerCode);
            }
            mBundle.putInt("categoryIndex", 3);
            mBundle.putString("categoryTitle",
                    getString(R.string.config_text_toolbox_effect));
        } else if (categoryNames.get(position).equals(
                getString(R.string.config_text_toolbox_gip))) {
            WindowHelper.reportEvent(this, "CLICK_MATERIAL_TEXT_GIPHY");
            // The GIF entry updates the subtitle version code, the same one the text-style entry
            // uses. The font entry updates no version code at all.
            if (MaterialUpdateControl.subtitleVerCode > UserInfoPrefs.getSubtitleVerCode(context)) {
                UserInfoPrefs.setSubtitleVerCode(context, MaterialUpdateControl.subtitleVerCode);
            }
            mBundle.putInt("categoryIndex", 4);
            mBundle.putString("categoryTitle",
                    getString(R.string.config_text_toolbox_gip));
        }

        else if (categoryNames.get(position).equals(
                getString(R.string.material_category_sticker))) {
            WindowHelper.reportEvent(this, "CLICK_MATERIAL_STICKER");
            if (MaterialUpdateControl.stickerVerCode > UserInfoPrefs.getStickerVerCode(context)) {
                UserInfoPrefs.setStickerVerCode(context, MaterialUpdateControl.stickerVerCode);
            }
            mBundle.putInt("categoryIndex", 5);
            mBundle.putString("categoryTitle",
                    getString(R.string.material_category_sticker));
        }

        else if (categoryNames.get(position).equals(
                getString(R.string.material_category_audio))) {
            WindowHelper.reportEvent(this, "CLICK_MATERIAL_AUDIO");
            if (MaterialUpdateControl.soundVerCode > UserInfoPrefs.getSoundVerCode(context)) {
                UserInfoPrefs.setSoundVerCode(context, MaterialUpdateControl.soundVerCode);
            }
            mBundle.putInt("categoryIndex", 6);
            mBundle.putString("categoryTitle",
                    getString(R.string.material_category_audio));
        }

        else if (categoryNames.get(position).equals(
                getString(R.string.material_category_font))) {
            WindowHelper.reportEvent(this, "CLICK_MATERIAL_FONT");
            mBundle.putInt("categoryIndex", 7);
            mBundle.putString("categoryTitle",
                    getString(R.string.material_category_font));
            Logger.info("",
                    "7===MaterialCategoryActivity.CATEGORY_INDEX_FONT");
        }
        // The power type is attached on every path, even when it is null or no title matched. A
        // non-matching title therefore launches the category screen with only this extra.
        mBundle.putString("powertype", powerType);
        ActivityLauncher.openMaterialCategory(this, mBundle);
    }
}
