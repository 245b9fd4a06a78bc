/*
 * An RxJava scheduler that runs work on the thread that schedules it instead of on a pool. Direct
 * calls run the task at once, first sleeping the caller if a delay is given. Each TrampolineWorker
 * keeps a priority queue ordered by due time and arrival number. The first schedule call on a
 * worker drains the queue itself; calls made while it drains, such as from inside a running task,
 * only enqueue and are run later by that same loop. Delayed worker tasks are wrapped in
 * SleepingRunnable, which blocks the draining thread until they are due.
 */
package scheduler;

import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import checks.Preconditions;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Scheduler;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TrampolineScheduler extends Scheduler {
    /**
     * Returned by getInstance; it holds no state, since each worker keeps its own queue.
     */
    private static final TrampolineScheduler INSTANCE = new TrampolineScheduler();

    TrampolineScheduler() {
    }

    public static TrampolineScheduler getInstance() {
        return INSTANCE;
    }

    @Override
    public Worker createWorker() {
        return new TrampolineWorker();
    }

    @Override
    public Disposable scheduleDirect(Runnable run) {
        // Runs synchronously, so the returned disposable cannot cancel anything.
        RxJavaPlugins.onSchedule(run).run();
        return EmptyDisposable.INSTANCE;
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        Runnable decoratedRun;
        try {
            // Blocks the caller for the whole delay; an interrupt skips the task, restores the
            // interrupt flag and reports the error.
            unit.sleep(delay);
            decoratedRun = RxJavaPlugins.onSchedule(run);
            decoratedRun.run();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            RxJavaPlugins.onError(ex);
        }
        return EmptyDisposable.INSTANCE;
    }

    static final class TrampolineWorker extends Worker {
        /**
         * Gives each queued entry a rising number that breaks ties between equal due times.
         */
        final AtomicInteger counter = new AtomicInteger();
        volatile boolean disposed;
        final PriorityBlockingQueue<TimedRunnable> queue = new PriorityBlockingQueue();
        /**
         * Counts enqueue calls not yet accounted for by the draining loop; zero means no thread is
         * draining.
         */
        private final AtomicInteger wip = new AtomicInteger();

        final class AppendToQueue implements Runnable {
            final TimedRunnable timedRunnable;

            AppendToQueue(TimedRunnable timedRunnable) {
                this.timedRunnable = timedRunnable;
            }

            @Override
            public void run() {
                // The entry is flagged as well as removed, so the loop skips it even if it has
                // already been polled.
                this.timedRunnable.disposed = true;
                TrampolineWorker.this.queue.remove(this.timedRunnable);
            }
        }

        @Override
        public void dispose() {
            this.disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return this.disposed;
        }

        @Override
        public Disposable schedule(Runnable run) {
            return enqueue(run, now(TimeUnit.MILLISECONDS));
        }

        @Override
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            // Due time in milliseconds on the worker's clock; for example, a time of 1000 plus a
            // 50 ms delay gives 1050.
            long execTime = now(TimeUnit.MILLISECONDS) + unit.toMillis(delay);
            return enqueue(new SleepingRunnable(run, this, execTime), execTime);
        }

        Disposable enqueue(Runnable run, long execTime) {
            if (this.disposed) {
                return EmptyDisposable.INSTANCE;
            }
            TimedRunnable timedRunnable = new TimedRunnable(run, Long.valueOf(execTime), this.counter.incrementAndGet());
            this.queue.add(timedRunnable);
            // The first caller drains the queue; re-entrant calls only enqueue
            if (this.wip.getAndIncrement() == 0) {
                // Trace: wip goes from 0 to 1 and the loop runs entries until poll finds none,
                // then subtracts missed. If another call enqueued in the meantime, wip was 2, so
                // the subtraction leaves 1 and the loop polls again.
                int missed = 1;
                while (!this.disposed) {
                    TimedRunnable polled = this.queue.poll();
                    if (polled == null) {
                        missed = this.wip.addAndGet(-missed);
                        if (missed == 0) {
                            return EmptyDisposable.INSTANCE;
                        }
                    } else if (!polled.disposed) {
                        // Runs on this thread; a task that schedules more work here adds to the
                        // queue, and this loop picks it up after the task returns.
                        polled.runnable.run();
                    }
                }
                // Reached only after disposal; remaining entries are dropped without running.
                this.queue.clear();
                return EmptyDisposable.INSTANCE;
            }
            // Only callers that did not drain get a live disposable, which can still pull their
            // entry out of the queue.
            return Disposables.fromRunnable(new AppendToQueue(timedRunnable));
        }
    }

    static final class SleepingRunnable implements Runnable {
        private final Runnable runnable;
        private final long execTime;
        private final TrampolineWorker worker;

        SleepingRunnable(Runnable runnable, TrampolineWorker worker, long execTime) {
            this.runnable = runnable;
            this.worker = worker;
            this.execTime = execTime;
        }

        @Override
        public void run() {
            // Checked before and after sleeping, so disposal during the wait stops the task.
            if (!this.worker.disposed) {
                long now = this.worker.now(TimeUnit.MILLISECONDS);
                if (this.execTime > now) {
                    try {
                        Thread.sleep(this.execTime - now);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        RxJavaPlugins.onError(ex);
                        return;
                    }
                }
                if (!this.worker.disposed) {
                    this.runnable.run();
                }
            }
        }
    }

    static final class TimedRunnable implements Comparable<TimedRunnable> {
        final int count;
        volatile boolean disposed;
        final long execTime;
        final Runnable runnable;

        TimedRunnable(Runnable runnable, Long execTime, int count) {
            this.runnable = runnable;
            this.execTime = execTime.longValue();
            this.count = count;
        }

        @Override
        public int compareTo(TimedRunnable that) {
            // Orders by due time, then by arrival number when the due times compare equal.
            int result = Preconditions.compareLongs(this.execTime, that.execTime);
            if (result == 0) {
                return Preconditions.compareInts(this.count, that.count);
            }
            return result;
        }
    }
}
