// Stand-in for ExoPlayer 2's DefaultExtractorsFactory (not served); media is not parsed here.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
