package meteor.test.and.grade.internet.connection.speed.database;

import android.content.Context;

import androidx.j.d;
import androidx.j.h;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SpeedTestDatabase_Impl extends SpeedTestDatabase {
    private volatile SpeedTestDao dao;

    @Override
    public final androidx.k.a.c b(androidx.j.a_2 config) {
        // The two hash strings passed below must match the identity hash written into
        // room_master_table, or opening reports a schema mismatch.
        h openCallback = new h(config, new h.a_2() {
            @Override
            public final void b(androidx.k.a.b_2 database) {
                // Column order here differs from the migration (network_name_sim before
                // network_name); validation compares by name, so both pass.
                database.c("CREATE TABLE IF NOT EXISTS `speed_test` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `time` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `connection_type` INTEGER NOT NULL, `network_name_sim` TEXT, `network_name` TEXT, `latency` INTEGER NOT NULL, `download_speed` INTEGER NOT NULL, `upload_speed` INTEGER NOT NULL, `public_ip` TEXT, `internal_ip` TEXT, `ssid` TEXT, `app_performance` TEXT)");
                database.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the schema identity hash; INSERT OR REPLACE keeps exactly one such
                // row.
                database.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ee4aeda39cf6ec4c4ee68cbabf03f8d7\")");
            }

            @Override
            public final void a(androidx.k.a.b_2 database) {
                database.c("DROP TABLE IF EXISTS `speed_test`");
            }

            @Override
            public final void c(androidx.k.a.b_2 database) {
                // The open database must be stored before the tracker is set up, because later
                // queries go through this field.
                SpeedTestDatabase_Impl.this.a = database;
                initInvalidationTracker(database);
                if (SpeedTestDatabase_Impl.this.f_3 != null) {
                    int size = SpeedTestDatabase_Impl.this.f_3.size();
                    for (int i = 0; i < size; i++) {
                        // Each element is fetched but nothing is called on it, so the loop has no
                        // effect beyond the list reads.
                        SpeedTestDatabase_Impl.this.f_3.get(i);
                    }
                }
            }

            @Override
            public final void a() {
                if (SpeedTestDatabase_Impl.this.f_3 != null) {
                    int size = SpeedTestDatabase_Impl.this.f_3.size();
                    for (int i = 0; i < size; i++) {
                        SpeedTestDatabase_Impl.this.f_3.get(i);
                    }
                }
            }

            @Override
            public final void d(androidx.k.a.b_2 database) {
                // The expected schema must match the table after migration exactly: name, type,
                // not-null flag and primary-key position per column.
                HashMap<String, androidx.j.b.a_2.a_3> columns = new HashMap<>(15);
                columns.put("id", new androidx.j.b.a_2.a_3("id", "INTEGER", true, 1));
                columns.put("name", new androidx.j.b.a_2.a_3("name", "TEXT", false, 0));
                columns.put("time", new androidx.j.b.a_2.a_3("time", "INTEGER", true, 0));
                columns.put("latitude", new androidx.j.b.a_2.a_3("latitude", "REAL", true, 0));
                columns.put("longitude", new androidx.j.b.a_2.a_3("longitude", "REAL", true, 0));
                columns.put("connection_type", new androidx.j.b.a_2.a_3("connection_type", "INTEGER", true, 0));
                columns.put("network_name_sim", new androidx.j.b.a_2.a_3("network_name_sim", "TEXT", false, 0));
                columns.put("network_name", new androidx.j.b.a_2.a_3("network_name", "TEXT", false, 0));
                columns.put("latency", new androidx.j.b.a_2.a_3("latency", "INTEGER", true, 0));
                columns.put("download_speed", new androidx.j.b.a_2.a_3("download_speed", "INTEGER", true, 0));
                columns.put("upload_speed", new androidx.j.b.a_2.a_3("upload_speed", "INTEGER", true, 0));
                columns.put("public_ip", new androidx.j.b.a_2.a_3("public_ip", "TEXT", false, 0));
                columns.put("internal_ip", new androidx.j.b.a_2.a_3("internal_ip", "TEXT", false, 0));
                columns.put("ssid", new androidx.j.b.a_2.a_3("ssid", "TEXT", false, 0));
                columns.put("app_performance", new androidx.j.b.a_2.a_3("app_performance", "TEXT", false, 0));
                HashSet<androidx.j.b.a_2.b_2> foreignKeys = new HashSet<>(0);
                HashSet<androidx.j.b.a_2.d> indices = new HashSet<>(0);
                androidx.j.b.a_2 expected = new androidx.j.b.a_2("speed_test", columns, foreignKeys, indices);
                Map<String, androidx.j.b.a_2.a_3> existingColumns = androidx.j.b.a_2.b(database, "speed_test");
                Set<androidx.j.b.a_2.b_2> existingForeignKeys = androidx.j.b.a_2.a(database, "speed_test");
                Set<androidx.j.b.a_2.d> existingIndices = androidx.j.b.a_2.c(database, "speed_test");
                androidx.j.b.a_2 existing = new androidx.j.b.a_2("speed_test", existingColumns, existingForeignKeys, existingIndices);
                // A mismatch aborts opening with both schemas in the message rather than running
                // against a wrong table.
                if (!expected.equals(existing)) {
                    StringBuilder sb = new StringBuilder("Migration didn't properly handle speed_test(meteor.test.and.grade.internet.connection.speed.dataobjects.SpeedTestResult).\n");
                    sb.append(" Expected:\n");
                    sb.append(expected);
                    sb.append("\n Found:\n");
                    sb.append(existing);
                    throw new IllegalStateException(sb.toString());
                }
            }
        }, "ee4aeda39cf6ec4c4ee68cbabf03f8d7", "b8e8e260ea4a1bc68168351be157a41f");
        Context context = config.b;
        androidx.k.a.c.b_2.a_2 builder = new androidx.k.a.c.b_2.a_2(context);
        builder.b = config.c;
        builder.c = openCallback;
        if (builder.c != null) {
            if (builder.a != null) {
                // Only reached when both callback and context are non-null; the checks are ordered
                // callback first, then context.
                return config.a.a(new androidx.k.a.c.b_2(builder.a, builder.b, builder.c));
            }
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        throw new IllegalArgumentException("Must set a callback to create the configuration.");
    }

    @Override
    public final d a() {
        return new d(this, "speed_test");
    }

    @Override
    public final SpeedTestDao speedTestDao() {
        SpeedTestDao speedTestDao;
        // Double-checked lazy creation; the volatile field makes the published DAO visible to
        // other threads without locking.
        if (this.dao != null) {
            return this.dao;
        }
        synchronized (this) {
            if (this.dao == null) {
                this.dao = new SpeedTestDao2(this);
            }
            speedTestDao = this.dao;
        }
        return speedTestDao;
    }

    // Sets up the temp table used to track table changes, once per tracker.
    private void initInvalidationTracker(androidx.k.a.b_2 database) {
        d tracker = this.d;
        synchronized (tracker) {
            // The flag makes this a one-time setup per tracker even if the open callback runs
            // again.
            if (tracker.g) {
                return;
            }
            database.a();
            try {
                database.c("PRAGMA temp_store = MEMORY;");
                database.c("PRAGMA recursive_triggers='ON';");
                database.c("CREATE TEMP TABLE room_table_modification_log(version INTEGER PRIMARY KEY AUTOINCREMENT, table_id INTEGER)");
                database.c();
            } finally {
                database.b();
            }
            tracker.a(database);
            // The prepared cleanup keeps only the newest log version for each table_id.
            tracker.h = database.a("DELETE FROM room_table_modification_log WHERE version NOT IN( SELECT MAX(version) FROM room_table_modification_log GROUP BY table_id)");
            tracker.g = true;
        }
    }
}
