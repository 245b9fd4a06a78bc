/*
 * Shows a subscription purchase screen with two plans, loads their prices, starts a purchase
 * through the billing manager and records the result. onCreate binds the views, starts the feature
 * carousel, sizes the bottom panel, loads prices and checks whether the user is already VIP, then
 * registers for EventBus events. A server reply chooses the product IDs, either week and month or
 * month and year, and the billing inventory supplies their localized price strings. When the
 * inventory is not ready, billing setup starts on a background thread, and an InventoryUpdateEvent
 * brings the code back into loadPriceInfo. A purchase comes back through onActivityResult with
 * request code 1001, marks the user VIP and posts VipStatusEvent, which this screen also receives
 * to switch to its success view. The "type_key" extra read in onCreate picks the analytics event
 * names and decides whether back press opens a retention screen.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravelor.recorder.editor.R;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.billing.core.IabManager;
import com.obsavel.billing.core.ProductCatalog;
import com.obsavel.billing.util.BillingHelper;
import com.obsavel.billing.util.SkuDetails;
import com.obsavel.videoeditor.AppPreferences;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.VipAtuoPollAdapter;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.bean.ShuffleAdResponse;
import com.obsavel.videoeditor.bean.ShuffleAdsRequestParam;
import com.obsavel.videoeditor.event.InventoryUpdateEvent;
import com.obsavel.videoeditor.event.VipBuyCloseEvent;
import com.obsavel.videoeditor.event.VipStatusEvent;
import com.obsavel.videoeditor.tool.DimenUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.vip.VipStatusChecker;
import app.util.NetworkUtil;
import app.util.DialogUtils;
import com.obsavel.videoeditor.view.AutoPollRecyclerView;
import com.obsavel.videoeditor.view.RobotoMediumTextView;
import com.obsavel.videoeditor.view.RobotoRegularTextView;
import com.obsavel.videoeditor.windowmanager.EventTracker;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 订阅界面
 */
public class GoogleVipBuyActivity extends BaseActivity {
    /**
     * Used both as the log tag and as the label passed with several analytics events.
     */
    final private static String TAG = "GoogleVipBuyActivity";
    @BindView(R.id.iv_vip_buy_week)
    ImageView ivVipBuyMonth;
    @BindView(R.id.iv_vip_buy_month)
    ImageView ivVipBuyYear;
    @BindView(R.id.tv_vip_buy_price)
    RobotoMediumTextView tvVipBuyPrice;
    @BindView(R.id.tv_vip_buy_title)
    RobotoMediumTextView tvVipBuyDes;
    @BindView(R.id.tv_billing_one_month)
    RobotoMediumTextView tvVipBuyTitle;
    @BindView(R.id.rl_vip_buy_week)
    RelativeLayout rlVipBuyMonth;
    @BindView(R.id.rl_vip_buy_month)
    RelativeLayout rlVipBuyYear;
    @BindView(R.id.rl_vip_bottom)
    RelativeLayout rlVipBottom;
    @BindView(R.id.rl_vip_cover)
    RelativeLayout rlVipCover;
    @BindView(R.id.ll_item_list)
    LinearLayout itemListLinearLayout;
    @BindView(R.id.tv_vip_buy_success)
    RobotoRegularTextView tvVipBuySuccess;
    @BindView(R.id.tv_vip_continue)
    RobotoMediumTextView tvVipContinue;
    @BindView(R.id.iv_vip_more)
    ImageView ivVipContinue;
    /**
     * Shows the feature cards built from icons, titles and cardBackgrounds; initRecyclerView gives
     * it its adapter and starts its automatic scrolling.
     */
    @BindView(R.id.rv_vip_buy_interest)
    AutoPollRecyclerView rvVipBuyInterest;
    @BindView(R.id.iv_vip_banner)
    ImageView ivVipBanner;
    /**
     * Made visible at each entry to loadPriceInfo and hidden when the price request returns or the
     * retry limit is reached; it stays visible while billing setup is still pending.
     */
    @BindView(R.id.pb_vip_buy_price_loading)
    ProgressBar loadingProgress;
    @BindView(R.id.tv_vip_privilege)
    TextView tvVipPrivilege;
    /**
     * 特权显示取出背景，图片，文案
     */
    private int[] cardBackgrounds = {
            R.drawable.shape_vip_buy_1080hd,
            R.drawable.shape_vip_buy_compress,
            R.drawable.shape_vip_buy_trim,
            R.drawable.shape_vip_buy_custom_water,
            R.drawable.shape_vip_buy_more
    };
    /**
     * The three arrays are read together by index, so entry i of icons, titles and cardBackgrounds
     * describes one carousel card; they must keep the same length and order.
     */
    private int[] icons = {
            R.drawable.ic_vip_hd,
            R.drawable.ic_vip_compress,
            R.drawable.ic_vip_trim,
            R.drawable.ic_vip_watermark,
            R.drawable.ic_vip_more
    };
    private int[] titles = {
            R.string.recording_1080_hd,
            R.string.compression,
            R.string.string_vip_privilege_trim,
            R.string.custom_watermark_title,
            R.string.materials
    };

