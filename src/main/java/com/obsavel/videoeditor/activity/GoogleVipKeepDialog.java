/*
 * Shows a full-screen retention offer as an activity: it picks a layout by screen width, sizes the
 * card and its six feature rows, plays staggered icon and text animations, and runs a one-day
 * countdown. Tapping the price block resolves a subscription SKU from the stored subscribe config
 * and hands it to PurchaseManager, whose order-created callback leads to onPurchaseSucceeded.
 * Closing by button or back key finishes the activity and posts VipCloseEvent. A successful
 * purchase stores VIP state, broadcasts a list refresh and posts VipBuySuccessEvent. One Handler
 * carries every delayed step and is cleared in onDestroy.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.iwgang.countdownview.CountdownView;

import com.dravelor.recorder.editor.R;
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.ConfigResponse;
import com.obsavel.videoeditor.control.SubscribeConfigControl;
import com.obsavel.videoeditor.tool.DensityUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.RobotoMediumTextView;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

import org.greenrobot.eventbus.EventBus;

import ads.AdConfig;
import analytics.AnalyticsTracker;
import billing.PurchaseManager;
import billing.SkuChecks;
import app.billing.OrderCallback;
import counter.VipBuySuccessEvent;
import counter.VipCloseEvent;
import debug.DebugLog;
import app.prefs2.UserInfoPrefs;
import app.util.DialogUtils;
import app.util.NetworkUtil;
import vip.ActivityUtils;

public class GoogleVipKeepDialog extends BaseActivity {

    @BindView(R.id.cdv_vip_keep_time)
    CountdownView cdvVipKeepTime;
    @BindView(R.id.rl_vip_keep)
    RelativeLayout rlVipKeep;
    @BindView(R.id.ll_vip_keep_ic)
    LinearLayout llVipKeepIc;
    @BindView(R.id.ll_vip_keep_ic2)
    LinearLayout llVipKeepIc2;
    @BindView(R.id.iv_vip_keep_close)
    ImageView ivVipKeepClose;
    @BindView(R.id.rl_vip_1080)
    RelativeLayout rlVip1080;
    @BindView(R.id.iv_vip_1080)
    ImageView ivVip1080;
    @BindView(R.id.tv_vip_keep_1080)
    RobotoMediumTextView tvVipKeep1080;
    @BindView(R.id.rl_vip_no_water)
    RelativeLayout rlVipNoWater;
    @BindView(R.id.iv_vip_no_water)
    ImageView ivVipNoWater;
    @BindView(R.id.tv_vip_keep_water)
    RobotoMediumTextView tvVipKeepWater;
    @BindView(R.id.rl_vip_no_ads)
    RelativeLayout rlVipNoAds;
    @BindView(R.id.iv_vip_no_ads)
    ImageView ivVipNoAds;
    @BindView(R.id.tv_vip_keep_ads)
    RobotoMediumTextView tvVipKeepAds;
    @BindView(R.id.rl_vip_trim)
    RelativeLayout rlVipTrim;
    @BindView(R.id.iv_vip_trim)
    ImageView ivVipTrim;
    @BindView(R.id.tv_vip_keep_trim)
    RobotoMediumTextView tvVipKeepTrim;
    @BindView(R.id.rl_vip_pro_materials)
    RelativeLayout rlVipProMaterials;
    @BindView(R.id.iv_vip_pro_materials)
    ImageView ivVipProMaterials;
    @BindView(R.id.tv_vip_keep_materials)
    RobotoMediumTextView tvVipKeepMaterials;
    @BindView(R.id.rl_vip_more)
    RelativeLayout rlVipMore;
    @BindView(R.id.iv_vip_more)
    ImageView ivVipMore;
    @BindView(R.id.tv_vip_keep_more)
    RobotoMediumTextView tvVipKeepMore;
    @BindView(R.id.tv_vip_text)
    RobotoMediumTextView tvVipText;
    @BindView(R.id.iv_vip_home_banner)
    ImageView ivVipHomeBanner;
    @BindView(R.id.selectPriceRl)
    RelativeLayout rlVipBuyYear;

    /**
     * Set to this activity in onCreate and used as the Context for prefs, analytics, animation
     * loading and dialogs.
     */
    private Context context;
    /**
     * Connection-failure dialog, created lazily by showLoadingDialog and reused on later taps.
     */
    private Dialog dialog;
    /**
     * Created in startAnimations and shared by every delayed runnable in this class; onDestroy
     * empties its queue.
     */
    private Handler handler;
    @BindView(R.id.tv_vip_keep_time_title)
    RobotoRegularTextView tvVipKeepTimeTitle;
    @BindView(R.id.ll_vip_keep)
    RelativeLayout llVipKeep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
        // Screens 1080 px wide or wider get the full layout and narrower ones get the compact
        // layout; every view bound by the binding class must exist in both.
        if (DensityUtil.getScreenWidth(this) >= 1080) {
            setContentView(R.layout.dialog_vip_keep);
        } else {
            setContentView(R.layout.dialog_vip_keep_small_size);
        }
        context = this;
        // Binding must follow setContentView, and the three setup calls after it use bound fields,
        // so this order is required; startAnimations also creates the handler that animateVipItem
        // posts to.
        ButterKnife.bind(this);
        adjustLayoutSize();
        startAnimations();
        startCountdown();
    }

    /**
     * Logs the SKU and reports SUB_FAIL to both analytics sinks under the same event name.
     */
    private void onSubscribeFailed(String skuId) {
        DebugLog.log("========" + "订阅购买失败" + "========" + skuId);
        {
            AnalyticsTracker.getInstance(context).trackEvent(
                    "SUB_FAIL", "挽留框"
            );
            EnjoyStaInternal.getInstance().eventReportNormal("SUB_FAIL");

        }
    }

    /**
     * Shared exit path for the back key and the close button; posting after finish lets EventBus
     * subscribers react to the dismissal.
     */
    private void closeWithEvent() {
        finish();
        EventBus.getDefault().post(new VipCloseEvent());
    }

    private void adjustLayoutSize() {
        int sh = DensityUtil.getScreenHeight(this);
        int sw = DensityUtil.getScreenWidth(this);
        Logger.debug("GoogleVipKeepDialog", "mScreenHeight=" + sh + "==mScreenWeight==" + sw);

        ViewGroup.LayoutParams params = rlVipKeep.getLayoutParams();
        // Card width is 812/1080 of screen width, e.g. 1080 gives 812 px and 720 gives 541 px,
        // because integer division truncates 541.33.
        params.width = sw * 812 / 1080;
        int mScreenWeight = DensityUtil.getScreenWidth(this);
        // Height is four fifths of screen height except on screens exactly 480 px wide, which get
        // nine tenths; e.g. 480×800 gives 720 px and 1080×2340 gives 1872 px.
        if (mScreenWeight >= 1080) {
            if (sh > 2400) {
                params.height = sh * 8 / 10;
            } else {
                params.height = sh * 4 / 5;
            }
        } else if (mScreenWeight == 480) {
            params.height = sh * 9 / 10;
        } else {
            params.height = sh * 4 / 5;
        }
        rlVipKeep.setLayoutParams(params);
        // These params are captured now but applied only inside the layout listener, once measured
        // sizes exist.
        ViewGroup.LayoutParams params1 = rlVip1080.getLayoutParams();
        ViewGroup.LayoutParams params2 = rlVipNoWater.getLayoutParams();
        ViewGroup.LayoutParams params3 = rlVipNoAds.getLayoutParams();
        ViewGroup.LayoutParams params4 = rlVipTrim.getLayoutParams();
        ViewGroup.LayoutParams params5 = rlVipProMaterials.getLayoutParams();
        ViewGroup.LayoutParams params6 = rlVipMore.getLayoutParams();
        ViewGroup.LayoutParams params7 = llVipKeepIc.getLayoutParams();
        ViewGroup.LayoutParams params8 = llVipKeepIc2.getLayoutParams();

        //需要等临时布局
        llVipKeepIc.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // 布局完成 移除监听
                        llVipKeepIc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The listener removes itself first because the setLayoutParams calls
                        // below cause another layout pass that would call it again. Every row and
                        // both icon containers get one third of the container's measured width,
                        // e.g. width 750 gives 250 px each.
                        int height = llVipKeepIc.getWidth();
                        Logger.debug("GoogleVipKeepDialog", "params1==" + height);
                        params1.height = height / 3;
                        rlVip1080.setLayoutParams(params1);

                        params2.height = height / 3;
                        rlVipNoWater.setLayoutParams(params2);

                        params3.height = height / 3;
                        rlVipNoAds.setLayoutParams(params3);

                        params4.height = height / 3;
                        rlVipTrim.setLayoutParams(params4);

                        params5.height = height / 3;
                        rlVipProMaterials.setLayoutParams(params5);

                        params6.height = height / 3;
                        rlVipMore.setLayoutParams(params6);

                        params7.height = height / 3;
                        llVipKeepIc.setLayoutParams(params7);

                        params8.height = height / 3;
                        llVipKeepIc2.setLayoutParams(params8);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back goes through closeWithEvent, so it posts VipCloseEvent as well as finishing.
        closeWithEvent();
    }

    @OnClick({R.id.iv_vip_keep_close, R.id.selectPriceRl})
    public void onViewClicked(View view) {
        // Only the close icon and the price block are wired to this method by the binding class.
        switch (view.getId()) {
            case R.id.iv_vip_keep_close:
                onBackPressed();
                break;
            case R.id.selectPriceRl:
                // Returns early when there is no network or Google Play is missing, showing the
                // connection-failure dialog instead of starting billing.
                if (checkLoginBeforePurchase()) return;

                // A null parse result leaves all three SKUs null and guideType 0.
                ConfigResponse configResponse = SubscribeConfigControl.parseConfigResponse(UserInfoPrefs.getSubscribeConfig(context));
                String mOrdinaryWeek = configResponse != null ? configResponse.ordinaryWeek : null;
                String mOrdinaryMonth = configResponse != null ? configResponse.ordinaryMonth : null;
                String mOrdinaryYear = configResponse != null ? configResponse.ordinaryYear : null;

                boolean emptyWeek = TextUtils.isEmpty(mOrdinaryWeek);
                boolean emptyYear = TextUtils.isEmpty(mOrdinaryYear);
                boolean emptyMonth = TextUtils.isEmpty(mOrdinaryMonth);
                // Year and month fall back to built-in SKU ids; week has no fallback of its own.
                if (emptyYear) mOrdinaryYear = "masterrecorder.year.3";
                if (emptyMonth) mOrdinaryMonth = "masterrecorder.month.3";

                int type = configResponse != null ? configResponse.guideType : 0;
                // guideType picks the SKU actually bought: 2 uses the month SKU, 1 keeps the
                // configured week SKU unless it is empty (then year), and any other value,
                // including 0 from a missing config, uses the year SKU. E.g. type 1 with week and
                // year both empty buys masterrecorder.year.3.
                switch (type) {
                    default:
                        mOrdinaryWeek = mOrdinaryYear;
                        break;
                    case 1:
                        if (emptyWeek) mOrdinaryWeek = mOrdinaryYear;
                        break;
                    case 2:
                        mOrdinaryWeek = mOrdinaryMonth;
                        break;
                }

                startPurchase(mOrdinaryWeek);
                // Click analytics are sent after the purchase starts, through the static
                // activeContext rather than this activity's context field.
                AnalyticsTracker.getInstance(BaseActivity.activeContext).trackEvent("SUB_CLICK", "GoogleVipKeepDialog");
                EnjoyStaInternal.getInstance().eventReportNormal("SUB_CLICK");
                break;
        }
    }

    /**
     * Returns true when the purchase must be skipped, and the caller returns at once on true.
     */
    private boolean checkLoginBeforePurchase() {
        boolean networkAvailable = NetworkUtil.isNetworkAvailable(context);
        if (networkAvailable && VideoEditorApplication.isGooglePlayInstalled()) {
            return false;
        }
        showLoadingDialog();
        return true;
    }

    private void startPurchase(String skuId) {
        // Success is driven by the product id that billing passes to onOrderCreated, not by the
        // requested skuId.
        PurchaseManager.getInstance().purchase(GoogleVipKeepDialog.this, skuId, new OrderCallback() {
            @Override
            public void onStart() {
                onSubscribeFailed(skuId);
            }

            @Override
            public void onOrderCreated(String productId, String transactionId, long purchaseTime, String purchaseInfo) {
                onPurchaseSucceeded(productId);
            }
        });
    }

    private void startAnimations() {
        handler = new Handler();
        // The banner nudge starts at 2000 ms, after the last icon swap at 1800 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int width = 0;
                // The nudge distance in pixels depends on the exact width: 25 for 1080, 12 for 480
                // and 35 otherwise, so e.g. a 1440 px screen moves further than a 1080 px one.
                if (DensityUtil.getScreenWidth(GoogleVipKeepDialog.this) == 1080) {
                    width = 25;
                } else if (DensityUtil.getScreenWidth(GoogleVipKeepDialog.this) == 480) {
                    width = 12;
                } else {
                    width = 35;
                }
                TranslateAnimation translateAnimation = new TranslateAnimation(0, width, 0, 0);
                translateAnimation.setInterpolator(new OvershootInterpolator());
                translateAnimation.setDuration(500);
                // A repeat count of -1 is Animation.INFINITE, so the overshooting slide restarts
                // from 0 until the activity goes away.
                translateAnimation.setRepeatCount(-1);
                translateAnimation.setRepeatMode(Animation.RESTART);
                ivVipHomeBanner.startAnimation(translateAnimation);
            }
        }, 2000);
        // Items are revealed 300 ms apart, from 300 ms to 1800 ms.
        animateVipItem(ivVip1080, tvVipKeep1080, R.drawable.ic_vip_keep_1080, 300);

        int turn1 = R.drawable.ic_vip_keep_watermark;
        int turn2 = R.drawable.ic_vip_keep_ad;
        int turn3 = R.drawable.ic_vip_keep_trim;
        // Style 2 swaps which drawable appears in the watermark, ads and trim slots; their text
        // views are left as they are.
        if (AdConfig.styleType == 2) {
            turn2 = R.drawable.ic_vip_keep_compression;
            turn1 = R.drawable.ic_vip_keep_trim;
            turn3 = R.drawable.ic_vip_keep_watermark;
        }
        animateVipItem(ivVipNoWater, tvVipKeepWater, turn1, 600);

        animateVipItem(ivVipNoAds, tvVipKeepAds, turn2, 900);

        animateVipItem(ivVipTrim, tvVipKeepTrim, turn3, 1200);

        //PRO Materials

        animateVipItem(ivVipProMaterials, tvVipKeepMaterials, R.drawable.ic_vip_keep_materials, 1500);

        animateVipItem(ivVipMore, tvVipKeepMore, R.drawable.ic_vip_keep_more, 1800);
    }


    /**
     * Posts the icon swap after duration ms and offsets both scale animations to start 300 ms
     * earlier, so the swap lands while the icon is scaling; e.g. 300 gives offset 0 and a swap at
     * 300 ms. Here duration is a delay, not an animation length, and handler must already be set.
     */
    private void animateVipItem(ImageView imageView, TextView textView, int drawableId, long duration) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.setImageResource(drawableId);
            }
        }, duration);
        ScaleAnimation animI = (ScaleAnimation) AnimationUtils.loadAnimation(context, R.anim.anim_scale_vip);
        animI.setStartOffset(duration - 300);
        imageView.setAnimation(animI);

        Animation animT = AnimationUtils.loadAnimation(context, R.anim.anim_scale_vip_text);
        animT.setStartOffset(duration - 300);
        textView.setAnimation(animT);
        // The text is made visible when its delayed animation actually starts, not when this
        // method runs.
        animT.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                textView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Creates the dialog on the first call only and shows that same instance afterwards.
     */
    private void showLoadingDialog() {
        if (dialog == null) {
            dialog = DialogUtils.showGoogleConnFailDialog(context, true, null, null, null);
        }
        dialog.show();
    }

    /**
     * Starts a countdown of 86,400,000 ms, which is 24 hours; it restarts each time the activity
     * is created.
     */
    private void startCountdown() {
        //倒计时1天
        cdvVipKeepTime.start(86400000);
    }

    //When the purchase is successful
    private void onPurchaseSucceeded(String skuId) {
        // Any exception in the steps below is caught and reported as SUB_FAIL, and the screen then
        // stays open.
        try {
            boolean yearSku = SkuChecks.isYearlySku(skuId);
            boolean monthSku = SkuChecks.isMonthlySku(skuId);
            // Only yearly or monthly SKUs dismiss the shared DialogUtils.currentDialog and clear
            // the static reference; VIP is granted for any SKU.
            if (yearSku || monthSku) {
                if (DialogUtils.currentDialog != null) {
                    if (DialogUtils.currentDialog.isShowing()) {
                        DialogUtils.currentDialog.dismiss();
                    }
                    DialogUtils.currentDialog = null;
                }
                DebugLog.log("========" + "年订阅购买成功" + "========");
            }
            // The VIP flag and product id are stored before isVip is read back, so the broadcast
            // fires only when the stored flag reads true.
            ActivityUtils.setVip(context, true);
            ActivityUtils.setProductId(this, skuId);
            if (ActivityUtils.isVip(context)) {
                DebugLog.log("AD_UP_LIST_ITEM");
                // Receivers must register for this exact action string to get the refresh.
                Intent intent = new Intent("update_record_list");
                context.sendBroadcast(intent);
            }
            AnalyticsTracker.getInstance(context).trackEvent("SUB_SUC","挽留框");
            EnjoyStaInternal.getInstance().eventReportNormal("SUB_SUCCESS");

            ToastUtil.showResText(R.string.string_vip_buy_success);

            // finish() runs before the post, so subscribers receive VipBuySuccessEvent while this
            // activity is finishing.
            finish();
            EventBus.getDefault().post(new VipBuySuccessEvent());
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("====e====" + "Failed to purchase" + "========");
            AnalyticsTracker.getInstance(context).trackEvent("SUB_FAIL","挽留框");
            EnjoyStaInternal.getInstance().eventReportNormal("SUB_FAIL");

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Drops pending banner and icon runnables so none of them touch views after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
