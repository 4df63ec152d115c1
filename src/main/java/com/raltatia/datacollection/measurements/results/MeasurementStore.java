package com.raltatia.datacollection.measurements.results;

import android.database.Cursor;

import com.raltatia.datacollection.fields.Database;

/**
 * Persistence for one kind of measurement: its table, database and query.
 */
public interface MeasurementStore {
    String tableName();

    Database database();

    Cursor query();

    /**
     * Called with the old and new schema versions when the database changes.
     */
    void update(int oldVersion, int newVersion);
}
