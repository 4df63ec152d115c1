/*
 * Runs a video playback measurement on Android's MediaPlayer. prepare() mutes the player,
 * registers one MediaPlayerEventListener for all seven callbacks and starts asynchronous
 * preparation. onPrepared then starts the timers and playback, while info, buffering, seek and
 * size callbacks feed the base class measurement. Each callback hands its work to
 * AsyncTask.execute rather than doing it on the callback thread. Completion, errors and setup
 * failures all go through resetPlayer(), which discards the player and creates a fresh, unprepared
 * one.
 */
package com.raltatia.datacollection.measurements.video;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.IOException;
import java.io.Serializable;

public final class MediaPlayerTest extends AbstractVideoMeasurement implements Serializable {
    /**
     * One listener object serves every callback type. Being transient keeps it out of the
     * serialized form.
     */
    final transient MediaPlayerListener listener;
    /**
     * Guards onPrepared so start-up runs once per player. createNewPlayer() sets it back to false.
     */
    boolean prepared = false;
    /**
     * Replaced by a new instance on every resetPlayer(), so code must read the field each time
     * rather than keep an older reference.
     */
    SerializableMediaPlayer player;
    private float volume = 0.0f;

    public MediaPlayerTest(SerializableMediaPlayer serializableMediaPlayer) {
        this.player = serializableMediaPlayer;
        this.listener = new MediaPlayerEventListener(this);
    }

    /**
     * Holds playback where it is; resume() goes on from there.
     */
    @Override
    public final void pause() {
        pauseTimers();
        // An IllegalStateException from pause() here, or from start() in resume(), is ignored. A
        // call in a state the player rejects therefore changes only the timers.
        try {
            this.player.pause();
        } catch (IllegalStateException unused) {
        }
    }

    @Override
    public final void resume() {
        resumeTimers();
        try {
            this.player.start();
        } catch (IllegalStateException unused) {
        }
    }

    @Override
    public final void prepare(MediaSource mediaSource) {
        String url = mediaSource.getUrl();
        setSourceUrl(url);
        try {
            this.volume = 0.0f;
            this.player.setVolume(this.volume, this.volume);
            // Listeners are set before prepareAsync() so onPrepared and early info callbacks reach
            // this object. A player from createNewPlayer() has no listeners until prepare() runs
            // again.
            this.player.setOnPreparedListener(this.listener);
            this.player.setOnBufferingUpdateListener(this.listener);
            this.player.setOnCompletionListener(this.listener);
            this.player.setOnErrorListener(this.listener);
            this.player.setOnInfoListener(this.listener);
            this.player.setOnSeekCompleteListener(this.listener);
            this.player.setOnVideoSizeChangedListener(this.listener);
            this.player.setAudioStreamType(3);
            this.player.setDataSource(url);
            // Returns at once. Playback is started later by onPrepared, not here.
            this.player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException unused) {
            // On any setup failure, the player is reset.
            resetPlayer();
        }
    }

    @Override
    public final long getCurrentPosition() {
        try {
            return (long) this.player.getCurrentPosition();
        } catch (IllegalStateException unused) {
            return -1;
        }
    }

    @Override
    public final long getDuration() {
        try {
            // Both position and duration return -1 when MediaPlayer throws IllegalStateException.
            // onPrepared stores this value through setDuration().
            return (long) this.player.getDuration();
        } catch (IllegalStateException unused) {
            return -1;
        }
    }

    @Override
    final void release() {
        // Release is a full reset, so afterwards the object holds a new, unprepared player rather
        // than none.
        resetPlayer();
    }

    final void resetPlayer() {
        // reset() clears the data source and release() frees the native player, which cannot be
        // reused, so createNewPlayer() supplies a new one and clears prepared. An
        // IllegalStateException in reset or release does not stop the steps that follow.
        resetMedia();
        releasePlayer();
        resetStats();
        createNewPlayer();
    }

    private void releasePlayer() {
        try {
            this.player.release();
        } catch (IllegalStateException unused) {
        }
    }

    private void resetMedia() {
        try {
            this.player.reset();
        } catch (IllegalStateException unused) {
        }
    }

    private void createNewPlayer() {
        this.player = new SerializableMediaPlayer();
        this.volume = 0.0f;
        this.prepared = false;
    }

    /**
     * Each callback captures its arguments in a Runnable for AsyncTask.execute and returns
     * straight away.
     */
    final class MediaPlayerEventListener implements MediaPlayerListener {
        private final MediaPlayerTest test;

