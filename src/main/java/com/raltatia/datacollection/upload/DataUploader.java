/*
 * Sends stored measurement rows to the server in batches and logs each attempt. upload runs under
 * one lock and queries the store. It may export the rows to CSV, then has ReportSerializer fill in
 * the id and time ranges and gzip the rows as JSON. buildRequest posts the batch, and the sent id
 * range is deleted only after a successful response. Each batch's outcome goes into an
 * UploadRecord saved to SendingDatabase, whose log StandardUploadScheduler later reads.
 * getInstance supplies the ClientIdentity that buildRequest reads for the client id and HMAC
 * headers.
 */
package com.raltatia.datacollection.upload;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.database.Cursor;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.crypto.ClientIdentity;
import com.raltatia.datacollection.fields.CsvWriter;
import com.raltatia.datacollection.fields.DbUtils;
import com.raltatia.datacollection.fields.HttpUtils;
import com.raltatia.datacollection.fields.SdkStatus;
import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;
import com.raltatia.datacollection.measurements.results.MeasurementStore;
import com.raltatia.datacollection.measurements.results.ResultRecord;
import com.raltatia.datacollection.measurements.results.TimedResultRecord;
import com.raltatia.datacollection.permissions.Permissions;
import com.raltatia.datacollection.upload.SendingDatabase.UploadRecord;

import java.io.IOException;

public final class DataUploader {
    private ClientIdentity config;
    private final Object lock = new Object();
    /**
     * Counts consecutive failed batches; reset to 0 at the start of each upload call and after
     * each successful batch.
     */
    private int failureCount = 0;

    public enum Schedule {
        IMMEDIATE,
        STANDARD,
        DAILY,
        TEST,;
    }

    /**
     * Every call replaces the shared instance's config, so the identity from the most recent
     * getInstance call is used by all later uploads.
     */
    public static DataUploader getInstance(ClientIdentity config) {
        DataUploader uploader = UploaderHolder.INSTANCE;
        uploader.config = config;
        return uploader;
    }

    public final void upload(MeasurementType measurementType, MeasurementStore store, ResultRecord resultRecord, Schedule schedule) {
        String tableName = store.getTableName();
        if (!SdkStatus.isDisabled()) {
            // Only one upload loop runs at a time, since it shares failureCount and deletes rows
            // from the store.
            synchronized (this.lock) {
                DbUtils.trimTableDefault(resultRecord, tableName);
                this.failureCount = 0;
                int i = 0;
                // At most ten batches per call; stops after two failed batches in a row.
                while (i < 10 && this.failureCount < 2) {
                    UploadRecord uploadRecord = new UploadRecord();
                    uploadRecord.schedule = schedule;
                    long currentTimeMillis = System.currentTimeMillis();
                    uploadRecord.time = currentTimeMillis;
                    uploadRecord.tableName = tableName;
                    Cursor cursor = store.query();
                    cursor.moveToFirst();
                    int count = cursor.getCount();
                    if (count == 0) {
                        cursor.close();
                        return;
                    } else if (i <= 0 || count >= 10) {
                        exportIfEnabled(measurementType, cursor, tableName);
                        boolean timed = resultRecord instanceof TimedResultRecord;
                        // The id and time ranges are taken from the cursor before serializing; the
                        // id range is what gets deleted on success.
                        ReportSerializer.setRowIdRange(cursor, uploadRecord);
                        ReportSerializer.setTimeRange(cursor, uploadRecord, timed);
                        Response response = null;
                        try {
                            byte[] gzip = ReportSerializer.toGzipJson(cursor);
                            Request request = buildRequest(StandardUploadScheduler.getUrl(measurementType), gzip);
                            uploadRecord.bytes = (long) gzip.length;
                            // The start time is taken again here so the recorded duration covers
                            // only the HTTP call, not serialization.
                            currentTimeMillis = System.currentTimeMillis();
                            response = AppContext.getHttpClient().newCall(request).execute();
                            currentTimeMillis = System.currentTimeMillis() - currentTimeMillis;
                            uploadRecord.addRowsSent(count);
                            uploadRecord.addResponseCode(response.code());
                            // A non-2xx response keeps the rows for a later attempt; two such
                            // batches in a row end the loop.
                            if (!response.isSuccessful() || resultRecord == null || store == null) {
                                this.failureCount++;
                            } else {
                                // Only rows between the minimum and maximum ids of this batch are
                                // removed.
                                store.deleteRows((int) uploadRecord.minId, (int) uploadRecord.maxId);
                                this.failureCount = 0;
                            }
                            uploadRecord.duration = currentTimeMillis;
                            uploadRecord.rows = (long) count;
                        } catch (IOException e) {
                            this.failureCount++;
                            uploadRecord.addUnknownResponseCode();
                        } finally {
                            // Saved for every batch, successful or not, so the scheduler sees each
                            // attempt time.
                            uploadRecord.save();
                            if (!cursor.isClosed()) {
                                cursor.close();
                            }
                            if (response != null) {
                                response.close();
                            }
                        }
                        i++;
                    } else {
                        cursor.close();
                        return;
                    }
                }
            }
        }
    }

    /**
     * The body is sent as gzip-encoded JSON, and the HMAC headers are computed over the same
     * compressed bytes that are posted.
     */
    private Request buildRequest(String url, byte[] body) {
        Request.Builder builder = new Request.Builder().url(url).header("Content-Encoding", "gzip").header("Accept", "*/*").addHeader("X-CLIENT-ID", this.config.getClientId())
                .method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body));
        HttpUtils.addHmacHeaders(body, builder, this.config.getHmac());
        return builder.build();
    }

    private static void exportIfEnabled(MeasurementType measurementType, Cursor cursor, String tableName) {
        // Only CORE and CORE_X_SPEED rows are written out, and only when storage write permission
        // is granted and export is switched on.
        if (((measurementType == MeasurementType.CORE || measurementType == MeasurementType.CORE_X_SPEED) && Permissions.Holder.getInstance().isGranted("android.permission.WRITE_EXTERNAL_STORAGE") && AppContext.isExportEnabled())) {
            CsvWriter exporter = new CsvWriter(AppContext.context, tableName);
            try {
                exporter.writeCursor(cursor);
            } catch (IOException e) {
                // A failed export does not affect the upload.
            }
        }
    }

    static final class UploaderHolder {
        private static final DataUploader INSTANCE = new DataUploader();
    }
}
