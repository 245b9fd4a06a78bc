/*
 * Holds an Android context together with an enabled flag; both are fixed at construction and
 * exposed only through getters.
 */
package app.watermark.state;

import android.content.Context;

public class ContextState {
    private Context context;
    private boolean enabled = false;

    public ContextState(Context context, boolean enabled) {
        this.context = context;
        this.enabled = enabled;
    }

    public Context getContext() {
        return context;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
