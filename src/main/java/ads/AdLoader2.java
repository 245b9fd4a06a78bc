/*
 * Entry point of the SDK: init fills the shared AdConfig state and builds the AdController, and
 * loadAds fetches ad materials on a worker thread and hands the parsed AdItem list, or an AdError,
 * to the request's listener. A paging cursor per advert id is kept in AdStore: each request sends
 * the saved start id and each successful reply saves the next one. Ads whose package is already
 * installed are dropped before the listener sees them.
 */
package ads;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import common.HttpClient;
import common.UrlConfig;

import support.AdStore;
import support.ThreadUtil;

import com.enjoy.ads.AdError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adsdk.AdItem;
import adsdk.AdListener;
import adsdk.AdRequest;

public class AdLoader2 {
    /**
     * Set by init and cleared by release; read through the synchronized getController.
     */
    private static AdController controller;

    /**
     * Starts the SDK: keeps the application context and app id, takes the language and the store
     * channel, and sends the events left queued by the last run.
     */
    public static synchronized void init(Context context, String appId) {
        // The application context is kept rather than the caller's, so an Activity passed in is
        // not held by the static AdConfig.
        AdConfig.context = context.getApplicationContext();
        AdConfig.appId = appId == null ? "" : appId;
        AdConfig.language = java.util.Locale.getDefault().getLanguage();
        try {
            android.os.Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData;
            // A missing meta-data bundle or key gives an empty channel, which openAd treats as no
            // matching channel.
            String channel = metaData == null ? null : metaData.getString("UMENG_CHANNEL");
            AdConfig.channel = channel == null ? "" : channel;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            AdConfig.channel = "";
        }
        controller = new AdController();
        // Each init creates a new controller and flushes the queued events again.
        controller.reportCachedData();
    }

    /** The SDK's ad controller (shows ads, loads their images, reports their events); null before init. */
    public static synchronized AdController getController() {
        return controller;
    }

    public static void setDebugMode(boolean debugMode) {
        AdConfig.debugMode = debugMode;
    }

    public static void setTestMode(boolean testMode) {
        AdConfig.testMode = testMode;
    }

    /** Drops the loaded state: cached images, clicked ads and the controller. */
    public static synchronized void release() {
        AdConfig.imageCache.clear();
        AdConfig.adCache.clear();
        controller = null;
    }

    /**
     * startId comes from AdStore per advert id, so consecutive loads for the same advert id
     * continue from where the last reply left off.
     */
    private static String buildParams(String appId, AdRequest adRequest) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appId", appId);
        json.put("advertId", adRequest.getAdvertId());
        json.put("startId", AdStore.getStartId(AdConfig.context, adRequest.getAdvertId()));
        json.put("item", adRequest.getAdItemType());
        json.put("version", "1.0.2");
        json.put("lang", AdConfig.language);
        return json.toString();
    }


    public static void loadAds(final String appId, final AdRequest adRequest) {

        // Listener callbacks run on this worker thread, not the main thread; the listener is
        // called without a null check, so the request must carry one.
        ThreadUtil.getExecutor(1, "load").execute(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adRequest.getAdListener();
                try {
                    String requestUrl = UrlConfig.getBaseUrl()
                            + "/clientAd/getAdMaterials.html?osType=1";
                    Log.i("LoadAdsControl", "loadAd url=" + requestUrl);

                    String response = HttpClient.execute(HttpClient.buildRequest(requestUrl, buildParams(appId, adRequest)));

                    // A null response is reported as a server error.
                    if (response == null) {
                        listener.onAdLoadFailed(AdError.ERROR_SERVER_ERROR);
                    } else {

                        JSONObject result = new JSONObject(response);
                        int retCode = result.has("retCode") ? result.getInt("retCode") : 0;
                        if (retCode == 1) {
                            // A missing nextStartId is saved as 0.
                            int startId = result.has("nextStartId") ? result.getInt("nextStartId") : 0;
                            // isAd is read once from the reply and set on every item of this load.
                            int isAd = result.has("isAd") ? result.getInt("isAd") : 0;
                            AdStore.saveStartId(AdConfig.context, adRequest.getAdvertId(), startId);
                            JSONArray tempArray = new JSONArray();
                            if (result.has("adList")) {
                                tempArray = result.getJSONArray("adList");
                            }


                            List<AdItem> ads = new ArrayList<AdItem>();
                            if (tempArray != null) {
                                for (int i = 0, size = tempArray.length(); i < size; i++) {
                                    JSONObject temp = tempArray.getJSONObject(i);
                                    if (temp != null) {
                                        AdItem item = new AdItem();
                                        item.setId(temp.has("id") ? temp.getInt("id") : 0);
                                        item.setAdName(temp.has("ad_name") ? temp.getString("ad_name") : "");
                                        item.setPkgName(temp.has("pkg_name") ? temp.getString("pkg_name") : "");
                                        Context context=AdConfig.context;
                                        if(null!=context){
                                            // An item whose package has a launch intent, meaning
                                            // it is installed, is skipped; if AdConfig.context is
                                            // null no item is skipped.
                                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(item.getPackageName());
                                            if (intent != null) {
                                                continue;
                                            }
                                        }

                                        item.setAdDes(temp.has("ad_des") ? temp.getString("ad_des") : "");
                                        item.setIconUrl(temp.has("icon_url") ? temp.getString("icon_url") : "");
                                        item.setPicUrl(temp.has("pic_url") ? temp.getString("pic_url") : "");
                                        item.setScreenUrl(temp.has("screen_url") ? temp.getString("screen_url") : "");
                                        item.setAdUrl(temp.has("ad_url") ? temp.getString("ad_url") : "");
                                        item.setIsAd(isAd);
                                        item.setAdListener(listener);
                                        item.setAdvertId(adRequest.getAdvertId());
                                        ads.add(item);
                                    }

                                }
                            }
                            // A reply whose ads were all installed, or whose adList was empty or
                            // missing, is reported as ERROR_NO_OFFERS.
                            if (ads.size() > 0) {
                                listener.onAdLoadSuccess(ads);
                            } else {

                                listener.onAdLoadFailed(AdError.ERROR_NO_OFFERS);
                            }

                        } else {
                            // failStatus is required here; if it is missing getInt throws and the
                            // catch reports ERROR_SERVER_ERROR.
                            int retStatus = result.getInt("failStatus");
                            // Known status codes map to specific AdError values; any other code
                            // becomes ERROR_SERVER_ERROR.
                            if (retStatus == 101001) {
                                listener.onAdLoadFailed(AdError.ERROR_APPID_ERROR);
                            } else if (retStatus == 102002) {
                                listener.onAdLoadFailed(AdError.ERROR_APP_CLOSE_ERROR);
                            } else if (retStatus == 101003) {
                                listener.onAdLoadFailed(AdError.ERROR_PLACEMENTID_ERROR);
                            } else if (retStatus == 102004) {
                                listener.onAdLoadFailed(AdError.ERROR_PLACEMENTID_CLOSE_ERROR);
                            } else {
                                listener.onAdLoadFailed(AdError.ERROR_SERVER_ERROR);
                            }

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Network, parsing and listener errors all end here, so an exception thrown
                    // inside onAdLoadSuccess also leads to an onAdLoadFailed call.
                    listener.onAdLoadFailed(AdError.ERROR_SERVER_ERROR);
                }
            }
        });

    }


}
