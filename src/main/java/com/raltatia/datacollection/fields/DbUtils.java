/*
 * Builds SQLite schema text and keeps tables bounded in size. ColumnDef entries become either
 * column definitions for table creation or ALTER TABLE statements for the columns introduced
 * between two schema versions. Both can run in wrapped mode, with a start and an end column per
 * entry, or in plain mode. putValue fills ContentValues from untyped objects. trimTable deletes
 * the oldest rows by _id once a table exceeds a limit and then vacuums. Statements that modify the
 * database run through execSafely, which discards any error.
 */
package com.raltatia.datacollection.fields;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.raltatia.datacollection.measurements.MeasurementTypes.ColumnSuffix;

import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for managing SQLite.
 */
public final class DbUtils {

    /**
     * Matches exact boxed classes only, so a primitive class such as int.class is not equal to
     * Integer.class and falls through to TEXT. Integer, Long and Time map to INTEGER; Double and
     * Float map to REAL; Boolean maps to NUMERIC.
     */
    private static String sqlTypeOf(Class<?> type) {
        if (type.equals(String.class)) {
            return SqlType.TEXT.name();
        } else if (type.equals(Integer.class)) {
            return SqlType.INTEGER.name();
        } else if (type.equals(Time.class)) {
            return SqlType.INTEGER.name();
        } else if (type.equals(Long.class)) {
            return SqlType.INTEGER.name();
        } else if (type.equals(Double.class)) {
            return SqlType.REAL.name();
        } else if (type.equals(Float.class)) {
            return SqlType.REAL.name();
        } else if (type.equals(Boolean.class)) {
            return SqlType.NUMERIC.name();
        } else {
            return SqlType.TEXT.name();
        }
    }

    /**
     * Returns a comma-separated list such as "x INTEGER,y TEXT" for plain mode. Needs at least one
     * column: with an empty array, deleteCharAt(-1) throws StringIndexOutOfBoundsException.
     */
    public static String columnDefinitions(ColumnDef[] values, int columnMode) {
        final StringBuilder defs = new StringBuilder();

        for (ColumnDef value : values) {
            // In wrapped mode one ColumnDef produces two columns of the same SQL type, named with
            // the START and END suffixes.
            if (columnMode == ColumnMode.WRAPPED) {
                defs.append(value.getName());
                defs.append(ColumnSuffix.START.suffix);
                defs.append(" ");
                defs.append(sqlTypeOf(value.getTargetClass()));
                defs.append(",");

                defs.append(value.getName());
                defs.append(ColumnSuffix.END.suffix);
                defs.append(" ");
                defs.append(sqlTypeOf(value.getTargetClass()));
                defs.append(",");
            } else {
                defs.append(value.getName());
                defs.append(" ");
                defs.append(sqlTypeOf(value.getTargetClass()));
                defs.append(",");
            }
        }
        //delete trailing ","
        defs.deleteCharAt(defs.length() - 1);
        return defs.toString();
    }

    /**
     * Returns an empty list when no column falls in the version range. In wrapped mode each
     * matching column yields two statements.
     */
    public static List<String> alterTableStatements(int newVersion, int currentVersion,
                                                    String tableName, ColumnDef[] columns,
                                                    int columnMode) {
        final List<String> statements = new ArrayList<>();

        for (ColumnDef value : columns) {
            // getCode is compared as the schema version that introduced the column. Upgrading from
            // 3 to 5 adds the columns with codes 4 and 5 but not the one with code 3.
            if (value.getCode() <= newVersion && value.getCode() > currentVersion) {
                if (columnMode == ColumnMode.WRAPPED) {
                    statements.add("alter table " + tableName + " add column " + value.getName()
                            + ColumnSuffix.START.suffix + " " + sqlTypeOf(value.getTargetClass()));

                    statements.add("alter table " + tableName + " add column " + value.getName()
                            + ColumnSuffix.END.suffix + " " + sqlTypeOf(value.getTargetClass()));
                } else {
                    statements.add("alter table " + tableName + " add column " + value.getName() + " "
                            + sqlTypeOf(value.getTargetClass()));
                }

            }
        }
        return statements;
    }

    /**
     * Returns the same ContentValues it was given, so calls can be chained. Types not listed are
     * stored as their String.valueOf text.
     */
    public static ContentValues putValue(ContentValues values, String key, Object value) {
        // A null value is stored as an empty string, not as SQL NULL.
        if (value == null) {
            values.put(key, "");
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else {
            values.put(key, String.valueOf(value));
        }
        return values;
    }

    /**
     * Keeps about the newest half of maxTableSize rows once the table grows past maxTableSize. A
     * null db is ignored.
     */
    public static void trimTable(Database db, String tableName, long maxTableSize) {
        if (db == null) {
            return;
        }
        final String sqlGetEntryCount = "select count(*) from " + tableName;
        long entryCount = 0;
        try {
            // If the count query fails, entryCount stays 0 and no trimming happens.
            entryCount = DatabaseUtils.longForQuery(db.getDatabase(), sqlGetEntryCount, null);
        } catch (Exception e) {       // no need to handle, if fails just leave as 0
        }
        if (entryCount > maxTableSize) {
            // The subquery picks the _id at zero-based position count minus max/2 in ascending
            // order. With 60000 rows and max 50000 the offset is 35000, so 35000 rows are deleted
            // and 25000 remain.
            final String sqlTrimTable
                    = "delete from " + tableName + " where _id < (select _id from " + tableName
                    + " order by _id asc limit " + (entryCount - (maxTableSize / 2)) + ", 1)";
            execSafely(db.getDatabase(), sqlTrimTable);
            // Vacuum runs only after a trim.
            vacuum(db, tableName);
        }
    }

    public static void vacuum(Database db, String tableName) {
        vacuum(db.getDatabase(), tableName);
    }

    public static void vacuum(SQLiteDatabase db, String tableName) {
        // VACUUM takes a schema name, not a table, so the whole database is vacuumed.
        final String sql = "vacuum";
        execSafely(db, sql);
    }

    /**
     * Swallows every exception, so callers get no signal that a statement failed.
     */
    public static void execSafely(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            // ignored, as said above
        }
    }

    /**
     * Fixed cap of 50000 rows.
     */
    public static void trimTableDefault(Database db, String tableName) {
        trimTable(db, tableName, 50000);
    }

    /**
     * The constant names are emitted verbatim as SQLite type keywords.
     */
    enum SqlType {
        TEXT,
        INTEGER,
        REAL,
        NUMERIC
    }

    /**
     * Plain int constants passed as columnMode. Any value other than WRAPPED is treated as plain.
     */
    public static final class ColumnMode {
        public static final int WRAPPED = 1;
        public static final int PLAIN = 2;

        private static final int[] VALUES = {WRAPPED, PLAIN};

        protected ColumnMode() { }
    }
}
