// Stand-in for ExoPlayer 2's SimpleExoPlayer (not served). It decodes nothing: it loads the media
// over HTTP, reads the duration and picture size from an MP4 header at its start (moov before
// mdat), is ready once the first bytes are in, and plays against the clock from then on while it
// may play. Its callbacks come on the looper of the thread that made it, else the main one.
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Context context;
    private final BandwidthMeter bandwidthMeter;
    private final Handler handler;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private volatile boolean playWhenReady;
    private volatile int state = STATE_IDLE;
    private volatile long contentLength;
    private volatile long loaded;
    private volatile long playingSince;
    private volatile long playedBefore;
    private volatile boolean released;
    private volatile long durationMs = C.TIME_UNSET;
    private volatile Format videoFormat;
    private float volume = 1f;

    SimpleExoPlayer(Context context) {
        this(context, null);
    }

    SimpleExoPlayer(Context context, BandwidthMeter bandwidthMeter) {
        this.context = context;
        this.bandwidthMeter = bandwidthMeter;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * The volume is only stored here; ExoPlayer applies it to the audio it plays.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    @Override
    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (!playWhenReady && playingSince != 0) {
            playedBefore += SystemClock.uptimeMillis() - playingSince;
            playingSince = 0;
        } else if (playWhenReady && state == STATE_READY) {
            playingSince = SystemClock.uptimeMillis();
        }
        notifyState();
    }

    public void prepare(final MediaSource source) {
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                load(source);
            }
        }, "SimpleExoPlayer-loader").start();
    }

    private void load(MediaSource source) {
        try {
            for (Uri uri : source.getUris()) {
                long start = SystemClock.uptimeMillis();
                long before = loaded;
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", source.getDataSourceFactory().getUserAgent());
                try (InputStream in = connection.getInputStream()) {
                    contentLength += Math.max(0, connection.getContentLengthLong());
                    byte[] buffer = new byte[C.DEFAULT_BUFFER_SEGMENT_SIZE];
                    int read;
                    while (!released && (read = in.read(buffer)) > 0) {
                        if (loaded == before) {
                            readHeader(ByteBuffer.wrap(buffer, 0, read), connection.getContentLengthLong());
                        }
                        loaded += read;
                        if (state == STATE_BUFFERING) {
                            becomeReady();
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                TransferListener transfer = source.getDataSourceFactory().getTransferListener();
                if (transfer != null) {
                    transfer.onTransferred(loaded - before, SystemClock.uptimeMillis() - start);
                }
            }
        } catch (final IOException e) {
            // The state stays as it was after an error; ExoPlayer moves to STATE_IDLE.
            if (!released) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (EventListener listener : listeners) {
                            listener.onPlayerError(new ExoPlaybackException(e));
                        }
                    }
                });
            }
        }
    }

    /** The movie's duration and the first track's size, from the boxes in the first bytes. */
    private void readHeader(ByteBuffer boxes, long mediaLength) {
        int width = 0;
        int height = 0;
        while (boxes.remaining() >= 8) {
            int start = boxes.position();
            int size = boxes.getInt();
            String type = new String(new byte[]{boxes.get(), boxes.get(), boxes.get(), boxes.get()}, StandardCharsets.US_ASCII);
            if (size < 8 || start + size > boxes.limit()) {
                break;
            }
            if (type.equals("moov") || type.equals("trak")) {
                continue; // into the children
            }
            if (type.equals("mvhd") && boxes.get(start + 8) == 0) {
                durationMs = boxes.getInt(start + 24) * 1000L / boxes.getInt(start + 20);
            } else if (type.equals("tkhd") && width == 0) {
                width = boxes.getInt(start + size - 8) >>> 16;
                height = boxes.getInt(start + size - 4) >>> 16;
            }
            boxes.position(start + size);
        }
        if (width > 0) {
            int bitrate = durationMs > 0 && mediaLength > 0 ? (int) (mediaLength * 8000 / durationMs) : -1;
            videoFormat = new Format(bitrate);
            final int w = width;
            final int h = height;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (VideoListener listener : videoListeners) {
                        listener.onVideoSizeChanged(w, h, 0, 1f);
                    }
                }
            });
        }
    }

    public Format getVideoFormat() {
        return videoFormat;
    }

    private synchronized void becomeReady() {
        if (playWhenReady) {
            playingSince = SystemClock.uptimeMillis();
        }
        setState(STATE_READY);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoListener listener : videoListeners) {
                    listener.onRenderedFirstFrame();
                }
            }
        });
    }

    private void setState(int state) {
        this.state = state;
        notifyState();
    }

    private void notifyState() {
        final boolean play = playWhenReady;
        final int current = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(play, current);
                }
            }
        });
    }

    @Override
    public int getBufferedPercentage() {
        long length = contentLength;
        return length <= 0 ? 0 : (int) Math.min(100, loaded * 100 / length);
    }

    @Override
    public long getBufferedPosition() {
        // Gives the duration only once every byte is in, else the current position; ExoPlayer
        // gives how far the media is buffered.
        return getBufferedPercentage() == 100 ? getDuration() : getCurrentPosition();
    }

    /** TIME_UNSET until the header is read. */
    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        // This never reaches STATE_ENDED and the position keeps growing past the duration, unlike
        // ExoPlayer, which ends playback at the duration.
        long since = playingSince;
        return playedBefore + (since == 0 ? 0 : SystemClock.uptimeMillis() - since);
    }

    @Override
    public void stop() {
        // This also clears playWhenReady, which ExoPlayer's stop leaves as it is, and loading goes
        // on.
        setPlayWhenReady(false);
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        released = true;
        listeners.clear();
        videoListeners.clear();
    }
}
