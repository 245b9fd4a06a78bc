/*
 * Turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into home-key callbacks. register attaches the
 * inner receiver with a filter for that single action, and unregister detaches it. Calling
 * unregister without a matching register makes the platform throw. The receiver reads the "reason"
 * extra and calls onHomePressed for "homekey" and onRecentAppsPressed for "recentapps". Other
 * reasons are only logged.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.imageutil.AppLog;

/**
 * Home键监听(同时监听了Home键和长按Home键事件)
 *
 */
public class HomeKeyWatcher {
    private Context context;
    private IntentFilter filter;
    private OnHomePressedListener listener;
    private HomeKeyReceiver receiver;

    public HomeKeyWatcher(Context context) {
        this.context = context;
        this.receiver = new HomeKeyReceiver();
        this.filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setOnHomePressedListener(OnHomePressedListener listener) {
        // Read on each broadcast, so it can be set or swapped before or after register; while
        // null, events are logged but not delivered.
        this.listener = listener;
    }

    // 开始监听，注册广播
    public void register() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    // 停止监听，注销广播
    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    // 回调接口
    public interface OnHomePressedListener {
        public void onHomePressed();

        public void onRecentAppsPressed();
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // Broadcasts without a reason extra are ignored entirely and are not logged.
                if (reason != null) {
                    AppLog.info("HomeKeyWatcherUtil", "action:" + action + ",reason:" + reason);
                    if (listener != null) {
                        if (reason.equals("homekey")) {
                            // 短按Home键
                            listener.onHomePressed();
                        } else if (reason.equals("recentapps")) {
                            // 长按Home键 或者 activity切换键
                            listener.onRecentAppsPressed();
                        }
                    }
                }
            }
        }
    }

}
