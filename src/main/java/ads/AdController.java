/*
 * Records ad exposure, click and install events, queues them as a JSON array in AdStore and posts
 * them in batches to the ad server, and loads ad images into views through the shared
 * AdConfig.imageCache. showAd reports an exposure and wires a click handler to openAd, which
 * reports the click and stores the item in AdConfig.adCache by package name; onPackageAdded later
 * matches a newly installed package against that cache to report the install. Event recording,
 * flushing and image downloads run on executors from ThreadUtil, and image results reach views
 * through a Handler. The stored queue is cleared before each upload and written back if the upload
 * fails.
 */
package ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import common.HttpClient;
import common.UrlConfig;

import support.AdStore;
import debug.DebugLog;
import support.ThreadUtil;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adsdk.AdItem;
import adsdk.AdListener;
import sdk.AdNetworkProvider;
import sdk.Defaults;

public class AdController implements AdNetworkProvider {

    /**
     * Created anew by each loadImage call on the calling thread, so posted image updates run on
     * that thread's Looper.
     */
    private Handler handler = null;

    /**
     * datas goes in as a string value, so the event array reaches the server as an escaped string
     * inside the body, not as a nested JSON array.
     */
    private String buildReportBody(String appId, String datas) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appId", appId);
        json.put("dataList", datas);
        json.put("version", "1.0.2");
        json.put("lang", AdConfig.language);
        return json.toString();
    }


    /**
     * Runs on the calling thread. A non-1 retCode, a null response or any exception writes the
     * batch back to the store.
     */
    private void reportAdData(final String datas) {

        try {
            String requestUrl = UrlConfig.getBaseUrl()
                    + "/clientAd/reportAdData.html?osType=1";

            String response = HttpClient.execute(HttpClient.buildRequest(requestUrl, buildReportBody(AdConfig.appId, datas)));

            if (response != null) {
                int retCode = 0;
                JSONObject result = new JSONObject(response);
                // A missing retCode is read as 0 and so handled as a failure.
                retCode = result.has("retCode") ? result.getInt("retCode") : 0;
                if (retCode == 1) {
                    DebugLog.log("上报成功，此时数据=" + AdStore.getReportData(AdConfig.context));
                } else {
                    DebugLog.log("上报失败=" + datas);
                    // Overwrites the stored queue with this batch rather than appending to it.
                    AdStore.saveReportData(AdConfig.context, datas);
                }
            } else {
                DebugLog.log("上报失败=" + datas);
                AdStore.saveReportData(AdConfig.context, datas);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.log("上报失败Exception=" + ex + "--数据=" + datas);
            AdStore.saveReportData(AdConfig.context, datas);
        }

    }

    @Override
    public void reportCachedData() {
        // Sends whatever events a previous run left in AdStore; a null, empty or empty-array queue
        // sends nothing.
        ThreadUtil.getExecutor(1, "native").execute(new Runnable() {
            @Override
            public void run() {
                JSONArray tempArray = new JSONArray();
                try {
                    String reportData = AdStore.getReportData(AdConfig.context);
                    if(null!=reportData&&!"".equals(reportData)){
                        tempArray = new JSONArray(reportData);
                    }
                    String datas = tempArray.toString();
                    if (tempArray.length() > 0) {
                        DebugLog.log("初始化上报数据=" + datas);
                        // The queue is cleared before the upload so events recorded meanwhile
                        // start a new queue; reportAdData writes the batch back if the upload
                        // fails.
                        AdStore.saveReportData(AdConfig.context, "");
                        reportAdData(datas);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPackageAdded(final Context context, final Intent intent) {
        // Reports an install (event type 4) only for a package found in AdConfig.adCache whose
        // item is marked clicked, which is what openAd sets before caching it.
        ThreadUtil.getExecutor(1, "native").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null) {
                        String data = intent.getDataString();
                        if (data == null) return;
                        // For a data string such as package:com.example.app the scheme-specific
                        // part is com.example.app, the same package-name key openAd uses in
                        // adCache.
                        String adPkg = URI.create(data).getSchemeSpecificPart();
                        if (AdConfig.adCache.containsKey(adPkg)) {
                            // Exists
                            AdItem adItem = AdConfig.adCache.get(adPkg);
                            if (adItem.isClicked()) {
                                JSONArray tempArray = new JSONArray();
                                String reportData = AdStore.getReportData(AdConfig.context);
                                long reportTime = AdStore.getReportTime(AdConfig.context);
                                if(null!=reportData&&!"".equals(reportData)){
                                    tempArray = new JSONArray(reportData);
                                }
                                JSONObject tempData = new JSONObject();
                                tempData.put("advertId", adItem.getAdvertId());
                                tempData.put("adId", adItem.getAdId());
                                long currentTime=System.currentTimeMillis();
                                // time is the gap since the report time kept in AdStore; if that
                                // gap is zero or negative the current time itself is sent. With a
                                // stored time of 1000 and a current time of 5000 the value is
                                // 4000; with a stored time of 0 it is the current time.
                                long time=currentTime-reportTime;
                                tempData.put("time", time>0?time:currentTime);
                                tempData.put("type", 4);

                                tempArray.put(tempArray.length(), tempData);

                                String datas = tempArray.toString();

                                DebugLog.log("安装成功，直接上报数据=" + datas);
                                // The install event is appended to the queued events and the whole
                                // queue is sent at once, without waiting for the ten-event
                                // threshold used by reportEvent.
                                AdStore.saveReportData(AdConfig.context, "");
                                reportAdData(datas);

                            }

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }


    /**
     * Prefetches into AdConfig.imageCache without touching any view: imageType 0 fetches the icon,
     * 1 the picture, 2 the screen image, and any other value all three.
     */
    @Override
    public void cacheImages(final int imageType, final AdItem item) {
        //下载缓存图片
        ThreadUtil.getExecutor(1, "native").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap iconBitmap = null;
                    Bitmap picBitmap = null;
                    Bitmap screenBitmap = null;

                    if (imageType == 0) {
                        // A URL is fetched only when it is non-empty and not already cached, so
                        // repeated calls for the same item download nothing.
                        if (item.getIconUrl() != null && !"".equals(item.getIconUrl())&&!AdConfig.imageCache.containsKey(item.getIconUrl())) {
                            iconBitmap = HttpClient.downloadBitmap(item.getIconUrl());
                        }
                    } else if (imageType == 1) {
                        if (item.getPicUrl() != null && !"".equals(item.getPicUrl())&&!AdConfig.imageCache.containsKey(item.getPicUrl())) {
                            picBitmap = HttpClient.downloadBitmap(item.getPicUrl());
                        }
                    } else if (imageType == 2) {
                        if (item.getScreenUrl() != null && !"".equals(item.getScreenUrl())&&!AdConfig.imageCache.containsKey(item.getScreenUrl())) {
                            screenBitmap = HttpClient.downloadBitmap(item.getScreenUrl());
                        }
                    } else {
                        if (item.getIconUrl() != null && !"".equals(item.getIconUrl())&&!AdConfig.imageCache.containsKey(item.getIconUrl())) {
                            iconBitmap = HttpClient.downloadBitmap(item.getIconUrl());
                        }
                        if (item.getPicUrl() != null && !"".equals(item.getPicUrl())&&!AdConfig.imageCache.containsKey(item.getPicUrl())) {
                            picBitmap = HttpClient.downloadBitmap(item.getPicUrl());
                        }
                        if (item.getScreenUrl() != null && !"".equals(item.getScreenUrl())&&!AdConfig.imageCache.containsKey(item.getScreenUrl())) {
                            screenBitmap = HttpClient.downloadBitmap(item.getScreenUrl());
                        }
                    }


                    // A null download is not cached, so a later call retries it; an exception in
                    // any download skips all these puts, so none of this run's bitmaps are cached.
                    if (iconBitmap != null) {
                        AdConfig.imageCache.put(item.getIconUrl(), iconBitmap);
                    }
                    if (picBitmap != null) {
                        AdConfig.imageCache.put(item.getPicUrl(), picBitmap);
                    }
                    if (screenBitmap != null) {
                        AdConfig.imageCache.put(item.getScreenUrl(), screenBitmap);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


    }

    /**
     * Shows one image of the item: imageType 0 is the icon, 1 the picture, 2 the screen image, and
     * other values do nothing. Must be called on a thread with a Looper, normally the main thread,
     * because the Handler is created here.
     */
    @Override
    public void loadImage(final int imageType, final ImageView imageView, final AdItem item) {
        handler = new Handler();

        ThreadUtil.getExecutor(1, "native").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (imageType == 0) {
                        Bitmap iconBitmap = null;
                        // The cache is checked first and the network used only on a miss; a null
                        // or empty URL leaves the bitmap null, which later shows the placeholder.
                        if (item.getIconUrl() != null && !"".equals(item.getIconUrl())) {
                            if (AdConfig.imageCache.containsKey(item.getIconUrl())) {
                                iconBitmap = AdConfig.imageCache.get(item.getIconUrl());
                            } else {
                                iconBitmap = HttpClient.downloadBitmap(item.getIconUrl());
                            }
                        }
                        final Bitmap finalIconBitmap = iconBitmap;
                        // The view is updated through the handler so it is touched on the thread
                        // that called loadImage, not on the worker.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (finalIconBitmap != null ) {
                                    // The cache write happens on the handler thread after the
                                    // download; a cache hit is simply put back under the same key.
                                    AdConfig.imageCache.put(item.getIconUrl(), finalIconBitmap);
                                    imageView.setImageBitmap(finalIconBitmap);
                                } else {
                                    imageView.setImageResource(Defaults.placeholderRes);
                                }
                            }
                        });
                    } else if (imageType == 1) {
                        Bitmap picBitmap = null;
                        if (item.getPicUrl() != null && !"".equals(item.getPicUrl())) {
                            if (AdConfig.imageCache.containsKey(item.getPicUrl())) {
                                picBitmap = AdConfig.imageCache.get(item.getPicUrl());
                            } else {
                                picBitmap = HttpClient.downloadBitmap(item.getPicUrl());
                            }
                        }
                        final Bitmap finalPicBitmap = picBitmap;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (finalPicBitmap != null) {
                                    AdConfig.imageCache.put(item.getPicUrl(), finalPicBitmap);
                                    imageView.setImageBitmap(finalPicBitmap);
                                } else {
                                    imageView.setImageResource(Defaults.placeholderRes);
                                }
                            }
                        });
                    } else if (imageType == 2) {
                        Bitmap screenBitmap = null;
                        if (item.getScreenUrl() != null && !"".equals(item.getScreenUrl())) {
                            if (AdConfig.imageCache.containsKey(item.getScreenUrl())) {
                                screenBitmap = AdConfig.imageCache.get(item.getScreenUrl());
                            } else {
                                screenBitmap = HttpClient.downloadBitmap(item.getScreenUrl());
                            }
                        }
                        final Bitmap finalScreenBitmap = screenBitmap;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if ( finalScreenBitmap != null) {
                                    AdConfig.imageCache.put(item.getScreenUrl(), finalScreenBitmap);
                                    imageView.setImageBitmap(finalScreenBitmap);
                                } else {
                                    imageView.setImageResource(Defaults.placeholderRes);
                                }
                            }
                        });
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * The first call for an item reports an exposure (event type 2) and fires onAdShow; later
     * calls only rebind the click listener, because isExposed stays set on the item.
     */
    @Override
    public void showAd(final AdItem item, final View view) {
        final AdListener listener = item.getAdListener();
        if (!item.isExposed()) {
            item.setExposed(true);
            reportEvent(item, 2);
            if (listener != null) {
                listener.onAdShow();
            }
        }
        if (view != null) {
            // Each click calls onAdClicked and then openAd, so the listener hears every click
            // while the click event is reported once per item.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                    openAd(item, v);
                }
            });
        }

    }


    /**
     * v must be non-null since its context is read; the activity is started from that context.
     */
    public void openAd(final AdItem item, final View v) {
        if (v.getContext() == null) {
            return;
        }
        try {

            // Only the first click reports event type 3 and stores the item in adCache under its
            // package name, the key onPackageAdded looks up.
            if(!item.isClicked()){
                item.setClicked(true);
                reportEvent(item, 3);
                AdConfig.adCache.put(item.getPackageName(),item);
            }

            // An installed package yields its launch intent, which is opened directly; otherwise a
            // store page for the package is opened.
            Intent intent = AdConfig.context.getPackageManager().getLaunchIntentForPackage(item.getPackageName());
            if (intent == null) {
                intent = new Intent();
                // The store intent is pinned to that store package only when the channel string
                // matches and that store app is installed; otherwise any handler of market links
                // may open it.
                Intent intent2 = AdConfig.context.getPackageManager().getLaunchIntentForPackage("com.huawei.appmarket");
                if ("HUAWEI".equals(AdConfig.channel) && intent2 != null) {
                    intent.setPackage("com.huawei.appmarket");
                }

                intent.setData(Uri.parse("market://details?id=" + item.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The action is set to VIEW on both paths, including the launch intent; NEW_TASK is
            // added only on the store path.
            intent.setAction(Intent.ACTION_VIEW);

            v.getContext().startActivity(intent);
        } catch (Exception ex) {
            // A failure to start the activity, such as no app handling the market link, is only
            // printed.
            ex.printStackTrace();
        }


    }

    /**
     * Appends one event of type count (2 for exposure, 3 for click in the calls shown) to the
     * stored queue on a worker thread.
     */
    public void reportEvent(final AdItem item, final int count) {

        ThreadUtil.getExecutor(1, "native").execute(new Runnable() {
            @Override
            public void run() {

                JSONArray tempArray = new JSONArray();
                try {
                    String reportData = AdStore.getReportData(AdConfig.context);
                    long reportTime =AdStore.getReportTime(AdConfig.context);
                    if(null!=reportData&&!"".equals(reportData)){
                        tempArray = new JSONArray(reportData);
                    }
                    JSONObject tempData = new JSONObject();
                    tempData.put("advertId", item.getAdvertId());
                    tempData.put("adId", item.getAdId());
                    long currentTime=System.currentTimeMillis();
                    long time=currentTime-reportTime;
                    // Same time rule as in onPackageAdded: the gap since the stored report time,
                    // or the current time when that gap is not positive.
                    tempData.put("time", time>0?time:currentTime);
                    tempData.put("type", count);
                    DebugLog.log("记录事件=" + tempData.toString());
                    tempArray.put(tempArray.length(), tempData);
                    String datas = tempArray.toString();
                    // Upload happens once the queue reaches ten events: with nine stored, the new
                    // event makes ten and the queue is cleared and sent; with eight stored, the
                    // nine are saved back to the store.
                    if (tempArray.length() > 9) {
                        DebugLog.log("大于等于10个数据上报=" + datas);
                        AdStore.saveReportData(AdConfig.context, "");
                        reportAdData(datas);
                    } else {
                        AdStore.saveReportData(AdConfig.context, datas);
                    }

                } catch (Exception ex) {
                    // Any failure here, such as an unparsable stored queue, drops the new event
                    // and leaves the store as it was.
                    ex.printStackTrace();
                }
            }
        });


    }

}
