/*
 * Maps the value and accuracy held by SensorFields onto two columns, TEMPERATURE and
 * TEMPERATURE_ACC. getFields gives the superclass the Column constants, and getValueFor supplies
 * the value for each one. The static helpers pass the same enum to DbUtils to build
 * table-alteration statements and column definitions.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;

import java.util.List;

public final class TemperatureResult extends SensorFields {

  public enum Column implements ColumnDef {
    TEMPERATURE(Float.class),
    TEMPERATURE_ACC(Integer.class);

    final int code;
    final Class valueClass;

    /**
     * Both columns share the single code set here.
     */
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

  public TemperatureResult() {
  }

  public static List<String> selectFieldNames(final int fromFormatVersion, final int fromDbVersion,
                                              final String table, final int tableCreationVersion) {
    return DbUtils.alterTableStatements(fromFormatVersion, fromDbVersion, table,
      Column.values(), tableCreationVersion);
  }

  public static String fieldNameAt(final int index) {
    return DbUtils.columnDefinitions(Column.values(), index);
  }

  @Override
  final Object getValueFor(final ColumnDef field) {
    // Casts to Column, so only this enum's constants may be passed; any other ColumnDef throws
    // ClassCastException.
    switch ((Column) field) {
      case TEMPERATURE:
        // value and accuracy are inherited from SensorFields; accuracy is the sensor's accuracy
        // level.
        return value;
      case TEMPERATURE_ACC:
        return accuracy;
      default:
        return null;
    }
  }

  @Override
  final ColumnDef[] getFields() {
    return Column.values();
  }
}
