/*
 * Turns a JSON object string from a server response into an object holding many named lists of ad
 * entries, several status values and four "ordinary" strings, each exposed through a getter and
 * setter. Two static parsers build instances: parseOrderPrice reads just the four strings, while
 * parseShuffleInfo reads nine ad-entry arrays in a fixed order, then one status string, then the
 * four strings last. Each array element becomes an AdItem carrying its ad_id and name, and for the
 * app-featured array also is_incentive. Parsing is not all-or-nothing: an error partway through
 * still returns the partly filled object.
 */
package com.obsavel.videoeditor.bean;

import android.text.TextUtils;

import com.obsavel.videoeditor.ads.AdItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain holder with no constructor logic; every list and string field starts null, every int and
 * the double start at zero, and each keeps that value until a parser or a setter writes it.
 */
public class ShuffleAdResponse {
    
    /**
     * Filled from the "ordinaryForever" key by both parsers via optString, so it is "" when the
     * key is missing from parsable JSON, and null if parseShuffleInfo failed before reaching it.
     */
    private String ordinaryForever;
    
    /**
     * Same rules as ordinaryForever, read from the "ordinaryYear" key.
     */
    private String ordinaryYear;
    
    /**
     * Same rules as ordinaryForever, read from the "ordinaryMonth" key.
     */
    private String ordinaryMonth;
    
    /**
     * Same rules as ordinaryForever, read from the "ordinaryWeek" key.
     */
    private String ordinaryWeek;
    
    /**
     * Neither parser reads this; it holds whatever was passed to setIncentiveAdList, and null
     * otherwise.
     */
    private List<AdItem> mIncentiveAdList;
    
    private List<AdItem> mExitAdList;// 退出广告列表
    
    private List<AdItem> mMaterialStoreAdList;// 素材商店广告列表
    
    /**
     * Filled by parseShuffleInfo from the "mystudiochannellist" key; an empty array stores null.
     */
    private List<AdItem> mStudioAdList;// 我的工作室广告列表
    
    private List<AdItem> mShareAdList;
    
    /**
     * Filled from the "materiallistchannellist" key; an empty array stores null, so callers see
     * null for a missing key, an empty array and an aborted parse alike.
     */
    private List<AdItem> mMaterialListStoreAdList;// 分类列表面板的广告商店内容列表
    
    private List<AdItem> mMaterialIncentiveStoreAdList;// 激励视频播放广告列表
    
    private List<AdItem> mStickerAdList;// 贴纸商店广告列表
    
    /**
     * Filled from the "homeScreenSuportAdChannelsList" key, not a key named after the field;
     * unlike the other parsed lists it has no else branch, so an empty array leaves it at its
     * starting null.
     */
    private List<AdItem> mMainAdList;// 首页商店广告列表

    /**
     * Filled from "appFeaturedSuportAdChannelsList"; the only parsed list whose entries also carry
     * is_incentive.
     */
    private List<AdItem> appFeaturedSuportAdChannelsList;// app应用级别广告列表

    /**
     * Not read by either parser; the getter and setter below use a different name for it than the
     * field.
     */
    private List<AdItem> mChargLockAppFeaturedSuportAdChannelsList;// app应用级别广告列表

    private List<AdItem> incentive1080pSuportAdChannels;

    private List<AdItem> gifIncentiveSuportAdChannels;

    private List<AdItem> mosaicsIncentiveSuportAdChannels;

    private List<AdItem> exportingSuportAdChannelsList;

    private List<AdItem> shootMaterialIncentiveSuportAdChannels;

    /**
     * Filled from the "shootResultIncentiveSuportAdChannelsList" key; empty array stores null.
     */
    private List<AdItem> mShootResultIncentiveSuportAdChannelsList;
    
    private List<AdItem> stickerClickSuportAdChannelsList;// 分类贴纸点击东西

    /**
     * Filled from the key of the same name; third array parseShuffleInfo reads, so it is lost when
     * either of the first two arrays has a bad entry.
     */
    private List<AdItem> toolNativeAccSuportAdChannelsList;// 原生广告的渠道列表

    /**
     * Filled from the key of the same name; last array parseShuffleInfo reads, so a bad entry in
     * any earlier array leaves it null.
     */
    private List<AdItem> recordCompleteAccSuportAdChannelsList;

    /**
     * Filled from the key of the same name; empty array stores null.
     */
    private List<AdItem> exportResultScreenAccSuportAdChannelsList;// 导出成功页面广告

