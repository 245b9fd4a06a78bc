package event;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's own event bus: listeners register for int codes, and {@link #post} hands each listener
 * of that code an {@link EventMessage}. Listeners run on the main thread: a post from the main thread
 * is delivered at once, a post from any other thread is handed to the main looper.
 */
public final class EventBus {

    private static volatile EventBus instance;

    private final Map<Integer, List<EventListener>> listeners = new ConcurrentHashMap<>();
    private Handler mainHandler;

    private EventBus() {
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    /**
     * A listener registered twice for one code is kept once.
     */
    public void register(int code, EventListener listener) {
        if (listener == null) {
            return;
        }
        List<EventListener> list = listeners.get(code);
        if (list == null) {
            listeners.putIfAbsent(code, new CopyOnWriteArrayList<EventListener>());
            list = listeners.get(code);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregister(int code, EventListener listener) {
        List<EventListener> list = listeners.get(code);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void post(int code, Object data) {
        final List<EventListener> list = listeners.get(code);
        if (list == null || list.isEmpty()) {
            return;
        }
        final EventMessage message = new EventMessage(code, data);
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == null || Looper.myLooper() == mainLooper) {
            deliver(list, message);
        } else {
            synchronized (this) {
                if (mainHandler == null) {
                    mainHandler = new Handler(mainLooper);
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(list, message);
                }
            });
        }
    }

    private static void deliver(List<EventListener> list, EventMessage message) {
        for (EventListener listener : list) {
            listener.onEvent(message);
        }
    }
}
