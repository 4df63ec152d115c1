package com.raltatia.datacollection.measurements.cellinfo;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

/**
 * Model of the current call state
 */
@SuppressWarnings("unused")
public final class CallState implements ContentValuesSource {

    /**
     * Null until a call state is read, and then maps to EMPTY constraints.
     */
    Boolean inCall;

    @Override
    public final ScheduleConstraints getScheduleConstraints() {
        if (inCall == null) {
            return ScheduleConstraints.EMPTY;
        } else if (inCall) {
            return ScheduleConstraints.CALL_STARTED;
        } else {
            return ScheduleConstraints.CALL_ENDED;
        }
    }

    /**
     * Generate a ContentValues populating database columns with field values
     * @return ContentValues
     */
    @Override
    public final ContentValues toContentValues(final ContentValues contentValues) {
        // There is no storage for this model. We just use it for rules.
        return contentValues;
    }
}