    /**
     * Filled from the key of the same name; empty array stores null.
     */
    private List<AdItem> slotMachineAccSuportAdChannelsList;// 导出成功抽奖广告

    private List<AdItem> mLockIncentiveAdList;// 锁屏激励视频播放广告列表
    
    /**
     * Not parsed; stays 0.0 until setStickerClickSuportAdChannelsFlowVal is called.
     */
    private double stickerClickSuportAdChannelsFlowVal;// 分类贴纸点击流量

    private List<AdItem> mLockAdList;// 锁屏广告列表
    
    /**
     * The only scalar parseShuffleInfo reads besides the four ordinary strings; it stays null when
     * the key is absent, not "".
     */
    private String app_featured_status;
    
    private String materialpro_status;
    
    /**
     * Not parsed; 0 until its setter is called.
     */
    private int exitappChooseStatus;
    
    private int charglock_app_featured_status;
    
    /**
     * Returns the stored list reference itself, so a caller that changes the list changes what
     * this object holds.
     */
    public List<AdItem> getmMainAdList() {
        return mMainAdList;
    }
    
    public void setmMainAdList(List<AdItem> mMainAdList) {
        this.mMainAdList = mMainAdList;
    }
    
    /**
     * Returns null for null or "" input and for text that is not a JSON object, because only the
     * JSONObject constructor can throw here and it throws before the instance exists. Otherwise
     * every list is null and the four strings come from optString.
     */
    public static ShuffleAdResponse parseOrderPrice(String response){
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        // Staying null when the constructor throws is what makes malformed input return null
        // rather than an empty object.
        ShuffleAdResponse shuffleAdResponse = null;
        try {
            JSONObject jsonObj = new JSONObject(response);
            shuffleAdResponse = new ShuffleAdResponse();
            // optString never throws: a missing key gives "", so input "{}" yields an object whose
            // four strings are all "".
            shuffleAdResponse.setOrdinaryForever(jsonObj.optString("ordinaryForever"));
            shuffleAdResponse.setOrdinaryYear(jsonObj.optString("ordinaryYear"));
            shuffleAdResponse.setOrdinaryMonth(jsonObj.optString("ordinaryMonth"));
            shuffleAdResponse.setOrdinaryWeek(jsonObj.optString("ordinaryWeek"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shuffleAdResponse;
    }
    
    /**
     * Same null results as parseOrderPrice for empty or malformed input, but here a bad element
     * inside an array also ends parsing, and the partly filled instance is still returned.
     * Example: {"mystudiochannellist":[{"ad_id":"a"}],"ordinaryWeek":"w"} fails on the missing
     * "name", leaving the studio list, the status and all four strings null instead of "w".
     */
    public static ShuffleAdResponse parseShuffleInfo(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        ShuffleAdResponse shuffleAdResponse = null;
        try {
            JSONObject jsonObj = new JSONObject(response);
            // Created before any key is read, so a later failure returns this object with only the
            // fields set before the failing block.
            shuffleAdResponse = new ShuffleAdResponse();
            // has() is true for any value type; if the value is not an array, getJSONArray throws
            // and every block below is skipped.
            if (jsonObj.has("homeScreenSuportAdChannelsList")) {
                JSONArray jsonArray = jsonObj.getJSONArray("homeScreenSuportAdChannelsList");
                if (null != jsonArray && jsonArray.length() > 0) {
                    List<AdItem> items = new ArrayList<AdItem>();
                    // Each element must be an object with "ad_id" and "name"; an element lacking
                    // either throws, and the list built so far is dropped because the setter below
                    // is never reached.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.setAd_id(jsonObject.getString("ad_id"));
                        item.setName(jsonObject.getString("name"));
                        items.add(item);
                    }
                    // Trace: [{"ad_id":"1","name":"x"},{"ad_id":"2","name":"y"}] stores a two-item
                    // list in array order; an empty array skips this call entirely.
                    shuffleAdResponse.setmMainAdList(items);
                }
            }

            if (jsonObj.has("materiallistchannellist")) {
                JSONArray jsonArray = jsonObj.getJSONArray("materiallistchannellist");
                if (null != jsonArray && jsonArray.length() > 0) {
                    List<AdItem> items = new ArrayList<AdItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.setAd_id(jsonObject.getString("ad_id"));
                        item.setName(jsonObject.getString("name"));
                        items.add(item);
                    }
                    shuffleAdResponse.setMaterialListStoreAdList(items);
                } else {
                    // Storing null here matches the missing-key result on this fresh instance, so
                    // an empty array and no array look the same to callers.
                    shuffleAdResponse.setMaterialListStoreAdList(null);
                }
            }

            // Blocks run in a fixed order; a failure in any one leaves every later list, the
            // status and the four strings unset.
            if (jsonObj.has("toolNativeAccSuportAdChannelsList")) {
                JSONArray jsonArray = jsonObj.getJSONArray("toolNativeAccSuportAdChannelsList");
                if (null != jsonArray && jsonArray.length() > 0) {
                    List<AdItem> items = new ArrayList<AdItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.setAd_id(jsonObject.getString("ad_id"));
                        item.setName(jsonObject.getString("name"));
                        items.add(item);
                    }
                    shuffleAdResponse.setToolNativeAccSuportAdChannelsList(items);
                } else {
                    shuffleAdResponse.setToolNativeAccSuportAdChannelsList(null);
                }
            }

            // The JSON key differs from the field name; the data lands in mStudioAdList.
            if (jsonObj.has("mystudiochannellist")) {
                JSONArray jsonArray = jsonObj.getJSONArray("mystudiochannellist");
                if (null != jsonArray && jsonArray.length() > 0) {
                    List<AdItem> items = new ArrayList<AdItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.setAd_id(jsonObject.getString("ad_id"));
                        item.setName(jsonObject.getString("name"));
                        items.add(item);
                    }
                    shuffleAdResponse.setStudioAdList(items);
                } else {
                    shuffleAdResponse.setStudioAdList(null);
                }
            }

            if (jsonObj.has("exportResultScreenAccSuportAdChannelsList")) {
                JSONArray jsonArray = jsonObj.getJSONArray("exportResultScreenAccSuportAdChannelsList");
                if (null != jsonArray && jsonArray.length() > 0) {
                    List<AdItem> items = new ArrayList<AdItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.setAd_id(jsonObject.getString("ad_id"));
                        item.setName(jsonObject.getString("name"));
                        items.add(item);
                    }
                    shuffleAdResponse.setExportResultScreenAccSuportAdChannelsList(items);
                } else {
                    shuffleAdResponse.setExportResultScreenAccSuportAdChannelsList(null);
                }
            }

