/*
 * An RxJava scheduler that sends all work to one ScheduledExecutorService, created at construction
 * and shared by every worker it hands out. Direct calls submit straight to that executor. Each
 * SingleWorker also records its tasks in a CompositeDisposable, so disposing the worker cancels
 * everything still pending. A delay of zero or less submits at once; a positive delay uses the
 * executor's schedule. A rejected submission is passed to RxJavaPlugins.onError and answered with
 * EmptyDisposable instead of being thrown.
 */
package scheduler;

import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.schedulers.RxThreadFactory;
import io.reactivex.internal.schedulers.ScheduledDirectPeriodicTask;
import io.reactivex.internal.schedulers.ScheduledDirectTask;
import io.reactivex.internal.schedulers.ScheduledRunnable;
import io.reactivex.internal.schedulers.SchedulerPoolFactory;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class SingleScheduler extends Scheduler {
    /**
     * Created and shut down at class load, so any work given to it is rejected.
     */
    static final ScheduledExecutorService SHUTDOWN_EXECUTOR;
    /**
     * Thread factory used by the no-argument constructor.
     */
    static final RxThreadFactory SINGLE;
    /**
     * Holds the executor that all workers and direct calls share; each call reads it with get.
     */
    final AtomicReference<ScheduledExecutorService> executor = new AtomicReference();

    static final class SingleWorker extends Worker {
        volatile boolean disposed;
        final ScheduledExecutorService executor;
        /**
         * Pending tasks of this worker; disposing the worker cancels them together.
         */
        final CompositeDisposable tasks;

        SingleWorker(ScheduledExecutorService executorService) {
            this.executor = executorService;
            this.tasks = new CompositeDisposable();
        }

        @Override
        public void dispose() {
            // Later calls find the flag already set and return without touching the task set.
            if (!this.disposed) {
                this.disposed = true;
                this.tasks.dispose();
            }
        }

        @Override
        public boolean isDisposed() {
            return this.disposed;
        }

        @Override
        public Disposable schedule(Runnable command, long delay, TimeUnit unit) {
            // A disposed worker accepts no new work and hands back a no-op disposable.
            if (this.disposed) {
                return EmptyDisposable.INSTANCE;
            }
            Runnable run = RxJavaPlugins.onSchedule(command);
            ScheduledRunnable task = new ScheduledRunnable(run, this.tasks);
            // Registered before submission, so disposing the worker reaches the task even before
            // its future is set.
            this.tasks.add(task);
            try {
                Future schedule;
                if (delay <= 0) {
                    // The cast selects the Callable overload of submit and schedule.
                    schedule = this.executor.submit((Callable) task);
                } else {
                    schedule = this.executor.schedule((Callable) task, delay, unit);
                }
                task.setFuture(schedule);
                return task;
            } catch (RejectedExecutionException ree) {
                // A rejection disposes the whole worker, so later schedule calls on it return at
                // once.
                dispose();
                RxJavaPlugins.onError(ree);
                return EmptyDisposable.INSTANCE;
            }
        }
    }

    static {
        ScheduledExecutorService exec = Executors.newScheduledThreadPool(0);
        SHUTDOWN_EXECUTOR = exec;
        exec.shutdown();
        // Priority comes from the rx2.single-priority system property, default 5, clamped to the
        // range 1 to 10; for example, 20 becomes 10 and 0 becomes 1.
        SINGLE = new RxThreadFactory("RxSingleScheduler", Math.max(1, Math.min(10, Integer.getInteger("rx2.single-priority", 5).intValue())), true);
    }

    public SingleScheduler() {
        this.executor.lazySet(createExecutor(SINGLE));
    }

    /**
     * Lets a caller choose the thread factory used to build the executor.
     */
    public SingleScheduler(ThreadFactory threadFactory) {
        this.executor.lazySet(createExecutor(threadFactory));
    }

    static ScheduledExecutorService createExecutor(ThreadFactory threadFactory) {
        return SchedulerPoolFactory.create(threadFactory);
    }

    @Override
    public Worker createWorker() {
        // Each worker gets its own task set but shares this scheduler's executor with every other
        // worker.
        return new SingleWorker(this.executor.get());
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        // Direct tasks have no parent set; the caller disposes the returned task to cancel it.
        ScheduledDirectTask task = new ScheduledDirectTask(RxJavaPlugins.onSchedule(run));
        try {
            Future f;
            if (delay <= 0) {
                f = this.executor.get().submit(task);
            } else {
                f = this.executor.get().schedule(task, delay, unit);
            }
            task.setFuture(f);
            return task;
        } catch (RejectedExecutionException ex) {
            RxJavaPlugins.onError(ex);
            return EmptyDisposable.INSTANCE;
        }
    }

    @Override
    public Disposable schedulePeriodicallyDirect(Runnable run, long initialDelay, long period, TimeUnit unit) {
        Runnable decoratedRun = RxJavaPlugins.onSchedule(run);
        // A period of zero or less runs the task again as soon as each run ends.
        if (period <= 0) {
            ScheduledExecutorService executor = this.executor.get();
            // InstantPeriodicTask submits itself again to the same executor after each run.
            InstantPeriodicTask runnable = new InstantPeriodicTask(decoratedRun, executor);
            try {
                Future f;
                if (initialDelay <= 0) {
                    f = executor.submit(runnable);
                } else {
                    f = executor.schedule(runnable, initialDelay, unit);
                }
                runnable.setFuture(f);
                return runnable;
            } catch (RejectedExecutionException ex) {
                RxJavaPlugins.onError(ex);
                return EmptyDisposable.INSTANCE;
            }
        }
        ScheduledDirectPeriodicTask disposable2 = new ScheduledDirectPeriodicTask(decoratedRun);
        try {
            // Fixed-rate timing: an initialDelay of 100 and a period of 50 milliseconds aim at
            // runs at 100, 150, 200 and so on, counted from this call.
            disposable2.setFuture(this.executor.get().scheduleAtFixedRate(disposable2, initialDelay, period, unit));
            return disposable2;
        } catch (RejectedExecutionException ex2) {
            RxJavaPlugins.onError(ex2);
            return EmptyDisposable.INSTANCE;
        }
    }
}
