// Stand-in for ExoPlayer 2's DefaultBandwidthMeter (not served): bits per second over everything
// that was reported to it.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
    private long bytes;
    private long elapsedMillis;

    @Override
    public synchronized void onTransferred(long byteCount, long millis) {
        bytes += byteCount;
        elapsedMillis += millis;
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return elapsedMillis == 0 ? 0 : bytes * 8000 / elapsedMillis;
    }
}
