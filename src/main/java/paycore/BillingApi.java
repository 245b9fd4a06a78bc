/*
 * A single shared instance wraps the Play billing client. init builds the client once and
 * connects, and each successful connection or refresh queries product details and owned purchases
 * for both subscription and one-time types. The product ids come from the sku config provider's
 * entries plus every "type:sku" key a caller has asked for. Results fill maps keyed "type:sku" and
 * the owned-purchase lists, which are swapped under the instance lock. A purchase needs cached
 * SkuDetails; the launched flow reports back through onPurchasesUpdated, which ends the single
 * pending callback.
 */
package paycore;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.store.CacheStore;
import callback.PurchaseCallback;
import paymodel.PeriodUnit;
import sku.Product;

/**
 * The app's billing API over the Play billing client. Products and owned purchases are what the
 * store answers: without a store (no connection) no product is known, no purchase is owned and a
 * purchase fails, so the user stays unpaid. The VIP state is reported to the pay hook only from a
 * successful purchase query.
 */
public class BillingApi {

    /** Result of a purchase flow: 0 bought, -2 cancelled by the user, else the store's error code (-1 no store). */
    public interface PurchaseResultCallback {
        /**
         * On success, message is empty and data is the original JSON of the bought purchase; every
         * other outcome passes an empty data string.
         */
        void onResult(int code, String message, String data);
    }

    /**
     * CODE_UNAVAILABLE also covers a flow that returned no bought purchase (pending or not
     * purchased); any other store code is passed through unchanged.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_UNAVAILABLE = -1;
    public static final int CODE_CANCELED = -2;

    /**
     * Created eagerly; every static entry point delegates to this one object.
     */
    public static final BillingApi instance = new BillingApi();

    /**
     * Used to post VIP notifications and the billing flow launch onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keys look like "subs:<sku>" or "inapp:<sku>". These maps are written from billing callbacks
     * and read by callers, hence the concurrent maps.
     */
    private final Map<String, Product> products = new ConcurrentHashMap<>();
    private final Map<String, SkuDetails> skuDetails = new ConcurrentHashMap<>();
    /**
     * Keys are never removed, so every later query asks the store for every id requested so far.
     */
    private final Set<String> requestedSkus = ConcurrentHashMap.newKeySet();
    /**
     * These plain lists are guarded by synchronized on the instance, both in queryOwned and in
     * getPurchases.
     */
    private final List<Purchase> ownedSubs = new ArrayList<>();
    private final List<Purchase> ownedInApp = new ArrayList<>();

    private BillingClient billingClient;
    private PurchaseCallback payHook;
    private CacheStore skuConfigProvider;
    /**
     * Holds one callback: doPurchase overwrites it, and finishPurchase hands it out once and then
     * clears it.
     */
    private PurchaseResultCallback pendingPurchase;
    private String userId = "";

    private BillingApi() {
    }

    /**
     * May be called more than once: the client is built only on the first call, but each call
     * replaces the user id and starts a new query.
     */
    public static void init(Context context, String userId, String channel, boolean debug) {
        instance.doInit(context, userId, channel);
    }

    public static void setPayHook(PurchaseCallback hook) {
        instance.payHook = hook;
    }

    public static void setSkuConfigProvider(CacheStore provider) {
        instance.skuConfigProvider = provider;
    }

    /** The product the store reported, or null (an unknown id is queried on the next refresh). */
    public static Product getProduct(String sku, String type) {
        // Records the key even when the product is already known, so the set ignores duplicates.
        // An id that is not yet known is queried on the next connection or refresh.
        if (!TextUtils.isEmpty(sku)) {
            instance.requestedSkus.add(type + ":" + sku);
        }
        return instance.findProduct(sku, type);
    }

    /**
     * This is a pure cache lookup with no recording. It returns null for an empty id or an id the
     * store has not answered.
     */
    public Product findProduct(String sku, String type) {
        if (TextUtils.isEmpty(sku)) {
            return null;
        }
        return products.get(type + ":" + sku);
    }

    /** Queries products and owned purchases again (connecting first if needed). */
    public static void refresh() {
        // Does nothing before init, because connectAndQuery returns when there is no client.
        instance.connectAndQuery();
    }

    /** The purchases the store reported as owned. */
    public static ArrayList<Purchase> getPurchases() {
        // Returns a new list copied under the lock, so callers can iterate it while a query
        // replaces the owned lists.
        ArrayList<Purchase> all = new ArrayList<>();
        synchronized (instance) {
            all.addAll(instance.ownedSubs);
            all.addAll(instance.ownedInApp);
        }
        return all;
    }

