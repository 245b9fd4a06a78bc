/*
 * Turns the value of each paid ad event into Firebase Analytics events, using revenue totals read
 * and written through ForegroundUtil. A small running total is held until it reaches one cent,
 * then logged and reset. A separate accumulated total is checked against five daily thresholds,
 * and one event is logged for each threshold it crosses.
 */
package ads3;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdValue;
import com.google.firebase.analytics.FirebaseAnalytics;

import util.ForegroundUtil;

public class AdRevenueTracker {
    public static void trackAdRevenue(Context context, AdValue adValue) {
        // AdValue reports micros, so 2500 micros become 0.0025 currency units.
        double adIncomeValue = ((double) adValue.getValueMicros()) / 1000000.0d;
        double totalRevenue = ForegroundUtil.getTotalRevenue(context);
        // The sum goes through float to match the float that is stored; for example, a held 0.008
        // plus 0.003 gives about 0.011, which reaches the 0.01 cut and is logged.
        double bundledRevenue = ((float) (totalRevenue + adIncomeValue)) + 0.0d;
        String trackingEvent = "Total_Ads_Revenue_001";
        // Negated so that a NaN total is stored rather than logged
        if (!(bundledRevenue >= 0.01d)) {
            ForegroundUtil.setTotalRevenue(context, (float) bundledRevenue);
        } else {
            Bundle params = new Bundle();
            params.putDouble("value", bundledRevenue);
            params.putString("currency", "USD");
            FirebaseAnalytics.getInstance(context).logEvent(trackingEvent, params);
            // Reset after logging so the next events start a fresh batch.
            ForegroundUtil.setTotalRevenue(context, 0.0f);
        }
        double accumulateRevenue = ForegroundUtil.getAccumulatedRevenue(context);
        double updatedRevenue = (float) (adIncomeValue + accumulateRevenue);
        ForegroundUtil.setAccumulatedRevenue(context, (float) updatedRevenue);
        // Thresholds are read from the top-50 to the top-10 value, matching switch indexes 0 to 4.
        double[] topTargets = new double[]{ForegroundUtil.getOneDayTop50Value(context), ForegroundUtil.getOneDayTop40Value(context), ForegroundUtil.getOneDayTop30Value(context), ForegroundUtil.getOneDayTop20Value(context), ForegroundUtil.getOneDayTop10Value(context)};
        for (int i = 0; i < 5; i++) {
            // Fires only when this increment moves the total from below a threshold to at or above
            // it, so one large increment can cross and log several thresholds in the same call.
            if (accumulateRevenue < topTargets[i] && updatedRevenue >= topTargets[i]) {
                Bundle params2 = new Bundle();
                params2.putDouble("value", topTargets[i]);
                params2.putString("currency", "USD");
                switch (i) {
                    case 0:
                        trackingEvent = "AdLTV_OneDay_Top50Percent";
                        break;
                    case 1:
                        trackingEvent = "AdLTV_OneDay_Top40Percent";
                        break;
                    case 2:
                        trackingEvent = "AdLTV_OneDay_Top30Percent";
                        break;
                    case 3:
                        trackingEvent = "AdLTV_OneDay_Top20Percent";
                        break;
                    default:
                        trackingEvent = "AdLTV_OneDay_Top10Percent";
                        break;
                }
                FirebaseAnalytics.getInstance(context).logEvent(trackingEvent, params2);
            }
        }
    }
}
