/*
 * Fetches Firebase Remote Config values and copies them into ForegroundUtil settings.
 * fetchRemoteConfig initialises FirebaseApp, stores the FirebaseRemoteConfig instance and starts
 * fetchAndActivate. When that task completes, applyRemoteConfig reads one boolean switch and five
 * AdLTV threshold strings, parses the strings as floats and saves them. isPaymentSwitchOn reads
 * the shared instance's config, so fetchRemoteConfig must have set remoteConfig before it is
 * called.
 */
package app.util;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import util.ForegroundUtil;

public class RemoteConfigUtil {
    private static RemoteConfigUtil instance;
    /**
     * Stays null until fetchRemoteConfig gets a FirebaseApp; a failed initialisation leaves it
     * null.
     */
    private FirebaseRemoteConfig remoteConfig;

    private RemoteConfigUtil() {

    }

    /**
     * Creates the shared instance lazily on the first call.
     */
    public static RemoteConfigUtil getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigUtil.class) {
                instance = new RemoteConfigUtil();
            }
        }
        return instance;
    }

    private void applyRemoteConfig(long st, Context context, Task<Boolean> task) {
        try {
            // Logs the milliseconds elapsed from the start of the fetch to task completion.
            logging.Logger.log("duration: " + (System.currentTimeMillis() - st));
            if (task.isSuccessful()) {
                boolean select_language_ads_value = remoteConfig.getBoolean("select_language_ads");
                String top50Percent = remoteConfig.getString("AdLTV_OneDay_Top50Percent");
                String top40Percent = remoteConfig.getString("AdLTV_OneDay_Top40Percent");
                String top30Percent = remoteConfig.getString("AdLTV_OneDay_Top30Percent");
                String top20Percent = remoteConfig.getString("AdLTV_OneDay_Top20Percent");
                String top10Percent = remoteConfig.getString("AdLTV_OneDay_Top10Percent");
                // Values are saved in order: the boolean, then Top50 down to Top10. A value that
                // does not parse as a float, such as an empty string, throws and is caught below,
                // so the thresholds after it are skipped while earlier ones stay written.
                ForegroundUtil.setBoolean(context,
                        "select_language_ads", select_language_ads_value);
                ForegroundUtil.setAdLtvTop50Percent(context, Float.parseFloat(top50Percent));
                ForegroundUtil.setAdLtvTop40Percent(context, Float.parseFloat(top40Percent));
                ForegroundUtil.setAdLtvTop30Percent(context, Float.parseFloat(top30Percent));
                ForegroundUtil.setAdLtvTop20Percent(context, Float.parseFloat(top20Percent));
                ForegroundUtil.setAdLtvTop10Percent(context, Float.parseFloat(top10Percent));
            } else {
                logging.Logger.log("fetchAndActivate failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Boolean isPaymentSwitchOn() {
        // Returns false only when the country string contains this exact JSON fragment, with the
        // same quoting and no spaces; any other content, including an empty string, returns true.
        return !instance.remoteConfig.getString("Configure_payment_ID_by_country").contains("{\"subscription_manage_switch\":\"false\"}");
    }


    public void fetchRemoteConfig(Context context, LifecycleOwner callback) {
        FirebaseApp app = null;
        long st = System.currentTimeMillis();
        try {
            logging.Logger.log("initializeApp");
            // Either an exception here or a null result ends the call at the next check, without
            // touching remoteConfig.
            app = FirebaseApp.initializeApp(context);
        } catch (Exception e) {
            com.obsavel.videoeditor.tool.Logger.error("RemoteConfigUtil", "firebase initialize failed");
        }
        if (app == null) return;
        RemoteConfigUtil self = this;
        this.remoteConfig = FirebaseRemoteConfig.getInstance(app);
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            self.applyRemoteConfig(st, context, task);
        });
    }

    /** Fetches and applies the remote config (see fetchRemoteConfig). */
    public void init(Context context, LifecycleOwner owner) {
        fetchRemoteConfig(context, owner);
    }
}