        MediaPlayerEventListener(MediaPlayerTest mediaPlayerTest) {
            this.test = mediaPlayerTest;
        }

        @Override
        public final void onBufferingUpdate(MediaPlayer mediaPlayer, final int percent) {
            AsyncTask.execute(new Runnable() {
                @Override
                public final void run() {
                    MediaPlayerEventListener.this.test.updateBufferedPercentage(percent);
                }
            });
        }

        @Override
        public final void onCompletion(MediaPlayer mediaPlayer) {
            AsyncTask.execute(new Runnable() {
                @Override
                public final void run() {
                    MediaPlayerEventListener.this.test.resetPlayer();
                }
            });
        }

        @Override
        public final boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
            // Timers are paused before the reset so timing of the failed run stops. Returning true
            // tells MediaPlayer the error was handled, so it does not go on to call onCompletion.
            AsyncTask.execute(new Runnable() {
                @Override
                public final void run() {
                    MediaPlayerTest mediaPlayerTest = MediaPlayerEventListener.this.test;
                    mediaPlayerTest.pauseTimers();
                    mediaPlayerTest.resetPlayer();
                }
            });
            return true;
        }

        @Override
        public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            // Handled codes return true after queuing their work. Any other code returns false,
            // leaving it unhandled for MediaPlayer.
            if (what == 3) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public final void run() {
                        MediaPlayerEventListener.this.test.onFirstFrame();
                    }
                });
                return true;
            } else if (what == 701) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public final void run() {
                        MediaPlayerEventListener.this.test.startBuffering();
                    }
                });
                return true;
            } else if (what != 702) {
                return false;
            } else {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public final void run() {
                        MediaPlayerEventListener.this.test.endBuffering();
                    }
                });
                return true;
            }
        }

        @Override
        public final void onPrepared(MediaPlayer mediaPlayer) {
            AsyncTask.execute(new Runnable() {
                @Override
                public final void run() {
                    MediaPlayerTest mediaPlayerTest = MediaPlayerEventListener.this.test;
                    // The flag makes a repeated onPrepared for the same player do nothing.
                    if (!mediaPlayerTest.prepared) {
                        mediaPlayerTest.prepared = true;
                        // Duration is read once preparation has finished; -1 is stored if the
                        // player still throws.
                        mediaPlayerTest.setDuration(mediaPlayerTest.getDuration());
                        mediaPlayerTest.startTimers();
                        try {
                            // startPlayTimer() and onFirstFrame() run only after start() succeeds.
                            mediaPlayerTest.player.start();
                            mediaPlayerTest.startPlayTimer();
                            mediaPlayerTest.onFirstFrame();
                        } catch (IllegalStateException unused) {
                            // If start fails, the player is reset.
                            mediaPlayerTest.resetPlayer();
                        }
                    }
                }
            });
        }

        @Override
        public final void onSeekComplete(MediaPlayer mediaPlayer) {
            AsyncTask.execute(new Runnable() {
                @Override
                public final void run() {
                    AbstractVideoMeasurement measurement = MediaPlayerEventListener.this.test;
                    // seeking is a nullable Boolean, so null counts as false and only an active
                    // seek is counted.
                    if (measurement.seeking != null && measurement.seeking) {
                        measurement.seekCount += 1L;
                        // seekTime holds the seek start until here and the seek duration afterwards
                        measurement.seekTime = SystemClock.uptimeMillis() - measurement.seekTime;
                        measurement.totalSeekTime += measurement.seekTime;
                        measurement.afterSeek();
                        measurement.listener.onSeekEnd();
                        measurement.logEvent("VIDEO_SEEK_END", null);
                        // Cleared last, so a further completion callback for the same seek is not
                        // counted again.
                        measurement.seeking = Boolean.FALSE;
                    }
                }
            });
        }

        @Override
        public final void onVideoSizeChanged(MediaPlayer mediaPlayer, final int width, final int height) {
            AsyncTask.execute(new Runnable() {
                @Override
                public final void run() {
                    MediaPlayerEventListener.this.test.setVideoSize(width, height);
                }
            });
        }
    }

    /**
     * A MediaPlayer subclass marked Serializable, so the Serializable test class can declare it as
     * a field type.
     */
    public static final class SerializableMediaPlayer extends MediaPlayer implements Serializable {
    }
}
