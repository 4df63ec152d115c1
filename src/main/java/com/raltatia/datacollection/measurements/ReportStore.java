package com.raltatia.datacollection.measurements;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltatia.datacollection.measurements.results.ResultRecord;
import com.raltatia.datacollection.measurements.results.TimedResultRecord;

/**
 * The rows of one report table in the measurement database, as the uploader reads and clears them.
 */
final class ReportStore implements com.raltatia.datacollection.measurements.results.MeasurementStore, ResultRecord {
    private final String tableName;
    private final boolean timed;

    ReportStore(String tableName, boolean timed) {
        this.tableName = tableName;
        this.timed = timed;
        // Creating the table here means a store with no rows yet queries an empty table rather
        // than a missing one.
        MeasurementStore.getInstance().createTable(tableName);
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public ResultRecord getRecord() {
        // Test types get a new TimedRecord on each call; the others get this store itself.
        return timed ? new TimedRecord() : this;
    }

    /** The rows of a test: each holds a START and an END half. */
    private static final class TimedRecord implements TimedResultRecord {
        @Override
        public SQLiteDatabase getDatabase() {
            return MeasurementStore.database;
        }
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return MeasurementStore.database;
    }

    @Override
    public Cursor query() {
        // Newest rows first.
        return MeasurementStore.database.query(tableName, null, null, null, null, null, "_id DESC");
    }

    @Override
    public void deleteRows(int minId, int maxId) {
        // Both ends are inclusive, and the ids are passed as bound arguments.
        MeasurementStore.database.delete(tableName, "_id BETWEEN ? AND ?",
                new String[]{String.valueOf(minId), String.valueOf(maxId)});
    }
}
