package com.raltatia.datacollection.measurements.video;

import com.google.android.exoplayer2.ad;

/**
 * A mutable slot for the ExoPlayer that prepare() fills in.
 */
final class PlayerHolder {
    ad player;

    PlayerHolder() {
    }
}
