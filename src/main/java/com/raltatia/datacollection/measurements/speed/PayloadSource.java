package com.raltatia.datacollection.measurements.speed;

/**
 * An upload endpoint that wants a text of its own before the data.
 */
public interface PayloadSource extends UploadEndpoint {
    /**
     * The text to write ahead of the upload data on the same connection.
     */
    String getPayload();
}
