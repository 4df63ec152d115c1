/*
 * Wraps each task so that it first lowers its own thread to background priority, then runs
 * normally.
 */
package com.raltatia.datacollection.threading;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

/**
 * This {@link ThreadFactory} implementation will create new {@link Thread} objects
 * that run their tasks with background priority.
 */
final class PriorityThreadFactory implements ThreadFactory {
    private final int priority;

    PriorityThreadFactory() {
        this.priority = Process.THREAD_PRIORITY_BACKGROUND;
    }

    @Override
    public final Thread newThread(final Runnable runnable) {
        Runnable decoratedRunnable = new Runnable() {
            @Override
            public final void run() {
                try {
                    // Process.setThreadPriority affects the calling thread, so it must run inside
                    // the new thread; any failure is ignored and the task still runs.
                    Process.setThreadPriority(priority);
                } catch (Throwable ignore) {
                }
                runnable.run();
            }
        };
        final Thread thread = new Thread(decoratedRunnable);
        // Every thread from this factory gets the same name.
        thread.setName("MEASUREMENT_THREAD");
        return thread;
    }
}
