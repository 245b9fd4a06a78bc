/*
 * Holds a network configuration reply as public mutable fields, with integer codes defaulting to 0
 * and string fields to null until something assigns them.
 */
package com.obsavel.videoeditor.bean

class ConfigResponse {  //网络配置返回
    @JvmField
    var guideType: Int = 0    // 引导类型
    @JvmField
    var ordinaryForever: String? = null
    @JvmField
    var ordinaryYear: String? = null
    @JvmField
    var ordinaryMonth: String? = null
    @JvmField
    var ordinaryWeek: String? = null
    @JvmField
    var newuserPromotionForever: String? = null
    @JvmField
    var newuserPromotionYear: String? = null
    @JvmField
    var newuserPromotionMonth: String? = null
    @JvmField
    var retCode: Int = 0  // 接口返回值
    @JvmField
    var retMsg: String? = null
    var cacheCode: String? = null
    @JvmField
    var isShowtrial: Int = 0
    @JvmField
    var subscribe_config_status:Int=0
}
