// Stand-in for ExoPlayer 2's DefaultLoadControl and its Builder (not served).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

public class DefaultLoadControl implements LoadControl {
    private final int bufferForPlaybackMs;

    DefaultLoadControl(int bufferForPlaybackMs) {
        this.bufferForPlaybackMs = bufferForPlaybackMs;
    }

    @Override
    public int getBufferForPlaybackMs() {
        return bufferForPlaybackMs;
    }

    public static final class Builder {
        private int bufferForPlaybackMs = 2500;
        private boolean created;

        public Builder setAllocator(DefaultAllocator allocator) {
            checkNotCreated();
            return this;
        }

        /**
         * Keeps only bufferForPlaybackMs, unchecked; ExoPlayer keeps all four and checks their
         * order.
         */
        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                int bufferForPlaybackAfterRebufferMs) {
            checkNotCreated();
            this.bufferForPlaybackMs = bufferForPlaybackMs;
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            checkNotCreated();
            created = true;
            return new DefaultLoadControl(bufferForPlaybackMs);
        }

        private void checkNotCreated() {
            if (created) {
                throw new IllegalStateException();
            }
        }
    }
}