            if (jsonObj.has("slotMachineAccSuportAdChannelsList")) {
                JSONArray jsonArray = jsonObj.getJSONArray("slotMachineAccSuportAdChannelsList");
                if (null != jsonArray && jsonArray.length() > 0) {
                    List<AdItem> items = new ArrayList<AdItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.setAd_id(jsonObject.getString("ad_id"));
                        item.setName(jsonObject.getString("name"));
                        items.add(item);
                    }
                    shuffleAdResponse.setSlotMachineAccSuportAdChannelsList(items);
                } else {
                    shuffleAdResponse.setSlotMachineAccSuportAdChannelsList(null);
                }
            }

            if (jsonObj.has("shootResultIncentiveSuportAdChannelsList")) {
                JSONArray jsonArray = jsonObj.getJSONArray("shootResultIncentiveSuportAdChannelsList");
                if (null != jsonArray && jsonArray.length() > 0) {
                    List<AdItem> items = new ArrayList<AdItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.setAd_id(jsonObject.getString("ad_id"));
                        item.setName(jsonObject.getString("name"));
                        items.add(item);
                    }
                    shuffleAdResponse.setShootResultIncentiveSuportAdChannelsList(items);
                } else {
                    shuffleAdResponse.setShootResultIncentiveSuportAdChannelsList(null);
                }
            }

            if (jsonObj.has("appFeaturedSuportAdChannelsList")) {
                JSONArray jsonArray = jsonObj.getJSONArray("appFeaturedSuportAdChannelsList");
                if (null != jsonArray && jsonArray.length() > 0) {
                    List<AdItem> items = new ArrayList<AdItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.setAd_id(jsonObject.getString("ad_id"));
                        item.setName(jsonObject.getString("name"));
                        // Android's getInt accepts a number or a numeric string; a missing or
                        // non-numeric is_incentive throws, losing this list and everything read
                        // after it.
                        item.setIs_incentive(jsonObject.getInt("is_incentive"));
                        items.add(item);
                    }
                    shuffleAdResponse.setAppFeaturedSuportAdChannelsList(items);
                } else {
                    shuffleAdResponse.setAppFeaturedSuportAdChannelsList(null);
                }
            }

            if (jsonObj.has("recordCompleteAccSuportAdChannelsList")) {
                JSONArray jsonArray = jsonObj.getJSONArray("recordCompleteAccSuportAdChannelsList");
                if (null != jsonArray && jsonArray.length() > 0) {
                    List<AdItem> items = new ArrayList<AdItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.setAd_id(jsonObject.getString("ad_id"));
                        item.setName(jsonObject.getString("name"));
                        items.add(item);
                    }
                    shuffleAdResponse.setRecordCompleteAccSuportAdChannelsList(items);
                } else {
                    shuffleAdResponse.setRecordCompleteAccSuportAdChannelsList(null);
                }
            }

            // Read only when present; getString coerces a non-string value such as a number to
            // text.
            if (jsonObj.has("app_featured_status")) {
                shuffleAdResponse.setApp_featured_status(jsonObj.getString("app_featured_status"));
            }
            // Read last, so they come out "" for missing keys only when every array above parsed;
            // after an earlier failure they stay null, unlike parseOrderPrice where they are never
            // null on a successful object.
            shuffleAdResponse.setOrdinaryForever(jsonObj.optString("ordinaryForever"));
            shuffleAdResponse.setOrdinaryYear(jsonObj.optString("ordinaryYear"));
            shuffleAdResponse.setOrdinaryMonth(jsonObj.optString("ordinaryMonth"));
            shuffleAdResponse.setOrdinaryWeek(jsonObj.optString("ordinaryWeek"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shuffleAdResponse;
    }
    
    public String getOrdinaryForever() {
        return ordinaryForever;
    }
    
    public void setOrdinaryForever(String ordinaryForever) {
        this.ordinaryForever = ordinaryForever;
    }
    
    public String getOrdinaryYear() {
        return ordinaryYear;
    }
    
    public void setOrdinaryYear(String ordinaryYear) {
        this.ordinaryYear = ordinaryYear;
    }
    
    public String getOrdinaryMonth() {
        return ordinaryMonth;
    }
    
    public void setOrdinaryMonth(String ordinaryMonth) {
        this.ordinaryMonth = ordinaryMonth;
    }
    
    public String getOrdinaryWeek() {
        return ordinaryWeek;
    }
    
    public void setOrdinaryWeek(String ordinaryWeek) {
        this.ordinaryWeek = ordinaryWeek;
    }
    
    /**
     * Neither parser calls this setter's counterpart, so the result is null unless
     * setIncentiveAdList ran.
     */
    public List<AdItem> getIncentiveAdList() {
        return mIncentiveAdList;
    }
    
    public void setIncentiveAdList(List<AdItem> mIncentiveAdList) {
        this.mIncentiveAdList = mIncentiveAdList;
    }
    
    public List<AdItem> getExitAdList() {
        return mExitAdList;
    }
    
    public void setExitAdList(List<AdItem> mExitAdList) {
        this.mExitAdList = mExitAdList;
    }
    
    public List<AdItem> getMaterialStoreAdList() {
        return mMaterialStoreAdList;
    }
    
    public void setMaterialStoreAdList(List<AdItem> mMaterialStoreAdList) {
        this.mMaterialStoreAdList = mMaterialStoreAdList;
    }
    
    public List<AdItem> getMaterialListStoreAdList() {
        return mMaterialListStoreAdList;
    }
    
    /**
     * Accepts null, which parseShuffleInfo passes for an empty "materiallistchannellist" array.
     */
    public void setMaterialListStoreAdList(List<AdItem> mMaterialListStoreAdList) {
        this.mMaterialListStoreAdList = mMaterialListStoreAdList;
    }
    
    public List<AdItem> getMaterialIncentiveStoreAdList() {
        return mMaterialIncentiveStoreAdList;
    }
    
    public void setMaterialIncentiveStoreAdList(List<AdItem> mMaterialIncentiveStoreAdList) {
        this.mMaterialIncentiveStoreAdList = mMaterialIncentiveStoreAdList;
    }
    
    public List<AdItem> getStickerAdList() {
        return mStickerAdList;
    }
    
    public void setStickerAdList(List<AdItem> mStickerAdList) {
        this.mStickerAdList = mStickerAdList;
    }
    
    public List<AdItem> getStudioAdList() {
        return mStudioAdList;
    }
    
    /**
     * Called by parseShuffleInfo with null for an empty "mystudiochannellist" array.
     */
    public void setStudioAdList(List<AdItem> mStudioAdList) {
        this.mStudioAdList = mStudioAdList;
    }
    
    public List<AdItem> getShareAdList() {
        return mShareAdList;
    }
    
    public void setShareAdList(List<AdItem> mShareAdList) {
        this.mShareAdList = mShareAdList;
    }
    
    public String getApp_featured_status() {
        return app_featured_status;
    }
    
    public void setApp_featured_status(String app_featured_status) {
        this.app_featured_status = app_featured_status;
    }
    
    /**
     * 0.0 when never set, since no parser writes this value.
     */
    public double getStickerClickSuportAdChannelsFlowVal() {
        return stickerClickSuportAdChannelsFlowVal;
    }
    
    public void setStickerClickSuportAdChannelsFlowVal(double stickerClickSuportAdChannelsFlowVal) {
        this.stickerClickSuportAdChannelsFlowVal = stickerClickSuportAdChannelsFlowVal;
    }
    
    public String getMaterialpro_status() {
        return materialpro_status;
    }
    
    public void setMaterialpro_status(String materialpro_status) {
        this.materialpro_status = materialpro_status;
    }
    
    /**
     * 0 when never set, since no parser writes this value.
     */
    public int getExitappChooseStatus() {
        return exitappChooseStatus;
    }
    
    public void setExitappChooseStatus(int exitappChooseStatus) {
        this.exitappChooseStatus = exitappChooseStatus;
    }
    
    public List<AdItem> getLockIncentiveAdList() {
        return mLockIncentiveAdList;
    }
    
    public void setLockIncentiveAdList(List<AdItem> mLockIncentiveAdList) {
        this.mLockIncentiveAdList = mLockIncentiveAdList;
    }
    
    public List<AdItem> getLockAdList() {
        return mLockAdList;
    }
    
    public void setLockAdList(List<AdItem> mLockAdList) {
        this.mLockAdList = mLockAdList;
    }

    public int getCharglock_app_featured_status() {
        return charglock_app_featured_status;
    }

    public void setCharglock_app_featured_status(int charglock_app_featured_status) {
        this.charglock_app_featured_status = charglock_app_featured_status;
    }

    /**
     * Each element here carries is_incentive in addition to ad_id and name when the list came from
     * parseShuffleInfo.
     */
    public List<AdItem> getAppFeaturedSuportAdChannelsList() {
        return appFeaturedSuportAdChannelsList;
    }

    public void setAppFeaturedSuportAdChannelsList(List<AdItem> appFeaturedSuportAdChannelsList) {
        this.appFeaturedSuportAdChannelsList = appFeaturedSuportAdChannelsList;
    }

    public List<AdItem> getChargLockAppFeaturedSuportAdChannelsList() {
        return mChargLockAppFeaturedSuportAdChannelsList;
    }

    /**
     * Assigns without this. because the parameter name lacks the m prefix of the field.
     */
    public void setChargLockAppFeaturedSuportAdChannelsList(List<AdItem> chargLockAppFeaturedSuportAdChannelsList) {
        mChargLockAppFeaturedSuportAdChannelsList = chargLockAppFeaturedSuportAdChannelsList;
    }

    public List<AdItem> getIncentive1080pSuportAdChannels() {
        return incentive1080pSuportAdChannels;
    }

    public void setIncentive1080pSuportAdChannels(List<AdItem> incentive1080pSuportAdChannels) {
        this.incentive1080pSuportAdChannels = incentive1080pSuportAdChannels;
    }

    /**
     * Declared among the accessors rather than with the other fields; not parsed, so 0 until its
     * setter runs.
     */
    private int charglock_checkbox_status;

    public int getCharglock_checkbox_status() {
        return charglock_checkbox_status;
    }

    public void setCharglock_checkbox_status(int charglock_checkbox_status) {
        this.charglock_checkbox_status = charglock_checkbox_status;
    }

    public List<AdItem> getGifIncentiveSuportAdChannels() {
        return gifIncentiveSuportAdChannels;
    }

    public void setGifIncentiveSuportAdChannels(List<AdItem> gifIncentiveSuportAdChannels) {
        this.gifIncentiveSuportAdChannels = gifIncentiveSuportAdChannels;
    }

    public List<AdItem> getMosaicsIncentiveSuportAdChannels() {
        return mosaicsIncentiveSuportAdChannels;
    }

    public void setMosaicsIncentiveSuportAdChannels(List<AdItem> mosaicsIncentiveSuportAdChannels) {
        this.mosaicsIncentiveSuportAdChannels = mosaicsIncentiveSuportAdChannels;
    }

    /**
     * Reads a field declared just below; Java resolves field names across the whole class body, so
     * the order has no effect.
     */
    public int getCharglock_ad_status() {
        return charglock_ad_status;
    }

    public void setCharglock_ad_status(int charglock_ad_status) {
        this.charglock_ad_status = charglock_ad_status;
    }

    private int charglock_ad_status;

    public List<AdItem> getExportingSuportAdChannelsList() {
        return exportingSuportAdChannelsList;
    }

    public void setExportingSuportAdChannelsList(List<AdItem> exportingSuportAdChannelsList) {
        this.exportingSuportAdChannelsList = exportingSuportAdChannelsList;
    }

    public List<AdItem> getStickerClickSuportAdChannelsList() {
        return stickerClickSuportAdChannelsList;
    }

    public void setStickerClickSuportAdChannelsList(List<AdItem> stickerClickSuportAdChannelsList) {
        this.stickerClickSuportAdChannelsList = stickerClickSuportAdChannelsList;
    }

    public List<AdItem> getShootMaterialIncentiveSuportAdChannels() {
        return shootMaterialIncentiveSuportAdChannels;
    }

    public void setShootMaterialIncentiveSuportAdChannels(List<AdItem> shootMaterialIncentiveSuportAdChannels) {
        this.shootMaterialIncentiveSuportAdChannels = shootMaterialIncentiveSuportAdChannels;
    }

    public List<AdItem> getShootResultIncentiveSuportAdChannelsList() {
        return mShootResultIncentiveSuportAdChannelsList;
    }

    public void setShootResultIncentiveSuportAdChannelsList(List<AdItem> mShootResultIncentiveSuportAdChannelsList) {
        this.mShootResultIncentiveSuportAdChannelsList = mShootResultIncentiveSuportAdChannelsList;
    }

    /**
     * Not parsed; 0 until setCharglock_country_status is called.
     */
    private int charglock_country_status;

    public int getCharglock_country_status() {
        return charglock_country_status;
    }

    public void setCharglock_country_status(int charglock_country_status) {
        this.charglock_country_status = charglock_country_status;
    }

    /**
     * Null when "toolNativeAccSuportAdChannelsList" was missing, empty, or not reached because an
     * earlier array failed.
     */
    public List<AdItem> getToolNativeAccSuportAdChannelsList() {
        return toolNativeAccSuportAdChannelsList;
    }

    public void setToolNativeAccSuportAdChannelsList(List<AdItem> toolNativeAccSuportAdChannelsList) {
        this.toolNativeAccSuportAdChannelsList = toolNativeAccSuportAdChannelsList;
    }

    /**
     * Null when "recordCompleteAccSuportAdChannelsList" was missing or empty, or when any earlier
     * block in parseShuffleInfo threw.
     */
    public List<AdItem> getRecordCompleteAccSuportAdChannelsList() {
        return recordCompleteAccSuportAdChannelsList;
    }

    public void setRecordCompleteAccSuportAdChannelsList(List<AdItem> recordCompleteAccSuportAdChannelsList) {
        this.recordCompleteAccSuportAdChannelsList = recordCompleteAccSuportAdChannelsList;
    }

    public List<AdItem> getExportResultScreenAccSuportAdChannelsList() {
        return exportResultScreenAccSuportAdChannelsList;
    }

    public void setExportResultScreenAccSuportAdChannelsList(List<AdItem> exportResultScreenAccSuportAdChannelsList) {
        this.exportResultScreenAccSuportAdChannelsList = exportResultScreenAccSuportAdChannelsList;
    }

    public List<AdItem> getSlotMachineAccSuportAdChannelsList() {
        return slotMachineAccSuportAdChannelsList;
    }

    /**
     * Called by parseShuffleInfo with either a non-empty list or null, never an empty list.
     */
    public void setSlotMachineAccSuportAdChannelsList(List<AdItem> slotMachineAccSuportAdChannelsList) {
        this.slotMachineAccSuportAdChannelsList = slotMachineAccSuportAdChannelsList;
    }

}