    /**
     * Set to this activity in onCreate and again in onActivityResult; used for VIP checks, the
     * failure dialog, the broadcast and analytics.
     */
    private Context context;
    /**
     * Read from the "type_key" extra and may be null; trackPurchaseEvent, onBackPressed and the
     * plan-selection clicks compare it against fixed source names, and a null or unlisted value
     * gets no source-specific handling.
     */
    private String type; //类型
    /**
     * 0 : 周或月套餐
     * 1 : 月或年套餐
     */
    private int selectedPlan = 1;

    //是否存在一周的套餐
    private boolean hasWeeklyPlan;

    /**
     * 商品ID
     */
    private String weekProductId = "masterrecorder.week1.3";
    /**
     * These defaults and the week ID above stay in use until applyPriceInfo replaces them from the
     * server reply; the continue button reads whichever values are current when it is tapped.
     */
    private String monthProductId = "masterrecorder.month.3";
    private String yearProductId = "masterrecorder.year.3";

    /**
     * Kept in a field so onBackPressed can cancel the endlessly repeating arrow animation when it
     * opens the retention screen.
     */
    private TranslateAnimation animation;
    private VipAtuoPollAdapter adapter;
    /**
     * Created on the first connection failure and reused on later ones.
     */
    private Dialog dialog;
    /**
     * Assigned from the billing manager's inventory in loadPriceInfo; applyPriceInfo is reached
     * only after that assignment found it non-null, and it reads SKU prices from it.
     */
    private BillingHelper billingHelper;
    /**
     * 重试次数
     */
    private int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_vip_buy);
        // Binding must come before initRecyclerView, initLayout, initData and startArrowAnimation,
        // which all touch injected views.
        ButterKnife.bind(this);
        context = this;
        Intent intent = getIntent();
        // type must be set before trackPurchaseEvent(0) below, which logs nothing while it is
        // null.
        type = intent.getStringExtra("type_key");//显示类型

        initRecyclerView();
        initLayout();
        // initData loads prices and then checks VIP status, so a user who is already VIP sees the
        // success view even while the price request is still running.
        initData();
        trackPurchaseEvent(0);//出现弹窗统计
        startArrowAnimation();
        // Paired with unregister in onDestroy; from here on VipStatusEvent, VipBuyCloseEvent and
        // InventoryUpdateEvent reach the subscriber methods on the main thread.
        EventBus.getDefault().register(this);
        //弹窗出现统计
        EventTracker.analyticsTracker.getInstance(currentActivity).logEvent("SUB_SHOW", TAG);
    }

    /**
     * 初始化轮播内容
     */
    private void initRecyclerView() {
        adapter = new VipAtuoPollAdapter(icons, titles, cardBackgrounds);
        rvVipBuyInterest.setAdapter(adapter);
        // Starts the carousel's automatic scrolling as soon as the adapter is attached.
        rvVipBuyInterest.start();
    }

    /**
     * 布局处理
     */
    private void initLayout() {
        int mScreenHeight = DimenUtil.getScreenHeight(this);
        int mScreenWeight = DimenUtil.getScreenWidth(this);
        Logger.i(TAG, "mScreenHeight=" + mScreenHeight + "==mScreenWeight==" + mScreenWeight);
        // 适配宽度为480的屏幕
        if (mScreenWeight == 480) {
            // Only a screen exactly 480 pixels wide gets the smaller 16sp label; every other width
            // keeps the size from the layout.
            tvVipContinue.setTextSize(16.0F);
        }
        Locale defaultLocale = Locale.getDefault();
        String language = defaultLocale.getLanguage();
        if (language.equals("ar")) {
        }
        //动态设置布局高度
        ViewGroup.LayoutParams params = rlVipBottom.getLayoutParams();
        // Multiplying before dividing keeps integer precision: a screen 1920 pixels high gives
        // 1920 * 2 = 3840, then 3840 / 5 = 768 pixels for the bottom panel.
        int bottomHeight = mScreenHeight * 2 / 5;
        params.height = bottomHeight;
        rlVipBottom.setLayoutParams(params);
    }

    private void initData() {
        // Starts price loading first; VIP state is read from storage right after, without waiting
        // for prices.
        loadPriceInfo();
        checkVipState();
    }

    /**
     * 刷新vip状态值
     */
    private void checkVipState() {
        //检测是否已是VIP
        if (VipStatusChecker.isVip(context)) {
            //显示购买成功
            showPurchaseSuccess();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps EventBus from delivering events to the
        // activity while it is being torn down.
        EventBus.getDefault().unregister(this);
        //支付管理单例置空
        super.onDestroy();
        // Clears the static manager reference once this screen is destroyed, so it no longer holds
        // the instance this screen used.
        IabManager.instance = null;
    }

    /**
     * 检测是否允许调起订阅
     *
     * @return true不允许调起
     */
    private boolean checkPurchaseAllowed() {
        //没有网络或者支付不可用时弹窗提示
        if (!NetworkUtil.isNetworkConnected(context) || !VideoEditorApplication.isBillingAvailable()) {
            // Both a missing network connection and billing being unavailable lead here, and
            // returning true makes the continue-button handler stop before any purchase call.
            showPurchaseDialog();
            return true;
        }
        return false;
    }

    /**
     * 显示连接失败弹窗
     */
    private void showPurchaseDialog() {
        if (dialog == null) {
            // The arguments are passed as shown on first creation only; later failures reuse the
            // same dialog.
            dialog = DialogUtils.showGoogleConnFailDialog(context, true,
                    null, null, null);
        }
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes context before the result is handled, since the VIP storage, the broadcast and
        // the analytics calls below use it.
        context = this;
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        // A null result intent ends handling without logging either success or failure.
        if (data == null) {
            return;
        }
        // 1001 is the request code that onViewClicked passes to IabManager.purchase, so only
        // results of those purchase flows are handled here.
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            // Any response code other than 0, including the -1 default when the extra is absent,
            // goes to the else branch at the bottom and logs SUB_FAIL.
            if (responseCode == 0) {
                try {
                    // Malformed purchase JSON or a missing productId or purchaseState key throws
                    // here and lands in the catch block, which logs SUB_FAIL instead of granting
                    // VIP.
                    JSONObject purchase = new JSONObject(purchaseData);
                    //商品ID
                    String productId = purchase.getString("productId");
                    int purchaseState = purchase.getInt("purchaseState");
                    // Weekly and yearly products share one success path and event step 4; monthly
                    // products are checked first and use step 3.
                    boolean isSubscription = ProductCatalog.isWeeklyProduct(productId) ||
                            ProductCatalog.isYearlyProduct(productId);

                    // 月订阅
                    if (ProductCatalog.isMonthlyProduct(productId) && purchaseState == 0) {
                        Logger.d(TAG, "========月订阅购买成功========");
                        VipStatusChecker.setVip(context, true);
                        trackPurchaseEvent(3);
                    } else if (isSubscription && purchaseState == 0) {
                        Logger.d(TAG, "========周或者年订阅购买成功========");
                        VipStatusChecker.setVip(context, true);
                        trackPurchaseEvent(4);
                    }
                    // The event, toast and SUB_SUC log below run for every parsed result with
                    // response code 0, whichever branch matched; this activity's own
                    // VipStatusEvent subscriber then re-checks VIP and shows the success view.
                    EventBus.getDefault().post(new VipStatusEvent());
                    ToastUtil.show(R.string.string_vip_buy_success);
                    // The record-list broadcast is sent only when the stored VIP flag is set at
                    // this point.
                    if (VipStatusChecker.isVip(context)) {
                        Logger.d(TAG, "AD_UP_LIST_ITEM");
                        // 通知更新录制列表
                        Intent mainFragmentIntent = new Intent("update_record_list");
                        context.sendBroadcast(mainFragmentIntent);
                    }
                    EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC", "订阅界面");

                    // Dismisses and clears a dialog shared through DialogUtils.currentDialog, if
                    // one is present, so it does not stay over the screen after a successful
                    // purchase.
                    if (DialogUtils.currentDialog != null) {
                        if (DialogUtils.currentDialog.isShowing()) {
                            DialogUtils.currentDialog.dismiss();
                        }
                        DialogUtils.currentDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Logger.d(TAG, "====e====Failed to purchase========");
                    //统计订阅失败
                    EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FAIL", "订阅界面");
                }

            } else {
                //统计订阅失败
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FAIL", "订阅界面");
            }
        }

    }

    /**
     * 显示订阅成功
     */
    private void showPurchaseSuccess() {
        // The success text is formatted with the app name as its argument; then the bottom panel
        // and the cover are hidden.
        tvVipBuySuccess.setText(
                String.format(
                        Locale.getDefault(),
                        getResources().getText(R.string.string_vip_privilege_success).toString(),
                        "Master Recorder")
        );
        tvVipBuySuccess.setVisibility(View.VISIBLE);
        rlVipBottom.setVisibility(View.GONE);
        rlVipCover.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Only the "first_in" source, compared case-insensitively, gets special handling; every
        // other source, including a null type, simply finishes.
        if (type != null && type.equalsIgnoreCase("first_in")) {
            if (VipStatusChecker.isVip(context)) {
                finish();
            } else {
                // A non-VIP user who arrived from "first_in" is sent to GoogleVipKeepDialog
                // instead of leaving, and this activity stays open underneath; the arrow animation
                // is cancelled at the same time.
                startActivity(new Intent(GoogleVipBuyActivity.this,
                        GoogleVipKeepDialog.class));
                if (animation != null) {
                    animation.cancel();
                }
            }
        } else {
            finish();
        }
    }


    @OnClick({R.id.iv_vip_back, R.id.rl_vip_buy_weekOrMonth, R.id.rl_vip_buy_monthOrYear, R.id.rl_vip_buy_continue})
    public void onViewClicked(View view) {
        // The two plan rows only change selectedPlan and their highlight; only the continue row
        // starts a purchase.
        switch (view.getId()) {
            case R.id.iv_vip_back:
                onBackPressed();
                break;
            case R.id.rl_vip_buy_continue:
                // checkPurchaseAllowed returns true when a purchase must be blocked, after it has
                // already shown the connection-failure dialog.
                if (checkPurchaseAllowed()) {
                    return;
                }
                // selectedPlan 1 buys the month product when a weekly plan exists and the year
                // product otherwise, logging step 2; selectedPlan 0 buys week or month in the same
                // way, logging step 1. For example, a server reply with a week ID makes the rows
                // week and month; without one they are month and year.
                if (selectedPlan == 1) {
                    //统计点击
                    IabManager.purchase(this, hasWeeklyPlan ? monthProductId : yearProductId,
                            "subs", 1001);
                    trackPurchaseEvent(2);
                } else if (selectedPlan == 0) {
                    //统计点击
                    IabManager.purchase(this, hasWeeklyPlan ? weekProductId : monthProductId,
                            "subs", 1001);
                    trackPurchaseEvent(1);
                }
                // SUB_CLICK is logged for every continue tap that passed the availability check,
                // after the purchase flow has been started.
                EventTracker.analyticsTracker.getInstance(currentActivity).logEvent("SUB_CLICK", TAG);
                break;
            case R.id.rl_vip_buy_weekOrMonth:
                //选中月订阅
                selectedPlan = 0;
                // Selecting row 0 fills its circle, empties the other, swaps the two text colors
                // and moves the highlight background; the row 1 case below mirrors these steps.
                ivVipBuyMonth.setImageResource(R.drawable.vip_btn_circle_used);
                ivVipBuyYear.setImageResource(R.drawable.vip_btn_circle);

                tvVipBuyPrice.setTextColor(getResources().getColor(R.color.color_vip_press));//选中
                tvVipBuyTitle.setTextColor(getResources().getColor(R.color.color_vip_nomal));

                rlVipBuyMonth.setBackground(getDrawable(R.drawable.shape_vip_buy_one_month_bg));
                rlVipBuyYear.setBackground(null);
                        /*统计选择月*/
                if ("float_watermark".equals(type)) {//点击水印

                    // Only the three sources checked here log a selection event; other sources log
                    // nothing for this click.
                    EventTracker.analyticsTracker.getInstance(currentActivity).logEvent("SUB_FREE_float_nowatermar", TAG);

                } else if ("compress_guide".equals(type)) {//压缩引导

                    EventTracker.analyticsTracker.getInstance(currentActivity).logEvent("SUB_FREE_LIST_COMPRESSION", "订阅点击月_压缩列表页引导");

                } else if ("compress_tool".equals(type)) {//压缩工具页
                    EventTracker.analyticsTracker.getInstance(currentActivity).logEvent("SUB_MONTH_COMPRESSION_TOOL", "订阅点击月_压缩工具页");
                }
                break;
            case R.id.rl_vip_buy_monthOrYear:
                //选中年订阅
                selectedPlan = 1;
                // Mirrors the row 0 case, leaving selectedPlan at 1, which is also its starting
                // value, so row 1 is the plan bought if the user never taps a row.
                ivVipBuyMonth.setImageResource(R.drawable.vip_btn_circle);
                ivVipBuyYear.setImageResource(R.drawable.vip_btn_circle_used);
                tvVipBuyPrice.setTextColor(getResources().getColor(R.color.color_vip_nomal));//选中
                tvVipBuyTitle.setTextColor(getResources().getColor(R.color.color_vip_press));
                rlVipBuyYear.setBackground(getDrawable(R.drawable.shape_vip_buy_one_month_bg));
                rlVipBuyMonth.setBackground(null);
                if ("float_watermark".equals(type)) {//点击水印
                    // Same three sources as the row 0 case, with the year event names.
                    EventTracker.analyticsTracker.getInstance(currentActivity).logEvent("SUB_YEAR_float_nowatermark", TAG);
                } else if ("compress_guide".equals(type)) {//压缩引导
                    EventTracker.analyticsTracker.getInstance(currentActivity).logEvent("SUB_YEAR_LIST_COMPRESSION", "订阅点击年_压缩列表页引导");
                } else if ("compress_tool".equals(type)) {//压缩工具页
                    EventTracker.analyticsTracker.getInstance(currentActivity).logEvent("SUB_YEAR_COMPRESSION_TOOL", "订阅点击年_压缩工具页");
                }

                break;
        }
    }

    /**
     * 加载价格信息
     * <p>
     * 库存未就绪时重新初始化
     */
    private void loadPriceInfo() {
        // The progress bar is shown at every entry, including re-entries triggered by
        // InventoryUpdateEvent.
        if (loadingProgress != null && loadingProgress.getVisibility() != View.VISIBLE) {
            loadingProgress.setVisibility(View.VISIBLE);
        }
        billingHelper = IabManager.getInstance().inventory;
        if (billingHelper == null) {
            // retryCount counts entries that found no inventory and is reset only when it reaches
            // 2. First miss: 0 becomes 1, setup starts and the method returns with the progress
            // still showing; second miss: 1 becomes 2, it resets to 0, an error toast appears, the
            // progress hides and no setup is started.
            if (++retryCount >= 2) {
                retryCount = 0;
                Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
                if (loadingProgress != null) {
                    loadingProgress.setVisibility(View.INVISIBLE);
                }
                return;
            }
            // Setup runs on a new background thread and only when in-app billing is enabled and
            // supported; the method returns at once, and price loading resumes only if an
            // InventoryUpdateEvent calls this method again.
            new Thread(() -> {
                if (IabManager.isIabEnabled() && VideoEditorApplication.billingSupported) {
                    IabManager.getInstance().setup(GoogleVipBuyActivity.this,
                            null, 3);
                }
            }).start();
            return;
        }
        // With the inventory ready, the request parameters come from AdTrafficControl, and the
        // server reply decides which product IDs the two rows use.
        ShuffleAdsRequestParam param = AdTrafficControl.getShuffleAdsRequestParam(this);
        new VSCommunityRequest.Builder().putParam(param, this, (tag, retCode, resultMsg) -> {
            // Only retCode 1 stores and applies the reply; any other code leaves the current
            // product IDs and price texts unchanged but still hides the progress.
            if (retCode == 1) {
                // save result
                AppPreferences.saveShuffleAdsResult(GoogleVipBuyActivity.this, resultMsg);
                applyPriceInfo(resultMsg);
            }
            if (loadingProgress != null) {
                // post runs the change on the progress bar's UI thread, whichever thread delivers
                // this callback.
                loadingProgress.post(() -> loadingProgress.setVisibility(View.INVISIBLE));
            }
        }).sendRequest();
    }

    /**
     * 应用商品详情
     *
     * @param savedResult savedResult
     */
    private void applyPriceInfo(String savedResult) {
        // Stops when the description view is null, before any product ID is changed.
        if (tvVipBuyDes == null) {
            return;
        }
        ShuffleAdResponse orderPrice = ShuffleAdResponse.parseOrderPrice(savedResult);
        // A reply with a week ID sets hasWeeklyPlan and takes that ID plus its month ID, or the
        // default month ID when that one is empty, leaving yearProductId as it was. A reply
        // without a week ID takes its month and year IDs, each falling back to its default when
        // empty. A null parse result restores both month and year defaults.
        if (orderPrice != null) {
            boolean noValidMonth = TextUtils.isEmpty(orderPrice.getOrdinaryMonth());
            if (!TextUtils.isEmpty(orderPrice.getOrdinaryWeek())) {
                hasWeeklyPlan = true;
                weekProductId = orderPrice.getOrdinaryWeek();
                monthProductId = noValidMonth ? "masterrecorder.month.3" : orderPrice.getOrdinaryMonth();
            } else {
                hasWeeklyPlan = false;
                monthProductId = noValidMonth ? "masterrecorder.month.3" : orderPrice.getOrdinaryMonth();
                yearProductId = TextUtils.isEmpty(orderPrice.getOrdinaryYear()) ? "masterrecorder.year.3" : orderPrice.getOrdinaryYear();
            }
        } else {
            hasWeeklyPlan = false;
            monthProductId = "masterrecorder.month.3";
            yearProductId = "masterrecorder.year.3";
        }
        // In both branches the price label gets the first row's plan text plus its localized
        // price, and the description gets the second row's price formatted into its template. The
        // label is set only when ProductCatalog confirms the SKU's kind; the description needs
        // only non-null SkuDetails.
        if (hasWeeklyPlan) {
            SkuDetails weekSkuDetails = billingHelper.getSkuDetails(weekProductId);
            if (weekSkuDetails != null &&
                    ProductCatalog.isWeeklyProduct(weekSkuDetails.getSku())) {
                String des = getString(R.string.string_vip_privilege_one_week) + weekSkuDetails.getPrice();
                // Text changes are posted to the views so they run on the UI thread whichever
                // thread called this method.
                tvVipBuyPrice.post(() -> tvVipBuyPrice.setText(des));
            }
            SkuDetails monthSkuDetails = billingHelper.getSkuDetails(monthProductId);
            if (monthSkuDetails != null) {
                String original = getString(R.string.string_vip_buy_month_des);
                String price = monthSkuDetails.getPrice();
                String modified = String.format(Locale.getDefault(), original, price);
                tvVipBuyDes.post(() -> tvVipBuyDes.setText(modified));
            }
        } else {
            // Without a weekly plan the rows are month and year: the label needs a SKU that
            // ProductCatalog confirms as monthly, the description uses the year price.
            SkuDetails monthSkuDetails = billingHelper.getSkuDetails(monthProductId);
            if (monthSkuDetails != null &&
                    ProductCatalog.isMonthlyProduct(monthSkuDetails.getSku())) {
                String des = getString(R.string.string_vip_privilege_one_month) + monthSkuDetails.getPrice();
                tvVipBuyPrice.post(() -> tvVipBuyPrice.setText(des));
            }

            SkuDetails yearSkuDetails = billingHelper.getSkuDetails(yearProductId);
            if (yearSkuDetails != null) {
                String original = getString(R.string.string_vip_buy_year_des);
                String price = yearSkuDetails.getPrice();
                String modified = String.format(Locale.getDefault(), original, price);
                tvVipBuyDes.post(() -> tvVipBuyDes.setText(modified));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipBuyView(VipStatusEvent event) {
        // Also receives the VipStatusEvent this activity posts in onActivityResult, which is how
        // the success view appears right after a purchase.
        checkVipState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipBuyView(VipBuyCloseEvent event) {
        // Any VipBuyCloseEvent closes this screen.
        finish();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InventoryUpdateEvent event) {
        // Re-enters loadPriceInfo, which applies prices if the inventory now exists or otherwise
        // counts another miss toward the retry limit.
        loadPriceInfo();
    }

    /**
     * 开始 立即加入按钮动态移动
     */
    private void startArrowAnimation() {
        // This TranslateAnimation constructor takes absolute pixel offsets, so the arrow moves 35
        // pixels right, or 12 on a screen exactly 480 pixels wide, over 500 ms with an overshoot,
        // jumps back and repeats until cancelled.
        int distance = 35;
        int mScreenWeight = DimenUtil.getScreenWidth(this);
        if (mScreenWeight == 480) {
            distance = 12;
        }

        /*创建TranslateAnimation对象*/
        animation = new TranslateAnimation(0, distance, 0, 0);
        animation.setInterpolator(new OvershootInterpolator());//回弹动画
        animation.setDuration(500);//设置动画持续时间
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        ivVipContinue.startAnimation(animation);//对ImageView设置动画
    }

    /**
     * 商品内购统计
     *
     * @param step 步骤
     */
    private void trackPurchaseEvent(int step) {
        // A null type logs nothing, so screens opened without the extra also skip the step 0 show
        // event from onCreate.
        if (type == null) {
            return;
        }
        // Step values: 0 screen shown in onCreate, 1 continue tapped with plan 0, 2 continue
        // tapped with plan 1, 3 monthly purchase succeeded, 4 weekly or yearly purchase succeeded.
        // Types are compared case-insensitively, an unlisted type logs nothing, and this first
        // source logs only steps 3 and 4.
        if (type.equalsIgnoreCase("float_watermark")) { //点击水印转化
            if (step == 3) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_float_nowatermark_1month", TAG);
            } else if (step == 4) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_float_nowatermark12months", TAG);
            }
        } else if (type.equalsIgnoreCase("first_in")) { //订阅界面自身转化
            if (step == 0) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SHOW_firstshow", "订阅界面");
            } else if (step == 1) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FERR_firstshow", "订阅界面");
            } else if (step == 2) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_YEAR_firstshow", "订阅界面");
            } else if (step == 3) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_firstshow_1month", "订阅界面");
            } else if (step == 4) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_firstshow_12months", "订阅界面");
            }
        } else if (type.equalsIgnoreCase("compress")) { //压缩转化
            // For the "compress" source each step below logs its own event name, and steps 3 and 4
            // log two events each.
            if (step == 0) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SHOW_FLOAT_COMPRESSION", "订阅界面");
            } else if (step == 1) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FREE_FLOAT_COMPRESSION", "订阅界面");
            } else if (step == 2) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_YEAR_FLOAT_COMPRESSION", "订阅界面");
            } else if (step == 3) {
                // Two events are recorded for one successful purchase here, under different names
                // and labels.
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_FLOAT_COMPRESSION_1MONTH", "订阅界面");
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_LIST_COMPRESSION_1MONTH", "订阅成功1个月_压缩列表页引导");


            } else if (step == 4) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_FLOAT_COMPRESSION_1YEAR", "订阅界面");
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_LIST_COMPRESSION_1YEAR", "订阅成功1年_压缩列表页引导");
            }
        } else if (type.equalsIgnoreCase("compress_guide")) {//点击压缩引导
            // compress_guide and compress_tool reuse the show and click event names of "compress";
            // only their success names differ.
            if (step == 0) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SHOW_FLOAT_COMPRESSION", "订阅界面");
            } else if (step == 1) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FREE_FLOAT_COMPRESSION", "订阅界面");
            } else if (step == 2) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_YEAR_FLOAT_COMPRESSION", "订阅界面");
            } else if (step == 3) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_LIST_COMPRESSION_1MONTH", "订阅成功1个月_压缩列表页引导");
            } else if (step == 4) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_LIST_COMPRESSION_1YEAR", "订阅成功1年_压缩列表页引导");
            }
        } else if (type.equalsIgnoreCase("compress_tool")) {//点击压缩工具页
            if (step == 0) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SHOW_FLOAT_COMPRESSION", "订阅界面");
            } else if (step == 1) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FREE_FLOAT_COMPRESSION", "订阅界面");
            } else if (step == 2) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_YEAR_FLOAT_COMPRESSION", "订阅界面");
            } else if (step == 3) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_COMPRESSION_TOOL_1MONTH", "订阅成功1个月_压缩工具页");
            } else if (step == 4) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_COMPRESSION_TOOL_1YEAR", "订阅成功1年_压缩工具页");
            }
        } else if (type.equalsIgnoreCase("home")) {//首页点击转化
            if (step == 0) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SHOW_HOME_CLICK", "订阅界面");
            } else if (step == 1) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FREE_HOME_CLICK", "订阅界面");
            } else if (step == 2) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_YEAR_HOME_CLICK", "订阅界面");
            } else if (step == 3) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_HOME_CLICK_1MONTH", "订阅界面");
            } else if (step == 4) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_HOME_CLICK_1YEAR", "订阅界面");
            }
        } else if (type.equalsIgnoreCase("watermark")) { //去水印
            if (step == 0) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SHOW_watermark", "订阅界面");
            } else if (step == 1) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FERR_watermark", "订阅界面");
            } else if (step == 2) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_YEAR_watermark", "订阅界面");
            } else if (step == 3) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_watermark_1month", "订阅界面");
            } else if (step == 4) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_watermark_12months", "订阅界面");
            }
        } else if (type.equalsIgnoreCase("record_1080p_setting")) { //设置界面1080p转化
            if (step == 0) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SHOW_record_1080p_setting", "订阅界面");
            } else if (step == 1) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FERR_record_1080p_setting", "订阅界面");
            } else if (step == 2) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_YEAR_record_1080p_setting", "订阅界面");
            } else if (step == 3) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_1080p_setting_1month", "订阅界面");
            } else if (step == 4) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_1080p_setting_12months", "订阅界面");
            }
        } else if (type.equalsIgnoreCase("record_1080p_float")) { //浮动球1080p转化
            if (step == 0) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SHOW_record_1080p_float", "订阅界面");
            } else if (step == 1) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FERR_record_1080p_float", "订阅界面");
            } else if (step == 2) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_YEAR_record_1080p_float", "订阅界面");
            } else if (step == 3) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_1080p_float_1month", "订阅界面");
            } else if (step == 4) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_1080p_float_12months", "订阅界面");
            }
        } else if (type.equalsIgnoreCase("tirm_tool")) { //裁剪小工具
            if (step == 0) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SHOW_trim_tool", "订阅界面");
            } else if (step == 1) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FERR_trim_tool", "订阅界面");
            } else if (step == 2) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_YEAR_trim_tool", "订阅界面");
            } else if (step == 3) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_1trim_tool_1month", "订阅界面");
            } else if (step == 4) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_trim_tool_12months", "订阅界面");
            }
        } else if (type.equalsIgnoreCase("tirm_edit")) { //编辑界面裁剪
            if (step == 0) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SHOW_trim_edit", "订阅界面");
            } else if (step == 1) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FERR_trim_edit", "订阅界面");
            } else if (step == 2) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_YEAR_trim_edit", "订阅界面");
            } else if (step == 3) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_1trim_edit_1month", "订阅界面");
            } else if (step == 4) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_trim_edit_12months", "订阅界面");
            }
        } else if (type.equalsIgnoreCase("trim_zone")) { //裁切
            if (step == 0) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SHOW_CROP", "订阅展示_裁切");
            } else if (step == 1) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FREE_CROP  ", "订阅点击月_裁切");
            } else if (step == 2) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_YEAR_CROP", "订阅点击年_裁切");
            } else if (step == 3) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_CROP_1MONTH", "订阅成功1个月_裁切");
            } else if (step == 4) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_CROP_1YEAR", "订阅成功1年_裁切");
            }
        } else if (type.equalsIgnoreCase("pro_materials")) { //pro素材
            if (step == 0) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SHOW_pro_materials", "订阅界面");
            } else if (step == 1) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FERR_pro_materials", "订阅界面");
            } else if (step == 2) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_YEAR_pro_materials", "订阅界面");
            } else if (step == 3) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_pro_materials_1month", "订阅界面");
            } else if (step == 4) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_pro_materials_12months", "订阅界面");
            }
        } else if (type.equalsIgnoreCase("mosaic")) {
            //马赛克pro
            if (step == 0) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SHOW_mosaic", "订阅界面");
            } else if (step == 1) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FERR_mosaic", "订阅界面");
            } else if (step == 2) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_YEAR_mosaic", "订阅界面");
            } else if (step == 3) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_mosaic_1month", "订阅界面");
            } else if (step == 4) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_mosaic_12months", "订阅界面");
            }
        } else if (type.equalsIgnoreCase("export_1080p") ||
                type.equalsIgnoreCase("export_gif")) {
            //导出1080p或gif
            if (step == 0) {
                // "export_1080p" and "export_gif" share this single set of event names.
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SHOW_export", "订阅界面");
            } else if (step == 1) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FERR_export", "订阅界面");
            } else if (step == 2) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_YEAR_export", "订阅界面");
            } else if (step == 3) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_export_1month", "订阅界面");
            } else if (step == 4) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_export_12months", "订阅界面");
            }
        } else if (type.equalsIgnoreCase("float_ad")) {
            if (step == 0) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SHOW_ad", "订阅界面");
            } else if (step == 1) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FERR_ad", "订阅界面");
            } else if (step == 2) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_YEAR_ad", "订阅界面");
            } else if (step == 3) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_ad_1month", "订阅界面");
            } else if (step == 4) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_ad_12months", "订阅界面");
            }
        } else if (type.equalsIgnoreCase("record_finish")) {//录制结束
            if (step == 0) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SHOW_3record", "订阅界面");
            } else if (step == 1) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FERR_3record", "订阅界面");
            } else if (step == 2) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_YEAR_3record", "订阅界面");
            } else if (step == 3) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_3record_1month", "订阅界面");
            } else if (step == 4) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_3record_12months", "订阅界面");
            }
        } else if (type.equalsIgnoreCase("VIP_BELOW")) {
            // Matched case-insensitively like every other source, so any casing of the extra
            // selects this branch.
            if (step == 0) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SHOW_VIP_BELOW", "订阅界面");
            } else if (step == 1) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FREE_VIP_BELOW", "订阅界面");
            } else if (step == 2) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_YEAR_VIP_BELOW", "订阅界面");
            } else if (step == 3) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_VIP_BELOW_1MONTH", "订阅界面");
            } else if (step == 4) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_VIP_BELOW_1YEAR", "订阅界面");
            }
        } else if (type.equalsIgnoreCase("choose_theme")) {
            if (step == 0) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SHOW_THEME", "订阅展示_主题");
            } else if (step == 1) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FREE_THEME", "订阅点击月_主题");
            } else if (step == 2) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_YEAR_THEME", "订阅点击年_主题");
            } else if (step == 3) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_THEME_1MONTH", "订阅成功1个月_主题");
            } else if (step == 4) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_THEME_1YEAR", "订阅成功1年_主题");
            }
        } else if (type.equalsIgnoreCase("personalize_watermark")) {
            if (step == 0) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SHOW_PERSONALIZED_WATERMARK", "订阅展示_自定义水印");
            } else if (step == 1) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_YEAR_PERSONALIZED_WATERMARK", "订阅展示_自定义水印");
            } else if (step == 2) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_FREE_PERSONALIZED_WATERMARK", "订阅展示_自定义水印");
            } else if (step == 3) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_PERSONALIZED_WATERMARK_1MONTH", "订阅成功1个月_自定义水印");
            } else if (step == 4) {
                EventTracker.analyticsTracker.getInstance(context).logEvent("SUB_SUC_PERSONALIZED_WATERMARK_1YEAR", "订阅成功1年_自定义水印");
            }
        }
    }
}
