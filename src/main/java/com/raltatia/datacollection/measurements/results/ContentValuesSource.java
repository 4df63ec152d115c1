package com.raltatia.datacollection.measurements.results;

import android.content.ContentValues;

import com.raltatia.datacollection.schedules.ScheduleConstraints;

/**
 * A measurement result that writes itself into a row, and tells the schedule what state it saw.
 */
public interface ContentValuesSource {
    /**
     * Implementations here return the object they were given, after adding their columns.
     */
    ContentValues toContentValues(ContentValues contentValues);

    ScheduleConstraints getScheduleConstraints();
}
