package com.raltatia.datacollection.measurements.video;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The player's states and errors for an ExoPlayer test: buffering after the start is a stall,
 * the first ready state starts the play time and gives the duration and bitrate, the end or an
 * error ends the test.
 */
final class ExoPlayerErrorListener implements Player.EventListener {
    private final ExoPlayerTest test;
    private final SimpleExoPlayer player;
    private boolean playing;

    ExoPlayerErrorListener(ExoPlayerTest test, SimpleExoPlayer player) {
        this.test = test;
        this.player = player;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                // Before the first ready state, buffering is the initial load; after it, buffering
                // is a stall.
                if (playing) {
                    test.startBuffering();
                } else {
                    test.startTimers();
                }
                break;
            case Player.STATE_READY:
                // Only the first ready state with play requested starts the play time. Later ready
                // states only end buffering.
                if (!playing && playWhenReady) {
                    playing = true;
                    test.setDuration(player.getDuration());
                    // When there is no video format, the bitrate stays -1.
                    if (player.getVideoFormat() != null) {
                        test.setBitrate(player.getVideoFormat().bitrate);
                    }
                    test.startPlayTimer();
                }
                // This also counts as the first frame if none was reported yet.
                test.endBuffering();
                break;
            case Player.STATE_ENDED:
                // Playing to the end releases the player before the end timer fires.
                test.release();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The listener is told that playback paused before the player is released.
        test.pauseTimers();
        test.release();
    }
}
