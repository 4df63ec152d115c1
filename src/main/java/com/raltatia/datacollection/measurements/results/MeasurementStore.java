package com.raltatia.datacollection.measurements.results;

import android.database.Cursor;

/**
 * Persistence for one kind of report: its table, the database that holds it, its rows and their
 * removal once uploaded.
 */
public interface MeasurementStore {
    String getTableName();

    ResultRecord getRecord();

    /**
     * The stored rows, newest first (_id descending).
     */
    Cursor query();

    /**
     * Deletes the rows whose _id lies in [minId, maxId].
     */
    void deleteRows(int minId, int maxId);
}
