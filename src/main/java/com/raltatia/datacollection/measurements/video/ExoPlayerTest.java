/*
 * Runs a video playback measurement on ExoPlayer. prepare() builds a muted player whose buffer
 * durations come from the four-entry bufferSizes array and records those durations as events. It
 * then attaches error and video listeners, starts a BufferPollTask thread and prepares the media,
 * on the main looper when runsOnMainThread() says so. pause() and resume() toggle play-when-ready
 * together with the base class timers. release() stops polling before freeing the player, and the
 * started flag is the state shared with the poll thread.
 */
package com.raltatia.datacollection.measurements.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.raltatia.datacollection.AppContext;

import java.io.Serializable;

public final class ExoPlayerTest extends AbstractVideoMeasurement implements Serializable {
    /**
     * Null before prepare() and after release(). pause() and resume() use it without a check, so
     * they need a prepared player.
     */
    SimpleExoPlayer player;
    private float volume = 0.0f;
    /**
     * Volatile because the poll thread reads it while release() writes it from another thread.
     * False ends that thread's loop.
     */
    volatile boolean started = true;

    /**
     * Holds playback where it is; resume() goes on from there.
     */
    @Override
    public final void pause() {
        this.player.setPlayWhenReady(false);
        pauseTimers();
    }

    @Override
    public final void resume() {
        resumeTimers();
        this.player.setPlayWhenReady(true);
    }

    @Override
    public final void prepare(final MediaSource mediaSource) {
        setSourceUrl(mediaSource.getUrl());
        // Must hold at least four millisecond values in the order min buffer, max buffer, buffer
        // for playback, buffer for playback after rebuffer. VideoMeasurementListener.perform()
        // supplies four entries when the request lacks them.
        final int[] bufferSizes = this.bufferSizes;
        PlayerHolder playerHolder = new PlayerHolder();
        Context context = AppContext.context;
        // The holder is created just above, so its player is null here and a new player is built
        // on every call.
        if (playerHolder.player == null) {
            com.google.android.exoplayer2.upstream.DefaultBandwidthMeter meter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory selectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
            com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(selectionFactory);
            DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
            com.google.android.exoplayer2.upstream.DefaultAllocator allocator = new com.google.android.exoplayer2.upstream.DefaultAllocator(true, com.google.android.exoplayer2.C.DEFAULT_BUFFER_SEGMENT_SIZE);
            loadControlBuilder.setAllocator(allocator);
            int minBufferMs = bufferSizes[0];
            int maxBufferMs = bufferSizes[1];
            int bufferForPlaybackMs = bufferSizes[2];
            int bufferForPlaybackAfterRebufferMs = bufferSizes[3];
            // Example: {15000, 50000, 2500, 5000} keeps between 15 and 50 seconds buffered and
            // starts playback once 2.5 seconds are buffered. After a rebuffer it resumes once 5
            // seconds are buffered.
            loadControlBuilder.setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs);
            playerHolder.player = ExoPlayerFactory.newSimpleInstance(context, new DefaultRenderersFactory(context), trackSelector, loadControlBuilder.createDefaultLoadControl(), meter);
        }
        this.player = playerHolder.player;
        // The same four values are logged as events, so the result shows which buffer settings the
        // run used.
        recordEvent("MIN_BUFFER_MS", Integer.valueOf(bufferSizes[0]));
        recordEvent("MAX_BUFFER_MS", Integer.valueOf(bufferSizes[1]));
        recordEvent("BUFFER_FOR_PLAYBACK_MS", Integer.valueOf(bufferSizes[2]));
        recordEvent("BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS", Integer.valueOf(bufferSizes[3]));
        // Volume is forced to zero so the run plays muted. Play-when-ready makes playback begin as
        // soon as the prepared media has buffered enough.
        this.volume = 0.0f;
        this.player.setVolume(this.volume);
        this.player.setPlayWhenReady(true);
        if (runsOnMainThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    SimpleExoPlayer currentPlayer = ExoPlayerTest.this.player;
                }
            });
        }
        com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
        Context context2 = AppContext.context;
        com.google.android.exoplayer2.upstream.DefaultDataSourceFactory dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(context2,
                com.google.android.exoplayer2.util.Util.getUserAgent(context2, "exoPlayer"), new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter());
        final com.google.android.exoplayer2.source.ExtractorMediaSource.Factory sourceFactory = new com.google.android.exoplayer2.source.ExtractorMediaSource.Factory(dataSourceFactory);
        sourceFactory.setExtractorsFactory(extractorsFactory);
        // Listeners are attached before the media is prepared, so events raised during preparation
        // reach them.
        this.player.addListener(new ExoPlayerErrorListener(this, this.player));
        this.player.addVideoListener(new ExoPlayerStateListener(this));
        // Set again here because release() clears it. The poll thread started below loops only
        // while it is true.
        this.started = true;
        Thread thread = new Thread(new BufferPollTask(this, this.player));
        thread.start();
        // When runsOnMainThread() is true, preparation is posted to the main looper. Otherwise it
        // happens on the calling thread.
        if (runsOnMainThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    ExoPlayerTest.this.preparePlayer(sourceFactory, mediaSource);
                }
            });
        } else {
            preparePlayer(sourceFactory, mediaSource);
        }
    }

    /**
     * Builds one ExtractorMediaSource from the main URL. For a dual source, a second one built
     * from secondUrl is merged with it so both play as one; otherwise the single source is
     * prepared. The cast relies on isDual() being true only for a DualSource.
     */
    private void preparePlayer(com.google.android.exoplayer2.source.ExtractorMediaSource.Factory sourceFactory, MediaSource mediaSource) {
        com.google.android.exoplayer2.source.ExtractorMediaSource primarySource = sourceFactory.createMediaSource(Uri.parse(mediaSource.getUrl()));
        if (mediaSource.isDual()) {
            com.google.android.exoplayer2.source.ExtractorMediaSource secondarySource = sourceFactory.createMediaSource(Uri.parse(((DualSource) mediaSource).secondUrl));
            this.player.prepare(new com.google.android.exoplayer2.source.MergingMediaSource(primarySource, secondarySource));
            return;
        }
        this.player.prepare(primarySource);
    }

    @Override
    public final long getDuration() {
        try {
            // -1 signals that the player threw IllegalStateException instead of reporting a
            // duration.
            return this.player.getDuration();
        } catch (IllegalStateException unused) {
            return -1L;
        }
    }

    @Override
    public final long getCurrentPosition() {
        try {
            // Returns -1 when there is no player, that is before prepare() or after release(), and
            // also when the player throws IndexOutOfBoundsException.
            if (this.player != null) {
                return this.player.getCurrentPosition();
            }
            return -1L;
        } catch (IndexOutOfBoundsException unused) {
            return -1L;
        }
    }

    @Override
    public final void release() {
        // Cleared first so the poll thread stops reading from the player that is about to be
        // released.
        this.started = false;
        releasePlayer();
        resetStats();
        // The reference is dropped only after releasePlayer(), which reads it. After this, a new
        // prepare() is needed before pause() or resume().
        clearPlayer();
    }

    private void clearPlayer() {
        this.player = null;
        this.volume = 0.0f;
    }

    private void releasePlayer() {
        SimpleExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.release();
        }
    }
}
