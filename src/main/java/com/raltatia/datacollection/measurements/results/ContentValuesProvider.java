package com.raltatia.datacollection.measurements.results;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementTypes;

/**
 * A result that can also be written as the START or END half of a wrapped row, each column name
 * carrying the suffix.
 */
public interface ContentValuesProvider {
    /**
     * Writes the same values as toContentValues(ContentValues), under the suffixed column names.
     */
    ContentValues toContentValues(ContentValues contentValues, MeasurementTypes.ColumnSuffix suffix);
}
