// Stand-in for ExoPlayer 2's DataSource (not served): a source of media bytes over HTTP.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
        /** Told of every transfer; may be null. */
        TransferListener getTransferListener();

        String getUserAgent();
    }
}
