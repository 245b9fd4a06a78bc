/*
 * Drives the home screen's paged center area: page 0 is a grid of four action tiles (image editing
 * chooser, materials, studio or a featured gift slot, an external app), and each later page shows
 * up to four entries from the application's homeAppList. The constructor sizes icons from the
 * screen width, fixes the page count from the list size, and decides once whether the featured
 * slot is shown (not for the pro package or a Play subscription). createView installs a fresh
 * GridLayout adapter for each page; page-0 tile clicks go to onActionClick, and app tiles open the
 * app's store or click URL. Page 0 also starts the materials-tile swap animation, which loops
 * until the effects tile is clicked, and the gift icon shake, which runs at most once per adapter.
 */
package app.editor.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.ads.NativeAd;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.MaterialActivity;
import com.obsavel.videoeditor.activity.MyStudioActivity;
import com.obsavel.videoeditor.ads.FaceBookAdPopHome;
import com.obsavel.videoeditor.tool.FacebookAdPopup;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.view.GridLayout;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.prefs2.UserInfoPrefs;
import app.util.ImageLoaderUtil;
import app.util.CameraUtil;
import app.util.NetworkUtil;
import app.util.Stats;

import org.json.JSONObject;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import android.widget.Toast;

/**
 * As a RecyclingPagerAdapter, createView may receive a recycled page view, which is reused through
 * its ItemHolder tag.
 */
public class HomeCenterAdapter extends RecyclingPagerAdapter {
    /**
     * A single LayoutParams instance is shared by every tile view that receives it, so changing it
     * affects all of them.
     */
    private FrameLayout.LayoutParams iconLayoutParams = null;
    private int iconSize = 0;
    private int iconPadding = 0;
    /**
     * Shared the same way as iconLayoutParams, for the small gift and center icons.
     */
    private FrameLayout.LayoutParams giftLayoutParams = null;
    private int giftSize = 0;

    private FragmentActivity activity;
    private LayoutInflater inflater;
    private HomeActionListener actionListener;

    /**
     * Parallel arrays indexed by the page-0 slot i: the featured set is used when showFeatured is
     * on and the user has no subscription, the studio set otherwise; the two sets differ only in
     * slot 2.
     */
    private int[] featuredIcons = {R.drawable.home_btn_slideshow, R.drawable.bg_home_shootvideo_lite, R.drawable.home_btn_featureapp1, R.drawable.home_btn_gifguru};
    private int[] studioIcons = {R.drawable.home_btn_slideshow, R.drawable.bg_home_shootvideo_lite, R.drawable.home_btn_mystudio, R.drawable.home_btn_gifguru};
    /**
     * Title arrays must keep the same length and order as the icon arrays, since getItemView
     * indexes both with the same i.
     */
    private int[] featuredTitles = {R.string.home_photo_movie, R.string.editor_fx, R.string.home_featured_app, R.string.home_gifguru};
    private int[] studioTitles = {R.string.home_photo_movie, R.string.editor_fx, R.string.home_my_studio, R.string.home_gifguru};

    /**
     * Set once in the constructor; getItemView also rechecks the Play subscription on each bind,
     * so a later subscription switches tiles even while this stays true.
     */
    private boolean showFeatured = false;
    /**
     * Latches on the first accepted startShakeAnimation call so the shake runs at most once per
     * adapter instance.
     */
    private boolean shakeStarted = false;

    /**
     * Set by createView for page 0 when the featured slot is shown; startShakeAnimation does
     * nothing until then.
     */
    private ImageView giftIcon;
    private TranslateAnimation shakeAnimation = null;
    /**
     * Static, so it is built on first construction and then shared by every adapter instance.
     */
    private static com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    /**
     * Static and public, so the value chosen by slot 2 persists across adapter instances; it stays
     * empty until slot 2 is first clicked.
     */
    public static String lastLoadType = "";
    /**
     * Holds the latest swap animation so a later bind can cancel it once the effects tile has been
     * clicked.
     */
    private AnimatorSet animatorSet;

