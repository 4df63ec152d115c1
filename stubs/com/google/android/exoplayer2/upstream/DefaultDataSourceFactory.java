// Stand-in for ExoPlayer 2's DefaultDataSourceFactory (not served): HTTP with a user agent,
// reporting to a transfer listener.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final String userAgent;
    private final TransferListener listener;

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public TransferListener getTransferListener() {
        return listener;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }
}
