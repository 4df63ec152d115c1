package com.raltatia.datacollection.measurements.upload;

import com.raltatia.datacollection.configurations.ServerConfig;

/**
 * An upload server that takes its data as a chunked stream, and answers once the stream ends.
 */
public final class ChunkedPayload extends UploadServer {
    /**
     * Same settings and POST as UploadServer; only the type tells callers to stream in chunks.
     */
    ChunkedPayload(ServerConfig server) {
        super(server);
    }
}
