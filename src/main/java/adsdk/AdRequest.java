package adsdk;

import android.content.Context;

/**
 * One request to the in-house ad server: the placement (advert) id, the kind of items asked for
 * (0 ads to show now, 1 ads to preload), how many, and the listener told about the result.
 */
public class AdRequest {
    private final Context context;
    private final String advertId;
    private final int adItemType;
    private final int count;
    private final AdListener adListener;

    public AdRequest(Context context, String advertId, int adItemType, int count, AdListener adListener) {
        this.context = context;
        this.advertId = advertId;
        this.adItemType = adItemType;
        this.count = count;
        this.adListener = adListener;
    }

    public Context getContext() {
        return context;
    }

    public String getAdvertId() {
        return advertId;
    }

    public int getAdItemType() {
        return adItemType;
    }

    public int getCount() {
        return count;
    }

    public AdListener getAdListener() {
        return adListener;
    }
}
