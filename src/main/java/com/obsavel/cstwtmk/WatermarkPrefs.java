/*
 * Persists the custom watermark flag in the private "VideoEditor" SharedPreferences under
 * "isCustomWatermark", so unlike WatermarkConfig's flag it survives restarts.
 */
package com.obsavel.cstwtmk;

import android.content.Context;
import android.content.SharedPreferences;

public class WatermarkPrefs {
  public static boolean isEnabled(Context context, boolean defVal) {
    boolean result = defVal;
    try {
      SharedPreferences sp = context.getSharedPreferences("VideoEditor",
                                                          Context.MODE_PRIVATE);
      result = sp.getBoolean("isCustomWatermark", result);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static void setEnabled(Context context, boolean enabled) {
    try {
      SharedPreferences sp = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
      sp.edit()
        .putBoolean("isCustomWatermark", enabled)
        .apply();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
