package com.raltatia.datacollection.measurements.speed;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * A server that takes the upload stage's data.
 */
public interface UploadEndpoint {
    /**
     * UploadServer gives the config's server name here.
     */
    String getCdnName();

    /** The server's URL, for its address lookup. */
    String getHost();

    /** A POST connection ready for output. */
    HttpURLConnection openConnection() throws IOException;
}
