// Stand-in for ExoPlayer 2's RenderersFactory (not served); nothing is rendered here.
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
