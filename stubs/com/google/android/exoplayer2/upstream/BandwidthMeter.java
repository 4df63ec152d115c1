// Stand-in for ExoPlayer 2's BandwidthMeter (not served): the estimated bitrate of the media
// fetched so far.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
    long getBitrateEstimate();
}
