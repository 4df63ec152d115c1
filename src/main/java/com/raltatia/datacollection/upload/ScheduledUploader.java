package com.raltatia.datacollection.upload;

import android.database.sqlite.SQLiteException;

import com.raltatia.datacollection.crypto.ClientConfig;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.results.MeasurementStore;
import com.raltatia.datacollection.measurements.results.ResultRecord;

import java.util.ArrayList;
import java.util.List;

public final class ScheduledUploader
{
  /**
   * Sends every measurement type whose store is a MeasurementStore, with forced types going first.
   */
  private static void refreshQueue()
  {
    // Marks the queue as running so that runScheduled does not start a second pass while this one
    // is active.
    UploadState.running = true;
    if (UploadState.pendingTypes == null)
    {
      // The type list is built only once and then reused; EMPTY and DAILY are left out.
      UploadState.pendingTypes = new ArrayList<>();
      for (MeasurementTypes.MeasurementType localMeasurementType : MeasurementTypes.MeasurementType.values()) {
        if ((localMeasurementType != MeasurementTypes.MeasurementType.EMPTY) && (localMeasurementType != MeasurementTypes.MeasurementType.DAILY)
            && (MeasurementStore.class.isAssignableFrom(localMeasurementType.storeClass))) {
          UploadState.pendingTypes.add(localMeasurementType);
        }
      }
    }
    // forced types are sent first
    for (MeasurementTypes.MeasurementType localMeasurementType : UploadState.forcedTypes)
    {
      // Removal keeps a forced type from being sent again in the loop below; the removal persists,
      // so it will not be in the pending list on later passes either.
      UploadState.pendingTypes.remove(localMeasurementType);
      UploadState.sendMeasurement(localMeasurementType);
    }
    for (MeasurementTypes.MeasurementType localMeasurementType : UploadState.pendingTypes) {
      UploadState.sendMeasurement(localMeasurementType);
    }
    UploadState.running = false;
  }
  
  /**
   * Runs the per-type queue and the daily upload independently, so either can happen on a call
   * without the other.
   */
  public static void runScheduled()
  {
    if ((StandardUploadScheduler.getInstance().shouldSend()) && (!UploadState.running)) {
      refreshQueue();
    }
    if (DailyUploadScheduler.isUploadDue())
    {
      ClientConfig localDeviceClientInfo = ClientConfig.getInstance();
      new UploadTask(localDeviceClientInfo).upload();
    }
  }
  
  static final class UploadState
  {
    static volatile boolean running;
    static List<MeasurementTypes.MeasurementType> pendingTypes;
    static final MeasurementTypes.MeasurementType[] forcedTypes = { MeasurementTypes.MeasurementType.CORE_X_WIFISCAN };
    
    /**
     * A store that fails with an SQLiteException is skipped quietly, leaving the other types to go
     * on.
     */
    static void sendMeasurement(MeasurementTypes.MeasurementType paramMeasurementType)
    {
      MeasurementStore localMeasurementStore = (MeasurementStore)paramMeasurementType.newStore();
      try
      {
        DataUploader.getInstance(ClientConfig.getInstance())
            .upload(paramMeasurementType, localMeasurementStore, (ResultRecord)localMeasurementStore.getRecord(), DataUploader.Schedule.STANDARD);
      }
      catch (SQLiteException localSQLiteException) {}
    }
  }
}
