/*
 * Holds the app's single Room database of speed test results, stored under the name
 * speed_frontend. The first call to getInstance builds it under a lock, and later calls return the
 * same object whatever context they pass. Ten migrations, one for each listed legacy version code,
 * bring an installed database straight to the current version. Each one copies the rows of the
 * legacy speed table into speed_test and drops the old table, and the results are then reached
 * through speedTestDao.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class SpeedTestDatabase extends RoomDatabase {
    /** The schema version; every legacy version code migrates straight to it. */
    static final int DATABASE_VERSION = 3036000;

    /**
     * Guards the lazy build so that concurrent first calls create only one database.
     */
    private static final Object lock = new Object();
    private static SpeedTestDatabase instance;

    /**
     * The name is checked and used only on the first build; after that the cached instance is
     * returned and the argument is ignored.
     */
    private static SpeedTestDatabase getDatabase(Context context, String databaseName) {
        synchronized (lock) {
            if (instance == null) {
                Context appContext = context.getApplicationContext();
                // A name made only of whitespace is rejected here; a null name fails earlier, with
                // a NullPointerException from trim.
                if (databaseName.trim().length() == 0) {
                    throw new IllegalArgumentException(
                            "Cannot build a database with null or empty name."
                                    + " If you are trying to create an in memory database,"
                                    + " use Room.inMemoryDatabaseBuilder");
                }

                // Room picks a migration whose start version equals the installed version, so
                // these ten codes are the versions this builder can upgrade.
                RoomDatabase.Builder<SpeedTestDatabase> builder =
                        Room.databaseBuilder(appContext, SpeedTestDatabase.class, databaseName)
                                .addMigrations(MIGRATION_3021000)
                                .addMigrations(MIGRATION_3022000)
                                .addMigrations(MIGRATION_3024000)
                                .addMigrations(MIGRATION_3025000)
                                .addMigrations(MIGRATION_3027000)
                                .addMigrations(MIGRATION_3029000)
                                .addMigrations(MIGRATION_3030000)
                                .addMigrations(MIGRATION_3031000)
                                .addMigrations(MIGRATION_3033000)
                                .addMigrations(MIGRATION_3035000);
                // The screens read results on the main thread, so Room must allow it.
                builder.allowMainThreadQueries();
                instance = builder.build();
            }

            return instance;
        }
    }

    // Each migration moves the rows of the legacy "speed" table into "speed_test".
    private static Migration createMigration(final int versionCode) {
        // Each migration goes from its version code to the current version; every instance runs
        // the same body whatever that code is.
        return new Migration(versionCode, DATABASE_VERSION) {
            @Override
            public final void migrate(SupportSQLiteDatabase database) {
                // Creates the target table if it is absent, then copies the rows, then drops the
                // legacy table; ids are not copied, so every moved row gets a new autoincrement
                // id.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS speed_test "
                                + "('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                + "'name' TEXT, "
                                + "'time' INTEGER NOT NULL, "
                                + "'latitude' REAL NOT NULL, "
                                + "'longitude' REAL NOT NULL, "
                                + "'connection_type' INTEGER NOT NULL, "
                                + "'network_name' TEXT, "
                                + "'network_name_sim' TEXT, "
                                + "'latency' INTEGER NOT NULL, "
                                + "'download_speed' INTEGER NOT NULL, "
                                + "'upload_speed' INTEGER NOT NULL, "
                                + "'public_ip' TEXT, "
                                + "'internal_ip' TEXT, "
                                + "'ssid' TEXT, "
                                + "'app_performance' TEXT)");

                // The name is the user-chosen name when it is non-empty, otherwise Mobile for
                // connection type 0, otherwise the SSID or an empty string. Latency is the
                // smallest of the five median columns, and upload speed is the trimmed value for
                // monitor type 1, otherwise the buffered trimmed value. The internal address reads
                // the integer lowest byte first: 0x0100A8C0 becomes 192.168.0.1.
                database.execSQL(
                        "INSERT INTO speed_test "
                                + "(name, "
                                + "time, "
                                + "latitude, "
                                + "longitude, "
                                + "connection_type, "
                                + "network_name, "
                                + "network_name_sim, "
                                + "latency, "
                                + "download_speed, "
                                + "upload_speed, "
                                + "public_ip, "
                                + "internal_ip, "
                                + "ssid, "
                                + "app_performance) "
                                + "SELECT "
                                + "CASE WHEN ifnull(KEY_USER_CHOSEN_NAME, '') <> '' "
                                + "THEN KEY_USER_CHOSEN_NAME "
                                + "ELSE (CASE NETWORK_CONNECTION_TYPE WHEN 0 THEN 'Mobile' ELSE ifnull(WF_SSID,'') END) END, "
                                + "TIME, LATITUDE, "
                                + "LONGITUDE, "
                                + "NETWORK_CONNECTION_TYPE, "
                                + "NETWORK_NAME, "
                                + "NETWORK_NAME_SIM, "
                                + "MIN(SP_HTTP_LAT_0_MEDIAN, "
                                + "SP_HTTP_LAT_1_MEDIAN, "
                                + "SP_HTTP_LAT_2_MEDIAN, "
                                + "SP_HTTP_LAT_3_MEDIAN, "
                                + "SP_HTTP_LAT_4_MEDIAN), "
                                + "SP_DL_SPEED_TRIMMED , "
                                + "CASE "
                                + "SP_UL_MONITOR_TYPE "
                                + "WHEN 1 THEN SP_UL_SPEED_TRIMMED "
                                + "ELSE SP_UL_SPEED_TRIMMED_BUFF END, "
                                + "PUBLIC_IP, "
                                + "(WF_IP & 255) || '.' || ((WF_IP >> 8) & 255) ||'.' || ((WF_IP >> 16) & 255) || '.' || (WF_IP >> 24 & 255), "
                                + "WF_SSID, "
                                + "KEY_APP_PERFORMANCE "
                                + "FROM speed");
                // Runs only after the copy; an exception from the insert stops the migration
                // before this drop.
                database.execSQL("DROP TABLE IF EXISTS speed");
            }
        };
    }

    /**
     * Always asks for the database named speed_frontend.
     */
    public static SpeedTestDatabase getInstance(final Context context) {
        return getDatabase(context, "speed_frontend");
    }

    public abstract SpeedTestDao speedTestDao();

    /**
     * The migrations are built during class initialization, before any call to getDatabase can
     * hand them to the builder.
     */
    static final Migration MIGRATION_3021000 = createMigration(3021000);

    static final Migration MIGRATION_3022000 = createMigration(3022000);

    static final Migration MIGRATION_3024000 = createMigration(3024000);

    static final Migration MIGRATION_3025000 = createMigration(3025000);

    static final Migration MIGRATION_3027000 = createMigration(3027000);

    static final Migration MIGRATION_3029000 = createMigration(3029000);

    static final Migration MIGRATION_3030000 = createMigration(3030000);

    static final Migration MIGRATION_3031000 = createMigration(3031000);

    static final Migration MIGRATION_3033000 = createMigration(3033000);

    static final Migration MIGRATION_3035000 = createMigration(3035000);
}
