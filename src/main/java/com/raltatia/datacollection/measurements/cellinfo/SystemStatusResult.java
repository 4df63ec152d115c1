/*
 * Holds three Boolean readings that SystemStatus fills in, and turns them into ContentValues
 * columns named after its Column enum. Both toContentValues methods write every Column constant
 * through getFieldValue, and one of them adds a suffix to each key. The static helpers pass the
 * same enum to DbUtils to build table-alteration statements and column definitions. The fields are
 * package-private, and the measurement writes them directly.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementTypes.ColumnSuffix;
import com.raltatia.datacollection.measurements.results.ContentValuesProvider;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.schedules.ScheduleConstraints;
import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;

import java.io.Serializable;
import java.util.List;

public final class SystemStatusResult implements ContentValuesSource, ContentValuesProvider, Serializable {

  /**
   * Boxed, so a reading that was never set stays null and is passed to DbUtils.putValue as null.
   */
  Boolean foregroundAppProcess;
  Boolean isDeviceIdle;
  Boolean isPowerSaveMode;

  public enum Column implements ColumnDef {

    FOREGROUND_APP_PROCESS(Boolean.class),
    IS_DEVICE_IDLE(Boolean.class),
    IS_POWER_SAVE_MODE(Boolean.class);

    final Class valueClass;
    final int code;

    /**
     * All three columns share the single code set here rather than one per constant.
     */
    Column (final Class valueClass) {
      this.valueClass = valueClass;
      this.code = 3035000;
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
    //Not implemented
    return null;
  }

  @Override
  public final ContentValues toContentValues(final ContentValues dest) {
    // Keys come from Column.name(), for example IS_DEVICE_IDLE.
    for (final ColumnDef field: Column.values()) {
      DbUtils.putValue(dest, field.getName(), getFieldValue(field));
    }
    return dest;
  }

  @Override
  public final ContentValues toContentValues(final ContentValues dest, final ColumnSuffix affixGroup) {
    for (final ColumnDef field: Column.values()) {
      DbUtils.putValue(dest, field.getName() + affixGroup.suffix, getFieldValue(field));
    }
    return dest;
  }

  /**
   * Passes this enum's columns, together with the version bounds and table name, to
   * DbUtils.alterTableStatements and returns its list.
   */
  public static List<String> selectFieldNames(final int fromFormatVersion, final int fromDbVersion,
                                      final String table, final int tableCreationVersion) {
    return DbUtils.alterTableStatements(fromFormatVersion, fromDbVersion, table,
      Column.values(), tableCreationVersion);
  }

  /**
   * Delegates to DbUtils.columnDefinitions with this enum and the requested position.
   */
  public static String fieldNameAt(final int index) {
    return DbUtils.columnDefinitions(Column.values(), index);
  }

  private Object getFieldValue(final ColumnDef field) {
    // Casts to Column, so a ColumnDef from any other enum throws ClassCastException.
    switch ((Column) field) {
      case FOREGROUND_APP_PROCESS:
        return this.foregroundAppProcess;
      case IS_DEVICE_IDLE:
        return this.isDeviceIdle;
      case IS_POWER_SAVE_MODE:
        return this.isPowerSaveMode;
      default:
        return null;
    }
  }


}
