package adsdk;

import com.enjoy.ads.AdError;

import java.util.List;

/**
 * Events of one in-house ad request and of the ads it loaded.
 */
public interface AdListener {
    void onAdLoadFailed(AdError error);

    void onAdLoadSuccess(List<AdItem> list);

    void onAdShow();

    void onAdClicked();
}
