package com.raltatia.datacollection.measurements.cellinfo;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

/**
 * A user's grade of their experience with one app: which app and activity, how long ago in
 * seconds, the rating and an optional comment. Taking it measures nothing; it is its own result.
 */
public final class ExperienceReport extends BaseMeasurement implements ResultMeasurement, ContentValuesSource {
    /**
     * The caller sets these fields directly before the report is performed; any left unset is
     * written as null, or as 0 for duration.
     */
    public String packageName;
    public String activity;
    public int duration;
    public String rating;
    public String comment;

    @Override
    public final void perform(MeasurementRequest request) {
        // There is nothing to measure, so the measurement finishes at once and the fields stand
        // unchanged as the result.
        finish();
    }

    @Override
    public final ContentValuesSource getResult() {
        return this;
    }

    @Override
    public final MeasurementTypes.MeasurementType getType() {
        return MeasurementTypes.MeasurementType.CORE_X_REPORT;
    }

    @Override
    public final int getTimeout() {
        return 0;
    }

    @Override
    public final ContentValues toContentValues(ContentValues values) {
        values.put("QOE_APP", packageName);
        values.put("QOE_ACTIVITY", activity);
        values.put("QOE_DURATION", duration);
        values.put("QOE_RATING", rating);
        values.put("QOE_COMMENT", comment);
        return values;
    }

    @Override
    public final ScheduleConstraints getScheduleConstraints() {
        return ScheduleConstraints.EMPTY;
    }

    /** The report's values as the form collects them. */
    public final class Builder {
        /**
         * Builder is a non-static inner class, so creating one needs an existing ExperienceReport.
         */
        public String packageName;
        public String activity;
        public int duration;
        public String rating;
        public String comment;
    }
}
