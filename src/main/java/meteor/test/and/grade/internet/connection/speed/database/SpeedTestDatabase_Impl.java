/*
 * Supplies the concrete Room wiring for the speed test database: the open helper with its schema
 * callbacks, change tracking for speed_test, table clearing and the lazily created DAO. On a fresh
 * database createAllTables builds speed_test and records the schema hash in room_master_table.
 * After migrations, validateMigration compares the real speed_test table with the expected columns
 * and throws if they differ. Open and create events are also passed on to any callbacks registered
 * on the database.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class SpeedTestDatabase_Impl extends SpeedTestDatabase {
    /**
     * Volatile, so the unlocked read in speedTestDao sees a DAO that another thread has fully
     * built and published.
     */
    private volatile SpeedTestDao dao;

    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Takes its version from SpeedTestDatabase, so the schema version and the migrations'
        // target stay one value.
        RoomOpenHelper openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(DATABASE_VERSION) {
            @Override
            public final void createAllTables(SupportSQLiteDatabase database) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `speed_test` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `time` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `connection_type` INTEGER NOT NULL, `network_name_sim` TEXT, `network_name` TEXT, `latency` INTEGER NOT NULL, `download_speed` INTEGER NOT NULL, `upload_speed` INTEGER NOT NULL, `public_ip` TEXT, `internal_ip` TEXT, `ssid` TEXT, `app_performance` TEXT)");
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the schema hash; the same string is passed to RoomOpenHelper as its
                // first hash below.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ee4aeda39cf6ec4c4ee68cbabf03f8d7\")");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase database) {
                database.execSQL("DROP TABLE IF EXISTS `speed_test`");
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase database) {
                // Stores the opened database and sets up change tracking on it before the
                // registered callbacks run.
                SpeedTestDatabase_Impl.this.mDatabase = database;
                internalInitInvalidationTracker(database);
                if (SpeedTestDatabase_Impl.this.mCallbacks != null) {
                    int size = SpeedTestDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        SpeedTestDatabase_Impl.this.mCallbacks.get(i).onOpen(database);
                    }
                }
            }

            @Override
            public final void onCreate(SupportSQLiteDatabase database) {
                // Only passes the event on to the registered callbacks; the tables themselves are
                // made in createAllTables.
                if (SpeedTestDatabase_Impl.this.mCallbacks != null) {
                    int size = SpeedTestDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        SpeedTestDatabase_Impl.this.mCallbacks.get(i).onCreate(database);
                    }
                }
            }

            @Override
            public final void validateMigration(SupportSQLiteDatabase database) {
                // Each entry gives the name, type, whether the column is NOT NULL and its
                // primary-key position, which is 1 only for id. The map is keyed by name, so the
                // column order here may differ from the create statements.
                HashMap<String, TableInfo.Column> columns = new HashMap<>(15);
                columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                columns.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                columns.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
                columns.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
                columns.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
                columns.put("connection_type", new TableInfo.Column("connection_type", "INTEGER", true, 0));
                columns.put("network_name_sim", new TableInfo.Column("network_name_sim", "TEXT", false, 0));
                columns.put("network_name", new TableInfo.Column("network_name", "TEXT", false, 0));
                columns.put("latency", new TableInfo.Column("latency", "INTEGER", true, 0));
                columns.put("download_speed", new TableInfo.Column("download_speed", "INTEGER", true, 0));
                columns.put("upload_speed", new TableInfo.Column("upload_speed", "INTEGER", true, 0));
                columns.put("public_ip", new TableInfo.Column("public_ip", "TEXT", false, 0));
                columns.put("internal_ip", new TableInfo.Column("internal_ip", "TEXT", false, 0));
                columns.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0));
                columns.put("app_performance", new TableInfo.Column("app_performance", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> indices = new HashSet<>(0);
                TableInfo expected = new TableInfo("speed_test", columns, foreignKeys, indices);
                TableInfo existing = TableInfo.read(database, "speed_test");
                // A difference in columns, foreign keys or indices fails the open, with both table
                // shapes in the message.
                if (!expected.equals(existing)) {
                    StringBuilder sb = new StringBuilder("Migration didn't properly handle speed_test(meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult).\n");
                    sb.append(" Expected:\n");
                    sb.append(expected);
                    sb.append("\n Found:\n");
                    sb.append(existing);
                    throw new IllegalStateException(sb.toString());
                }
            }
        }, "ee4aeda39cf6ec4c4ee68cbabf03f8d7", "b8e8e260ea4a1bc68168351be157a41f");
        Context context = config.context;
        // Builds the platform open helper with the database name from the configuration and the
        // callback above, through the factory the builder configured.
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(context)
                .name(config.name)
                .callback(openCallback)
                .build();
        return config.sqliteOpenHelperFactory.create(helperConfig);
    }

    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        // Only speed_test is tracked, so observers hear about changes to that table alone.
        return new InvalidationTracker(this, "speed_test");
    }

    @Override
    public final void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            // Deletes all rows in one transaction; the finally block always ends it, so an error
            // before setTransactionSuccessful rolls the delete back.
            super.beginTransaction();
            database.execSQL("DELETE FROM `speed_test`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint followed by VACUUM gives the freed space back on disk; VACUUM
            // is skipped while an outer transaction is open, because SQLite does not allow it
            // inside one.
            database.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!database.inTransaction()) {
                database.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final SpeedTestDao speedTestDao() {
        SpeedTestDao speedTestDao;
        // Fast path without locking once the DAO exists; the synchronized block checks again so
        // that only one DAO is ever built per database.
        if (this.dao != null) {
            return this.dao;
        }
        synchronized (this) {
            if (this.dao == null) {
                this.dao = new SpeedTestDao_Impl(this);
            }
            speedTestDao = this.dao;
        }
        return speedTestDao;
    }
}
