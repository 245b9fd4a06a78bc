// Stand-in for Google Mobile Ads (not served in a version that fits the code): loads end in no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MobileAds {
    private static volatile InitializationStatus status;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    /** Initialises once; the listener runs on the main thread, as the SDK's does. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        synchronized (MobileAds.class) {
            if (status == null) {
                Map<String, AdapterStatus> adapters = new HashMap<>();
                // No mediation adapters here: the SDK itself is the only network, and it is ready.
                adapters.put(MobileAds.class.getName(), new AdapterStatus(AdapterStatus.State.READY));
                final Map<String, AdapterStatus> map = Collections.unmodifiableMap(adapters);
                status = new InitializationStatus() {
                    @Override
                    public Map<String, AdapterStatus> getAdapterStatusMap() {
                        return map;
                    }
                };
            }
        }
        if (listener != null) {
            final InitializationStatus done = status;
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(done));
        }
    }
}