    public HomeCenterAdapter(FragmentActivity activity, HomeActionListener actionListener, boolean change_theme) {
        // With a null activity the constructor returns early, leaving every field at its default,
        // including itemCount 0.
        if (activity == null) {
            return;
        }
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        this.actionListener = actionListener;
        // One page for the actions plus one per four listed apps; columnCount is already 4 here
        // because field initializers run before the constructor body. Example: 5 apps give 5/4 + 2
        // = 3 pages (actions, apps 1-4, app 5); 3 apps give 0 + 2 = 2; a null or empty list gives
        // 1.
        if (VideoEditorApplication.getInstance().homeAppList != null && VideoEditorApplication.getInstance().homeAppList.size() != 0)
            itemCount = VideoEditorApplication.getInstance().homeAppList.size() / columnCount + 1 + 1;
        else
            itemCount = 1;
        // The +2 above counts a partial last page; an exact multiple of four has none, so one page
        // is dropped. Example: 8 apps give 8/4 + 2 - 1 = 3 pages.
        if (VideoEditorApplication.getInstance().homeAppList != null && VideoEditorApplication.getInstance().homeAppList.size() >= columnCount
                && VideoEditorApplication.getInstance().homeAppList.size() % columnCount == 0) {
            itemCount = itemCount - 1;
        }
        Logger.debug("HomeCenterViewAdapter", itemCount + "");
        // Sizes below scale from a 1080-pixel reference width.
        int screenWidth = VideoEditorApplication.getScreenSize(activity, true);
        // Small screens (width at most 320 and height at most 480) get 150/1080 of the width,
        // others 185/1080; with integer division a 320 width gives 44 and a 1080 width gives 185.
        if (screenWidth <= 320 && VideoEditorApplication.screenHeight <= 480) {
            iconSize = screenWidth * 150 / 1080;
        } else {
            iconSize = screenWidth * 185 / 1080;
        }
        // Multiplying by zero makes the padding 0 for any width.
        iconPadding = screenWidth * 0 / 1080;
        // The gift icon is 80/1080 of the width, for example 53 pixels on a 720-pixel screen.
        giftSize = screenWidth * 80 / 1080;
        iconLayoutParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        iconLayoutParams.gravity = Gravity.CENTER;
        giftLayoutParams = new FrameLayout.LayoutParams(giftSize, giftSize);
        giftLayoutParams.gravity = Gravity.CENTER;
        if (VideoEditorApplication.isProPackage() || UserInfoPrefs.getGooglePlaySub(activity)) {
            showFeatured = false;
        } else {
            showFeatured = true;
        }

        if (imageOptions == null) {
            imageOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.homead_img_loading, true, true, true);
        }
    }

    /**
     * Alternates two stacked icons: view1 scales up from zero over 1500 ms with overshoot and is
     * then hidden while view2 shows, then view2 scales up and the pair is swapped back. Does
     * nothing before KitKat or when either view is null.
     */
    private void animateSwap(final View view1, final View view2) {
        if (!CameraUtil.isKitKatOrLater()) {
            return;
        }
        if (view1 == null || view2 == null) {
            return;
        }
        final ObjectAnimator out;
        out = ObjectAnimator.ofPropertyValuesHolder(view1, PropertyValuesHolder.ofFloat("scaleX", 0f, 1f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1f, 1f));
        out.setDuration(1500);
        out.setInterpolator(new OvershootInterpolator());
        out.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Swapping at the end of each phase leaves exactly one of the two icons visible
                // between phases.
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.VISIBLE);
            }
        });
        final ObjectAnimator in;
        in = ObjectAnimator.ofPropertyValuesHolder(view2, PropertyValuesHolder.ofFloat("scaleX", 0f, 1f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1f, 1f));
        in.setDuration(1500);
        in.setInterpolator(new OvershootInterpolator());
        in.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view2.setVisibility(View.GONE);
                view1.setVisibility(View.VISIBLE);
            }
        });
        // Replaces any earlier set in the field, so only the latest swap can be cancelled from
        // getItemView.
        animatorSet = new AnimatorSet();
        // The view2 phase plays after the view1 phase, so one full cycle takes 3000 ms.
        animatorSet.play(in).after(out);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // A cancel restores view1 as the visible icon; runOnUiThread keeps the visibility
            // change on the UI thread.
            @Override
            public void onAnimationCancel(Animator animation) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view2.setVisibility(View.GONE);
                        view1.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarts the whole set after each cycle until the effects tile has been clicked
                // (onActionClick slot 1 stores that preference); until then the swap keeps
                // looping.
                if (!UserInfoPrefs.getClickMainEffects(activity)) {
                    animatorSet.start();
                }
            }
        });
    }

    /**
     * Shakes the gift icon once per adapter; giftIcon must already be set by createView, or the
     * call returns without latching.
     */
    public void startShakeAnimation() {
        if (shakeStarted) {
            return;
        }
        if (giftIcon == null) {
            return;
        }
        shakeStarted = true;
        // new Handler() binds to the calling thread's looper, so the caller needs one; the delayed
        // run then touches giftIcon on that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Moves the icon on the Y axis from its place up to 8% of the parent's height.
                shakeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -0.08f);
                shakeAnimation.setDuration(600);
                shakeAnimation.setStartTime(0);
                // Five repeats in REVERSE mode give six 600 ms passes, 3.6 s in total, and the
                // last pass runs in reverse, so the icon ends where it started.
                shakeAnimation.setRepeatCount(5);
                shakeAnimation.setRepeatMode(Animation.REVERSE);
                giftIcon.startAnimation(shakeAnimation);
            }
        }, 300);
    }

    /**
     * Maps a page-0 slot to its action; v is the tapped tile layout and is searched for that
     * slot's child views. Slots outside 0-3 do nothing.
     */
    public void onActionClick(View v, int pos) {
        String load_type = "";
        // An empty JSON object passed as the statistics payload.
        JSONObject obj = new JSONObject();
        Intent intent;
        intent = new Intent();
        switch (pos) {
            case 0:
                // Opens the chooser in image mode with the bottom bar shown.
                intent.setClass(activity, EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                load_type = "image";
                intent.putExtra("load_type", load_type);
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_photo");
                intent.putExtra("editor_mode", "editor_mode_pro");
                activity.startActivity(intent);
                break;

            case 1:
                // Storing this click stops animateSwap from restarting its loop and makes later
                // binds cancel a running swap.
                UserInfoPrefs.setClickMainEffects(activity, true);
                ImageView centerIcon = v.findViewById(R.id.iv_item_center);
                ImageView centerIcon1 = v.findViewById(R.id.iv_item_center_1);
                // Pins the static icon visible, whatever phase the swap animation stopped in.
                centerIcon.setVisibility(View.VISIBLE);
                centerIcon1.setVisibility(View.GONE);

                Stats.onEvent("点击素材商店", obj);
                //如果为最新，则隐藏最新ImageView
                if (AppPrefs.isHomeMaterialTipShown(VideoEditorApplication.getInstance())) {
                    // Clearing the stored flag keeps this branch from running again on later
                    // clicks.
                    AppPrefs.setHomeMaterialTipShown(VideoEditorApplication.getInstance(), false);
                    v.findViewById(R.id.grid_new).setVisibility(View.GONE);
                }
                WindowHelper.reportEvent(activity, "UBA_HOMEPAGE_CLICK_MATERIALSTORE");
                WindowHelper.reportEvent(activity, "CLICK_MAINMENU_MATERIALDOWNLOAD");

                intent = new Intent(activity, MaterialActivity.class);
                activity.startActivity(intent);
                break;
            case 2:
                Stats.onEvent("点击我的工作室", obj);
                // lastLoadType is static, so the premium flag is set only on the first slot-2
                // click across all adapter instances, not on every click.
                if (!lastLoadType.equals("image/video")) {
                    lastLoadType = "image/video";
                    MainActivity.isPremiumFlag = true;
                }
                WindowHelper.reportEvent(activity, "UBA_HOMEPAGE_CLICK_MYSTUDIO");
                WindowHelper.reportEvent(activity, "CLICK_MAINMENU_MYSTUDIO");
                intent.setClass(activity, MyStudioActivity.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", lastLoadType);
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor");
                activity.startActivity(intent);
                break;
            case 3: {
                try {
                    WindowHelper.reportEvent(activity, "UBA_HOMEPAGE_CLICK_GIFMAKER");
                    // Opens the app if it is installed; otherwise builds a VIEW intent for its
                    // store listing, using the Play Store app when it is installed and a market:
                    // URI when it is not.
                    Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.obsavel.gifguru");
                    if (launchIntent == null) {
                        WindowHelper.reportEvent(activity, "CLICK_GALLERY_DOWNLOAD");
                        launchIntent = new Intent();
                        launchIntent.setAction(Intent.ACTION_VIEW);
                        if (VideoEditorApplication.isGooglePlayInstalled()) {
                            launchIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                            launchIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obsavel.gifguru&referrer=utm_source%3Dvideoshow_tools"));
                        } else {
                            launchIntent.setData(Uri.parse("market://details?id=com.obsavel.gifguru"));
                        }
                    }
                    activity.startActivity(launchIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Number of pager pages, fixed in the constructor.
     */
    private int itemCount = 0;
    /**
     * Makes getCount send its blank-or-show report only on its first call per adapter.
     */
    private boolean countReported = false;

    @Override
    public int getCount() {
        if (!countReported) {
            countReported = true;
            // One page or fewer means no listed apps are shown, so the blank event is reported.
            if (itemCount <= 1) {
                WindowHelper.reportEvent(activity, "ADS_MY_SELF_HOME_BLANK");
            } else {
                WindowHelper.reportEvent(activity, "ADS_MY_SELF_HOME_SHOW");
            }
        }
        return itemCount;
    }

    /**
     * Tiles per page; the paging arithmetic in getItemView uses a literal 4 and has to match this
     * value.
     */
    private int columnCount = 4;

    @Override
    public View createView(final int position, View itemView, ViewGroup viewGroup) {
        Logger.debug("homeBanner", "updata getView");
        View item = null;

        ItemHolder ih = null;

        if (itemView == null) {
            ih = new ItemHolder();
            // Inflated without a parent; the pager attaches the returned view itself.
            item = inflater.inflate(R.layout.item_home_center_new, null);
            ih.gridLayout = item.findViewById(R.id.home_gridlayout);

            item.setTag(ih);
        } else {
            ih = (ItemHolder) itemView.getTag();
            item = itemView;
        }

        ih.gridLayout.setGridAdapter(new GridLayout.GridAdapter() {
            @Override
            public int getCount() {
                // Both page-0 icon sets have four entries, so every page reports four tiles; app
                // pages hide slots past the end of the list.
                if (position == 0) {
                    return showFeatured && !UserInfoPrefs.getGooglePlaySub(activity)
                            ? featuredIcons.length : studioIcons.length;
                }
                return featuredIcons.length;
            }

            @Override
            public View getItemView(final int i) {
                Logger.debug("HomeCenterViewAdapter", i + "=====" + itemCount);
                // Each tile is inflated anew on every call; nothing inside the grid is recycled.
                final ViewGroup view_item = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.actions_item_new, null);
                ImageView centerIcon = view_item.findViewById(R.id.iv_item_center);
                ImageView centerIcon1 = view_item.findViewById(R.id.iv_item_center_1);
                LinearLayout item = (LinearLayout) view_item.findViewById(R.id.ll_action_item);
                FrameLayout grid = (FrameLayout) view_item.findViewById(R.id.f_grid_new);
                // The shared icon params give these frames the same square size as the icon.
                grid.setLayoutParams(iconLayoutParams);
                FrameLayout f_grid_gift = (FrameLayout) view_item.findViewById(R.id.f_grid_gift_new);
                f_grid_gift.setLayoutParams(iconLayoutParams);
                FrameLayout fl_homead_icon_ad = (FrameLayout) view_item.findViewById(R.id.fl_homead_icon_ad);
                fl_homead_icon_ad.setLayoutParams(iconLayoutParams);
                FrameLayout giftLayout = (FrameLayout) view_item.findViewById(R.id.fl_gift_layout);
                ImageView gift_new = (ImageView) view_item.findViewById(R.id.grid_gift_new);
                ImageView im_homead_icon_ad = (ImageView) view_item.findViewById(R.id.im_homead_icon_ad);
                ImageView iv = (ImageView) view_item.findViewById(R.id.grid_iv);
                iv.setLayoutParams(iconLayoutParams);
                iv.setPadding(iconPadding, 0, iconPadding, iconPadding);
                ImageView iv_gift = (ImageView) view_item.findViewById(R.id.grid_iv_gift);
                iv_gift.setLayoutParams(giftLayoutParams);
                iv_gift.setPadding(0, 0, 0, 0);
                centerIcon.setLayoutParams(giftLayoutParams);
                centerIcon.setPadding(0, 0, 0, 0);
                centerIcon1.setLayoutParams(giftLayoutParams);
                centerIcon1.setPadding(0, 0, 0, 0);
                ImageView ngv = (ImageView) view_item.findViewById(R.id.grid_new);
                TextView tv = (TextView) view_item.findViewById(R.id.grid_tv);
                // The slot index is stored as the tag so click handlers can recover which tile was
                // tapped.
                item.setTag(i);
                // Ad badges are hidden on the action page and the first app page by default; on
                // app pages the is_ad check below decides for slots within the list.
                if (position == 0 || position == 1) {
                    fl_homead_icon_ad.setVisibility(View.GONE);
                } else {
                    fl_homead_icon_ad.setVisibility(View.VISIBLE);
                }
                //显示新的
                if (position == 0) {

                    // Slot 1 shows the materials icon; the swap with the text icon runs only until
                    // the effects tile is first clicked, after which any running swap is
                    // cancelled.
                    if (i == 1) {
                        centerIcon.setImageResource(R.drawable.home_btn_materialstore_1);
                        centerIcon1.setImageResource(R.drawable.ic_item_text_lite);
                        centerIcon.setVisibility(View.VISIBLE);
                        centerIcon1.setVisibility(View.GONE);
                        //标记第一次点击显示字体
                        boolean frist = UserInfoPrefs.getClickMainEffects(activity);
                        if (!frist) {
                            animateSwap(centerIcon, centerIcon1);
                        } else {
                            if (animatorSet != null && animatorSet.isRunning()) {
                                animatorSet.cancel();
                            }
                        }
                    }

                    // With the featured slot shown, tile 2 gets no click handler on the tile
                    // itself; its gift layout gets one further down.
                    if (showFeatured && !UserInfoPrefs.getGooglePlaySub(activity)) {
                        if (i == 2) {
                        } else {
                            iv_gift.setVisibility(View.GONE);
                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int index = Integer.parseInt(view.getTag().toString());
                                    onActionClick(view, index);
                                }
                            });
                        }
                    } else {
                        iv_gift.setVisibility(View.GONE);
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int index = Integer.parseInt(view.getTag().toString());
                                onActionClick(view, index);
                            }
                        });
                    }
                    f_grid_gift.setVisibility(View.GONE);
                    if (showFeatured && !UserInfoPrefs.getGooglePlaySub(activity)) {
                        iv.setImageResource(featuredIcons[i]);
                        tv.setText(activity.getResources().getString(featuredTitles[i]));
                    } else {
                        iv.setImageResource(studioIcons[i]);
                        tv.setText(activity.getResources().getString(studioTitles[i]));
                    }
                    // The new badge is tagged per slot and hidden on every bind.
                    ngv.setTag("ic_new" + i);
                    ngv.setVisibility(View.GONE);
                    // Each page-0 tile bind reports the featured area as hidden to the listener.
                    actionListener.setFeaturedVisible(false);
                    if (showFeatured && !UserInfoPrefs.getGooglePlaySub(activity)) {
                        if (i == 2) {
                            iv_gift.setVisibility(View.VISIBLE);
                            giftLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // appFeaturedStatus selects the gift action: 1 only reports
                                    // the click, -1 shows a toast when offline, 0 shows a native
                                    // ad popup if one is loaded or otherwise broadcasts a request
                                    // for the premium screen; other values do nothing.
                                    if (VideoEditorApplication.appFeaturedStatus == 1) {
                                        WindowHelper.reportEvent(activity, "UBA_HOMEPAGE_CLICK_FEATUREDAPPS");
                                    } else if (VideoEditorApplication.appFeaturedStatus == -1) {
                                        if (!NetworkUtil.isNetworkAvailable(activity)) {
                                            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                                        }
                                    } else if (VideoEditorApplication.appFeaturedStatus == 0) {
                                        if (FaceBookAdPopHome.getInstace().isLoaded()) {
                                            WindowHelper.reportEvent(activity, "UBA_HOMEPAGE_CLICK_FACEBOOK");
                                            NativeAd ad = FaceBookAdPopHome.getInstace().getNextNativeAd();
                                            FacebookAdPopup mNativeAdPopupWindow = new FacebookAdPopup(activity,
                                                    ad);
                                            mNativeAdPopupWindow.showAtLocation((View) view_item.findViewById(R.id.f_grid_new),
                                                    Gravity.CENTER_VERTICAL, 0, 0);
                                        } else {
                                            WindowHelper.reportEvent(activity, "UBA_HOMEPAGE_CLICK_BUTPRO");
                                            Intent premium_intent = new Intent("action_premium_fragment");
                                            activity.sendBroadcast(premium_intent);
                                        }
                                    }
                                }
                            });
                        } else {
                            item.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Linear index of this slot in homeAppList: page 1 covers 0-3, page 2 covers
                    // 4-7 and so on; for example page 2, slot 1 is index 5. Slots past the end are
                    // hidden.
                    if ((position - 1) * 4 + i < VideoEditorApplication.getInstance().homeAppList.size()) {
                        VideoEditorApplication.getInstance().displayImage(VideoEditorApplication.getInstance().homeAppList.get((position - 1) * 4 + i).getIcon_url(), iv, R.drawable.homead_img_loading);
                        tv.setText(VideoEditorApplication.getInstance().homeAppList.get((position - 1) * 4 + i).getApp_name());
                        // is_ad equal to 1 shows the ad badge; any other value hides it.
                        if (VideoEditorApplication.getInstance().homeAppList.get(i + (position - 1) * 4).getIs_ad() == 1) {
                            fl_homead_icon_ad.setVisibility(View.VISIBLE);
                        } else {
                            fl_homead_icon_ad.setVisibility(View.GONE);
                        }
                    } else {
                        // Hiding the whole tile keeps the empty slot from being seen or tapped.
                        tv.setVisibility(View.GONE);
                        giftLayout.setVisibility(View.GONE);
                        item.setVisibility(View.GONE);
                    }
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // the tag holds the position on this page; apps are listed four per page
                            int index = (position - 1) * 4 + Integer.parseInt(view.getTag().toString());
                            // The listener is notified before the VIEW intent for the app's click
                            // URL is built.
                            actionListener.onPackageSelected(VideoEditorApplication.getInstance().homeAppList.get(index).getPackage_name());
                            WindowHelper.reportEventWithValue(activity, "ADS_MY_SELF_CLICK", VideoEditorApplication.getInstance().homeAppList.get(index).getPackage_name());
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // Play links open in the Play Store app when it is installed; without
                            // it a market: URI built from the package name is used. Any other URL
                            // is viewed as it is.
                            if (VideoEditorApplication.getInstance().homeAppList.get(index).getClick_url().indexOf("https://play.google.com") > -1) {
                                if (VideoEditorApplication.isGooglePlayInstalled()) {
                                    intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                                    intent.setData(Uri.parse(VideoEditorApplication.getInstance().homeAppList.get(index).getClick_url()));
                                } else {
                                    intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().homeAppList.get(index).getPackage_name()));
                                }
                            } else {
                                intent.setData(Uri.parse(VideoEditorApplication.getInstance().homeAppList.get(index).getClick_url()));
                            }
                            // When no installed activity can handle the URI, the application's
                            // details URL is used instead, without a further check.
                            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                                intent.setData(Uri.parse(VideoEditorApplication.getDetailsUrl()));
                            }
                            activity.startActivity(intent);
                        }
                    });
                    // App tiles never show the gift or new-badge frames.
                    iv_gift.setVisibility(View.GONE);
                    grid.setVisibility(View.GONE);
                    f_grid_gift.setVisibility(View.GONE);
                    iv_gift.setVisibility(View.GONE);
                }

                return view_item;
            }
        });

        // For page 0 with the featured slot, the gift image of the grid's third child is resized
        // and made the shake target, then the listener is told loading has finished.
        if (position == 0) {
            if (showFeatured) {
                ViewGroup view_item = (ViewGroup) ih.gridLayout.getChildAt(2);
                FrameLayout giftLayout = (FrameLayout) view_item.findViewById(R.id.fl_gift_layout);
                giftIcon = (ImageView) view_item.findViewById(R.id.grid_iv_gift);
                giftIcon.setLayoutParams(giftLayoutParams);
                giftIcon.setPadding(0, 0, 0, 0);
                startShakeAnimation();
                actionListener.setLoadingState(false);
            }
        }
        return item;
    }

    /**
     * Kept on the page view's tag so a recycled page finds its grid without another lookup.
     */
    static class ItemHolder {
        private GridLayout gridLayout;
    }

    /**
     * Ignores its argument and returns this, so calls can still be chained.
     */
    public HomeCenterAdapter setLoadingEnabled(boolean enable) {
        return this;
    }


    /**
     * Callbacks to the hosting screen: loading state, the package of a tapped listed app, and
     * visibility of the featured area.
     */
    public interface HomeActionListener {
        public void setLoadingState(boolean enabled);

        public void onPackageSelected(String pack_name);

        public void setFeaturedVisible(boolean vi);
    }
}
