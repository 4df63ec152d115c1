// Stand-in for ExoPlayer 2's MediaSource (not served): the media addresses to load, with how.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.util.List;

public interface MediaSource {
    List<Uri> getUris();

    DataSource.Factory getDataSourceFactory();
}
