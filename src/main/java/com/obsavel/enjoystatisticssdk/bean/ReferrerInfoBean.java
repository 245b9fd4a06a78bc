package com.obsavel.enjoystatisticssdk.bean;

/**
 * The install referrer the statistics SDK recorded for this install.
 */
public class ReferrerInfoBean {
    private final String installReferrer;
    private final long recordTime;

    public ReferrerInfoBean(String installReferrer, long recordTime) {
        this.installReferrer = installReferrer;
        this.recordTime = recordTime;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getRecordTime() {
        return recordTime;
    }
}
