/*
 * Records whether the device is in idle mode, whether power-save mode is on, and whether this
 * app's own process is in the foreground, into a SystemStatusResult. perform queries PowerManager
 * first and then ActivityManager's list of running processes. getResult calls finish and returns
 * what perform stored.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;

import java.util.List;

public final class SystemStatus extends BaseMeasurement implements ResultMeasurement {

  private SystemStatusResult result;

  @Override
  public final MeasurementType getType() {
    return MeasurementType.SYSTEM_STATUS;
  }

  @Override
  public final void perform(final MeasurementRequest r)
  {
    // Sampling power manager
    PowerManager powerManager = ((PowerManager) AppContext.context.getSystemService(Context.POWER_SERVICE));
    // With no PowerManager no new result is created, so getResult returns null, or the result of
    // an earlier perform on this instance.
    if(powerManager == null) return;
    result = new SystemStatusResult();

    // The && short-circuits, so on platforms without these APIs the PowerManager methods are never
    // called and the flags stay false.
    boolean isDeviceIdleMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && powerManager.isDeviceIdleMode();
    boolean isPowerSaveMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && powerManager.isPowerSaveMode();

    result.isDeviceIdle = isDeviceIdleMode;
    result.isPowerSaveMode = isPowerSaveMode;

    // Sampling foreground app
    boolean isOurAppProcessForeground = false;
    ActivityManager activityManager = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> appProcesses =  (activityManager != null) ? activityManager.getRunningAppProcesses() : null;

    if (appProcesses != null) {
      final String packageName = AppContext.context.getPackageName();
      for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
        // Requires the process name to equal the package name exactly, so only the main process
        // counts; a process named with a ":" suffix never matches.
        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
          appProcess.processName.equals(packageName)) {
          isOurAppProcessForeground = true;
          break;
        }
      }
    }

    // Stays false when ActivityManager or its process list is unavailable, or when no matching
    // foreground process is found.
    result.foregroundAppProcess = isOurAppProcessForeground;
  }

  @Override
  public final ContentValuesSource getResult() {
    finish();
    return result;
  }

  @Override
  public final int getTimeout() {
    return 0;
  }
}
