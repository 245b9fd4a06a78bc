/*
 * Bottom-aligned dialog that offers a subscription when video playback finishes and starts the
 * purchase. After the views are bound, onViewCreated requests the subscription config.
 * onProductsLoaded stores it, and applyConfig picks the plan ids and, through
 * chooseProductByGuide, the product and description string. showPriceDesc and updatePriceText then
 * fill the price and button texts by posting to the views. The spinner is hidden once any response
 * arrives, and a click on the continue area checks connectivity, logs an event and calls
 * startSubscription with productId, whose success callback marks the user as VIP and closes the
 * dialog.
 */
package com.obsavel.videoeditor.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.ConfigResponse;
import com.obsavel.videoeditor.control.SubscribeConfigControl;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.VideoRecordUtils;
import com.obsavel.videoeditor.windowmanager.WebActivity;

import analytics.AnalyticsTracker;
import billing.PurchaseManager;
import billing.SkuChecks;
import app.util.NetworkUtil;
import app.util.DialogUtils;
import app.billing.OrderCallback;
import app.prefs2.UserInfoPrefs;
import sku.Product;
import app.editor.report.ExceptionReporter;
import vip.AdSwitchUtil;
import billing.ProMaterialStore;

public class VideoPlayCompleteDialogFragment extends DialogFragment {
    /**
     * Set by chooseProductByGuide; it stays null until a config response has been parsed, and a
     * continue click before that passes null to startSubscription.
     */
    String productId;
    /**
     * Description string resource picked together with productId by chooseProductByGuide.
     */
    int descResId;
    Unbinder unbinder;
    private static final String TAG = VideoPlayCompleteDialogFragment.class.getSimpleName();
    @BindView(R.id.priceDescTv)
    TextView mPriceDescTv;
    @BindView(R.id.viewPrivilegeTv)
    TextView mViewPrivilegeTv;
    @BindView(R.id.tv_vip_continue)
    TextView tv_vip_continue;
    @BindView(R.id.loadingProgress)
    ProgressBar mLoadingProgress;
    @BindView(R.id.vipBuyTipsTv)
    TextView vipBuyTipsTv;
    /**
     * Defaults used until applyConfig runs; month and year fall back to them again when the config
     * leaves those ids empty.
     */
    private String monthProductId = "masterrecorder.month.3";
    private String yearProductId = "masterrecorder.year.3";
    private String weekProductId = "masterrecorder.week1.3";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        AnalyticsTracker.forContext(getContext()).logAction("去水印单项订阅页展示", TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_video_play_complete_fragment, container, false);
        // ButterKnife.bind finds the matching _ViewBinding class; the returned Unbinder is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        getDialog().getWindow().setWindowAnimations(R.style.push_bottom_animation);
        setupTermsText();
        return view;
    }

    private void setupTermsText() {
        String vipBuyTips = getString(R.string.vip_buy_tips);
        final String termsOfUse = getString(R.string.string_video_terms_privacy);
        SpannableStringBuilder style = new SpannableStringBuilder();
        // The terms text is appended after the tips so only that suffix becomes clickable.
        style.append(vipBuyTips).append(termsOfUse);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                //点击事件
                WebActivity.open(
                        textView.getContext(),
                        termsOfUse,
                        "https://terms.example/privacy/terms_of_use.html"
                );
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //设置链接颜色
                ds.linkColor = Color.parseColor("#FC4726");
                super.updateDrawState(ds);
            }
        };
        // The span runs from the end of the tips text to the end of the whole text, e.g. tips of
        // 40 chars and terms of 12 give the range 40 to 52, the terms text alone.
        style.setSpan(clickableSpan, vipBuyTips.length(), style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        vipBuyTipsTv.setText(style);
        // Without a LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        vipBuyTipsTv.setMovementMethod(new LinkMovementMethod());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the window's current height, widens it to the app's stored screen width and
        // anchors it to the bottom edge; this runs after the dialog has been created.
        int height = getDialog().getWindow().getAttributes().height;
        getDialog().getWindow().setLayout(VideoEditorApplication.screenWidth, height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Outside touches do not dismiss; the close icon, the privilege link and a successful
        // purchase do.
        getDialog().setCanceledOnTouchOutside(false);
        final String str3Day = getString(R.string.click_to_try_vip);
        final String str_3day_watermark = getString(R.string.str_vip_guide_desc_clip);
        // The link span starts after the first line, e.g. a first line of 20 chars makes positions
        // 20 onward clickable, which covers the newline plus the guide text.
        SpannableStringBuilder style = new SpannableStringBuilder(str3Day);
        style.append("\n").append(str_3day_watermark);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                //点击事件
                VideoPlayCompleteDialogFragment.this.dismissAllowingStateLoss();
                // Opens the purchase screen with the key "watermark" after the dialog has been
                // dismissed with state loss allowed, so the click works even after the host has
                // saved its state.
                ProMaterialStore.showPurchase(textView.getContext(), "watermark");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //设置链接颜色
                ds.linkColor = Color.parseColor("#666666");
                super.updateDrawState(ds);
            }
        };
        style.setSpan(clickableSpan, str3Day.length(), style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mViewPrivilegeTv.setText(style);
        mViewPrivilegeTv.setMovementMethod(new LinkMovementMethod());

        // Starts the config request only once the views it fills are bound.
        loadProductConfig();

    }

    private void loadProductConfig() {

        // onProductsLoaded reaches the views only through post, so the thread this callback
        // arrives on does not matter for them.
        SubscribeConfigControl.requestSubscribeCountryConfig(getContext(), (skuID, statusCode, config) -> {
            onProductsLoaded(skuID, statusCode, config);
        });
    }

    private void onProductsLoaded(String skuID, int statusCode, String config) {
        // Only status 1 stores and applies the config; any other status skips both but still hides
        // the spinner.
        if (statusCode == 1) {
            final Context context = getContext();

            // getContext is null once the fragment is detached, so a late response is dropped
            // without being saved.
            if (context != null) {
                //获取项目配置
                String configResponse = config;
                // Stored before parsing, so a config that fails to apply is still kept in prefs.
                UserInfoPrefs.setPCfg(context, configResponse);
                // Exceptions from parsing or applying are printed and swallowed; fields set before
                // the throw keep their new values.
                try {
                    //判断项目配置
                    applyConfig(configResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // mLoadingProgress is null after unbind, so a response arriving after onDestroyView skips
        // the spinner update.
        if (mLoadingProgress != null) {
            mLoadingProgress.post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        }
    }

    private void applyConfig(String responseCfg) {
        ConfigResponse response = SubscribeConfigControl.parseConfigResponse(responseCfg);

        if (response != null) {
            // Each flag is true when the config left that plan id empty.
            boolean monthE = TextUtils.isEmpty(response.ordinaryMonth);
            boolean weekE = TextUtils.isEmpty(response.ordinaryWeek);
            boolean yearE = TextUtils.isEmpty(response.ordinaryYear);
            // Month and year fall back to the defaults when empty, while the week id is copied as
            // is and may be empty or null.
            monthProductId = monthE ? "masterrecorder.month.3" : response.ordinaryMonth;
            yearProductId = yearE ? "masterrecorder.year.3" : response.ordinaryYear;
            weekProductId = response.ordinaryWeek;

            int guideType = response.guideType;
            // weekE is true when the week id is empty; chooseProductByGuide picks the week plan
            // only when it is false.
            int resId = chooseProductByGuide(guideType, weekE);
            descResId = resId;
            // productId was just set by chooseProductByGuide; if the store has no details for it,
            // no description is shown.
            showPriceDesc(productId, resId);
            updatePriceText(
                    getContext(), productId, response, mPriceDescTv, tv_vip_continue, monthProductId, yearProductId
                    , weekProductId);
        } else {
            // Without a parsed config the year default is described, but productId stays unset.
            showPriceDesc(yearProductId, R.string.string_vip_buy_year_des);
        }
    }

    /**
     * With isShowtrial 0 the price line gets the plain price description and the button the
     * free-privilege label. Otherwise the price comes from buildPriceText and the button text is
     * formatted with the trailing digits of the sku id, e.g. an id ending in 7 gives "7" in the
     * string. Every setText is posted to a view, so the method can be called from any thread.
     */
    public void updatePriceText(final Context context, String skuID, ConfigResponse response, final TextView textView, final TextView tv_vip_continue, String monthId, String yearId, String weekId) {

        if (response != null && response.isShowtrial == 0) {
            String descStr = DialogUtils.getPriceDescription(context, skuID);
            final String finalDescStr = descStr;
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textView.setText(finalDescStr);
                }
            });

            tv_vip_continue.post(new Runnable() {
                @Override
                public void run() {
                    tv_vip_continue.setText(R.string.string_vip_privilege_free);
                }
            });
        } else {
            final String descStr = buildPriceText(skuID);
            tv_vip_continue.post(new Runnable() {
                @Override
                public void run() {
                    textView.setText(descStr);
                }
            });
            // Stays "3" when the sku id is null or empty, and is reset to "3" if extracting the
            // trailing digits throws, which is also reported.
            String subVipName = "3";
            if (skuID != null && skuID.length() > 0) {
                try {
                    subVipName = VideoRecordUtils.getTrailingDigits(skuID);
                } catch (Exception e) {
                    ExceptionReporter.record(e);
                    subVipName = "3";
                }
            }
            String string_vip_privilege_free_new_try = context.getString(R.string.string_vip_privilege_free_new_try, subVipName);
            final String finalString_vip_privilege_free_new_try = string_vip_privilege_free_new_try;
            tv_vip_continue.post(new Runnable() {
                @Override
                public void run() {
                    tv_vip_continue.setText(finalString_vip_privilege_free_new_try);
                }
            });
        }
    }

    /**
     * Maps guideType to a product: 1 picks the week plan when a week id exists and the year plan
     * otherwise, 2 picks the month plan, and any other value picks the year plan. productId and
     * descResId are written as side effects, and the description id is also returned.
     */
    private int chooseProductByGuide(int guideType, boolean hasWeek) {
        switch (guideType) {
            case 1:
                if (!hasWeek) {
                    this.productId = weekProductId;
                    descResId = R.string.string_vip_buy_week_des;
                } else {
                    this.productId = yearProductId;
                    descResId = R.string.string_vip_buy_year_des;
                }
                break;

            case 2:
                this.productId = monthProductId;
                descResId = R.string.string_vip_buy_month_des;
                break;

            default:
                this.productId = yearProductId;
                descResId = R.string.string_vip_buy_year_des;
                break;
        }

        return descResId;
    }

    private String buildPriceText(String skuID) {
        Product product = PurchaseManager.getInstance().getSkuDetails(skuID);
        // Missing store details show "-" as the price.
        String price = product != null ? product.getPrice() : "-";

        int resId = R.string.string_vip_buy_year_des;
        // Picks the description by substring of the lowercased id, checking week, then month, then
        // year, e.g. "abc.month.x" gives the month text; an empty id or one matching none keeps
        // the year text.
        if (!TextUtils.isEmpty(skuID)) {
            if (skuID.toLowerCase().contains("week")) {
                resId = R.string.string_vip_buy_week_des;
            } else if (skuID.toLowerCase().contains("month")) {
                resId = R.string.string_vip_buy_month_des;
            } else if (skuID.toLowerCase().contains("year")) {
                resId = R.string.string_vip_buy_year_des;
            }

        }
        return getString(resId, price);
    }

    private void showPriceDesc(String productId, final int descResId) {
        // Unlike buildPriceText, a missing product shows nothing instead of a placeholder.
        Product product = PurchaseManager.getInstance().getSkuDetails(productId);

        if (product != null) {
            // getString needs the fragment attached, so the text is formatted now and only setText
            // is deferred.
            final String priceDesc = getString(descResId, product.getPrice());

            if (mPriceDescTv != null) {
                mPriceDescTv.post(new Runnable() {
                    @Override
                    public void run() {
                        setPriceDescText(priceDesc);
                    }
                });
            }
        }
    }

    @OnClick({R.id.vipBuyContinueRL,
            R.id.closeIV
    })
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.vipBuyContinueRL) {
            Context context = view.getContext();
            // With no network or no store app, a connection-failure dialog is shown instead of the
            // purchase.
            if (showPurchaseDialogIfNeeded(context)) return;
            // The saved config is re-read only to choose which of two analytics events to log, by
            // whether its week id is empty.
            ConfigResponse response = SubscribeConfigControl.parseConfigResponse(UserInfoPrefs.getSubscribeConfig(context));
            String weekProduct = null;
            if (response != null) {
                weekProduct = response.ordinaryWeek;
            }
            AnalyticsTracker.forContext(context).logAction(TextUtils.isEmpty(weekProduct) ? "SUB_YEAR_PLAY_END" : "SUB_FREE_PLAY_END", TAG);
            // Uses the productId chosen by applyConfig, which is null if no config has been
            // applied.
            startSubscription(this.productId);
        } else if (id == R.id.closeIV) {
            dismissAllowingStateLoss();
        }
    }

    private void startSubscription(final String skuID) {
        // The host activity is cast to AppCompatActivity, so it must be one.
        PurchaseManager.getInstance().purchaseSubs((AppCompatActivity) getActivity(), skuID, new OrderCallback() {
            @Override
            public void onStart() {
                Logger.debug(TAG, "========订阅购买失败========" + skuID);
                AnalyticsTracker.forContext(getContext()).logAction("SUB_FAIL", TAG);
            }

            @Override
            public void onOrderCreated(String skuID, String orderId, long purchaseTime, String originalJson) {
                ToastUtil.showResText(R.string.string_vip_buy_success);
                boolean isYear = SkuChecks.isYearlySku(skuID);
                boolean isMonth = SkuChecks.isMonthlySku(skuID);
                if (isYear) {
                    AnalyticsTracker.forContext(getContext()).logAction("SUB_SUC_PLAY_END_1YEAR", TAG);
                } else if (isMonth) {
                    AnalyticsTracker.forContext(getContext()).logAction("SUB_SUC_PLAY_END_1MONTH", TAG);
                }
                AdSwitchUtil.setVip(getContext(), Boolean.TRUE);
                AdSwitchUtil.setVipSku(getContext(), skuID);
                VideoPlayCompleteDialogFragment.this.dismissAllowingStateLoss();
                AnalyticsTracker.forContext(getContext()).logAction("去水印单项订阅页购买成功", TAG);
            }
        });
    }

    private boolean showPurchaseDialogIfNeeded(Context context) {
        // Returns false, letting the purchase proceed, only when the device is online and the
        // store app is installed.
        if (NetworkUtil.isNetworkConnected(context) && VideoEditorApplication.isGooglePlayInstalled()) {
            return false;
        }
        showPurchaseDialog();
        return true;
    }

    private void showPurchaseDialog() {
        DialogUtils.showGoogleConnFailDialog(getContext(), true, null, null, null).show();
    }

    private void setPriceDescText(String priceDesc) {
        mPriceDescTv.setText(priceDesc);
    }

    private void hideLoading() {
        // INVISIBLE rather than GONE keeps the spinner's space in the layout.
        mLoadingProgress.setVisibility(View.INVISIBLE);
    }

}
