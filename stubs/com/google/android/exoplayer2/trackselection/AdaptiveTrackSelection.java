// Stand-in for ExoPlayer 2's AdaptiveTrackSelection (not served). The stand-in player plays the
// one track of its media, so there is nothing to adapt between.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection implements TrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        public Factory() {
        }

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
