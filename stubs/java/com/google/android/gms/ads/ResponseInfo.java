// Stand-in for Google Mobile Ads (not served in a version that fits the code): loads end in no fill.
package com.google.android.gms.ads;

/** Describes a served ad; none is served here, so no ad carries one. */
public final class ResponseInfo {
    private final String responseId;
    private final String mediationAdapterClassName;

    public ResponseInfo(String responseId, String mediationAdapterClassName) {
        this.responseId = responseId;
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    @Override
    public String toString() {
        return "{ \"Response ID\": \"" + responseId + "\", \"Mediation Adapter Class Name\": \""
                + mediationAdapterClassName + "\" }";
    }
}