    public static void purchase(WeakReference<? extends Activity> activityRef, String sku, String type,
                                PurchaseResultCallback callback) {
        instance.doPurchase(activityRef, sku, type, callback);
    }

    /**
     * Synchronized so that concurrent init calls build only one client. The application context
     * keeps the long-lived client from holding the caller's context.
     */
    private synchronized void doInit(Context context, String userId, String channel) {
        this.userId = userId == null ? "" : userId;
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context.getApplicationContext())
                    .setListener(this::onPurchasesUpdated)
                    .enablePendingPurchases()
                    .build();
        }
        connectAndQuery();
    }

    /**
     * Reads the client into a local variable once, so the connection listener queries the same
     * client it connected.
     */
    private void connectAndQuery() {
        final BillingClient client = billingClient;
        if (client == null) {
            return;
        }
        // A ready client is queried directly. Otherwise a connection is started, and a failed
        // setup queries nothing, so products stay empty until a later refresh.
        if (client.isReady()) {
            queryAll(client);
            return;
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryAll(client);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect, getProduct returns null and doPurchase fails as unavailable
                // until a reconnect. The owned purchase lists are kept.
                products.clear();
                skuDetails.clear();
            }
        });
    }

    /**
     * Provider values are pairs of (sku, type), and any type other than INAPP goes to subs. Each
     * requested key is split at its first colon: "inapp:remove_ads" gives type "inapp" and sku
     * "remove_ads", which is added unless that list already holds it.
     */
    private void queryAll(BillingClient client) {
        List<String> subs = new ArrayList<>();
        List<String> inApp = new ArrayList<>();
        CacheStore provider = skuConfigProvider;
        if (provider != null) {
            for (kotlin.Pair<String, String> entry : provider.getEntries().values()) {
                (BillingClient.SkuType.INAPP.equals(entry.getSecond()) ? inApp : subs).add(entry.getFirst());
            }
        }
        for (String key : requestedSkus) {
            int split = key.indexOf(':');
            String type = key.substring(0, split);
            String sku = key.substring(split + 1);
            List<String> target = BillingClient.SkuType.INAPP.equals(type) ? inApp : subs;
            if (!target.contains(sku)) {
                target.add(sku);
            }
        }
        // The four requests are asynchronous and independent, so their callbacks can arrive in any
        // order.
        querySkus(client, BillingClient.SkuType.SUBS, subs);
        querySkus(client, BillingClient.SkuType.INAPP, inApp);
        queryOwned(client, BillingClient.SkuType.SUBS);
        queryOwned(client, BillingClient.SkuType.INAPP);
    }

    private void querySkus(BillingClient client, final String type, List<String> skus) {
        // No request is sent for a type with no ids.
        if (skus.isEmpty()) {
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build();
        client.querySkuDetailsAsync(params, (result, list) -> {
            // A failed query keeps the earlier entries, and ids the store does not return stay
            // unknown.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                return;
            }
            for (SkuDetails details : list) {
                // Uses the same key format as getProduct. The details are kept to launch a flow,
                // and the Product is kept for display.
                String key = type + ":" + details.getSku();
                skuDetails.put(key, details);
                products.put(key, toProduct(details));
            }
        });
    }

    private void queryOwned(BillingClient client, final String type) {
        // Only an OK answer replaces the owned list of its type, and it keeps only PURCHASED
        // entries. VIP is computed from both lists, so one type's answer is combined with the
        // other type's last known list. The state is posted even when it has not changed.
        client.queryPurchasesAsync(type, (result, list) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return;
            }
            boolean vip;
            synchronized (BillingApi.this) {
                List<Purchase> owned = BillingClient.SkuType.INAPP.equals(type) ? ownedInApp : ownedSubs;
                owned.clear();
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        owned.add(purchase);
                        acknowledge(purchase);
                    }
                }
                vip = !ownedSubs.isEmpty() || !ownedInApp.isEmpty();
            }
            notifyVipState(vip);
        });
    }

    private void acknowledge(final Purchase purchase) {
        // Purchases already acknowledged are skipped. The hook hears only about acknowledgments
        // the store confirmed.
        if (purchase.isAcknowledged() || billingClient == null) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, result -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && payHook != null) {
                payHook.onPurchaseAcknowledged(purchase);
            }
        });
    }

    /**
     * Captures the hook before posting, so the posted call uses the hook set at this moment.
     */
    private void notifyVipState(final boolean vip) {
        final PurchaseCallback hook = payHook;
        if (hook != null) {
            mainHandler.post(() -> hook.onVipStateChanged(vip));
        }
    }

    private void doPurchase(WeakReference<? extends Activity> activityRef, String sku, String type,
                            final PurchaseResultCallback callback) {
        // Fails at once if the activity is gone, there is no client, the client is not connected,
        // or no details are cached. In that case the sku is recorded for the next query, the hook
        // gets a plain failure, and the callback gets -1 synchronously. No refresh is started
        // here.
        final Activity activity = activityRef == null ? null : activityRef.get();
        SkuDetails details = skuDetails.get(type + ":" + sku);
        BillingClient client = billingClient;
        if (activity == null || client == null || !client.isReady() || details == null) {
            if (!TextUtils.isEmpty(sku)) {
                requestedSkus.add(type + ":" + sku);
            }
            if (payHook != null) {
                payHook.onPurchaseFailed(false, false);
            }
            if (callback != null) {
                callback.onResult(CODE_UNAVAILABLE, "billing unavailable", "");
            }
            return;
        }
        // Set before the launch is posted, so that onPurchasesUpdated can find it.
        pendingPurchase = callback;
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details)
                .setObfuscatedAccountId(userId).build();
        // Only a launch the store rejects ends the purchase here. An accepted launch waits for
        // onPurchasesUpdated.
        mainHandler.post(() -> {
            BillingResult result = client.launchBillingFlow(activity, params);
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                finishPurchase(result.getResponseCode(), result.getDebugMessage(), "");
            }
        });
    }

    /**
     * In an OK list, any PURCHASED entry makes the flow a success, and data holds the last such
     * entry's JSON. For example, a list with only a PENDING purchase calls the hook with (false,
     * true) and the callback with -1 and "pending".
     */
    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            boolean bought = false;
            boolean pending = false;
            String data = "";
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    bought = true;
                    data = purchase.getOriginalJson();
                    acknowledge(purchase);
                    if (payHook != null) {
                        payHook.onPurchaseSuccess(purchase);
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    pending = true;
                }
            }
            if (bought) {
                finishPurchase(CODE_SUCCESS, "", data);
                // Queries again so that the owned lists and the VIP state include the new
                // purchase.
                connectAndQuery();
            } else {
                if (payHook != null) {
                    payHook.onPurchaseFailed(false, pending);
                }
                finishPurchase(CODE_UNAVAILABLE, pending ? "pending" : "not purchased", "");
            }
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (payHook != null) {
                payHook.onPurchaseFailed(true, false);
            }
            finishPurchase(CODE_CANCELED, result.getDebugMessage(), "");
        } else {
            if (payHook != null) {
                payHook.onPurchaseFailed(false, false);
            }
            finishPurchase(code, result.getDebugMessage(), "");
        }
    }

    /**
     * Clears the callback before calling it, so it runs at most once; when nothing is pending, the
     * result is dropped.
     */
    private void finishPurchase(int code, String message, String data) {
        PurchaseResultCallback callback = pendingPurchase;
        pendingPurchase = null;
        if (callback != null) {
            callback.onResult(code, message, data);
        }
    }

    /**
     * A free trial takes precedence over an introductory price. Trial "P7D" gives DAY and 7. For
     * an introductory price, the count is the number of cycles, so "P1M" with 3 cycles gives MONTH
     * and 3. An empty subscription period gives DAY and 1.
     */
    private static Product toProduct(SkuDetails details) {
        String period = details.getSubscriptionPeriod();
        Product.Offer offer = null;
        if (!TextUtils.isEmpty(details.getFreeTrialPeriod())) {
            offer = new Product.Offer("freeTrial", "",
                    PeriodUnit.fromIsoPeriod(details.getFreeTrialPeriod()),
                    PeriodUnit.countOfIsoPeriod(details.getFreeTrialPeriod()));
        } else if (!TextUtils.isEmpty(details.getIntroductoryPrice())) {
            offer = new Product.Offer("introductory", details.getIntroductoryPrice(),
                    PeriodUnit.fromIsoPeriod(details.getIntroductoryPricePeriod()),
                    details.getIntroductoryPriceCycles());
        }
        return new Product(details.getSku(), details.getType(), details.getTitle(), details.getPrice(),
                details.getPriceAmountMicros(), details.getPriceCurrencyCode(),
                PeriodUnit.fromIsoPeriod(period), PeriodUnit.countOfIsoPeriod(period),
                details.getDescription(), offer);
    }
}
