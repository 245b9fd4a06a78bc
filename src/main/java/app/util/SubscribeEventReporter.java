/*
 * Maps a subscription-page event to one analytics log action. from picks the compress (0) or trim
 * (1) feature, subscribeAction picks the entry point, and action picks show, click or success.
 * Together they select one of twelve fixed event name and description pairs sent through
 * AnalyticsTracker.
 */
package app.util;

import android.content.Context;

import analytics.AnalyticsTracker;

/**
 * 订阅事件上报
 *
 */
public class SubscribeEventReporter {
    /**
     * 展示订阅页
     */
    public static String subscribeShowAction = "SUBSCRIBE_SINGLE_SHOW";
    /**
     * 点击订阅事件
     */
    public static String subscribeClickAction = "SUBSCRIBE_SINGLE_CLICK";
    /**
     * 订阅成功
     */
    public static String subscribeSuccessAction = "SUBSCRIBE_SINGLE_SUCCESS";

    /**
     * 上报订阅事件
     * @param from 0:压缩 1:裁剪
     */
    public static void reportSubscribeEvent(Context context,int from, String subscribeAction,String action){
        // A from value other than 0 or 1 matches no case and logs nothing.
        switch (from){
            case 0:
                //压缩
                if ("compress_list".equals(subscribeAction)){
                    if (subscribeShowAction.equals(action)) {
                        AnalyticsTracker.forContext(context).logAction("压缩单项页面展示","由视频列表功能/页面进入订阅页面");
                    } else if (subscribeClickAction.equals(action)){
                        AnalyticsTracker.forContext(context).logAction("压缩单项页面点击购买","由视频列表功能/页面进入订阅页面并点击购买");
                    } else {
                        // Any action that is neither show nor click, null included, is logged as a
                        // purchase success.
                        AnalyticsTracker.forContext(context).logAction("压缩单项页面购买成功","由视频列表功能/页面进入订阅页面并购买成功");
                    }
                } else {
                    if (subscribeShowAction.equals(action)) {
                        AnalyticsTracker.forContext(context).logAction("压缩单项页面展示","由工具页进入订阅页面");
                    } else if (subscribeClickAction.equals(action)){
                        AnalyticsTracker.forContext(context).logAction("压缩单项页面点击购买","由工具页进入订阅页面并点击购买");
                    } else {
                        AnalyticsTracker.forContext(context).logAction("压缩单项页面购买成功","由工具页进入订阅页面并购买成功");
                    }
                }
                break;
            case 1:
                //裁剪
                if ("tirm_tool".equals(subscribeAction)) {
                    //由工具页裁剪进入
                    if (subscribeShowAction.equals(action)) {
                        AnalyticsTracker.forContext(context).logAction("裁剪单项订阅页展示","由工具页进入订阅页面");
                    } else if (subscribeClickAction.equals(action)){
                        AnalyticsTracker.forContext(context).logAction("裁剪单项订阅页点击购买","由工具页进入订阅页面并点击购买");
                    } else {
                        AnalyticsTracker.forContext(context).logAction("裁剪单项订阅页购买成功","由工具页进入订阅页面并购买成功");
                    }
                } else {
                    if (subscribeShowAction.equals(action)) {
                        AnalyticsTracker.forContext(context).logAction("裁剪单项订阅页展示","由编辑页进入订阅页面");
                    } else if (subscribeClickAction.equals(action)){
                        AnalyticsTracker.forContext(context).logAction("裁剪单项订阅页点击购买","由编辑页进入订阅页面并点击购买");
                    } else {
                        AnalyticsTracker.forContext(context).logAction("裁剪单项订阅页购买成功","由编辑页进入订阅页面并购买成功");
                    }
                }
                break;
        }
    }
}
