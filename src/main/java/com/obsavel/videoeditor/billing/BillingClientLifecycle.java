package com.obsavel.videoeditor.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import livedata.LiveEvent;

import billingmodel.BillingStatus;
import billingmodel.PurchaseHistoryResult;
import billingmodel.ResultWrapper;
import billingmodel.SkuItem;

import java.util.List;

/**
 * Wraps the Google Play {@link BillingClient} and posts the results of its calls
 * to observable fields.
 */
public class BillingClientLifecycle implements PurchasesUpdatedListener,
        BillingClientStateListener, LifecycleObserver {

    private static final String TAG = "BillingLifecycle";
    Context context;

    /**
     * The purchase update event is observable.
     */
    public final LiveEvent<ResultWrapper<List<Purchase>>> purchaseUpdates = new LiveEvent<>();

    /**
     * The acknowledge event for primary purchases is observable.
     */
    public final LiveEvent<ResultWrapper<Purchase>> acknowledgeResult = new LiveEvent<>();

    /**
     * The acknowledge event for other purchases is observable.
     */
    public final LiveEvent<ResultWrapper<Purchase>> acknowledgeOtherResult = new LiveEvent<>();
    /**
     * The In App purchase Query Result is observable.
     */
    public final LiveEvent<ResultWrapper<List<Purchase>>> inAppPurchases = new LiveEvent<>();
    /**
     * The Subs Query Result is observable.
     */
    public final LiveEvent<ResultWrapper<List<Purchase>>> subsPurchases = new LiveEvent<>();
    /**
     * The Purchase History Query Result is observable.
     */
    public final LiveEvent<ResultWrapper<PurchaseHistoryResult>> purchaseHistory = new LiveEvent<>();

    public final LiveEvent<BillingStatus> billingError = new LiveEvent<>();

    /**
     * This event represents SKU details acquired from the API.
     */
    public final LiveEvent<ResultWrapper<List<SkuDetails>>> subsSkuDetails = new LiveEvent<>();
    public final LiveEvent<ResultWrapper<List<SkuDetails>>> subsSkuDetailsRefreshed = new LiveEvent<>();
    public final LiveEvent<ResultWrapper<List<SkuDetails>>> inAppSkuDetails = new LiveEvent<>();
    public final LiveEvent<ResultWrapper<List<SkuDetails>>> inAppSkuDetailsRefreshed = new LiveEvent<>();
    public final LiveEvent<Boolean> setupSucceeded = new LiveEvent<>();

    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed object to
     * other threads.
     */
    private static volatile BillingClientLifecycle instance;

    private BillingClient billingClient;
    private int retryCount = 0;

    public BillingClientLifecycle(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept. Later calls return the same object whatever context
     * they pass. The public constructor still lets other code make separate instances.
     */
    public static BillingClientLifecycle getInstance(Context context) {
        if (instance == null) {
            synchronized (BillingClientLifecycle.class) {
                if (instance == null) {
                    instance = new BillingClientLifecycle(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each call replaces billingClient with a new client that has this object as listener.
     * onBillingServiceDisconnected also calls this, so every retry uses a fresh client.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d(TAG, "ON_CREATE");
        // Create a new BillingClient in onCreate().
        // Since the BillingClient can only be used once, we need to create a new instance
        // after ending the previous connection in onDestroy().
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    /**
     * billingClient is dereferenced here, so this must run after create has set it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After closing the connection, we must create a new BillingClient.
            billingClient.endConnection();
        }
    }

    /**
     * Receives purchase updates from the billing client and posts them to
     * {@link #purchaseUpdates}.
     *
     * @param billingResult the result of the purchase call
     * @param purchases     the purchases, may be {@code null}
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                               List<Purchase> purchases) {
        // A null result returns before handleBillingResult, so neither billingError nor
        // purchaseUpdates gets an event.
        if (billingResult == null) {
            Log.e(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }
        handleBillingResult(billingResult);
        int responseCode = billingResult.getResponseCode();
        // Success needs code 0 and a non-null list. A null list with code 0 is reported like any
        // nonzero code: false with a null payload.
        if (responseCode == 0) {
            if (purchases == null) {
                purchaseUpdates.postValue(new ResultWrapper(false, null));
            } else {
                purchaseUpdates.postValue(new ResultWrapper(true, purchases));
            }
        } else {
            purchaseUpdates.postValue(new ResultWrapper(false, null));
        }
    }

    /**
     * Called by BillingClient, when connection to Google Play is
     * established and ready for requests.
     *
     * @param billingResult the {@link BillingClient} BillingResult
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        // When this check fails, including when there is no client or d() returns false,
        // setupSucceeded gets no value at all, not FALSE.
        if (!isFeatureSupported("subscriptions")) {
            return;
        }
        if (responseCode == 0) {
            setupSucceeded.postValue(Boolean.TRUE);
        } else {
            setupSucceeded.postValue(Boolean.FALSE);
        }
    }

    /**
     * Returns false without calling c when there is no client or d() returns false, so a missing
     * client gives false rather than an exception.
     */
    private boolean isFeatureSupported(String featureType) {
        // Check if feature supported
        if (billingClient == null) {
            return false;
        }
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            return false;
        }
        BillingResult billingResult = billingClient.isFeatureSupported(featureType);
        int responseCode = billingResult.getResponseCode();
        return responseCode == 0;
    }

    /**
     * Called by BillingClient, when the client is disconnected.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        // Reconnects are capped at three per object. The counter only grows, so after three
        // attempts later disconnects are only logged.
        if (retryCount < 3) {
            create();
            retryCount++;
        }
    }

    /**
     * Acknowledges the purchase and posts the outcome to {@link #acknowledgeResult}
     * or {@link #acknowledgeOtherResult}, depending on isPrimarySubscribe.
     *
     * @param purchase           the purchase to acknowledge
     * @param isPrimarySubscribe selects which field receives the outcome
     */
    public void acknowledgePurchase(Purchase purchase, boolean isPrimarySubscribe) {
        // When d() returns false the method returns before any request, so neither acknowledge
        // field receives a value.
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            return;
        }

        Log.d(TAG, "acknowledgePurchase");
        com.android.billingclient.api.AcknowledgePurchaseParams acknowledgePurchaseParams =
                com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(
                acknowledgePurchaseParams,
                new com.android.billingclient.api.AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        handleBillingResult(billingResult);
                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        Log.d(TAG, "acknowledgePurchase: " + responseCode + " " + debugMessage);
                        // isPrimarySubscribe picks the field. Only success carries the purchase;
                        // failure carries null.
                        if (responseCode == 0) {
                            if (isPrimarySubscribe) {
                                acknowledgeResult.postValue(new ResultWrapper(true, purchase));
                            } else {
                                acknowledgeOtherResult.postValue(new ResultWrapper(true, purchase));
                            }
                        } else {
                            if (isPrimarySubscribe) {
                                acknowledgeResult.postValue(new ResultWrapper(false, null));
                            } else {
                                acknowledgeOtherResult.postValue(new ResultWrapper(false, null));
                            }
                        }
                    }
                });
    }

    /**
     * Every nonzero code first gives ERROR, then a more specific status except for 7 and -1.
     * Observers see two values for most failures and one for 7 and -1. Code 0 gives none.
     */
    public void handleBillingResult(BillingResult billingResult) {
        Log.e("BillingLifecycle", "code:" + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() != 0) {
            billingError.postValue(BillingStatus.ERROR);
            switch (billingResult.getResponseCode()) {
                case 7:
                case -1:
                    // no further status is posted for these codes
                    break;
                case -2:
                    billingError.postValue(BillingStatus.NOT_SUPPORTED);
                    break;
                case 1:
                    billingError.postValue(BillingStatus.USER_CANCELED);
                    break;
                default:
                    billingError.postValue(BillingStatus.FAIL);
                    break;
            }
        }
    }

    /**
     * Launch the billing flow from the given activity.
     *
     * @param activity    active activity to launch our billing flow from
     * @param params      {@link BillingFlowParams} to use in the {@link BillingClient}
     * @return the response code
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        // This runs even when d() returned false. Only the log marks that case, and the returned
        // code comes from the client either way.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
        return responseCode;
    }

    public void queryInAppPurchases() {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            return;
        }
        Log.d(TAG, "queryPurchases: InAPP");
        Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");

        // handleBillingResult runs before the code check, so billingError receives its events
        // before inAppPurchases.
        handleBillingResult(result.getBillingResult());
        // A nonzero c() or a null b() both give false with a null payload.
        if (result.getResponseCode() != 0) {
            inAppPurchases.postValue(new ResultWrapper(false, null));
        } else {
            if (result.getPurchasesList() == null) {
                inAppPurchases.postValue(new ResultWrapper(false, null));
            } else {
                inAppPurchases.postValue(new ResultWrapper(true, result.getPurchasesList()));
            }
        }
    }

    // 查询 inapp purchase history
    public void queryInAppPurchaseHistory(List<SkuItem> skuList) {
        queryPurchaseHistory("inapp", skuList);
    }

    // 查询 Subs purchase history
    public void querySubsPurchaseHistory(List<SkuItem> skuList) {
        queryPurchaseHistory("subs", skuList);
    }

    private void queryPurchaseHistory(String skuType, List<SkuItem> skuList) {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            return;
        }
        billingClient.queryPurchaseHistoryAsync(skuType, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                handleBillingResult(billingResult);
                if (billingResult.getResponseCode() == 0) {
                    // The query type and the caller's skuList travel with the records, which are
                    // passed on unchecked.
                    purchaseHistory.postValue(new ResultWrapper<>(true, new PurchaseHistoryResult(skuType, purchaseHistoryRecordList, skuList)));
                } else {
                    purchaseHistory.postValue(new ResultWrapper<>(false, null));
                }
            }
        });
    }

    /**
     * Query the SKU details of the given type. The response is handled by
     * {@link #handleSkuDetailsResponse(String, boolean, BillingResult, List)}.
     */
    public void querySkuDetails(final List<String> skuList, boolean isRefresh, String type) {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            return;
        }
        Log.d(TAG, "querySkuDetails  SUB");
        com.android.billingclient.api.SkuDetailsParams skuDetailsParams = com.android.billingclient.api.SkuDetailsParams.newBuilder()
                .setType(type)
                .setSkusList(skuList)
                .build();
        // type and isRefresh are captured here and pick the target field when the response
        // arrives.
        billingClient.querySkuDetailsAsync(skuDetailsParams, (billingResult, skuDetailsList) -> handleSkuDetailsResponse(type, isRefresh,
                billingResult, skuDetailsList));
    }

    /**
     * Receives the result from {@link #querySkuDetails(List, boolean, String)}.
     * <p>
     * Posts the SkuDetails to the field matching the type and the refresh flag.
     */
    private void handleSkuDetailsResponse(String type, boolean isRefresh,
                                          BillingResult billingResult,
                                          List<SkuDetails> skuDetailsList) {
        Log.d(TAG, "onSkuDetailsResponse");
        // A null result returns before handleBillingResult, so no field receives anything.
        if (billingResult == null) {
            Log.e(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }
        handleBillingResult(billingResult);
        int responseCode = billingResult.getResponseCode();
        // On failure the list is replaced by null even when one was returned.
        boolean isSuccuess = responseCode == 0 && skuDetailsList != null;
        // Post the SkuDetails according to type and refresh flag.
        switch (type) {
            case "subs":
                if (isRefresh) {
                    subsSkuDetailsRefreshed.postValue(new ResultWrapper(isSuccuess, !isSuccuess ? null : skuDetailsList));
                } else {
                    subsSkuDetails.postValue(new ResultWrapper(isSuccuess, !isSuccuess ? null : skuDetailsList));
                }
                break;
            case "inapp":
                if (isRefresh) {
                    inAppSkuDetailsRefreshed.postValue(new ResultWrapper(isSuccuess, !isSuccuess ? null : skuDetailsList));
                } else {
                    inAppSkuDetails.postValue(new ResultWrapper(isSuccuess, !isSuccuess ? null : skuDetailsList));
                }
                break;
        }
    }

    public void querySubsPurchases() {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            return;
        }
        Log.d(TAG, "queryPurchases: SUBS");
        Purchase.PurchasesResult result = billingClient.queryPurchases("subs");

        // As in queryInAppPurchases, billingError gets its events before subsPurchases. A nonzero
        // c() or a null b() gives false with null.
        handleBillingResult(result.getBillingResult());
        if (result.getResponseCode() != 0) {
            subsPurchases.postValue(new ResultWrapper(false, null));
        } else {
            if (result.getPurchasesList() == null) {
                subsPurchases.postValue(new ResultWrapper(false, null));
            } else {
                subsPurchases.postValue(new ResultWrapper(true, result.getPurchasesList()));
            }
        }
    }
}
