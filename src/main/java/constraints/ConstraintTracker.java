/*
 * Holds one shared state value and passes its changes to registered listeners. The subclass's
 * tracking starts when the first listener arrives and stops when the last one leaves. Subclasses
 * supply the initial state and push updates through setState, which notifies a snapshot of the
 * listeners on the task executor's background thread. Listener and state updates happen under one
 * lock.
 */
package constraints;

import android.content.Context;

import androidx.work.Logger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public abstract class ConstraintTracker<T> {
    private static final String TAG = Logger.tagWithPrefix("ConstraintTracker");
    T state;
    protected final Context appContext;
    /**
     * Insertion-ordered set, so duplicates are ignored and listeners are notified in the order
     * they were added.
     */
    private final Set<ConstraintListener<T>> listeners = new LinkedHashSet();
    private final Object lock = new Object();
    protected final TaskExecutor taskExecutor;

    public abstract T getInitialState();

    public abstract void startTracking();

    public abstract void stopTracking();

    ConstraintTracker(Context context, TaskExecutor taskExecutor) {
        // Keeps the application context taken from the given one rather than the caller's context
        // itself.
        this.appContext = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }

    public void setState(T newState) {
        synchronized (this.lock) {
            // Skips identical or equal values so listeners hear only real changes; a null current
            // state is replaced by any non-null value.
            if (this.state != newState) {
                if (this.state == null || !this.state.equals(newState)) {
                    this.state = newState;
                    // Copied under the lock so listeners added or removed later don't change this
                    // dispatch while it runs on another thread.
                    final List<ConstraintListener<T>> listenersCopy = new ArrayList(this.listeners);
                    this.taskExecutor.getBackgroundExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            for (ConstraintListener<T> listener : listenersCopy) {
                                // Reads the field when the task runs, not newState, so if another
                                // change lands before this runs, these listeners see the later
                                // value.
                                listener.onConstraintChanged(ConstraintTracker.this.state);
                            }
                        }
                    });
                }
            }
        }
    }

    public void addListener(ConstraintListener<T> listener) {
        synchronized (this.lock) {
            if (this.listeners.add(listener)) {
                // Only the first listener triggers the initial read and startTracking; later ones
                // just receive the current state.
                if (this.listeners.size() == 1) {
                    this.state = getInitialState();
                    Logger.get().debug(TAG, String.format("%s: initial state = %s", new Object[]{getClass().getSimpleName(), this.state}), new Throwable[0]);
                    startTracking();
                }
                // The new listener is told the current state at once, on the calling thread, while
                // the lock is held.
                listener.onConstraintChanged(this.state);
            }
        }
    }

    public void removeListener(ConstraintListener<T> listener) {
        synchronized (this.lock) {
            // Tracking stops only when a listener that was present is removed and none remain.
            if (this.listeners.remove(listener) && this.listeners.isEmpty()) {
                stopTracking();
            }
        }
    }
}
