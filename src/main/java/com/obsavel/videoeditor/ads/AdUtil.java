/*
 * Picks the title text for an ad. When the static flag or the stored setting is on, it returns the
 * channel and the last segment of the placement ID instead of the given title.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import app.prefs2.AppConfig;

/**
 * 控制广告是否显示广告渠道名称的类
 */
public class AdUtil {

    // true显示，false不显示
    public static boolean isShowAdName;

    /**
     * @return 如果显示广告渠道名称，返回 渠道名称==广告位ID末段，否则返回原标题
     */
    public static String showAdNametitle(Context c, String curTitle, String channel,
                                         String id) {
        if (isShowAdName || AppConfig.isShowAdNameEnabled(c)) {
            if (channel.equals("facebook")) {
                // For example, "123_456" becomes "456". With no underscore, lastIndexOf returns -1
                // and the whole ID is kept.
                id = id.substring(id.lastIndexOf("_") + 1, id.length());
            }
            if (channel.equals("admob")) {
                // For example, "abc/789" becomes "789".
                id = id.substring(id.lastIndexOf("/") + 1, id.length());
            }
            return channel + "==" + id;
        }

        // A null title is returned as an empty string.
        if (curTitle == null || curTitle.equals("")) {
            curTitle = "";
        }
        return curTitle;
    }

}
