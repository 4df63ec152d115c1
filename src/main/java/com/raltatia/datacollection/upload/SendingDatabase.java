/*
 * Keeps a SQLite log of upload batches in the table sending, one row per UploadRecord.
 * DataUploader fills an UploadRecord per batch and calls save, which trims the log and inserts the
 * row with a derived success flag. StandardUploadScheduler reads the newest attempt and success
 * times per Schedule to decide when to send. Columns come from SendingColumn, whose per-column
 * versions DbUtils uses to create and alter the table. The database handle is a static opened by
 * getInstance, so the static queries need getInstance to have run first.
 */
package com.raltatia.datacollection.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.Database;
import com.raltatia.datacollection.fields.DbUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SendingDatabase implements Database {
    /**
     * Opened by getInstance and shared by all static queries; null until then.
     */
    private static SQLiteDatabase database = null;
    private static SendingDbHelper helper = null;
    private static SendingDatabase INSTANCE = null;

    enum SendingColumn implements ColumnDef {
        /**
         * The second value is the schema version that added the column; DbUtils adds the columns
         * newer than the stored version.
         */
        TABLE_NAME(String.class, 4000),
        TIME(Long.class, 4000),
        DURATION(Long.class, 4000),
        ROWS(Long.class, 4000),
        UNCOMPRESSED_BYTES(Long.class, 4000),
        BYTES(Long.class, 4000),
        MAX_ID(Long.class, 4000),
        MIN_ID(Long.class, 4000),
        MAX_TIME(Long.class, 4000),
        MIN_TIME(Long.class, 4000),
        ROWS_ARRAY(String.class, 4018),
        RESPONSE_CODES(String.class, 4017),
        PARTIAL_SUCCESS(Boolean.class, 4019),
        SCHEDULE(String.class, 4020);
        
        final Class type;
        final int version;

        private SendingColumn(Class cls, int version) {
            this.type = cls;
            this.version = version;
        }

        /**
         * Column names are the constant names, matching the keys insert puts with name() and the
         * names the queries build by string concatenation.
         */
        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final Class getTargetClass() {
            return this.type;
        }

        @Override
        public final int getCode() {
            return this.version;
        }

        /**
         * Builds the schema-change statements from both versions and all columns; onUpgrade and
         * onDowngrade run them one by one.
         */
        public static List<String> getDropStatements(int currentVersion, int oldVersion, String tableName) {
            return DbUtils.alterTableStatements(currentVersion, oldVersion, tableName, values(), DbUtils.ColumnMode.PLAIN);
        }
    }

    static final class SendingDbHelper extends SQLiteOpenHelper {
        SendingDbHelper(Context context) {
            // The stored schema version is compared against 71000000, and both values are passed
            // to DbUtils on upgrade or downgrade.
            super(context, "sending", null, 71000000);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // Creates every column at once with an autoincrement _id key, so a new install needs
            // no upgrade statements.
            DbUtils.execSafely(db, "create table sending (_id INTEGER PRIMARY KEY AUTOINCREMENT," + DbUtils.columnDefinitions(SendingColumn.values(), DbUtils.ColumnMode.PLAIN) + " )");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (String statement : SendingColumn.getDropStatements(newVersion, oldVersion, "sending")) {
                DbUtils.execSafely(db, statement);
            }
        }

        @Override
        public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade runs the same DbUtils statements as an upgrade instead of
            // SQLiteOpenHelper's default, which throws.
            onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Carries one batch's figures from DataUploader to insert; numeric fields left unset are
     * stored as 0.
     */
    public static final class UploadRecord {
        final List<Integer> responseCodes = new ArrayList();
        String tableName;
        DataUploader.Schedule schedule;
        final List<Integer> rowsArray = new ArrayList();
        long time;
        long duration;
        long rows;
        long bytes;
        long uncompressedBytes;
        long maxId;
        long minId;
        long maxTime;
        long minTime;

        public UploadRecord() {
        }

        final UploadRecord addResponseCode(int code) {
            this.responseCodes.add(Integer.valueOf(code));
            return this;
        }

        /**
         * 0 stands for a batch with no HTTP response; being outside 200 to 299 it never counts as
         * a success.
         */
        final UploadRecord addUnknownResponseCode() {
            this.responseCodes.add(Integer.valueOf(0));
            return this;
        }

        final UploadRecord addRowsSent(int rows) {
            this.rowsArray.add(Integer.valueOf(rows));
            return this;
        }

        final void save() {
            SendingDatabase.getInstance().insert(this);
        }
    }

    private SendingDatabase() {
        helper = new SendingDbHelper(AppContext.context);
    }

    public static SendingDatabase getInstance() {
        // The outer check skips locking once both are set; the inner checks stop two threads from
        // each creating an instance or opening the database.
        if (INSTANCE == null || database == null) {
            synchronized (SendingDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SendingDatabase();
                }
                if (database == null) {
                    database = helper.getWritableDatabase();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public final SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Newest TIME among logged batches of this schedule that got at least one 2xx code; the
     * scheduler treats a result of 0 as no recorded success.
     */
    public static long getLastSuccessTime(DataUploader.Schedule schedule) {
        return DatabaseUtils.longForQuery(database, "select max(" + SendingColumn.TIME + ") from sending where " + SendingColumn.PARTIAL_SUCCESS + "=1 and " + SendingColumn.SCHEDULE + "='" + schedule.name() + "'", null);
    }

    /**
     * Same as getLastSuccessTime but over every logged attempt, successful or not.
     */
    public static long getLastTime(DataUploader.Schedule schedule) {
        return DatabaseUtils.longForQuery(database, "select max(" + SendingColumn.TIME + ") from sending where " + SendingColumn.SCHEDULE + "='" + schedule.name() + "'", null);
    }

    /**
     * Moves the newest successful row of the schedule to the current time; the scheduler calls it
     * when that stored time is later than now.
     */
    public static void updateLastSendTime(DataUploader.Schedule schedule) {
        long lastSuccessTime = getLastSuccessTime(schedule);
        ContentValues contentValues = new ContentValues();
        contentValues.put(SendingColumn.TIME.name(), Long.valueOf(System.currentTimeMillis()));
        // Matches on the exact stored TIME, so every row of the schedule sharing that newest time
        // is updated.
        database.update("sending", contentValues, SendingColumn.TIME + "=" + lastSuccessTime + " and " + SendingColumn.SCHEDULE + "='" + schedule + "'", null);
    }

    private SendingDatabase insert(UploadRecord uploadRecord) {
        // Passes a limit of 1000 to DbUtils.trimTable before each insert.
        DbUtils.trimTable(this, "sending", 1000L);
        ContentValues contentValues = new ContentValues();
        contentValues.put(SendingColumn.TABLE_NAME.name(), uploadRecord.tableName);
        contentValues.put(SendingColumn.TIME.name(), Long.valueOf(uploadRecord.time));
        contentValues.put(SendingColumn.DURATION.name(), Long.valueOf(uploadRecord.duration));
        contentValues.put(SendingColumn.ROWS.name(), Long.valueOf(uploadRecord.rows));
        contentValues.put(SendingColumn.BYTES.name(), Long.valueOf(uploadRecord.bytes));
        contentValues.put(SendingColumn.UNCOMPRESSED_BYTES.name(), Long.valueOf(uploadRecord.uncompressedBytes));
        contentValues.put(SendingColumn.MAX_ID.name(), Long.valueOf(uploadRecord.maxId));
        contentValues.put(SendingColumn.MIN_ID.name(), Long.valueOf(uploadRecord.minId));
        contentValues.put(SendingColumn.MIN_TIME.name(), Long.valueOf(uploadRecord.minTime));
        contentValues.put(SendingColumn.MAX_TIME.name(), Long.valueOf(uploadRecord.maxTime));
        // Lists are stored as JSON text, e.g. a rowsArray holding 25 becomes "[25]".
        contentValues.put(SendingColumn.ROWS_ARRAY.name(), new JSONArray(uploadRecord.rowsArray).toString());
        contentValues.put(SendingColumn.RESPONSE_CODES.name(), new JSONArray(uploadRecord.responseCodes).toString());
        contentValues.put(SendingColumn.SCHEDULE.name(), uploadRecord.schedule.name());
        boolean isPartialSuccess = isPartialSuccess(uploadRecord);
        // The Boolean is stored as 1 or 0, which is what the =1 filter in getLastSuccessTime
        // matches.
        contentValues.put(SendingColumn.PARTIAL_SUCCESS.name(), Boolean.valueOf(isPartialSuccess));
        database.insert("sending", null, contentValues);
        return this;
    }

    // True when at least one response code of the record is a 2xx code.
    private static boolean isPartialSuccess(UploadRecord uploadRecord) {
        for (Integer intValue : uploadRecord.responseCodes) {
            int intValue2 = intValue.intValue();
            // E.g. codes [0, 503, 204] give true because of 204; [0] or an empty list give false.
            if (intValue2 >= 200 && intValue2 < 300) {
                return true;
            }
        }
        return false;
    }
}
