/*
 * Subscription screen that fetches a server config, picks which subscription SKU to offer, shows
 * its price, starts the purchase and swaps in a success message once the user is VIP. onCreate
 * sizes the layout, builds the terms link and calls loadConfig while the buy button stays
 * disabled. The config callback onConfigLoaded sets productId and descResId through
 * selectProductId, fills the price and free-days text, and re-enables the button through
 * hideLoading. The price text, the buy click and the back-press retain dialog all read productId.
 * A successful purchase stores the VIP state and posts VipBuySuccessEvent, which this activity
 * also receives to refresh its views.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravelor.recorder.editor.R;
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.bean.ConfigResponse;
import com.obsavel.videoeditor.bean.ShuffleAdResponse;
import com.obsavel.videoeditor.control.SubscribeConfigControl;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.view.RobotoMediumTextView;
import com.obsavel.videoeditor.windowmanager.WebActivity;
import com.obsavel.videoeditor.windowmanager.VideoRecordUtils;

import analytics.AnalyticsTracker;

import app.billing.OrderCallback;

import app.util.DialogUtils;
import app.util.NetworkUtil;

import billing.PurchaseManager;

import counter.SubscribeFailEvent;
import counter.VipBuySuccessEvent;

import vip.AdSwitchUtil;

import sku.Product;

import logging.Logger;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoogleVipBuyFirstShowActivity extends BaseActivity {
    private static final String TAG = "GoogleVipBuyFirstShowActivity";
    @BindView(R.id.appName)
    TextView appName;

    @BindView(R.id.tv_vip_privilege)
    TextView tvVipPrivilege;

    @BindView(R.id.itemListLinearLayout)
    LinearLayout itemListLinearLayout;

    @BindView(R.id.sl_google_vip_content)
    ScrollView slGoogleVipContent;
    @BindView(R.id.selectPriceDesTv)
    RobotoMediumTextView selectPriceDesTv;
    @BindView(R.id.loadingProgress)
    ProgressBar loadingProgress;
    @BindView(R.id.continueBtn)
    TextView continueBtn;
    @BindView(R.id.vipBuyTipsTv)
    TextView vipBuyTipsTv;

    @BindView(R.id.tv_vip_buy_success)
    TextView tvVipBuySuccess;
    @BindView(R.id.iv_vip_back)
    ImageView ivVipBack;
    @BindView(R.id.btnLayout)
    RelativeLayout btnLayout;

    @BindView(R.id.daysFreeTv)
    TextView daysFreeTv;
    /**
     * Read from the "type_key" intent extra; tags every analytics event and, when it is "first_in"
     * or "first_in_vip", lets onBackPressed show the retain dialog.
     */
    private String typeKey;
    /**
     * SKU currently offered, set by selectProductId or useDefaultProduct; when it is empty, a buy
     * click only shows a toast and back closes the page at once.
     */
    private String productId;
    private String yearProductId;
    private String monthProductId;
    private String ordinaryMonth;   //配置返回的月付SKU
    private String ordinaryWeek;    //配置返回的周付SKU
    private String ordinaryYear;    //配置返回的年付SKU
    /**
     * True when the config has no week SKU; guideType 1 then falls back to the yearly SKU.
     */
    private boolean weekUnavailable;

    /**
     * Started in adjustLayoutForScreen and stopped in onDestroy.
     */
    private AnimationDrawable buttonAnimation;


    /**
     * String resource with one price argument; starts as the yearly text, is replaced by
     * selectProductId and is read by updatePriceDescription.
     */
    int descResId = R.string.string_vip_buy_year_des;//初始化描述


    /**
     * A null response counts as not new, so it gets the normal price text. Texts are applied
     * through view.post so the setText calls run on the UI thread.
     */
    private void showPriceForResponse(ConfigResponse response) {
        if (this.isFinishing()) {
            return;
        }

        // isShowtrial 为 0：显示 trial 标题
        boolean isNewUser = response != null && response.isShowtrial == 0;

        if (isNewUser) {
            String trialTitle = buildTrialTitle(this, productId);

            selectPriceDesTv.post(() -> setPriceDescription(trialTitle));

        } else {
            // 显示正常价格描述
            String priceDescription = buildPriceDescription(productId);
            selectPriceDesTv.post(() -> setPriceDescriptionText(priceDescription));

            // 显示免费试用天数，默认 3
            String typeKey = "3";
            if (productId != null && !productId.isEmpty()) {
                try {
                    // Falls back to the default "3" when productId is empty or this call throws.
                    typeKey = VideoRecordUtils.getTrailingDigits(productId);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            final String freeText = getString(R.string.string_vip_privilege_free_new_try, typeKey);
            daysFreeTv.post(() -> setDaysFreeText(freeText));
        }
    }

    /**
     * 使用默认产品ID
     */
    private void useDefaultProduct() {
        // Used when the config request fails or parses to null; descResId is not touched, so it
        // keeps its initial yearly value.
        productId = "masterrecorder.year.3";
        updatePriceDescription(productId);
    }

    /**
     * 发送订阅失败事件
     */
    private void postSubscribeFailEvent(Context context, String subId) {
        SubscribeFailEvent subscribeFailEvent = new SubscribeFailEvent();
        EventBus.getDefault().post(subscribeFailEvent);
    }

    /**
     * 生成 trial 标题
     */
    private static String buildTrialTitle(Context context, String subscribeId) {
        // Returns the period title followed by the cached price, or "-" when no Product is cached.
        // The period is found by case-insensitive substring, with week tested before month before
        // year; for example "masterrecorder.month.3" gets the month title, and empty or unmatched
        // ids get the yearly one.
        PurchaseManager manager = PurchaseManager.getInstance();
        Product product = manager.getSkuDetails(subscribeId);

        String price;
        if (product != null) {
            price = product.getPrice();
        } else {
            // 降级：价格显示为 -
            price = "-";
        }

        // 按订阅周期选择标题
        int titleResId;
        if (TextUtils.isEmpty(subscribeId)) {
            titleResId = R.string.string_vip_privilege_one_year;
        } else {
            String lower = subscribeId.toLowerCase();
            if (lower.contains("week")) {
                titleResId = R.string.string_vip_privilege_one_week;
            } else if (lower.contains("month")) {
                titleResId = R.string.string_vip_privilege_one_month;
            } else if (lower.contains("year")) {
                titleResId = R.string.string_vip_privilege_one_year;
            } else {
                titleResId = R.string.string_vip_privilege_one_year;
            }
        }

        return context.getString(titleResId) + price;
    }

    /**
     * 根据订阅ID生成价格文案
     */
    private String buildPriceDescription(String subscribeId) {
        // Same SKU matching as buildTrialTitle, but the price is formatted into the description
        // string as its argument instead of being appended.
        PurchaseManager manager = PurchaseManager.getInstance();
        Product product = manager.getSkuDetails(subscribeId);

        String price;
        if (product != null) {
            price = product.getPrice();
        } else {
            // 降级：价格显示为 -
            price = "-";
        }

        // 生成描述文案
        int descResId;
        if (TextUtils.isEmpty(subscribeId)) {
            descResId = R.string.string_vip_buy_year_des;
        } else {
            String lower = subscribeId.toLowerCase();
            if (lower.contains("week")) {
                descResId = R.string.string_vip_buy_week_des;
            } else if (lower.contains("month")) {
                descResId = R.string.string_vip_buy_month_des;
            } else if (lower.contains("year")) {
                descResId = R.string.string_vip_buy_year_des;
            } else {
                descResId = R.string.string_vip_buy_year_des;
            }
        }

        return GoogleVipBuyFirstShowActivity.this.getString(descResId, price);
    }


    /**
     * When either screen side is 480 px or less, shrinks the scroll area to 200dp with a 5dp top
     * margin, uses smaller text and clears the button row margins. The animation starts on every
     * screen size, and the cast needs the button background to be an AnimationDrawable.
     */
    private void adjustLayoutForScreen() {
        int screenWidth = activeContext.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activeContext.getResources().getDisplayMetrics().heightPixels;
        if (screenWidth <= 480 || screenHeight <= 480) {
            // The cast assumes the scroll view's parent is a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slGoogleVipContent.getLayoutParams();
            int dptopx = VideoRecordUtils.dpToPx(this, 5);

            int scroll_option_height = VideoRecordUtils.dpToPx(this, 200);
            layoutParams.setMargins(0, dptopx, 0, 0);
            layoutParams.height = scroll_option_height;
            slGoogleVipContent.setLayoutParams(layoutParams);

            // The one-argument setTextSize takes scaled pixels.
            tvVipPrivilege.setTextSize(26);
            appName.setTextSize(26);
            continueBtn.setTextSize(16);

            layoutParams = (RelativeLayout.LayoutParams) btnLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            btnLayout.setLayoutParams(layoutParams);
        }
        buttonAnimation = (AnimationDrawable) continueBtn.getBackground();
        buttonAnimation.start();
    }

    private void setPriceDescription(String priceDescription) {
        selectPriceDesTv.setText(priceDescription);
    }

    private void setPriceDescriptionText(String priceDescription) {
        selectPriceDesTv.setText(priceDescription);
    }

    private void setDaysFreeText(String text) {
        daysFreeTv.setText(text);
    }

    /**
     * Reads productId when the refresh runs, not when it was scheduled.
     */
    private void refreshPriceDescription() {
        updatePriceDescription(productId);
    }


    /**
     * Runs after a SKU that had no cached details was registered; the price is drawn again once
     * PurchaseManager's delayed refresh calls back.
     */
    private void onProductsReady() {
        PurchaseManager.getInstance().refreshAfterDelay(this, () -> refreshPriceDescription());
    }

    /**
     * Undoes the disabled state set in onCreate, so the button can only be pressed after the
     * config callback.
     */
    private void hideLoading() {
        loadingProgress.setVisibility(View.GONE);
        continueBtn.setEnabled(true);
    }

    private void onConfigLoaded(String reqUrl, int mark, String result) {
        // A mark of 1 is the success path; any other value falls back to the default yearly SKU.
        if (mark == 1) {
            ConfigResponse response = SubscribeConfigControl.parseConfigResponse(result);
            if (response != null) {
                ordinaryMonth = response.ordinaryMonth;
                ordinaryWeek = response.ordinaryWeek;
                ordinaryYear = response.ordinaryYear;
                boolean monthBlank = TextUtils.isEmpty(ordinaryMonth);
                weekUnavailable = TextUtils.isEmpty(ordinaryWeek);
                // Blank year and month SKUs get built-in defaults; the week SKU has none, so a
                // blank one is tracked through weekUnavailable.
                yearProductId = TextUtils.isEmpty(ordinaryYear) ? "masterrecorder.year.3" : ordinaryYear;
                monthProductId = monthBlank ? "masterrecorder.month.3" : ordinaryMonth;

                // Must run before showPriceForResponse and the details lookup below, since both
                // read the productId chosen here.
                GoogleVipBuyFirstShowActivity.this.selectProductId(ordinaryWeek, yearProductId, monthProductId, weekUnavailable, response.guideType);
                showPriceForResponse(response);

                // With no cached details, the SKU is added to the shared list and registered, then
                // the price is redrawn from the main thread; otherwise it is drawn straight away.
                if (PurchaseManager.getInstance().getSkuDetails(productId) == null) {
                    PurchaseManager.getInstance().getSkuList().add(productId);
                    PurchaseManager.addConfigSkus(activeContext, PurchaseManager.getInstance().getSkuList());

                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> GoogleVipBuyFirstShowActivity.this.onProductsReady());
                } else {
                    updatePriceDescription(productId);
                }
            } else {
                useDefaultProduct();
            }
            Logger.log(productId);
        } else {
            useDefaultProduct();
        }

        // Runs on every branch, so the button is re-enabled even when the default product was
        // used.
        if (loadingProgress != null) {
            loadingProgress.post(() -> hideLoading());
        }
    }

    private void onExitConfirmed(DialogInterface dialog) {
        // Calls the base implementation so the override's retain dialog is not shown a second
        // time.
        super.onBackPressed();
    }

    /**
     * Reports the click to both analytics paths, then starts the subscription for productId; with
     * an empty productId only a toast is shown.
     */
    private void onBuyClicked(View v) {
        PurchaseManager.getInstance().onPurchaseStateChanged(true);

        AnalyticsTracker.forContext(this).logAction("每天第一次订阅页点击", TAG);
        AnalyticsTracker.forContext(this).logEvent("SUB_CLICK", VideoRecordUtils.buildAnalyticsBundle(TAG, typeKey));
        if ("watermark".equals(typeKey)) {
            AnalyticsTracker.forContext(activeContext).logAction("编辑水印订阅点击购买", TAG);
        }
        EnjoyStaInternal.getInstance().eventReportNormal("SUB_CLICK");

        if (!TextUtils.isEmpty(productId)) {
            PurchaseManager.getInstance().purchaseSubs(GoogleVipBuyFirstShowActivity.this, productId, new OrderCallback() {
                // 购买失败
                @Override
                public void onStart() {
                    postSubscribeFailEvent(activeContext, productId);
                    AnalyticsTracker.forContext(activeContext).logAction("SUB_FAIL", TAG);
                    EnjoyStaInternal.getInstance().eventReportNormal("SUB_FAIL");
                }

                @Override
                public void onOrderCreated(String sku, String orderId, long purchaseTime, String purchaseToken) {
                    onPurchaseSuccess(activeContext, sku);
                    AnalyticsTracker.forContext(activeContext).logAction("每天第一次订阅页购买成功", TAG);
                    AnalyticsTracker.forContext(activeContext).logEvent("SUB_SUC", VideoRecordUtils.buildAnalyticsBundle(TAG, typeKey));
                    EnjoyStaInternal.getInstance().eventReportNormal("SUB_SUCCESS");
                    if ("watermark".equals(typeKey)) {
                        AnalyticsTracker.forContext(activeContext).logAction("编辑水印订阅购买成功", TAG);
                    }
                }
            });
        } else {
            Toast.makeText(activeContext, "Buy Error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When the SKU has no cached details the text is left as it is, so an earlier price or "-"
     * stays visible.
     */
    private void setPriceDescriptionForProduct(String productId, int resId) {
        PurchaseManager manager = PurchaseManager.getInstance();
        Product details = manager.getSkuDetails(productId);
        if (details != null) {
            String desc = GoogleVipBuyFirstShowActivity.this.getString(resId, details.getPrice());
            selectPriceDesTv.setText(desc);
        }
    }


    /**
     * 加载配置并设置价格
     */
    private void loadConfig() {
        if (loadingProgress != null && loadingProgress.getVisibility() != View.VISIBLE) {
            loadingProgress.setVisibility(View.VISIBLE);
        }
        // The result arrives in onConfigLoaded, which hides the progress again.
        SubscribeConfigControl.requestSubscribeCountryConfig(activeContext, (url, code, response) -> onConfigLoaded(url, code, response));
    }

    private void bindBuyClick() {
        continueBtn.setOnClickListener(v -> onBuyClicked(v));
    }


    /**
     * 更新价格描述
     */
    private void updatePriceDescription(String productId) {
        // Skips the update when the price view is not bound.
        if (selectPriceDesTv != null) {
            // 使用投递时的描述 ID
            int resId = descResId;
            selectPriceDesTv.post(() -> setPriceDescriptionForProduct(productId, resId));
        }
    }

    /**
     * 设置可点击的服务条款和隐私政策文本
     */
    private void setupTermsText() {
        // The tips text comes first and only the appended terms text is clickable; for a
        // 10-character tips text and a 20-character terms text the span covers 10 to 30.
        String priceDescription = getString(R.string.vip_buy_tips);
        String fullText = getString(R.string.string_video_terms_privacy);

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        spannableBuilder.append(priceDescription).append(fullText);
        spannableBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens the in-app web page with the link text and a fixed page address.
                WebActivity.open(view.getContext(), fullText,
                        "https://docs.example/privacy/terms_of_use_and_privacy_policy.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link colour is set before super so super uses it to colour the text.
                ds.linkColor = Color.parseColor("#FC4726");
                super.updateDrawState(ds);
            }
        }, priceDescription.length(), spannableBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        vipBuyTipsTv.setText(spannableBuilder);
        // Without LinkMovementMethod the ClickableSpan would never get the tap.
        vipBuyTipsTv.setMovementMethod(new LinkMovementMethod());
    }

    /**
     * 刷新 VIP 状态下的 UI
     */
    private void refreshVipStatus() {
        // Does nothing for non-VIP users; it only hides the buy controls and never restores them.
        if (AdSwitchUtil.isVip(this)) {
            selectPriceDesTv.setVisibility(View.GONE);
            tvVipBuySuccess.setText(String.format(Locale.getDefault(), getResources().getText(R.string.string_vip_privilege_success).toString(), "Master Recorder"));
            tvVipBuySuccess.setVisibility(View.VISIBLE);
            continueBtn.setVisibility(View.GONE);
            vipBuyTipsTv.setVisibility(View.GONE);
        }
    }

    /**
     * 处理购买成功
     */
    private void onPurchaseSuccess(Context context, String subscribeId) {
        // The VIP flag, SKU and watermark flag are stored before the UI refresh so
        // refreshVipStatus sees the new state.
        AdSwitchUtil.setVip(context, true);
        AdSwitchUtil.setVipSku(context, subscribeId);
        AppPrefs.setWaterFlag(context, false);
        refreshVipStatus();

        Product product = PurchaseManager.getInstance().getSkuDetails(subscribeId);
        if (product != null) {
            product.clearState();
            // Failures while updating the stored product are only logged, so the event, toast and
            // broadcast below still run.
            try {
                product.markPurchased();
                product.save();

                VideoRecordUtils.parseFirstFloat(product.getPrice());
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // This activity is registered on the bus, so updateVipBuyView receives this event too.
        EventBus.getDefault().post(new VipBuySuccessEvent());
        ToastUtil.showResText(R.string.string_vip_buy_success);

        // 通知录屏列表刷新
        if (AdSwitchUtil.isVip(context)) {
            Intent intent = new Intent("update_record_list");
            context.sendBroadcast(intent);
        }
    }

    /**
     * 根据 guideType 选择对应的 productId 和描述 ID
     */
    private void selectProductId(String weekSubId, String yearSubId, String monthSubId, boolean weekUnavailability, int guideType) {
        // guideType 1 offers the week SKU unless it is unavailable, 2 offers the month SKU, and
        // any other value offers the year SKU; for example, guideType 1 with an empty week SKU
        // yields yearSubId and the yearly description.
        switch (guideType) {
            case 1: // 使用周付
                if (!weekUnavailability) {
                    productId = weekSubId;
                    descResId = R.string.string_vip_buy_week_des;
                } else {
                    productId = yearSubId;
                    descResId = R.string.string_vip_buy_year_des;
                }
                break;
            case 2: // 使用月付
                productId = monthSubId;
                descResId = R.string.string_vip_buy_month_des;
                break;
            default:
                productId = yearSubId;
                descResId = R.string.string_vip_buy_year_des;
                break;
        }
    }

    /**
     * 处理返回按钮点击事件
     */
    @Override
    public void onBackPressed() {
        // VIP users and an empty productId close the page at once. Otherwise the retain dialog is
        // shown when offline, or online with no ad config or retain_window_status 1, and only for
        // the first_in type keys; in every other case the page closes normally.
        if (AdSwitchUtil.isVip(this)) {
            super.onBackPressed();
            return;
        }

        // productId 为空时直接关闭订阅页
        if (TextUtils.isEmpty(productId)) {
            super.onBackPressed();
            return;
        }

        ShuffleAdResponse adConfig = AdTrafficControl.getmShuffleAdResponse();

        boolean isNetworkAlertCondition = !NetworkUtil.isNetworkAvailable(this);

        // 有网时：无广告配置或 retain_window_status 为 1 时弹窗
        if (!isNetworkAlertCondition) {
            isNetworkAlertCondition = adConfig == null || adConfig.getRetain_window_status() == 1;
        }

        // 没网 或 无广告配置 或 retain_window_status 为 1，弹保持订阅弹窗
        if (isNetworkAlertCondition) {
            if (typeKey != null && (typeKey.equalsIgnoreCase("first_in") || typeKey.equalsIgnoreCase("first_in_vip"))) {
                PurchaseManager manager = PurchaseManager.getInstance();
                Product product = manager.getSkuDetails(productId);

                String desc;
                if (product != null) {
                    // SKUs that match neither configured week nor month, including the built-in
                    // defaults, get the yearly text.
                    if (productId.equals(ordinaryWeek)) {
                        desc = String.format(getResources().getString(R.string.string_vip_buy_week_des), product.getPrice());
                    } else if (productId.equals(ordinaryMonth)) {
                        desc = String.format(getResources().getString(R.string.string_vip_buy_month_des), product.getPrice());
                    } else {
                        desc = String.format(getResources().getString(R.string.string_vip_buy_year_des), product.getPrice());
                    }
                } else {
                    desc = "\u2014\u2014\u2014\u2014\u2014\u2014";
                }

                // Confirming exit in the dialog goes through onExitConfirmed, which closes the
                // page.
                DialogUtils.showRetainDialog(this, productId, desc, dialog -> onExitConfirmed(dialog));
                return;
            }
        }

        // 按照正常逻辑放行
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_buy_first_show);
        // Views must be bound before adjustLayoutForScreen and the other setup calls use them.
        ButterKnife.bind(this);

        adjustLayoutForScreen();
        // Kept disabled until hideLoading runs after the config callback.
        continueBtn.setEnabled(false);

        setupTermsText();
        loadConfig();
        bindBuyClick();
        typeKey = getIntent().getStringExtra("type_key");
        AnalyticsTracker.forContext(activeContext).logAction("每天第一次订阅页展示", TAG);
        AnalyticsTracker.forContext(activeContext).logEvent("SUB_SHOW", VideoRecordUtils.buildAnalyticsBundle(TAG, typeKey));
        if ("watermark".equals(typeKey)) {
            AnalyticsTracker.forContext(activeContext).logAction("编辑水印订阅展示", TAG);
        }
        // Registered last; onDestroy unregisters, so VIP events reach this page only while it
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the button animation started in adjustLayoutForScreen.
        if (buttonAnimation != null && buttonAnimation.isRunning()) {
            buttonAnimation.stop();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick({R.id.iv_vip_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_vip_back:
                GoogleVipBuyFirstShowActivity.this.onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread, so refreshVipStatus can touch views whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipBuyView(VipBuySuccessEvent vipBuySuccessEvent) {
        refreshVipStatus();
    }
}
