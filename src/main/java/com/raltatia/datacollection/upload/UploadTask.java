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
public final class UploadTask
{
  ClientIdentity clientInfo;
  
  public UploadTask(ClientIdentity paramClientInfo)
  {
    clientInfo = paramClientInfo;
  }
  
  public final void upload()
  {
    final SendingDatabase.UploadRecord localUploadRecord = new SendingDatabase.UploadRecord();
    localUploadRecord.schedule = DataUploader.Schedule.DAILY;
    new Thread(new Runnable()
    {
      @Override
      public final void run()
      {
        JSONObject localJSONObject = ReportSerializer.buildPayload();
        // If UTF-8 encoding fails, the body stays empty, and the length recorded below is 0.
        byte[] arrayOfByte = new byte[0];
        try
        {
          arrayOfByte = localJSONObject.toString().getBytes("utf-8");
        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException) {}
        Request.Builder localRequestBuilder = new Request.Builder();
        Request.Builder localRequest = localRequestBuilder.url(StandardUploadScheduler.getUrl(MeasurementTypes.MeasurementType.DAILY)).addHeader("Accept", "*/*").addHeader("X-CLIENT-ID", clientInfo.getClientId())
            .method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), arrayOfByte));
        // The HMAC headers are computed over the exact bytes sent as the body, so the body must
        // not change after this point.
        HttpUtils.addHmacHeaders(arrayOfByte, localRequest, clientInfo.getHmac());
        localUploadRecord.bytes = arrayOfByte.length;
        long l = System.currentTimeMillis();
        Response localResponse = null;
        try
        {
          // An IOException leaves the response null, which is recorded as no response.
          localResponse = AppContext.getHttpClient().newCall(localRequest.build()).execute();
        }
        catch (IOException localIOException) {}
        if (localResponse != null)
        {
          localUploadRecord.addResponseCode(localResponse.code());
          // Only the status code is used, so the response is closed at once.
          localResponse.close();
        }
        else
        {
          localUploadRecord.addUnknownResponseCode();
        }
        localUploadRecord.duration = System.currentTimeMillis() - l;
        localUploadRecord.time = System.currentTimeMillis();
        // A daily report is always counted as one row.
        localUploadRecord.rows = 1L;
        localUploadRecord.save();
      }
    }).start();
  }
}
