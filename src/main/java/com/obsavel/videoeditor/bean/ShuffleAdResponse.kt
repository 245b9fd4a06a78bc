/*
 * Turns a JSON configuration string into a ShuffleAdResponse holding ad-channel lists and integer
 * or string switches. parseShuffleInfo builds the object, reading each switch with optInt or
 * optString and each list through getAdItemList, which maps array items to AdConfig objects.
 * parsOpenAppAdsChannel does that lookup for the start-screen key alone and is public. If parsing
 * fails part way, the fields set so far are kept and the object is still returned.
 */
package com.obsavel.videoeditor.bean

import android.text.TextUtils
import ads3.AdConfig
import org.json.JSONException
import org.json.JSONObject

class ShuffleAdResponse {

    @JvmField
    var five_stars_ad_status: Int = 0
    //主页广告列表
    @get:JvmName("getmMainAdList")
    var mMainAdList: List<AdConfig>? = null

    //素材广告列表
    var materialListStoreAdList:List<AdConfig>?=null

    //编辑页广告列表
    var toolNativeAccSuportAdChannelsList:List<AdConfig>?=null

    //我的工作室
    var studioAdList:List<AdConfig>?=null

    //我的效果
    var stickerClickSuportAdChannelsList: List<AdConfig>? = null
    //我的效果点击
    var stickerClickSuportAdChannelsFlowVal: Double = 0.0

    //导出成功页档案-》原生广告
    var exportResultScreenAccSuportAdChannelsList: List<AdConfig>? = null

    //导出页广告
    var exportingSuportAdChannelsList:List<AdConfig>?=null

    //抽卡广告列表
    var slotMachineAccSuportAdChannelsList:List<AdConfig>?=null

    //剧情摇奖激励广告
    var shootResultIncentiveSuportAdChannelsList:List<AdConfig>?=null

    //app推荐广告
    var appFeaturedSuportAdChannelsList:List<AdConfig>?=null

    //拍摄完成页广告
    var recordCompleteAccSuportAdChannelsList:List<AdConfig>?=null

    //app推荐开关字符串
    var app_featured_status:String?=null

    //锁定功能原生广告列表
    var lockAdList: List<AdConfig>? = null
    //特效激励广告列表
    var incentiveAdList: List<AdConfig>? = null
    //贴纸广告列表
    var stickerAdList: List<AdConfig>? = null
    //点击锁屏原生广告与拍摄拍摄页激励广告
    var lockIncentiveAdList: List<AdConfig>? = null

    //开屏广告
    var startScreenAccSuportAdChannelsList: List<AdConfig>? = null

    //退出广告
    var exitAdList: List<AdConfig>? = null

    var exitappChooseStatus: Int = 0

    //store ad
    var materialStoreAdList: List<AdConfig>? = null

    //vip material ad
    var materialpro_status: String? = null

    var materialIncentiveStoreAdList: List<AdConfig>? = null

    //分享克制广告
    var shareAdList: List<AdConfig>? = null

    //充电锁广告列表
    var chargLockAppFeaturedSuportAdChannelsList: List<AdConfig>? = null

    //充电锁推荐开关app推荐开关
    var charglock_app_featured_status: Int = 0
    //充电锁原生广告开关
    var charglock_ad_status: Int = 0

    //充电锁展示权重
    var charglock_checkbox_status: Int = 0
    //充电锁国家
    var charglock_country_status: Int = 0

    //拍摄素材激励广告
    var shootMaterialIncentiveSuportAdChannels:List<AdConfig>?=null

    //1080P
    var incentive1080pSuportAdChannels: List<AdConfig>? = null

    //马赛克激励广告
    var mosaicsIncentiveSuportAdChannels: List<AdConfig>? = null

    //7 20 vip价格开关
    var seven_twenty_pay_status: Int = 0

    var highest_frame_rate_status: Int = 0

    var resolution_select_status: Int = 0

    //gif导出激励广告
    var gifIncentiveSuportAdChannels: List<AdConfig>? = null

