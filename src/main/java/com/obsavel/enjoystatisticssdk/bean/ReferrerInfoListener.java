/*
 * One callback that is handed a ReferrerInfoBean.
 */
package com.obsavel.enjoystatisticssdk.bean;

public interface ReferrerInfoListener {
    void onGetReferrerInfoFinish(ReferrerInfoBean referrerInfoBean);
}
