/*
 * Forwards screen-on and screen-off broadcasts to a single listener. The first
 * setScreenStateListener call registers the receiver on the stored context, and later calls only
 * swap the listener. unregister detaches the receiver and drops the listener, so the two calls can
 * alternate.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the screen turns on or off. Setting the listener registers the receiver;
 * unregister removes it.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }

    private final Context context;
    private ScreenStateListener listener;
    private boolean registered;

    public ScreenStateReceiver(Context context) {
        this.context = context;
    }

    public void setScreenStateListener(ScreenStateListener listener) {
        this.listener = listener;
        // The registered flag stops repeated listener changes from registering the same receiver
        // twice; only the first call after construction or unregister adds the filter.
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(this, filter);
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                // already gone with its context
            }
            // Cleared even when unregisterReceiver threw, so a later setScreenStateListener
            // registers again.
            registered = false;
        }
        listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast that arrives after unregister finds a null listener and is ignored.
        if (listener == null || intent == null) {
            return;
        }
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            listener.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            listener.onScreenOff();
        }
    }
}
