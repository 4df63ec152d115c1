// Stand-in for ExoPlayer 2's SimpleExoPlayer (not served).
package com.google.android.exoplayer2;

import android.content.Context;

public class SimpleExoPlayer {
    private final Context context;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void release() {
    }
}
