/*
 * Read-only response bean with getters only and no setters or constructors, so its private fields
 * are filled from outside and callers only read them. HomeAppListBean and ShareAppListBean have
 * the same six fields and getters but are separate types, so a list of one cannot be passed where
 * a list of the other is expected.
 */
package com.obsavel.videoeditor.bean;

import java.util.List;

/**
 * The backend's in-house app promotions ("/shuffleClient/getAppInfo.htm"): the apps shown on the
 * home screen and on the share result screen. is_ad 1 marks an advert, is_preload 1 an app whose
 * icon is fetched ahead of time.
 */
public class MySelfAdResponse {

    private int retCode;
    private String retMsg;
    /**
     * Both lists stay null unless filled, so callers must null-check them before iterating.
     */
    private List<HomeAppListBean> homeAppList;
    private List<ShareAppListBean> shareAppList;

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public List<HomeAppListBean> getHomeAppList() {
        return homeAppList;
    }

    public List<ShareAppListBean> getShareAppList() {
        return shareAppList;
    }

    public static class HomeAppListBean {
        private String package_name;
        private String app_name;
        private String icon_url;
        private String click_url;
        /**
         * Both flags are ints rather than booleans, and they read as 0 when never filled.
         */
        private int is_ad;
        private int is_preload;

        public String getPackage_name() {
            return package_name;
        }

        public String getApp_name() {
            return app_name;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getClick_url() {
            return click_url;
        }

        public int getIs_ad() {
            return is_ad;
        }

        public int getIs_preload() {
            return is_preload;
        }
    }

    /**
     * A field-for-field copy of HomeAppListBean; a change made to one class does not carry over to
     * the other.
     */
    public static class ShareAppListBean {
        private String package_name;
        private String app_name;
        private String icon_url;
        private String click_url;
        private int is_ad;
        private int is_preload;

        public String getPackage_name() {
            return package_name;
        }

        public String getApp_name() {
            return app_name;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getClick_url() {
            return click_url;
        }

        public int getIs_ad() {
            return is_ad;
        }

        public int getIs_preload() {
            return is_preload;
        }
    }
}
