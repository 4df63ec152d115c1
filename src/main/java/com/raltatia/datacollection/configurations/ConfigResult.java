package com.raltatia.datacollection.configurations;

/**
 * The outcome of a config download: the HTTP status, or -1 when no answer came or it could not be
 * read.
 */
public final class ConfigResult {
    /** A config older than this is no longer trusted for a test. */
    static final long MAX_AGE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    public final int code;
    public final Status status;

    ConfigResult(int code, Status status) {
        this.code = code;
        this.status = status;
    }

    /**
     * SUCCESS when a config was downloaded at the stored time and is not too old; 0 means never.
     */
    public static Status checkDownloadTime(long storedTime) {
        // 0 or below means no download was ever recorded.
        if (storedTime <= 0) {
            return Status.FAILURE;
        }
        long age = System.currentTimeMillis() - storedTime;
        // 7 days is 604,800,000 ms. A stored time in the future gives a negative age, which counts
        // as EXPIRED.
        return age >= 0 && age < MAX_AGE_MILLIS ? Status.SUCCESS : Status.EXPIRED;
    }

    @Override
    public String toString() {
        return status + " (" + code + ")";
    }

    public enum Status {
        SUCCESS,
        FAILURE,
        EXPIRED
    }
}
