/*
 * Callback pair for UrlFetcher.fetch(), which calls one of them per fetch depending on whether the
 * parsed source is valid.
 */
package com.raltatia.datacollection.measurements.video;

public interface ResultListener {
    void onFailure();

    void onSuccess(MediaSource mediaSource);
}
