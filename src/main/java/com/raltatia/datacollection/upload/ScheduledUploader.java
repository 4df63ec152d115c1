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
      for (MeasurementTypes.MeasurementType measurementType : MeasurementTypes.MeasurementType.values()) {
        if ((measurementType != MeasurementTypes.MeasurementType.EMPTY) && (measurementType != MeasurementTypes.MeasurementType.DAILY)
            && (MeasurementStore.class.isAssignableFrom(measurementType.storeClass))) {
          UploadState.pendingTypes.add(measurementType);
        }
      }
    }
    // forced types are sent first
    for (MeasurementTypes.MeasurementType measurementType : UploadState.forcedTypes)
    {
      // Removal keeps a forced type from being sent again in the loop below; the removal persists,
      // so it will not be in the pending list on later passes either.
      UploadState.pendingTypes.remove(measurementType);
      UploadState.sendMeasurement(measurementType);
    }
    for (MeasurementTypes.MeasurementType measurementType : UploadState.pendingTypes) {
      UploadState.sendMeasurement(measurementType);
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
      ClientConfig clientConfig = ClientConfig.getInstance();
      new DailyUploadTask(clientConfig).upload();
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
    static void sendMeasurement(MeasurementTypes.MeasurementType measurementType)
    {
      MeasurementStore store = (MeasurementStore)measurementType.newStore();
      try
      {
        DataUploader.getInstance(ClientConfig.getInstance())
            .upload(measurementType, store, (ResultRecord)store.getRecord(), DataUploader.Schedule.STANDARD);
      }
      catch (SQLiteException ignored) {}
    }
  }
}
