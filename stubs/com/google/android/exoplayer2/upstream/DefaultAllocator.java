// Stand-in for ExoPlayer 2's DefaultAllocator (not served); buffers are plain arrays here.
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator {
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}
