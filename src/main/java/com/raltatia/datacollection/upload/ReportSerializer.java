package com.raltatia.datacollection.upload;

import android.database.Cursor;
import android.os.Build;

import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.fields.FileUtils;
import com.raltatia.datacollection.fields.IoUtils;
import com.raltatia.datacollection.fields.Prefs;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.cellinfo.CellInfoSnapshot;
import com.raltatia.datacollection.measurements.cellinfo.DataUsageSnapshot;
import com.raltatia.datacollection.measurements.cellinfo.HumidityFields;
import com.raltatia.datacollection.measurements.cellinfo.LightFields;
import com.raltatia.datacollection.measurements.cellinfo.LocationFields;
import com.raltatia.datacollection.measurements.cellinfo.PressureFields;
import com.raltatia.datacollection.measurements.cellinfo.SignalMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.SignalStateMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.TemperatureResult;
import com.raltatia.datacollection.measurements.cellinfo.TimeResult;
import com.raltatia.datacollection.measurements.deviceinfo.DeviceInfoProvider;
import com.raltatia.datacollection.measurements.deviceinfo.NetworkDetails;
import com.raltatia.datacollection.measurements.installation.ReportFieldValues;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ReportSerializer
{
  /**
   * Streams one gzipped JSON object holding the installation fields and one report per cursor row.
   * An IO or JSON failure yields whatever was compressed before it, which may be invalid JSON.
   */
  public static byte[] toGzipJson(Cursor paramCursor)
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    GZIPOutputStream localGZIPOutputStream = null;
    try
    {
      localGZIPOutputStream = new GZIPOutputStream(localByteArrayOutputStream);
      writeString(localGZIPOutputStream, "{");
      writeString(localGZIPOutputStream, "\"installation\": ");
      writeString(localGZIPOutputStream, buildInstallation().toString());
      writeString(localGZIPOutputStream, ", ");
      writeString(localGZIPOutputStream, "\"reports\": ");
      writeString(localGZIPOutputStream, "[");
      writeRows(paramCursor, localGZIPOutputStream);
      writeString(localGZIPOutputStream, "]");
      writeString(localGZIPOutputStream, "}");
    }
    catch (IOException|JSONException localException) {}finally
    {
      IoUtils.closeQuietly(localGZIPOutputStream);
    }
    return localByteArrayOutputStream.toByteArray();
  }
  
  private static void writeString(GZIPOutputStream paramGZIPOutputStream, String paramString)
    throws IOException
  {
    paramGZIPOutputStream.write(paramString.getBytes(FileUtils.UTF8));
  }
  
  private static void writeRows(Cursor paramCursor, GZIPOutputStream paramGZIPOutputStream)
    throws IOException, JSONException
  {
    // The cursor is always rewound, so its position on entry does not matter.
    paramCursor.moveToFirst();
    while (!paramCursor.isAfterLast())
    {
      JSONObject localJSONObject = new JSONObject();
      int k = paramCursor.getColumnCount();
      for (int i = 0; i < k; i++)
      {
        if (paramCursor.getColumnName(i) == null) {
          continue;
        }
        String str = paramCursor.getColumnName(i);
        if ((!paramCursor.isNull(i)) && (paramCursor.getString(i) != null))
        {
          // Coordinates are always written as doubles, whatever the stored type.
          if ((str.equals("LATITUDE")) || (str.equals("LONGITUDE")))
          {
            localJSONObject.put(str, paramCursor.getDouble(i));
          }
          else if ((matchesSuffixed(str, LocationFields.LocationField.LOC_AGE.name()))
              || (matchesSuffixed(str, TimeResult.Column.TIME.name()))
              || (matchesSuffixed(str, CellInfoSnapshot.CellField.CDMA_LAT.name()))
              || (matchesSuffixed(str, CellInfoSnapshot.CellField.CDMA_LNG.name()))
              || (matchesSuffixed(str, SignalMeasurement.SignalField.CDMA_ECIO.name()))
              || (matchesSuffixed(str, SignalMeasurement.SignalField.CDMA_DBM.name()))
              || (matchesSuffixed(str, SignalStateMeasurement.SignalStateField.SS_STATE.name()))
              || (matchesSuffixed(str, CellInfoSnapshot.CellField.CDMA_SYS_ID.name()))
              || (matchesSuffixed(str, CellInfoSnapshot.CellField.CDMA_NET_ID.name()))
              || (matchesSuffixed(str, CellInfoSnapshot.CellField.CDMA_BSID.name()))
              || (matchesSuffixed(str, CellInfoSnapshot.CellField.CS_CDMA_ASU.name()))
              || (matchesSuffixed(str, CellInfoSnapshot.CellField.CS_CDMA_DBM.name()))
              || (matchesSuffixed(str, CellInfoSnapshot.CellField.CS_CDMA_ECIO.name()))
              || (matchesSuffixed(str, SignalMeasurement.SignalField.EVDO_DBM.name()))
              || (matchesSuffixed(str, SignalMeasurement.SignalField.EVDO_ECIO.name()))
              || (matchesSuffixed(str, SignalMeasurement.SignalField.EVDO_SNR.name()))
              || (matchesSuffixed(str, SignalMeasurement.SignalField.GSM_BIT_ERROR_RATE.name()))
              || (matchesSuffixed(str, SignalMeasurement.SignalField.GSM_SIGNAL_STRENGTH.name()))
              || (matchesSuffixed(str, PressureFields.PressureField.PRESSURE_ACC.name()))
              || (matchesSuffixed(str, LightFields.LightField.LIGHT_ACC.name()))
              || (matchesSuffixed(str, HumidityFields.HumidityField.HUMIDITY_ACC.name()))
              || (matchesSuffixed(str, TemperatureResult.Column.TEMPERATURE_ACC.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_DELTA_TX_BYTES_WIFI.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_DELTA_RX_BYTES_WIFI.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_DELTA_TX_BYTES_CELL.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_DELTA_RX_BYTES_CELL.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_TOT_TX_BYTES_WIFI.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_TOT_RX_BYTES_WIFI.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_TOT_TX_BYTES_CELL.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_TOT_RX_BYTES_CELL.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_DELTA_TX_DROPS_WIFI.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_DELTA_TX_PACKETS_WIFI.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_DELTA_TX_DROPS_CELL.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_DELTA_TX_PACKETS_CELL.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_DELTA_RX_DROPS_WIFI.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_DELTA_RX_PACKETS_WIFI.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_DELTA_RX_DROPS_CELL.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_DELTA_RX_PACKETS_CELL.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_TOT_TX_DROPS_WIFI.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_TOT_TX_PACKETS_WIFI.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_TOT_TX_DROPS_CELL.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_TOT_TX_PACKETS_CELL.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_TOT_RX_DROPS_WIFI.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_TOT_RX_PACKETS_WIFI.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_TOT_RX_DROPS_CELL.name()))
              || (matchesSuffixed(str, DataUsageSnapshot.DataUsageField.DT_TOT_RX_PACKETS_CELL.name())))
          {
            // These fields, with or without the start or end suffix, are written as longs whatever
            // the column type.
            localJSONObject.put(str, paramCursor.getLong(i));
          }
          // column types 2 and 1 are Cursor.FIELD_TYPE_FLOAT and Cursor.FIELD_TYPE_INTEGER
          else if ((Build.VERSION.SDK_INT > 10) && (paramCursor.getType(i) == 2))
          {
            // Going through Float.toString keeps the short decimal form, so a float such as 0.1
            // does not widen into a long binary expansion.
            localJSONObject.put(str, Double.parseDouble(Float.toString(paramCursor.getFloat(i))));
          }
          else if ((Build.VERSION.SDK_INT > 10) && (paramCursor.getType(i) == 1))
          {
            localJSONObject.put(str, paramCursor.getLong(i));
          }
          else
          {
            localJSONObject.put(str, paramCursor.getString(i));
          }
        }
        else
        {
          // Null columns and null strings are both written as JSON null, so the key is still
          // present.
          localJSONObject.put(str, JSONObject.NULL);
        }
      }
      writeString(paramGZIPOutputStream, localJSONObject.toString());
      paramCursor.moveToNext();
      // A comma goes only between rows, keeping the array valid; with no rows the array is empty.
      if (!paramCursor.isAfterLast()) {
        writeString(paramGZIPOutputStream, ",");
      }
    }
  }
  
  private static JSONArray buildReports()
  {
    JSONObject localJSONObject = new JSONObject();
    for (ReportFieldValues.ReportField localReportField : ReportFieldValues.ReportField.values()) {
      try
      {
        // A field that throws is left out, and the other fields are still written.
        localJSONObject.put(localReportField.name(), ReportFieldValues.getValue(localReportField));
      }
      catch (JSONException|NullPointerException localException) {}
    }
    JSONArray localJSONArray = new JSONArray();
    localJSONArray.put(localJSONObject);
    return localJSONArray;
  }
  
  private static JSONObject buildInstallation()
    throws JSONException
  {
    JSONObject localJSONObject = new JSONObject();
    for (DeviceInfoProvider.DeviceProperty localField : DeviceInfoProvider.DeviceProperty.values()) {
      // Unlike buildInstallationInfo, a JSONException from any field aborts the whole object.
      localJSONObject.put(localField.name(), DeviceInfoProvider.getInstance().getValue(localField));
    }
    return localJSONObject;
  }
  
  static JSONObject buildPayload()
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("installation", buildInstallationInfo());
      localJSONObject.put("reports", buildReports());
    }
    catch (JSONException localJSONException) {}
    return localJSONObject;
  }
  
  private static JSONObject buildInstallationInfo()
  {
    JSONObject localJSONObject = new JSONObject();
    DeviceInfoProvider.DeviceProperty[] arrayOfDetailsField = DeviceInfoProvider.DeviceProperty.values();
    for (DeviceInfoProvider.DeviceProperty localDetailsField : arrayOfDetailsField) {
      try
      {
        localJSONObject.put(localDetailsField.name(), DeviceInfoProvider.getInstance().getValue(localDetailsField));
      }
      catch (JSONException localJSONException) {}
    }
    NetworkDetails localInstallationInfo = new NetworkDetails();
    NetworkDetails.ConfigKey[] arrayOfInfoField = NetworkDetails.ConfigKey.values();
    for (NetworkDetails.ConfigKey localInfoField : arrayOfInfoField) {
      try
      {
        String str = localInfoField.name();
        Object localObject;
        // Forced fields come from Prefs, defaulting to an empty string, instead of the live
        // values.
        if (localInstallationInfo.utmFields.contains(localInfoField))
        {
          String key = localInfoField.name();
          localObject = Prefs.getPreferences().getString(key, "");
        }
        else
        {
          switch (localInfoField)
          {
          case PM_READ_PHONE_STATE: 
            localObject = localInstallationInfo.getConfigValue("android.permission.READ_PHONE_STATE");
            break;
          case PM_ACCESS_FINE_LOCATION: 
            localObject = localInstallationInfo.getConfigValue("android.permission.ACCESS_FINE_LOCATION");
            break;
          case PM_ACCESS_COARSE_LOCATION: 
            localObject = localInstallationInfo.getConfigValue("android.permission.ACCESS_COARSE_LOCATION");
            break;
          case IS_NETWORK_ROAMING: 
            localObject = NetworkDetails.booleanToInt(NetworkDetails.isNetworkRoaming());
            break;
          case IS_CORE_ENABLED: 
            localObject = NetworkDetails.booleanToInt(Boolean.valueOf(ConfigManager.getInstance().config.isCoreEnabled()));
            break;
          case IS_SPEED_CELL_ENABLED: 
            localObject = NetworkDetails.booleanToInt(Boolean.valueOf(ConfigManager.getInstance().config.isSpeedCellEnabled()));
            break;
          case IS_SPEED_WIFI_ENABLED: 
            localObject = NetworkDetails.booleanToInt(Boolean.valueOf(ConfigManager.getInstance().config.isSpeedWifiEnabled()));
            break;
          case TOS_NETWORK_NAME: 
            if (localInstallationInfo.networkName == null) {
              localInstallationInfo.refreshOperatorNames();
            }
            localObject = localInstallationInfo.networkName;
            break;
          case TOS_NETWORK_NAME_SIM: 
            if (localInstallationInfo.simOperatorName == null) {
              localInstallationInfo.refreshOperatorNames();
            }
            localObject = localInstallationInfo.simOperatorName;
            break;
          case TOS_SB_NETWORK_ID: 
            localObject = localInstallationInfo.getSimOperatorCode();
            break;
          case TOS_LATITUDE: 
            // Only checks that some location exists; the values themselves come from the latest
            // location measurement.
            if (localInstallationInfo.getLocation() != null)
            {
              localObject = LocationFields.getLatestLocation().latitude;
              break;
            }
            localObject = null;
            break;
          case TOS_LONGITUDE: 
            if (localInstallationInfo.getLocation() != null)
            {
              localObject = LocationFields.getLatestLocation().longitude;
              break;
            }
            localObject = null;
            break;
          case TOS_GOOGLE_PLAY_SERVICES_VERSION: 
            localObject = com.google.android.gms.common.GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            break;
          default: 
            localObject = null;
            break;
          }
        }
        // A null value makes JSONObject remove the key, so fields without a value are absent from
        // the output.
        localJSONObject.put(str, localObject);
      }
      catch (JSONException localJSONException) {}
    }
    return localJSONObject;
  }
  
  private static boolean matchesSuffixed(String paramString1, String paramString2)
  {
    // Strips the start suffix and then the end suffix before comparing, so the plain, start and
    // end columns all match one field.
    return removeSuffix(removeSuffix(paramString1, MeasurementTypes.ColumnSuffix.START.suffix), MeasurementTypes.ColumnSuffix.END.suffix).equals(paramString2);
  }
  
  private static String removeSuffix(String paramString1, String paramString2)
  {
    // replace removes every occurrence, not just the trailing one, when the suffix also appears
    // earlier in the name.
    return paramString1.endsWith(paramString2) ? paramString1.replace(paramString2, "") : paramString1;
  }
  
  // values of the column in the first and the last row
  private static long[] getRowIdRange(Cursor paramCursor, String paramString)
  {
    paramCursor.moveToFirst();
    long l = paramCursor.getLong(paramCursor.getColumnIndex(paramString));
    paramCursor.moveToLast();
    return new long[] { l, paramCursor.getLong(paramCursor.getColumnIndex(paramString)) };
  }
  
  static void setRowIdRange(Cursor paramCursor, SendingDatabase.UploadRecord paramUploadRecord)
  {
    long[] arrayOfLong = getRowIdRange(paramCursor, "_id");
    long l1 = arrayOfLong[0];
    long l2 = arrayOfLong[1];
    // The first row's value goes to maxId and the last row's to minId, so the cursor is assumed to
    // be in descending order.
    paramUploadRecord.maxId = l1;
    paramUploadRecord.minId = l2;
  }
  
  static void setTimeRange(Cursor paramCursor, SendingDatabase.UploadRecord paramUploadRecord, boolean paramBoolean)
  {
    String str = TimeResult.Column.TIME.name();
    // When true, the column with the start suffix is read instead of the plain time column.
    long[] arrayOfLong = getRowIdRange(paramCursor, paramBoolean ? str.concat(MeasurementTypes.ColumnSuffix.START.suffix) : str);
    long l1 = arrayOfLong[0];
    long l2 = arrayOfLong[1];
    paramUploadRecord.maxTime = l1;
    paramUploadRecord.minTime = l2;
  }
}