    /**
     * Starts at -1, but parseShuffleInfo overwrites it with optInt, which yields 0 for a missing
     * key. So -1 remains only on instances not built by that parser.
     */
    var retain_window_status: Int = -1

    //演示模式记录视频开关状态
    var day_record_video_status: Int = 0
    /**
     * Parsed from its own key right after its status field, with the same 0 default.
     */
    var day_record_video_status_number: Int = 0

    //编辑页导入导入视频开关状态
    var edit_import_video_status: Int = 0
    var edit_import_video_status_number: Int = 0

    //编辑页退出按钮开关状态
    @JvmField
    var entry_edit_ad_status: Int = 0
    @JvmField
    var entry_edit_ad_status_number: Int = 0

    //选项卡退出按钮开关状态
    @JvmField
    var entry_tab_ad_status: Int = 0
    @JvmField
    var entry_tab_ad_status_number: Int = 0

    //录制完成页返回按钮开关状态
    @JvmField
    var record_done_back_ad_status: Int = 0
    @JvmField
    var record_done_back_ad_status_number: Int = 0

    //播放页返回按钮开关状态
    @JvmField
    var play_back_ad_status: Int = 0
    @JvmField
    var play_back_ad_status_number: Int = 0

    //录制完成页下一步按钮开关状态
    @JvmField
    var record_done_ad_status: Int = 0
    @JvmField
    var record_done_ad_status_number: Int = 0

    @JvmField
    var tablescreen_ad_status: Int = 0
    @JvmField
    var tablescreen_ad_status_number: Int = 0


    //订阅保留挽单窗口
    @JvmField
    var subscribeRetention:String=""

    //ace订阅弹窗
    @JvmField
    var acePromotion:String=""

