// Stand-in for ExoPlayer 2's ExtractorMediaSource and its Factory (not served): one media URL.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Collections;
import java.util.List;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public List<Uri> getUris() {
        return Collections.singletonList(uri);
    }

    @Override
    public DataSource.Factory getDataSourceFactory() {
        return dataSourceFactory;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        private boolean created;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * The extractors factory is ignored; ExoPlayer uses it to parse the media.
         */
        public Factory setExtractorsFactory(DefaultExtractorsFactory extractorsFactory) {
            if (created) {
                throw new IllegalStateException();
            }
            return this;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            created = true;
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }
}
