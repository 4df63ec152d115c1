// Stand-in for ExoPlayer 2's ExoPlayerFactory (not served).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer(context);
    }

    /**
     * Ignores all but the bandwidth meter; ExoPlayer uses each.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, RenderersFactory renderersFactory,
            TrackSelector trackSelector, LoadControl loadControl, BandwidthMeter bandwidthMeter) {
        return new SimpleExoPlayer(context, bandwidthMeter);
    }
}