    companion object {
        //开屏广告配置
        @JvmStatic
        @Throws(JSONException::class)
        fun parsOpenAppAdsChannel(jsonObject: JSONObject): List<AdConfig>? {
            // @Throws declares the JSONException, so Java callers must handle a key whose value is
            // not a well-formed array.
            return getAdItemList(jsonObject, "startScreenAccSuportAdChannelsList")
        }

        @JvmStatic
        fun parseShuffleInfo(json: String?): ShuffleAdResponse? {
            var mAdPrice: ShuffleAdResponse? = null
            // Null or empty input returns null before any parsing.
            if (TextUtils.isEmpty(json)) return mAdPrice
            try {
                // Malformed JSON throws here, before the object exists, so the catch leaves
                // mAdPrice null and null is returned.
                val jsonObject = JSONObject(json)
                // Created before any field is read. If a later getAdItemList call throws, for
                // example on an item lacking ad_id, the fields already set remain and the rest
                // keep their defaults. This partial object is still returned.
                mAdPrice = ShuffleAdResponse()
                // optInt returns 0 when the key is absent, so a missing switch reads as 0.
                mAdPrice.five_stars_ad_status = jsonObject.optInt("five_stars_ad_status")
                // JSON keys do not always match field names. This list comes from
                // homeScreenSuportAdChannelsList, and materialListStoreAdList and studioAdList
                // below use their own keys.
                mAdPrice.mMainAdList = getAdItemList(jsonObject, "homeScreenSuportAdChannelsList")
                mAdPrice.materialListStoreAdList = getAdItemList(jsonObject, "materiallistchannellist")
                mAdPrice.toolNativeAccSuportAdChannelsList = getAdItemList(jsonObject, "toolNativeAccSuportAdChannelsList")
                mAdPrice.studioAdList = getAdItemList(jsonObject, "mystudiochannellist")
                mAdPrice.exportResultScreenAccSuportAdChannelsList = getAdItemList(jsonObject, "exportResultScreenAccSuportAdChannelsList")
                mAdPrice.slotMachineAccSuportAdChannelsList = getAdItemList(jsonObject, "slotMachineAccSuportAdChannelsList")
                mAdPrice.shootResultIncentiveSuportAdChannelsList = getAdItemList(jsonObject, "shootResultIncentiveSuportAdChannelsList")
                mAdPrice.appFeaturedSuportAdChannelsList = getAdItemList(jsonObject, "appFeaturedSuportAdChannelsList")
                mAdPrice.recordCompleteAccSuportAdChannelsList = getAdItemList(jsonObject, "recordCompleteAccSuportAdChannelsList")
                mAdPrice.startScreenAccSuportAdChannelsList = parsOpenAppAdsChannel(jsonObject)
                // optString yields an empty string rather than null for a missing key.
                mAdPrice.app_featured_status = jsonObject.optString("app_featured_status")
                mAdPrice.seven_twenty_pay_status = jsonObject.optInt("seven_twenty_pay_status")
                mAdPrice.highest_frame_rate_status = jsonObject.optInt("highest_frame_rate_status")
                mAdPrice.resolution_select_status = jsonObject.optInt("resolution_select_status")
                mAdPrice.retain_window_status = jsonObject.optInt("retain_window_status")
                mAdPrice.day_record_video_status = jsonObject.optInt("day_record_video_status")
                mAdPrice.day_record_video_status_number = jsonObject.optInt("day_record_video_status_number")
                mAdPrice.edit_import_video_status = jsonObject.optInt("edit_import_video_status")
                mAdPrice.edit_import_video_status_number = jsonObject.optInt("edit_import_video_status_number")
                mAdPrice.entry_edit_ad_status = jsonObject.optInt("entry_edit_ad_status")
                mAdPrice.entry_edit_ad_status_number = jsonObject.optInt("entry_edit_ad_status_number")
                mAdPrice.entry_tab_ad_status = jsonObject.optInt("entry_tab_ad_status")
                mAdPrice.entry_tab_ad_status_number = jsonObject.optInt("entry_tab_ad_status_number")
                mAdPrice.record_done_back_ad_status = jsonObject.optInt("record_done_back_ad_status")
                mAdPrice.record_done_back_ad_status_number = jsonObject.optInt("record_done_back_ad_status_number")
                mAdPrice.play_back_ad_status = jsonObject.optInt("play_back_ad_status")
                mAdPrice.play_back_ad_status_number = jsonObject.optInt("play_back_ad_status_number")
                mAdPrice.record_done_ad_status = jsonObject.optInt("record_done_ad_status")
                mAdPrice.record_done_ad_status_number = jsonObject.optInt("record_done_ad_status_number")
                mAdPrice.tablescreen_ad_status = jsonObject.optInt("tablescreen_ad_status")
                mAdPrice.tablescreen_ad_status_number = jsonObject.optInt("tablescreen_ad_status_number")
                mAdPrice.subscribeRetention=jsonObject.optString("subscribeRetention")
                mAdPrice.acePromotion=jsonObject.optString("acePromotion")
            } catch (e: Exception) {
                // Any exception, not only JSONException, is caught here, and only the stack trace
                // is printed.
                e.printStackTrace()
            }

            return mAdPrice
        }

        /**
         * Throws JSONException rather than catching it, so recovery is left to the caller.
         */
        @Throws(JSONException::class)
        fun getAdItemList(jsonObject: JSONObject, key: String?): List<AdConfig>? {
            // Remains null when the key is absent or its array is empty, so callers never receive
            // an empty list.
            var dataList: MutableList<AdConfig>? = null
            if (jsonObject.has(key)) {
                // Throws if the key maps to something other than an array.
                val array = jsonObject.getJSONArray(key)
                if (array.length() > 0) {
                    dataList = ArrayList()
                    for (i in 0 until array.length()) {
                        // Each element must be an object. getString below throws when ad_id or
                        // name is missing, which abandons the whole list.
                        val itemObject = array.getJSONObject(i)
                        val adConfig = AdConfig()
                        adConfig.adType = itemObject.getString("ad_id")
                        adConfig.placement = itemObject.getString("name")
                        // A missing is_incentive gives count 0. For example, an array of two
                        // objects where only the second has is_incentive 1 yields two configs with
                        // counts 0 and 1, in array order.
                        adConfig.count = itemObject.optInt("is_incentive")
                        dataList.add(adConfig)
                    }
                }
            }
            return dataList
        }
    }
}
