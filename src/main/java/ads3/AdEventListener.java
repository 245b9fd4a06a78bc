package ads3;

import android.content.Context;

/**
 * Ad event callbacks; each gets a context and a string, onAdRevenue a second one.
 */
public interface AdEventListener {
    void onAdClicked(Context context, String str);

    void onAdClosed(Context context, String str);

    void onAdFailed(Context context, String str);

    void onAdLoaded(Context context, String str);

    void onAdOpened(Context context, String str);

    void onAdRevenue(Context context, String str, String str2);
}
