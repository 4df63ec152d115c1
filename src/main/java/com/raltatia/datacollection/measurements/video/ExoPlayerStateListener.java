package com.raltatia.datacollection.measurements.video;

import com.google.android.exoplayer2.video.VideoListener;

/**
 * The first frame and the picture size of an ExoPlayer test.
 */
final class ExoPlayerStateListener implements VideoListener {
    private final ExoPlayerTest test;

    ExoPlayerStateListener(ExoPlayerTest test) {
        this.test = test;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Only the height is kept, as the reported resolution.
        test.setVideoSize(width, height);
    }

    @Override
    public void onRenderedFirstFrame() {
        // Repeated calls keep the first frame's time.
        test.onFirstFrame();
    }
}
