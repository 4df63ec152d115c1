/*
 * Uploads over one connection per worker thread. After all threads meet at the task's barrier, it
 * opens the endpoint connection, sets chunked mode if needed, writes any payload, and then hands
 * the stream to UploadTask.uploadLoop until the upload ends. For chunked endpoints it then reads
 * the server's response and discards it. Any failure or interrupt simply ends the worker, and the
 * finally block disconnects an opened connection and closes the stream.
 */
package com.raltatia.datacollection.measurements.upload;

import com.raltatia.datacollection.fields.IoUtils;
import com.raltatia.datacollection.measurements.speed.SpeedMeasurementResult;
import com.raltatia.datacollection.measurements.speed.UploadEndpoint;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.concurrent.BrokenBarrierException;

final class UploadWorker implements Runnable {
    final UploadTask task;

    final UploadEndpoint endpoint;
    final SpeedMeasurementResult out;

    UploadWorker(UploadTask task, UploadEndpoint endpoint, SpeedMeasurementResult out) {
        this.task = task;
        this.endpoint = endpoint;
        this.out = out;
    }

    public final void run() {
        DataOutputStream outputStream = null;
        HttpURLConnection connection = null;
        try {
            // Makes every worker, and the monitor in OS-traffic mode, start together; a broken
            // barrier ends this worker before it connects.
            task.barrier.await();

            connection = this.endpoint.openConnection();

            // OS-traffic mode starts with a 1 MiB buffer, otherwise 1 KiB, which uploadLoop then
            // grows from the speed estimate.
            int bufferSize = task.usesOsTraffic() ? 1048576 : 1024;

            // Must come before openOutput, because chunked mode can't be set once the connection
            // is open.
            UploadTask.setChunkedMode(this.endpoint, connection, bufferSize);

            task.beforeWrite();
            outputStream = UploadTask.openOutput(connection);

            UploadTask.writePayload(this.endpoint, outputStream);

            task.uploadLoop(outputStream, bufferSize, out);

            // read the server's response for chunked uploads
            if (this.endpoint instanceof ChunkedPayload) {
                BufferedReader reader = null;
                try {
                    int code = connection.getResponseCode();
                    // A code other than 200 reads the error stream instead of the normal body.
                    BufferedInputStream responseInput = code != 200
                            ? new BufferedInputStream(connection.getErrorStream())
                            : new BufferedInputStream(connection.getInputStream());
                    connection.getResponseMessage();

                    reader = new BufferedReader(new InputStreamReader(responseInput));
                    StringBuilder dataBuffer = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        dataBuffer.append(line).append("\n");
                    }
                } catch (IOException ex) {
                    // the response is only read, a failure here is ignored
                } finally {
                    IoUtils.closeQuietly(reader);
                }
            }
        } catch (NullPointerException | InterruptedException | BrokenBarrierException | IOException ex) {
            // An interrupted or failed upload ends this worker.
        } finally {
            // Runs on success and on failure alike, so the connection is released however the
            // upload ended.
            if (connection != null) {
                connection.disconnect();
            }

            IoUtils.closeQuietly(outputStream);
        }
    }
}
