package com.raltatia.datacollection.measurements.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.ad;
import com.google.android.exoplayer2.d_2;
import com.google.android.exoplayer2.f_2;
import com.google.android.exoplayer2.i_2;
import com.raltatia.datacollection.AppContext;

import java.io.Serializable;

/**
 * Video measurement driven by an ExoPlayer instance. A new player is built on each prepare() and
 * dropped again on release().
 */
public final class ExoPlayerTest extends AbstractVideoMeasurement implements Serializable {
    ad player;
    private float volume = 0.0f;
    boolean started = true;

    /**
     * This ends in release(), so the player is null afterwards and prepare() must run again before
     * it can be used.
     */
    @Override
    public final void pause() {
        this.player.l();
        pauseTimers();
        release();
    }

    /**
     * This also ends in release(), the same as pause(), so the player is gone afterwards.
     */
    @Override
    public final void resume() {
        this.player.l();
        resumeTimers();
        release();
    }

    /**
     * The player, listeners and poll thread are all set up before the media is attached, so no
     * early state or error callback is missed.
     */
    @Override
    public final void prepare(final MediaSource mediaSource) {
        setSourceUrl(mediaSource.getUrl());
        // The array must hold four entries in this order: min buffer, max buffer, buffer for
        // playback, buffer for playback after rebuffer.
        // VideoMeasurementListener.onMeasurementStart supplies it.
        final int[] bufferSizes = this.bufferSizes;
        PlayerHolder playerHolder = new PlayerHolder();
        Context context = AppContext.context;
        // The holder is created just above, so this branch always runs and every prepare builds a
        // fresh player.
        if (playerHolder.player == null) {
            com.google.android.exoplayer2.k.l meter = new com.google.android.exoplayer2.k.l();
            com.google.android.exoplayer2.j.a_2.a_3 selectionFactory = new com.google.android.exoplayer2.j.a_2.a_3();
            com.google.android.exoplayer2.j.c trackSelector = new com.google.android.exoplayer2.j.c(selectionFactory);
            d_2.a_2 loadControlBuilder = new d_2.a_2();
            com.google.android.exoplayer2.k.k allocator = new com.google.android.exoplayer2.k.k();
            com.google.android.exoplayer2.l.a_2.b(!loadControlBuilder.f);
            loadControlBuilder.a = allocator;
            int minBufferMs = bufferSizes[0];
            int maxBufferMs = bufferSizes[1];
            int bufferForPlaybackMs = bufferSizes[2];
            int bufferForPlaybackAfterRebufferMs = bufferSizes[3];
            com.google.android.exoplayer2.l.a_2.b(!loadControlBuilder.f);
            loadControlBuilder.b = minBufferMs;
            loadControlBuilder.c = maxBufferMs;
            loadControlBuilder.d = bufferForPlaybackMs;
            loadControlBuilder.e = bufferForPlaybackAfterRebufferMs;
            playerHolder.player = i_2.a(context, new f_2(context), trackSelector, loadControlBuilder.a(), meter);
        }
        this.player = playerHolder.player;
        // The buffer settings in use are recorded so results can be compared across different
        // buffer configurations.
        recordEvent("MIN_BUFFER_MS", Integer.valueOf(bufferSizes[0]));
        recordEvent("MAX_BUFFER_MS", Integer.valueOf(bufferSizes[1]));
        recordEvent("BUFFER_FOR_PLAYBACK_MS", Integer.valueOf(bufferSizes[2]));
        recordEvent("BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS", Integer.valueOf(bufferSizes[3]));
        // Playback is muted. The measurement only needs the stream, not the sound.
        this.volume = 0.0f;
        this.player.a(this.volume);
        if (runsOnMainThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    ad currentPlayer = ExoPlayerTest.this.player;
                }
            });
        }
        com.google.android.exoplayer2.e.e_2 extractorsFactory = new com.google.android.exoplayer2.e.e_2();
        Context context2 = AppContext.context;
        com.google.android.exoplayer2.k.n dataSourceFactory = new com.google.android.exoplayer2.k.n(context2,
                com.google.android.exoplayer2.l.aa.a(context2, "exoPlayer"), new com.google.android.exoplayer2.k.l());
        final com.google.android.exoplayer2.h.i.a_2 sourceFactory = new com.google.android.exoplayer2.h.i.a_2(dataSourceFactory);
        com.google.android.exoplayer2.l.a_2.b(!sourceFactory.b);
        sourceFactory.a = extractorsFactory;
        this.player.a(new ExoPlayerErrorListener(this, this.player));
        this.player.d.add(new ExoPlayerStateListener(this));
        // The poll thread runs while started is true. release() clears the flag, which ends the
        // loop within about a second.
        Thread thread = new Thread(new BufferPollTask(this, this.player));
        thread.start();
        // When the measurement runs on the main thread, the media source is attached through the
        // main looper. Otherwise it is attached on the calling thread.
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
     * A dual source plays both URLs together in one merged source. Otherwise only the primary URL
     * is played.
     */
    private void preparePlayer(com.google.android.exoplayer2.h.i.a_2 sourceFactory, MediaSource mediaSource) {
        com.google.android.exoplayer2.h.i primarySource = sourceFactory.a(Uri.parse(mediaSource.getUrl()));
        if (mediaSource.isDual()) {
            com.google.android.exoplayer2.h.i secondarySource = sourceFactory.a(Uri.parse(((DualSource) mediaSource).secondUrl));
            this.player.a(new com.google.android.exoplayer2.h.n(primarySource, secondarySource));
            return;
        }
        this.player.a(primarySource);
    }

    /**
     * Returns -1 when the player rejects the query in its current state.
     */
    @Override
    public final long getDuration() {
        try {
            return this.player.d();
        } catch (IllegalStateException unused) {
            return -1L;
        }
    }

    /**
     * Returns -1 when there is no player, for example after release().
     */
    @Override
    public final long getCurrentPosition() {
        try {
            if (this.player != null) {
                return this.player.e();
            }
            return -1L;
        } catch (IndexOutOfBoundsException unused) {
            return -1L;
        }
    }

    /**
     * started is cleared first so the poll thread stops. The player reference is cleared only
     * after the player has been released.
     */
    @Override
    public final void release() {
        this.started = false;
        releasePlayer();
        resetStats();
        clearPlayer();
    }

    private void clearPlayer() {
        this.player = null;
        this.volume = 0.0f;
    }

    private void releasePlayer() {
        ad currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.n();
        }
    }
}
