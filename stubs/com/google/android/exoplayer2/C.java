// Stand-in for ExoPlayer 2's C (not served): the constants the video test uses.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int DEFAULT_BUFFER_SEGMENT_SIZE = 64 * 1024;

    private C() {
    }
}
