/*
 * Base class for one-shot trigger-sensor measurements. perform arms the subclass's sensor type for
 * a single trigger. When it fires, the listener replaces the result with a fresh, refreshed object
 * from createResult. A Timer cancels the request after 2000 ms, and getResult cancels it again
 * before calling finish. The SensorManager is static and fetched only once, so all subclass
 * instances share it; sensor and result belong to each instance.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class TriggerSensorMeasurement extends BaseMeasurement implements ResultMeasurement {

  private static SensorManager sensorManager;
  private Sensor sensor;
  private Refreshable result;

  private final TriggerEventListener triggerListener = new TriggerEventListener() {
    @Override
    public void onTrigger(final TriggerEvent event) {
      // Android trigger sensors deliver one event per request, so each perform produces at most
      // one triggered result.
      result = createResult();
      result.refresh();
    }
  };

  @Override
  public MeasurementType getType() {
    return null;
  }

  @Override
  public void perform(final MeasurementRequest r) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      return;
    }

    if (sensorManager == null) {
      sensorManager = (SensorManager) AppContext.context.getSystemService(Context.SENSOR_SERVICE);
    }
    // May be null when the device lacks this sensor type. Then nothing is armed, and getResult
    // falls back to createResult.
    sensor = sensorManager.getDefaultSensor(getSensorType());

    if (sensor != null) {
      sensorManager.requestTriggerSensor(triggerListener, sensor);
    }

    final Timer timer = new Timer();
    // Runs once after 2000 ms. Cancelling the Timer inside its own task also ends the Timer's
    // thread.
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        if (triggerListener != null) {
          try {
            // An IllegalArgumentException from the cancel is swallowed so that timer.cancel still
            // runs.
            sensorManager.cancelTriggerSensor(triggerListener, sensor);
          } catch (IllegalArgumentException e) {
            // ignore.
          }
        }
        timer.cancel();
      }
    }, 2000);
  }

  @Override
  public ContentValuesSource getResult() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      try {
        // Cancels here as well, so no trigger can replace result after it has been handed back.
        sensorManager.cancelTriggerSensor(triggerListener, sensor);
      } catch (IllegalArgumentException e) {
        // ignore.
      }
    }
    finish();
    // The triggered result, or else a fresh one from createResult; subclasses must return a
    // ContentValuesSource.
    return (ContentValuesSource) (result != null ? result : createResult());
  }

  /**
   * Called from the trigger listener, and from getResult when no trigger has arrived.
   */
  abstract Refreshable createResult();
  abstract int getSensorType();
}
