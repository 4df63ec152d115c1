/*
 * Writes one timestamp as the TIME column. toContentValues iterates the Column enum through
 * getFieldValue, and one variant adds a suffix to the key. The static helpers pass the enum to
 * DbUtils to build table-alteration statements and column definitions. Unlike the other result
 * classes here, this class is not final.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementTypes.ColumnSuffix;
import com.raltatia.datacollection.measurements.results.ContentValuesProvider;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.schedules.ScheduleConstraints;
import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;

import java.sql.Time;
import java.util.List;

public class TimeResult implements ContentValuesSource, ContentValuesProvider {

  /**
   * Set directly by TimeMeasurement; it is 0 until then.
   */
  public long timestamp;

  public enum Column implements ColumnDef {
    /**
     * getTargetClass reports java.sql.Time, while getFieldValue hands DbUtils.putValue the long
     * timestamp boxed as a Long.
     */
    TIME(Time.class);

    final int code;
    final Class valueClass;

    Column(final Class valueClass) {
      this.valueClass = valueClass;
      this.code = 3000000;
    }

    @Override
    public final String getName() {
      return name();
    }

    @Override
    public final Class getTargetClass() {
      return valueClass;
    }

    @Override
    public final int getCode() {
      return code;
    }
  }

  @Override
  public final ScheduleConstraints getScheduleConstraints() {
    return ScheduleConstraints.EMPTY;
  }

  @Override
  public final ContentValues toContentValues(final ContentValues dest) {
    for (final ColumnDef field: Column.values()) {
      DbUtils.putValue(dest, field.getName(), getFieldValue(field));
    }
    return dest;
  }

  @Override
  public final ContentValues toContentValues(final ContentValues dest, final ColumnSuffix affixGroup) {
    for (final ColumnDef field: Column.values()) {
      // Adds the group's suffix to the key, so TIME with a suffix "_x" becomes "TIME_x".
      DbUtils.putValue(dest, field.getName() + affixGroup.suffix, getFieldValue(field));
    }
    return dest;
  }

  public static List<String> selectFieldNames(final int fromFormatVersion, final int fromDbVersion,
                                              final String table, final int tableCreationVersion) {
    return DbUtils.alterTableStatements(fromFormatVersion, fromDbVersion, table,
      Column.values(), tableCreationVersion);
  }

  public static String fieldNameAt(final int index) {
    return DbUtils.columnDefinitions(Column.values(), index);
  }

  private Object getFieldValue(final ColumnDef field) {
    switch ((Column) field) {
      case TIME:
        // Autoboxed to Long, so TIME is never null, even when timestamp is still 0.
        return timestamp;
      default:
        return null;
    }
  }
}
