package com.raltatia.datacollection.measurements;

import android.content.ContentValues;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.connectivity.NetworkConnectionInfo;
import com.raltatia.datacollection.fields.TelephonyHolderHost;
import com.raltatia.datacollection.measurements.results.ContentValuesProvider;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.Measurement;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;
import com.raltatia.datacollection.measurements.speed.SpeedTestMeasurement;
import com.raltatia.datacollection.measurements.speed.StateListener;
import com.raltatia.datacollection.measurements.video.AbstractVideoMeasurement;
import com.raltatia.datacollection.measurements.video.ExoPlayerTest;
import com.raltatia.datacollection.measurements.video.MediaPlayerTest;
import com.raltatia.datacollection.measurements.video.VideoMeasurementListener;
import com.raltatia.datacollection.measurements.video.VideoSettings;
import com.raltatia.datacollection.threading.MeasurementExecutor;
import com.raltatia.datacollection.threading.MeasurementRunnable;

/**
 * Runs one measurement request on the measurement executor. A request to persist leaves one row in
 * its report table: the core measurements at the start, the result, and the core measurements at
 * the end.
 */
public class MeasurementRunner {
    /** The measurements whose values go into every core row. */
    static final MeasurementTypes.MeasurementType[] CORE_TYPES = {
            MeasurementTypes.MeasurementType.TIME,
            MeasurementTypes.MeasurementType.LOCATION,
            MeasurementTypes.MeasurementType.CURRENT_CELL_LOC,
            MeasurementTypes.MeasurementType.CURRENT_WIFI,
            MeasurementTypes.MeasurementType.WIFI_ON_OFF,
            MeasurementTypes.MeasurementType.BATTERY,
            MeasurementTypes.MeasurementType.DATA_USAGE,
            MeasurementTypes.MeasurementType.NETWORK_CAPABILITIES,
            MeasurementTypes.MeasurementType.SYSTEM_STATUS,
    };

    /** Told of each state of a speed test. */
    public StateListener listener;
    private final Measurement measurement;

    public MeasurementRunner() {
        this(null);
    }

    public MeasurementRunner(Measurement measurement) {
        this.measurement = measurement;
    }

    public void start(final MeasurementRequest request) {
        if (request.measurement == null) {
            // A measurement given to the runner is reused for every request that brings none;
            // otherwise a new one is made from the type.
            request.measurement = measurement != null ? measurement : create(request.type);
        }
        final Measurement m = request.measurement;
        // The timeout is always overwritten from the measurement, whatever the caller set before.
        request.timeout = m.getTimeout();
        // Only measurements that both give a result and report completion get a stored row; all
        // others run without one.
        if (request.persist && m instanceof ResultMeasurement && m instanceof ListenableMeasurement) {
            final String table = reportTable(request.type);
            final ContentValues row = new ContentValues();
            // START columns are taken now, on the caller's thread, before the run is queued.
            collectCore(row, MeasurementTypes.ColumnSuffix.START);
            ((ListenableMeasurement) m).addListener(new MeasurementListener() {
                @Override
                public void onFinished() {
                    ((ListenableMeasurement) m).removeListener(this);
                    // The listener has already removed itself, so a reused measurement won't add
                    // this row again on a later run.
                    ContentValuesSource result = ((ResultMeasurement) m).getResult();
                    // A null result still stores a row holding only the START and END core
                    // columns.
                    if (result != null) {
                        result.toContentValues(row);
                    }
                    // END columns are taken when the measurement finishes, on whichever thread
                    // calls onFinished.
                    collectCore(row, MeasurementTypes.ColumnSuffix.END);
                    // insert adds any column the row brings that the table lacks.
                    MeasurementStore.getInstance().insert(table, row);
                }
            });
        }
        // The listener is attached before queuing, so a measurement that finishes quickly is not
        // missed.
        MeasurementExecutor.getInstance().execute(new MeasurementRunnable(request));
    }

    private Measurement create(MeasurementTypes.MeasurementType type) {
        if (type == MeasurementTypes.MeasurementType.SPEED) {
            // Uses the listener as set at this moment; setting it later does not reach this speed
            // test.
            return new SpeedTestMeasurement(ConfigManager.getInstance(), listener,
                    new NetworkConnectionInfo(AppContext.context, TelephonyHolderHost.InstanceHolder.provider));
        }
        // Video types are told apart by name: any name ending in _VIDEOTEST, with EXOPLAYER in it
        // for ExoPlayer, e.g. CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST gives an ExoPlayerTest.
        if (type.name().endsWith("_VIDEOTEST")) {
            AbstractVideoMeasurement player = type.name().contains("EXOPLAYER") ? new ExoPlayerTest()
                    : new MediaPlayerTest(new MediaPlayerTest.SerializableMediaPlayer());
            return new VideoMeasurementListener(player, new VideoSettings(type));
        }
        // Returns null for types with no measurement class, such as EMPTY or CORE.
        return type.newMeasurement();
    }

    /** A speed test is stored as a speed report; any other type in its own table, or as core. */
    private static String reportTable(MeasurementTypes.MeasurementType type) {
        if (type == MeasurementTypes.MeasurementType.SPEED) {
            return MeasurementTypes.MeasurementType.CORE_X_SPEED.tableName;
        }
        // e.g. CORE_X_UDP goes to core_x_udp; TIME has no table, so its rows go to core.
        return type.tableName != null ? type.tableName : MeasurementTypes.MeasurementType.CORE.tableName;
    }

    /**
     * Takes each core measurement once, on this thread, and writes its values into the row, under
     * the suffix when one is given and the result supports it.
     */
    public static ContentValues collectCore(ContentValues row, MeasurementTypes.ColumnSuffix suffix) {
        for (MeasurementTypes.MeasurementType type : CORE_TYPES) {
            // A fresh measurement on each call, so the START and END values come from separate
            // readings.
            Measurement core = type.newMeasurement();
            try {
                core.prepare();
                core.perform(null);
                // A measurement that isn't a ResultMeasurement throws ClassCastException here,
                // which the catch below swallows.
                ContentValuesSource result = ((ResultMeasurement) core).getResult();
                // With a suffix only ContentValuesProvider results are written, a column X
                // becoming X_START or X_END; other results are dropped. Without a suffix, plain
                // names are used.
                if (result instanceof ContentValuesProvider && suffix != null) {
                    ((ContentValuesProvider) result).toContentValues(row, suffix);
                } else if (result != null && suffix == null) {
                    result.toContentValues(row);
                }
            } catch (RuntimeException e) {
                // A measurement that can't be taken on this device leaves its columns out.
            }
        }
        // The same row that was passed in, returned for chaining.
        return row;
    }
}
