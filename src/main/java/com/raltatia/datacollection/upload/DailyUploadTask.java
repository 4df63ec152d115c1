package com.raltatia.datacollection.upload;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.crypto.ClientIdentity;
import com.raltatia.datacollection.fields.HttpUtils;
import com.raltatia.datacollection.measurements.MeasurementTypes;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Sends one daily report on a background thread and records the outcome in SendingDatabase.
 */
public final class DailyUploadTask
{
  /**
   * Supplies the client id header and the key for the HMAC headers.
   */
  ClientIdentity clientInfo;
  
  public DailyUploadTask(ClientIdentity clientIdentity)
  {
    clientInfo = clientIdentity;
  }
  
  public final void upload()
  {
    // Each call builds its own record and thread, so two calls send two reports.
    final SendingDatabase.UploadRecord uploadRecord = new SendingDatabase.UploadRecord();
    uploadRecord.schedule = DataUploader.Schedule.DAILY;
    // The HTTP call runs off the calling thread; Android rejects network calls on the main thread.
    new Thread(new Runnable()
    {
      @Override
      public final void run()
      {
        JSONObject payload = ReportSerializer.buildPayload();
        // If UTF-8 encoding fails, the body stays empty, and the length recorded below is 0.
        byte[] body = new byte[0];
        try
        {
          body = payload.toString().getBytes("utf-8");
        }
        catch (UnsupportedEncodingException ignored) {}
        Request.Builder requestBuilder = new Request.Builder();
        Request.Builder request = requestBuilder.url(StandardUploadScheduler.getUrl(MeasurementTypes.MeasurementType.DAILY)).addHeader("Accept", "*/*").addHeader("X-CLIENT-ID", clientInfo.getClientId())
            .method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body));
        // The HMAC headers are computed over the exact bytes sent as the body, so the body must
        // not change after this point.
        HttpUtils.addHmacHeaders(body, request, clientInfo.getHmac());
        uploadRecord.bytes = body.length;
        // The duration covers only the HTTP call, not building the payload.
        long startTime = System.currentTimeMillis();
        Response response = null;
        try
        {
          // An IOException leaves the response null, which is recorded as no response.
          response = AppContext.getHttpClient().newCall(request.build()).execute();
        }
        catch (IOException ignored) {}
        if (response != null)
        {
          uploadRecord.addResponseCode(response.code());
          // Only the status code is used, so the response is closed at once.
          response.close();
        }
        else
        {
          uploadRecord.addUnknownResponseCode();
        }
        uploadRecord.duration = System.currentTimeMillis() - startTime;
        uploadRecord.time = System.currentTimeMillis();
        // A daily report is always counted as one row.
        uploadRecord.rows = 1L;
        // Saved on every path, so a failed send is recorded as well.
        uploadRecord.save();
      }
    }).start();
  }
}
