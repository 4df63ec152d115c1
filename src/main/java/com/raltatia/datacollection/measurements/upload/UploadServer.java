package com.raltatia.datacollection.measurements.upload;

import com.raltatia.datacollection.configurations.ServerConfig;
import com.raltatia.datacollection.measurements.speed.UploadEndpoint;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An upload server of the config, written to with a POST.
 */
class UploadServer implements UploadEndpoint {
    final ServerConfig server;

    UploadServer(ServerConfig server) {
        this.server = server;
    }

    @Override
    public final String getCdnName() {
        return server.name;
    }

    @Override
    public final String getHost() {
        // The full URL, not a bare host name.
        return server.url;
    }

    @Override
    public final HttpURLConnection openConnection() throws IOException {
        // Each call opens a new connection; nothing is sent until the caller writes the body.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        // The body is sent as raw bytes.
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        return connection;
    }
}
