/*
 * Polls the ExoPlayer's buffered percentage once a second on its own thread and passes each
 * reading to ExoPlayerTest. It keeps going until that test's started flag turns false.
 */
package com.raltatia.datacollection.measurements.video;

final class BufferPollTask implements Runnable {
    final ExoPlayerTest exoPlayerTest;
    final com.google.android.exoplayer2.Player player;

    BufferPollTask(ExoPlayerTest exoPlayerTest, com.google.android.exoplayer2.Player player) {
        this.exoPlayerTest = exoPlayerTest;
        this.player = player;
    }

    @Override
    public final void run() {
        // An interrupt does not end this loop. Only release() clearing started does, and the
        // thread notices within about one second.
        while (this.exoPlayerTest.started) {
            if (this.player != null) {
                int percentage = this.player.getBufferedPercentage();
                this.exoPlayerTest.updateBufferedPercentage(percentage);
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
