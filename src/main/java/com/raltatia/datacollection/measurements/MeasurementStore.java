package com.raltatia.datacollection.measurements;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.cellinfo.CellScanEntry;
import com.raltatia.datacollection.measurements.cellinfo.WifiScanEntry;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The measurement database: one table per report type and one for each kind of scan. A table is
 * made on its first row, and a column that a row brings and the table lacks is added then.
 */
public final class MeasurementStore extends SQLiteOpenHelper {
    public static final String WIFI_SCAN_TABLE = "wifi_scan";
    public static final String CELL_SCAN_TABLE = "cell_scan";

    /**
     * Assigned together with the instance in getInstance; ReportStore reads it directly.
     */
    public static SQLiteDatabase database;

    private MeasurementStore() {
        // Version 1 with an empty onUpgrade: schema changes come from ensureColumns adding columns
        // as rows arrive.
        super(AppContext.context, "measurements.db", null, 1);
    }

    public static synchronized MeasurementStore getInstance() {
        if (InstanceHolder.instance == null) {
            InstanceHolder.instance = new MeasurementStore();
            // getWritableDatabase runs onCreate on first open, before database is assigned, so
            // onCreate must use its db argument.
            database = InstanceHolder.instance.getWritableDatabase();
        }
        return InstanceHolder.instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The Wi-Fi scan writes into its table directly, so that one exists from the start.
        ensureColumns(db, WIFI_SCAN_TABLE, new HashSet<>(Arrays.asList(WifiScanEntry.COLUMNS)));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores scan entries, each in the table of its kind.
     */
    public void addAll(List<? extends ContentValuesSource> entries) {
        for (ContentValuesSource entry : entries) {
            // Anything that isn't a CellScanEntry goes to the Wi-Fi table.
            insert(entry instanceof CellScanEntry ? CELL_SCAN_TABLE : WIFI_SCAN_TABLE,
                    entry.toContentValues(new ContentValues()));
        }
    }

    /**
     * Stores one row and returns its _id, or -1 when it could not be written.
     */
    public synchronized long insert(String table, ContentValues values) {
        // Columns must exist before the insert; SQLiteDatabase.insert returns -1 on an unknown
        // column instead of throwing.
        ensureColumns(database, table, values.keySet());
        return database.insert(table, null, values);
    }

    /**
     * Makes the table if it doesn't exist yet, so that an empty one can be read.
     */
    public synchronized void createTable(String table) {
        // With no columns, only the table with its _id column is created.
        ensureColumns(database, table, new HashSet<String>());
    }

    private static void ensureColumns(SQLiteDatabase db, String table, Set<String> columns) {
        // Table and column names are placed into the SQL text unquoted, so each must be a plain
        // SQLite identifier.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> present = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                present.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        }
        for (String column : columns) {
            if (!present.contains(column)) {
                // Columns are added without a type, so SQLite keeps each value in the type it
                // arrives with.
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
            }
        }
    }

    /**
     * Only set and read through the synchronized getInstance.
     */
    private static final class InstanceHolder {
        static MeasurementStore instance;
    }
}
