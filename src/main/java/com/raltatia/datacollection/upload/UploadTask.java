package com.raltatia.datacollection.upload;

import a.t;
import a.w;
import a.x;
import a.y;
import a.z;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.client.ClientInfo;
import com.raltatia.datacollection.fields.HttpUtils;
import com.raltatia.datacollection.fields.IntMapRegistry;
import com.raltatia.datacollection.measurements.MeasurementTypes;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Sends one daily report on a background thread and records the outcome in SendingDatabase.
 */
public final class UploadTask
{
  ClientInfo clientInfo;
  
  public UploadTask(ClientInfo paramClientInfo)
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
        new ReportSerializer();
        JSONObject localJSONObject = ReportSerializer.buildPayload();
        // If UTF-8 encoding fails, the body stays empty, and the length recorded below is 0.
        byte[] arrayOfByte = new byte[0];
        try
        {
          arrayOfByte = localJSONObject.toString().getBytes("utf-8");
        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException) {}
        x.a_2 localRequestBuilder = new x.a_2();
        UploadScheduler2.getInstance();
        x.a_2 localRequest = localRequestBuilder.a(UploadScheduler2.buildUrl(MeasurementTypes.MeasurementType.DAILY)).b("Accept", "*/*").b("X-CLIENT-ID", clientInfo.getClientId())
            .a("POST", y.a(t.a("application/json; charset=utf-8"), arrayOfByte, arrayOfByte.length));
        // The HMAC headers are computed over the exact bytes sent as the body, so the body must
        // not change after this point.
        HttpUtils.addHmacHeaders(arrayOfByte, localRequest, clientInfo.getClientKey());
        localUploadRecord.bytes = arrayOfByte.length;
        long l = System.currentTimeMillis();
        z localResponse = null;
        IntMapRegistry.InstanceHolder.getInstance();
        Thread.currentThread();
        try
        {
          if (false) {
            throw (IOException) null;
          }
          // An IOException leaves the response null, which is recorded as no response.
          localResponse = w.a(AppContext.getContext(), localRequest.a(), false).a();
        }
        catch (IOException localIOException) {}
        if (localResponse != null)
        {
          localUploadRecord.addResponseCode(localResponse.c);
          // Only the status code is used, so the response is closed at once.
          localResponse.close();
        }
        else
        {
          localUploadRecord.addNoResponse();
        }
        IntMapRegistry.InstanceHolder.getInstance();
        Thread.currentThread();
        localUploadRecord.duration = System.currentTimeMillis() - l;
        localUploadRecord.time = System.currentTimeMillis();
        // A daily report is always counted as one row.
        localUploadRecord.rows = 1L;
        localUploadRecord.save();
      }
    }).start();
  }
}
