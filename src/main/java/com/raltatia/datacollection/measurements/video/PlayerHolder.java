/*
 * Mutable box around one SimpleExoPlayer reference, null until ExoPlayerTest.prepare() assigns a
 * newly built player.
 */
package com.raltatia.datacollection.measurements.video;

import com.google.android.exoplayer2.SimpleExoPlayer;

final class PlayerHolder {
    SimpleExoPlayer player;

    PlayerHolder() {
    }
}
