// Stand-in for ExoPlayer 2's LoadControl (not served): how much media to buffer, in ms.
package com.google.android.exoplayer2;

public interface LoadControl {
    /** Media needed before playback starts, in ms. */
    int getBufferForPlaybackMs();
}
