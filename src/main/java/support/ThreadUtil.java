/*
 * Keeps one fixed-size thread pool per name in a static map, creating it on the first request
 * under the class lock so concurrent callers asking for the same name share a single pool.
 */
package support;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Named worker pools of the self-serve ad SDK: the same name always gives the same pool.
 */
public class ThreadUtil {

    private static final Map<String, ExecutorService> EXECUTORS = new HashMap<String, ExecutorService>();

    /**
     * The thread count only matters on the first call for a name; later calls return the cached
     * pool whatever count they pass, and a count below 1 becomes 1.
     */
    public static synchronized ExecutorService getExecutor(int threads, final String name) {
        ExecutorService executor = EXECUTORS.get(name);
        if (executor == null) {
            final AtomicInteger count = new AtomicInteger();
            executor = Executors.newFixedThreadPool(Math.max(1, threads), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    // Threads are named "ads-<name>-<n>" with n counting from 1 in each pool.
                    Thread thread = new Thread(runnable, "ads-" + name + "-" + count.incrementAndGet());
                    // As daemon threads, they don't keep the JVM alive when other threads end.
                    thread.setDaemon(true);
                    return thread;
                }
            });
            EXECUTORS.put(name, executor);
        }
        return executor;
    }
}
