/*
 * Singleton front for BillingApi. The first getInstance call loads the SKU list and initialises
 * BillingApi with the application and a device id, then installs the pay hook and the SKU config
 * provider. purchase sends a SKU to the in-app or subscription flow depending on whether it
 * contains "permanent". Each flow launches BillingApi.purchase through an executor and posts the
 * result to the activity's UI thread: code 0 reaches onOrderCreated, -2 reaches nothing and any
 * other code reaches onStart. getSkuDetails, queryOwnedPurchase and refreshAfterDelay read or
 * refresh BillingApi's product and purchase data.
 */
package billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.DelayedTask;
import app.billing.OrderCallback;
import app.billing.PurchaseCallback;
import app.prefs2.UserInfoPrefs;

import com.android.billingclient.api.Purchase;
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.ConfigResponse;
import com.obsavel.videoeditor.control.SubscribeConfigControl;
import com.obsavel.videoeditor.tool.ExecutorFactory;

import paycore.BillingApi;
import paymodel.PeriodUnit;
import sku.Product;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PurchaseManager {

    private static PurchaseManager instance = null;
    /**
     * Filled by the constructor; getSkuList hands out this list itself, so changes made by callers
     * show here.
     */
    private ArrayList<String> skuList = new ArrayList<>();

    private PurchaseManager() {
        loadSkuList(VideoEditorApplication.getInstance());
        BillingApi.init(VideoEditorApplication.getInstance(), EnjoyStaInternal.getInstance().getUuid(false), "googleplay", false);
        BillingApi.setPayHook(PayHook.Companion.getInstance());
        BillingApi.setSkuConfigProvider(SkuConfigProvider.Companion.getInstance());
    }

    public static void addConfigSkus(Context context, ArrayList<String> skus) {
        // Reads the stored subscribe config, and a null parse result leaves the list unchanged.
        // The month, year and week ids are each added only when non-empty and not yet present, so
        // repeat calls add no duplicates.
        ConfigResponse configResponse = SubscribeConfigControl.parseConfigResponse(UserInfoPrefs.getSubscribeConfig(context));
        if (configResponse != null) {
            String monthSku = configResponse.ordinaryMonth;
            String yearSku = configResponse.ordinaryYear;
            String weekSku = configResponse.ordinaryWeek;
            if (!TextUtils.isEmpty(monthSku) && !skus.contains(monthSku)) {
                skus.add(monthSku);
            }
            if (!TextUtils.isEmpty(yearSku) && !skus.contains(yearSku)) {
                skus.add(yearSku);
            }
            if (!TextUtils.isEmpty(weekSku) && !skus.contains(weekSku)) {
                skus.add(weekSku);
            }
        }
    }

    public static PurchaseManager getInstance() {
        // Created lazily on the first call, and the constructor's BillingApi setup runs at that
        // moment.
        if (instance == null) {
            synchronized (PurchaseManager.class) {
                if (instance == null) {
                    instance = new PurchaseManager();
                }
            }
        }
        return instance;
    }

    private static void notifySuccess(OrderCallback orderCallback, String sku) {
        // Only the sku carries information; the other arguments are empty strings and 0.
        orderCallback.onOrderCreated(sku, "", 0L, "");
    }

    private static void onSubsPurchaseResult(
            final OrderCallback orderCallback,
            final AppCompatActivity appCompatActivity, final String sku, int code, String message, String data) {
        // Code 0 counts as success, -2 produces no callback, and any other code reaches the
        // callback via onStart; with a null callback nothing happens.
        if (code == 0) {
            if (orderCallback != null) {
                // Posted with runOnUiThread so the callback runs on the activity's UI thread
                // whatever thread delivers the result.
                appCompatActivity.runOnUiThread(() -> notifySuccess(orderCallback, sku));
            }
        } else if (code != -2 && orderCallback != null) {
            appCompatActivity.runOnUiThread(() -> notifyFailure(orderCallback));
        }
    }

    private static void notifyFailure(OrderCallback orderCallback) {
        orderCallback.onStart();
    }

    private static void launchSubsPurchase(final AppCompatActivity appCompatActivity, final String sku, final OrderCallback orderCallback) {
        // The activity goes to BillingApi inside a WeakReference, with product type "subs".
        BillingApi.purchase(
                new WeakReference<>(appCompatActivity),
                sku, "subs", (code, message, data) -> onSubsPurchaseResult(orderCallback, appCompatActivity, sku, code, message, data));
    }

    private static void notifyInAppSuccess(OrderCallback orderCallback, String sku) {
        orderCallback.onOrderCreated(sku, "", 0L, "");
    }

    private static void onInAppPurchaseResult(
            final OrderCallback orderCallback, final AppCompatActivity appCompatActivity,
            final String sku, int code, String message,
            String data) {
        // Same rules as the subscription result: 0 succeeds, -2 is passed over and other codes go
        // to onStart.
        if (code == 0) {
            if (orderCallback != null) {
                appCompatActivity.runOnUiThread(new Runnable() {
                    public final void run() {
                        notifyInAppSuccess(orderCallback, sku);
                    }
                });
            }
        } else if (code != -2 && orderCallback != null) {
            appCompatActivity.runOnUiThread(() -> notifyInAppFailure(orderCallback));
        }
    }

    private static void notifyInAppFailure(OrderCallback orderCallback) {
        orderCallback.onStart();
    }

    private static void launchInAppPurchase(final AppCompatActivity appCompatActivity, final String sku, final OrderCallback orderCallback) {
        // Same launch as the subscription flow but with product type "inapp".
        BillingApi.purchase(
                new WeakReference<>(appCompatActivity),
                sku, "inapp", (code, message, data) -> onInAppPurchaseResult(
                        orderCallback,
                        appCompatActivity, sku, code, message, data));
    }

    public static void init() {
        // Only forces the singleton into being, so BillingApi is initialised at this point.
        getInstance();
    }

    /**
     * SKUs containing "permanent" are bought as in-app products, all others as subscriptions.
     */
    public void purchase(final AppCompatActivity appCompatActivity, final String sku, final OrderCallback orderCallback) {
        // An id containing "permanent" goes in-app; a null or empty id falls to the subscription
        // path.
        if (!TextUtils.isEmpty(sku) && sku.contains("permanent")) {
            purchaseInApp(appCompatActivity, sku, orderCallback);
        } else {
            purchaseSubs(appCompatActivity, sku, orderCallback);
        }
    }

    public static void reset() {
        if (instance == null) {
            instance = null;
        }
    }

    public void purchaseInApp(final AppCompatActivity appCompatActivity, final String sku, final OrderCallback orderCallback) {
        // The launch is handed to an executor from ExecutorFactory instead of being called
        // directly on the caller's thread.
        ExecutorFactory.createExecutor(1).execute(
                new Runnable() {
                    public final void run() {
                        launchInAppPurchase(appCompatActivity, sku, orderCallback);
                    }
                });
    }

    public Product getSkuDetails(String sku) {
        Product product;
        // The product type follows the same "permanent" rule as purchase.
        if (!TextUtils.isEmpty(sku) && sku.contains("permanent")) {
            product = BillingApi.getProduct(sku, "inapp");
        } else {
            product = BillingApi.getProduct(sku, "subs");
        }
        // When BillingApi has no product, a refresh is requested and an empty Product (blank
        // strings, 0, DAY, 1, null) is returned, so callers never receive null.
        if (product == null) {
            BillingApi.refresh();
            product = new Product(
                    "", "", "", "", 0L, "", PeriodUnit.DAY, 1, "", null);
        }
        return product;
    }

    public ArrayList<String> getSkuList() {
        return this.skuList;
    }

    public void onPurchaseStateChanged(boolean z) {
    }

    public void loadSkuList(Context context) {
        List<String> asList = Arrays.asList(
                "masterrecorder.month.3",
                "masterrecorder.year.3",
                "masterrecorder.month1.3",
                "masterrecorder.year1.3",
                "masterrecorder.week1.3",
                "masterrecorder.month2.3",
                "masterrecorder.year2.3",
                "masterrecorder.week2.3",
                "masterrecorder.month3.3",
                "masterrecorder.year3.3",
                "masterrecorder.week3.3",
                "masterrecorder.month4.3",
                "masterrecorder.year4.3",
                "masterrecorder.week4.3",
                "masterrecorder.month5.3",
                "masterrecorder.year5.3",
                "masterrecorder.week5.3",
                "masterrecorder.month6.3",
                "masterrecorder.year6.3",
                "masterrecorder.week6.3",
                "masterrecorder.year7.3",
                "masterrecorder.month7.3");
        if (this.skuList == null) {
            this.skuList = new ArrayList<>();
        }
        // addAll appends without checking, so a second call adds the fixed ids again; only the
        // config ids added next are checked for duplicates.
        this.skuList.addAll(asList);
        addConfigSkus(context, this.skuList);
    }

    public void refreshAfterDelay(androidx.lifecycle.LifecycleOwner lifecycle, final DelayedTask delayedTask) {
        BillingApi.refresh();
        // onComplete runs on the main thread 1000 ms after the refresh request, without waiting on
        // the refresh.
        new Handler(Looper.getMainLooper()).postDelayed(delayedTask::onComplete, 1000);
    }

    public void queryOwnedPurchase(PurchaseCallback purchaseCallback) {
        // Only the first owned purchase is reported; an empty list reaches onDismissed, and a null
        // callback gets nothing.
        ArrayList<Purchase> purchases = BillingApi.getPurchases();
        if (purchases.isEmpty()) {
            if (purchaseCallback != null) {
                purchaseCallback.onDismissed();
            }
        } else if (purchaseCallback != null) {
            purchaseCallback.onPurchase(purchases.get(0));
        }
    }

    public void purchaseSubs(final AppCompatActivity appCompatActivity, final String sku, final OrderCallback orderCallback) {
        // Mirrors purchaseInApp but uses the subscription launch.
        ExecutorFactory.createExecutor(1).execute(
                new Runnable() {
                    public final void run() {
                        launchSubsPurchase(appCompatActivity, sku, orderCallback);
                    }
                });
    }
}
