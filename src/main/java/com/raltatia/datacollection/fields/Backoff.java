/*
 * Produces growing retry delays. The first call returns initialDelay capped at maxDelay, and each
 * later call multiplies the previous delay by 1.5 and caps it. Once the cap is reached it is
 * returned unchanged. A currentDelay of -1 marks a sequence that has not started, so setting it
 * back to -1 restarts the sequence.
 */
package com.raltatia.datacollection.fields;

/**
 * Utility class for exponential backoff.
 */
public final class Backoff {
    public long initialDelay = 15000;
    private double multiplier = 1.5;
    private long maxDelay = 600000;
    public long currentDelay = -1;

    /**
     * Returns the next delay in the sequence.
     * @return the next delay
     */
    public long nextDelay() {
        final long max = maxDelay;
        if (currentDelay >= max) {
            return max;
        }
        if (currentDelay < 0) {
            currentDelay = initialDelay < max ? initialDelay : max;
        } else {
            currentDelay = computeDelay(max);
        }
        return currentDelay;
    }

    private long computeDelay(long max) {
        // The cast truncates any fraction. With the defaults the delays run 15000, 22500, 33750,
        // 50625 and so on, until they are clamped at 600000.
        long next = (long) (currentDelay * multiplier);
        if (next > max) {
            next = max;
        }
        return next;
    }

    /**
     * Same curve with a slower start: 60000, 90000, 135000 and so on, capped at 1800000.
     */
    public static Backoff createDefault() {
        Backoff backoff = new Backoff();
        backoff.initialDelay = 60000;
        backoff.maxDelay = 1800000;
        return backoff;
    }
}
