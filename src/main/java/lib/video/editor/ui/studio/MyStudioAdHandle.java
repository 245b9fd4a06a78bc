/*
 * Decides which ad network loads the My Studio native ad next. One shared instance keeps a cursor
 * into AdNetworkKeys.FALLBACK_KEYS. Each onLoadAdHandle call reads the key at the cursor, then
 * posts to the main thread, where the cursor moves on and the loader for that key starts. Once the
 * cursor passes the last key, calls do nothing.
 */
package lib.video.editor.ui.studio;

import android.content.Context;
import android.os.Handler;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdMobMyStudio;
import com.obsavel.videoeditor.ads.AdMobMyStudioDef;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.FaceBookAdMyStudio;
import com.obsavel.videoeditor.ads.FaceBookAdMyStudioDef;
import com.obsavel.videoeditor.tool.Logger;

import ads3.AdNetworkKeys;

/**
 * Native ads of My Studio. Walks the default ad networks in order: each call loads the next one;
 * a loader whose load fails calls onLoadAdHandle again, so the next network is tried until the
 * list is used up.
 */
public class MyStudioAdHandle {
    private static final String TAG = "MyStudioAdHandle";
    private static MyStudioAdHandle instance;
    private final Context mContext;
    /**
     * Cursor into FALLBACK_KEYS. It only grows, so each key is tried at most once for the life of
     * the shared instance.
     */
    private int mAdListIndex = 0;

    private MyStudioAdHandle() {
        mContext = VideoEditorApplication.getInstance();
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance, built on the
     * application context.
     */
    public static synchronized MyStudioAdHandle getInstance() {
        if (instance == null) {
            instance = new MyStudioAdHandle();
        }
        return instance;
    }

    public void onLoadAdHandle() {
        // Once every key has been tried, the call returns quietly and no ad loads.
        if (mAdListIndex >= AdNetworkKeys.FALLBACK_KEYS.length) {
            return;
        }
        // The key is read now, but the cursor only moves when the posted task runs on the main
        // thread.
        final String name = AdNetworkKeys.FALLBACK_KEYS[mAdListIndex];
        Logger.info(AdNetworkKeys.PREFIX, TAG + " 获取广告物料：次数=" + mAdListIndex + " 广告渠道为=" + name);
        // The loaders run on the main looper, whatever thread the ad network's failure callback
        // came from.
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Advanced before the load starts, so a failing loader that calls back into
                // onLoadAdHandle reaches the next key.
                mAdListIndex++;
                switch (name) {
                    case "FACEBOOK":
                        FaceBookAdMyStudio.getInstace().onLoadAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), "");
                        break;
                    case "FACEBOOK_DEF":
                        FaceBookAdMyStudioDef.getInstace().onLoadAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), "");
                        break;
                    case "ADMOB":
                        AdMobMyStudio.getInstance().onLoadAd(mContext, "");
                        break;
                    case "ADMOB_DEF":
                        AdMobMyStudioDef.getInstance().onLoadAd(mContext, "");
                        break;
                    default:
                        // A key with no loader here is skipped at once by moving on to the next
                        // key.
                        onLoadAdHandle();
                        break;
                }
            }
        });
    }
}
