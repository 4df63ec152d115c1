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
  public static byte[] toGzipJson(Cursor cursor)
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    GZIPOutputStream gzip = null;
    try
    {
      gzip = new GZIPOutputStream(bytes);
      writeString(gzip, "{");
      writeString(gzip, "\"installation\": ");
      writeString(gzip, buildInstallation().toString());
      writeString(gzip, ", ");
      writeString(gzip, "\"reports\": ");
      writeString(gzip, "[");
      writeRows(cursor, gzip);
      writeString(gzip, "]");
      writeString(gzip, "}");
    }
    catch (IOException|JSONException ignored) {}finally
    {
      IoUtils.closeQuietly(gzip);
    }
    return bytes.toByteArray();
  }
  
  private static void writeString(GZIPOutputStream gzip, String text)
    throws IOException
  {
    gzip.write(text.getBytes(FileUtils.UTF8));
  }
  
  private static void writeRows(Cursor cursor, GZIPOutputStream gzip)
    throws IOException, JSONException
  {
    // The cursor is always rewound, so its position on entry does not matter.
    cursor.moveToFirst();
    while (!cursor.isAfterLast())
    {
      JSONObject json = new JSONObject();
      int columnCount = cursor.getColumnCount();
      for (int i = 0; i < columnCount; i++)
      {
        if (cursor.getColumnName(i) == null) {
          continue;
        }
        String str = cursor.getColumnName(i);
        if ((!cursor.isNull(i)) && (cursor.getString(i) != null))
        {
          // Coordinates are always written as doubles, whatever the stored type.
          if ((str.equals("LATITUDE")) || (str.equals("LONGITUDE")))
          {
            json.put(str, cursor.getDouble(i));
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
            json.put(str, cursor.getLong(i));
          }
          else if ((Build.VERSION.SDK_INT > 10) && (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT))
          {
            // Going through Float.toString keeps the short decimal form, so a float such as 0.1
            // does not widen into a long binary expansion.
            json.put(str, Double.parseDouble(Float.toString(cursor.getFloat(i))));
          }
          else if ((Build.VERSION.SDK_INT > 10) && (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER))
          {
            json.put(str, cursor.getLong(i));
          }
          else
          {
            json.put(str, cursor.getString(i));
          }
        }
        else
        {
          // Null columns and null strings are both written as JSON null, so the key is still
          // present.
          json.put(str, JSONObject.NULL);
        }
      }
      writeString(gzip, json.toString());
      cursor.moveToNext();
      // A comma goes only between rows, keeping the array valid; with no rows the array is empty.
      if (!cursor.isAfterLast()) {
        writeString(gzip, ",");
      }
    }
  }
  
  private static JSONArray buildReports()
  {
    JSONObject json = new JSONObject();
    for (ReportFieldValues.ReportField field : ReportFieldValues.ReportField.values()) {
      try
      {
        // A field that throws is left out, and the other fields are still written.
        json.put(field.name(), ReportFieldValues.getValue(field));
      }
      catch (JSONException|NullPointerException ignored) {}
    }
    JSONArray reports = new JSONArray();
    reports.put(json);
    return reports;
  }
  
  private static JSONObject buildInstallation()
    throws JSONException
  {
    JSONObject json = new JSONObject();
    for (DeviceInfoProvider.DeviceProperty property : DeviceInfoProvider.DeviceProperty.values()) {
      // Unlike buildInstallationInfo, a JSONException from any field aborts the whole object.
      json.put(property.name(), DeviceInfoProvider.getInstance().getValue(property));
    }
    return json;
  }
  
  static JSONObject buildPayload()
  {
    JSONObject json = new JSONObject();
    try
    {
      json.put("installation", buildInstallationInfo());
      json.put("reports", buildReports());
    }
    catch (JSONException ignored) {}
    return json;
  }
  
  private static JSONObject buildInstallationInfo()
  {
    JSONObject json = new JSONObject();
    DeviceInfoProvider.DeviceProperty[] properties = DeviceInfoProvider.DeviceProperty.values();
    for (DeviceInfoProvider.DeviceProperty property : properties) {
      try
      {
        json.put(property.name(), DeviceInfoProvider.getInstance().getValue(property));
      }
      catch (JSONException ignored) {}
    }
    NetworkDetails networkDetails = new NetworkDetails();
    NetworkDetails.InstallationField[] keys = NetworkDetails.InstallationField.values();
    for (NetworkDetails.InstallationField field : keys) {
      try
      {
        String str = field.name();
        Object value;
        // Forced fields come from Prefs, defaulting to an empty string, instead of the live
        // values.
        if (networkDetails.utmFields.contains(field))
        {
          String key = field.name();
          value = Prefs.getPreferences().getString(key, "");
        }
        else
        {
          switch (field)
          {
          case PM_READ_PHONE_STATE: 
            value = networkDetails.getPermissionValue("android.permission.READ_PHONE_STATE");
            break;
          case PM_ACCESS_FINE_LOCATION: 
            value = networkDetails.getPermissionValue("android.permission.ACCESS_FINE_LOCATION");
            break;
          case PM_ACCESS_COARSE_LOCATION: 
            value = networkDetails.getPermissionValue("android.permission.ACCESS_COARSE_LOCATION");
            break;
          case IS_NETWORK_ROAMING: 
            value = NetworkDetails.booleanToInt(NetworkDetails.isNetworkRoaming());
            break;
          case IS_CORE_ENABLED: 
            value = NetworkDetails.booleanToInt(Boolean.valueOf(ConfigManager.getInstance().config.isCoreEnabled()));
            break;
          case IS_SPEED_CELL_ENABLED: 
            value = NetworkDetails.booleanToInt(Boolean.valueOf(ConfigManager.getInstance().config.isSpeedCellEnabled()));
            break;
          case IS_SPEED_WIFI_ENABLED: 
            value = NetworkDetails.booleanToInt(Boolean.valueOf(ConfigManager.getInstance().config.isSpeedWifiEnabled()));
            break;
          case TOS_NETWORK_NAME: 
            if (networkDetails.networkName == null) {
              networkDetails.refreshOperatorNames();
            }
            value = networkDetails.networkName;
            break;
          case TOS_NETWORK_NAME_SIM: 
            if (networkDetails.simOperatorName == null) {
              networkDetails.refreshOperatorNames();
            }
            value = networkDetails.simOperatorName;
            break;
          case TOS_SB_NETWORK_ID: 
            value = networkDetails.getSimOperatorCode();
            break;
          case TOS_LATITUDE: 
            // Only checks that some location exists; the values themselves come from the latest
            // location measurement.
            if (networkDetails.getLocation() != null)
            {
              value = LocationFields.getLatestLocation().latitude;
              break;
            }
            value = null;
            break;
          case TOS_LONGITUDE: 
            if (networkDetails.getLocation() != null)
            {
              value = LocationFields.getLatestLocation().longitude;
              break;
            }
            value = null;
            break;
          case TOS_GOOGLE_PLAY_SERVICES_VERSION: 
            value = com.google.android.gms.common.GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            break;
          default: 
            value = null;
            break;
          }
        }
        // A null value makes JSONObject remove the key, so fields without a value are absent from
        // the output.
        json.put(str, value);
      }
      catch (JSONException ignored) {}
    }
    return json;
  }
  
  private static boolean matchesSuffixed(String column, String fieldName)
  {
    // Strips the start suffix and then the end suffix before comparing, so the plain, start and
    // end columns all match one field.
    return removeSuffix(removeSuffix(column, MeasurementTypes.ColumnSuffix.START.suffix), MeasurementTypes.ColumnSuffix.END.suffix).equals(fieldName);
  }
  
  private static String removeSuffix(String name, String suffix)
  {
    // replace removes every occurrence, not just the trailing one, when the suffix also appears
    // earlier in the name.
    return name.endsWith(suffix) ? name.replace(suffix, "") : name;
  }
  
  // values of the column in the first and the last row
  private static long[] getRowIdRange(Cursor cursor, String column)
  {
    cursor.moveToFirst();
    long first = cursor.getLong(cursor.getColumnIndex(column));
    cursor.moveToLast();
    return new long[] { first, cursor.getLong(cursor.getColumnIndex(column)) };
  }
  
  static void setRowIdRange(Cursor cursor, SendingDatabase.UploadRecord uploadRecord)
  {
    long[] range = getRowIdRange(cursor, "_id");
    long first = range[0];
    long last = range[1];
    // The first row's value goes to maxId and the last row's to minId, so the cursor is assumed to
    // be in descending order.
    uploadRecord.maxId = first;
    uploadRecord.minId = last;
  }
  
  static void setTimeRange(Cursor cursor, SendingDatabase.UploadRecord uploadRecord, boolean timed)
  {
    String str = TimeResult.Column.TIME.name();
    // When true, the column with the start suffix is read instead of the plain time column.
    long[] range = getRowIdRange(cursor, timed ? str.concat(MeasurementTypes.ColumnSuffix.START.suffix) : str);
    long first = range[0];
    long last = range[1];
    uploadRecord.maxTime = first;
    uploadRecord.minTime = last;
  }
}
