// Stand-in for ExoPlayer 2's Player (not served): the states, the listener and the calls the
// video test makes.
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    void addListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    int getBufferedPercentage();

    long getBufferedPosition();

    long getDuration();

    long getCurrentPosition();

    void stop();

    void release();

    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }
    }
}
