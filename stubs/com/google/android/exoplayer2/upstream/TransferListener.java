// Stand-in for ExoPlayer 2's TransferListener (not served): told of the bytes each transfer moved.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
    void onTransferred(long byteCount, long millis);
}
