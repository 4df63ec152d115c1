// Stand-in for ExoPlayer 2's Format (not served): what the stand-in player read from the media's
// header.
package com.google.android.exoplayer2;

public final class Format {
    /** Bits per second, or -1 when unknown. */
    public final int bitrate;

    Format(int bitrate) {
        this.bitrate = bitrate;
    }
}
