package com.raltatia.datacollection.threading;

import android.os.Build;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class is in charge of creating the executor responsible for running measurements.
 * <br>
 * The general behaviour stands as follows:
 * <ul>
 * <li>A new worker Thread is created and added to the pool when there is no idle thread in the pool and if the max pool is not reached.</li>
 * <li>Idle threads in the pool are dropped if there is no activity after 60 seconds.</li>
 * <li>If all threads are busy within the pool and the max pool is reached, the task is rejected and dropped.</li>
 * </ul>
 * On API 18 and 19 each task is run on its own new {@link Thread} instead of the pool.
 */
public final class MeasurementExecutor {
    /**
     * For example, 4 cores allow at most 9 pool threads.
     */
    private static final int MAX_THREADS =
            Runtime.getRuntime().availableProcessors() * 2 + 1;

    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

    // Can handle a big number of short-lived tasks.
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            0,
            MAX_THREADS,
            60L,
            KEEP_ALIVE_UNIT,
            new SynchronousQueue<Runnable>(),
            new PriorityThreadFactory());

    /**
     * Instances come only from getInstance.
     */
    private MeasurementExecutor() {
    }

    public static MeasurementExecutor getInstance() {
        return MeasurementExecutor.InstanceHolder.INSTANCE;
    }


    public final void execute(final Runnable runnable) {
        // API 18 and 19 bypass the pool and get a fresh thread per task, with no upper bound on
        // concurrent threads.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR2
            && Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
            try {
                // There are no core threads and the queue is a SynchronousQueue. A task is handed
                // to an idle worker or a new one, and once MAX_THREADS are busy, submit throws
                // RejectedExecutionException.
                this.executor.submit(runnable);
                return;
            } catch (RejectedExecutionException e) {
            } catch (NullPointerException e2) {
            }
            // This is reached only for a rejected or null runnable. The task is dropped and
            // nothing is reported to the caller.
            return;
        }
        Thread thread = new Thread(runnable);
        thread.setName("MEAS_API18_THR");
        try {
            thread.start();
        } catch (IllegalThreadStateException e3) {
        }
    }

    /**
     * INSTANCE is built when this holder class is first used, and JVM class initialisation runs
     * that once even with concurrent callers.
     */
    static final class InstanceHolder {

        private final static MeasurementExecutor INSTANCE = new MeasurementExecutor();

    }
}
