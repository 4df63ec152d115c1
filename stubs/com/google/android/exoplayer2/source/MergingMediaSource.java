// Stand-in for ExoPlayer 2's MergingMediaSource (not served): several sources played together.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.util.ArrayList;
import java.util.List;

public final class MergingMediaSource implements MediaSource {
    private final MediaSource[] sources;

    public MergingMediaSource(MediaSource... sources) {
        this.sources = sources;
    }

    @Override
    public List<Uri> getUris() {
        List<Uri> uris = new ArrayList<>();
        for (MediaSource source : sources) {
            uris.addAll(source.getUris());
        }
        return uris;
    }

    @Override
    public DataSource.Factory getDataSourceFactory() {
        return sources[0].getDataSourceFactory();
    }
}
