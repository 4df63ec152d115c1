package com.raltatia.datacollection.measurements.cellinfo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Samples one sensor for getTimeout() ms: the last value and accuracy it reports are the result.
 * A device without the sensor leaves both null.
 */
public abstract class SensorMeasurement extends BaseMeasurement
        implements ResultMeasurement, SensorEventListener {
    /**
     * Filled by the listener callbacks and handed back as it is by getResult.
     */
    private final SensorFields result;
    private transient SensorManager sensorManager;
    private transient Timer timer;

    SensorMeasurement(SensorFields result) {
        this.result = result;
    }

    abstract int getSensorType();

    @Override
    public final void perform(MeasurementRequest request) {
        // With no sensor manager or no such sensor, the measurement finishes at once and value and
        // accuracy stay null.
        sensorManager = (SensorManager) AppContext.context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(getSensorType());
        if (sensor == null) {
            finish();
            return;
        }
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        timer = new Timer();
        // After getTimeout() ms the timer thread calls getResult, which unregisters the listener
        // and finishes.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getResult();
            }
        }, getTimeout());
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.values != null && event.values.length > 0) {
            // Only the first element is kept, and each event overwrites the one before, so the
            // last report wins.
            result.value = event.values[0];
            result.accuracy = event.accuracy;
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        result.accuracy = accuracy;
    }

    @Override
    public final ContentValuesSource getResult() {
        // Both checks cover a run where perform found no sensor and set up neither.
        if (timer != null) {
            timer.cancel();
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        finish();
        return result;
    }
}
