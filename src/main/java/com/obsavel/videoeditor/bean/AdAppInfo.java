package com.obsavel.videoeditor.bean;

/**
 * One in-house promoted app as the share screen lists it: the share-page entry of
 * {@link MySelfAdResponse}.
 */
public class AdAppInfo extends MySelfAdResponse.ShareAppListBean {
}
