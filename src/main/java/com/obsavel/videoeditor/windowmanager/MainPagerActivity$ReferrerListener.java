package com.obsavel.videoeditor.windowmanager;

import com.obsavel.enjoystatisticssdk.bean.ReferrerInfoBean;
import com.obsavel.enjoystatisticssdk.bean.ReferrerInfoListener;

/**
 * Both the constructor argument and the referrer result are ignored, and nothing is stored.
 */
class MainPagerActivity$ReferrerListener implements ReferrerInfoListener {

    MainPagerActivity$ReferrerListener(MainPagerActivity activity) {
    }

    @Override
    public void onGetReferrerInfoFinish(ReferrerInfoBean referrerInfoBean) {
    }
}
