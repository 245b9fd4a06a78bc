/*
 * Request bean that describes the client to the ad-channel service. It holds identity fields
 * (package, channel, OS, version, language, request id, module) and one comma-separated
 * channel-list string per ad placement. isNeedZonecode and isNotShuffle are public fields yet also
 * have getters and setters, so either path sets them. Every other field is private and reachable
 * only through its accessors, and no accessor validates or transforms its value.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * Request body of "/shuffleClient/getShuffleInfo.htm": the ad channels this build supports for each
 * placement (comma-separated keys), sent as JSON by VSCommunityRequest. isNeedZonecode 0 asks for no
 * time-zone code, isNotShuffle 0 lets the server shuffle the channel order.
 */
public class ShuffleAdsRequestParam extends BaseRequestParam {

    /**
     * Both flags are 0 until set, so a caller that leaves them alone gets the behaviour the class
     * comment gives for 0.
     */
    public int isNeedZonecode;
    public int isNotShuffle;
    private String pkgName;
    private String umengChannel;
    private String osType;
    private String appVerName;
    /**
     * An int, so it holds 0 until set.
     */
    private int appVerCode;
    private String lang;
    /**
     * requesId is stored exactly as given; this class neither generates nor checks it.
     */
    private String requesId;
    private String module;
    /**
     * From here each field holds the channel list for one placement, and a null leaves that
     * placement's list unset. Field names mix the forms Suport and Supported as they stand; keep
     * each one as written, because the accessor names follow the field names.
     */
    private String chargLockSuportAdChannels;
    private String homeScreenSuportAdChannels;
    private String shootResultIncentiveSuportAdChannels;
    private String toolNativeAccSuportAdChannels;
    private String exportResultScreenAccSuportAdChannels;
    private String slotMachineAccSuportAdChannels;
    /**
     * These two use the Supported form where most of the others use SuportAdChannels, so match the
     * exact field when adding or looking up a placement.
     */
    private String materiallistSupportedChannels;
    private String mystudioSupportedChannels;
    private String appFeaturedSuportAdChannels;
    private String recordCompleteAccSuportAdChannels;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getUmengChannel() {
        return umengChannel;
    }

    public void setUmengChannel(String umengChannel) {
        this.umengChannel = umengChannel;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getAppVerName() {
        return appVerName;
    }

    public void setAppVerName(String appVerName) {
        this.appVerName = appVerName;
    }

    public int getAppVerCode() {
        return appVerCode;
    }

    public void setAppVerCode(int appVerCode) {
        this.appVerCode = appVerCode;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getRequesId() {
        return requesId;
    }

    public void setRequesId(String requesId) {
        this.requesId = requesId;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    /**
     * Each getter returns the stored string itself, so a null means the setter was never called or
     * was given null.
     */
    public String getChargLockSuportAdChannels() {
        return chargLockSuportAdChannels;
    }

    public void setChargLockSuportAdChannels(String chargLockSuportAdChannels) {
        this.chargLockSuportAdChannels = chargLockSuportAdChannels;
    }

    public String getHomeScreenSuportAdChannels() {
        return homeScreenSuportAdChannels;
    }

    public void setHomeScreenSuportAdChannels(String homeScreenSuportAdChannels) {
        this.homeScreenSuportAdChannels = homeScreenSuportAdChannels;
    }

    public String getShootResultIncentiveSuportAdChannels() {
        return shootResultIncentiveSuportAdChannels;
    }

    public void setShootResultIncentiveSuportAdChannels(String shootResultIncentiveSuportAdChannels) {
        this.shootResultIncentiveSuportAdChannels = shootResultIncentiveSuportAdChannels;
    }

    public String getToolNativeAccSuportAdChannels() {
        return toolNativeAccSuportAdChannels;
    }

    public void setToolNativeAccSuportAdChannels(String toolNativeAccSuportAdChannels) {
        this.toolNativeAccSuportAdChannels = toolNativeAccSuportAdChannels;
    }

    public String getExportResultScreenAccSuportAdChannels() {
        return exportResultScreenAccSuportAdChannels;
    }

    public void setExportResultScreenAccSuportAdChannels(String exportResultScreenAccSuportAdChannels) {
        this.exportResultScreenAccSuportAdChannels = exportResultScreenAccSuportAdChannels;
    }

    public String getSlotMachineAccSuportAdChannels() {
        return slotMachineAccSuportAdChannels;
    }

    public void setSlotMachineAccSuportAdChannels(String slotMachineAccSuportAdChannels) {
        this.slotMachineAccSuportAdChannels = slotMachineAccSuportAdChannels;
    }

    public String getMateriallistSupportedChannels() {
        return materiallistSupportedChannels;
    }

    public void setMateriallistSupportedChannels(String materiallistSupportedChannels) {
        this.materiallistSupportedChannels = materiallistSupportedChannels;
    }

    public String getMystudioSupportedChannels() {
        return mystudioSupportedChannels;
    }

    public void setMystudioSupportedChannels(String mystudioSupportedChannels) {
        this.mystudioSupportedChannels = mystudioSupportedChannels;
    }

    public String getAppFeaturedSuportAdChannels() {
        return appFeaturedSuportAdChannels;
    }

    public void setAppFeaturedSuportAdChannels(String appFeaturedSuportAdChannels) {
        this.appFeaturedSuportAdChannels = appFeaturedSuportAdChannels;
    }

    public String getRecordCompleteAccSuportAdChannels() {
        return recordCompleteAccSuportAdChannels;
    }

    public void setRecordCompleteAccSuportAdChannels(String recordCompleteAccSuportAdChannels) {
        this.recordCompleteAccSuportAdChannels = recordCompleteAccSuportAdChannels;
    }

    /**
     * These flag accessors come after the channel accessors even though the fields are declared
     * first. They read and write the same public fields that callers may also assign directly.
     */
    public int getIsNeedZonecode() {
        return isNeedZonecode;
    }

    public void setIsNeedZonecode(int isNeedZonecode) {
        this.isNeedZonecode = isNeedZonecode;
    }

    public int getIsNotShuffle() {
        return isNotShuffle;
    }

    public void setIsNotShuffle(int isNotShuffle) {
        this.isNotShuffle = isNotShuffle;
    }

}
