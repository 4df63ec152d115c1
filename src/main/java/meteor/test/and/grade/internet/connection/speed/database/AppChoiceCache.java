/*
 * Keeps an ordered list of chosen app names in a small SQLite table and mirrors it in memory for
 * quick membership checks. Every public entry point first runs ensureInitialized. On its first
 * call that method builds the single instance, opens the shared static database and numbers rows
 * that carry no order. On the first use recorded in preferences it seeds the table from installed
 * configured apps or fixed defaults, and it then reloads the in-memory list sorted by order.
 * saveAll replaces the whole table from an array of statuses, while getOrder and contains read
 * back one name's position or presence.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.result.AppPerformanceStatus;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfig;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfigLoader;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

public class AppChoiceCache {

    /**
     * Created once under the class lock; it holds the in-memory list and the cached first-use
     * flag, while helper and database are static and shared by every call.
     */
    private static AppChoiceCache instance = null;

    /**
     * Fallback names, and also the size of the seeded list: seeding picks at most this many
     * entries, three here.
     */
    private static final String[] DEFAULT_APPS = {"Youtube", "Facebook", "WhatsApp"};

    /**
     * Assigned in the private constructor, so it is set only once the instance exists;
     * ensureInitialized creates the instance before it touches the helper.
     */
    private static AppChoiceCacheHelper helper;
    /**
     * Opened lazily by ensureInitialized and used as the lock object for reads and writes; a null
     * value is what triggers the open-and-renumber pass.
     */
    private static SQLiteDatabase database;

    /**
     * Null until read from preferences, where a missing key counts as true; it is a Boolean so the
     * preferences are read only once per instance.
     */
    private Boolean firstUse;
    /**
     * Names in ascending stored order; loadNames replaces its contents wholesale, so entries added
     * directly to it last only until the next reload.
     */
    private List<String> appNames = new ArrayList<>();

    private AppChoiceCache() {
        helper = new AppChoiceCacheHelper(Application.getContext());
    }

    /**
     * The outer test skips the lock once both instance and database exist, and each is checked
     * again inside because another thread may have set it in the meantime.
     */
    private static void ensureInitialized() {
        if (instance == null || database == null) {
            synchronized (AppChoiceCache.class) {
                if (instance == null) {
                    instance = new AppChoiceCache();
                }

                if (database == null) {
                    database = helper.getWritableDatabase();
                    List<String> dbAppNames = new ArrayList<>();
                    synchronized (database) {
                        int zeroOrdersAmount = 0;
                        // Reads the first column as the name and the second as the order, and sums
                        // the orders to tell whether any row was ever numbered.
                        Cursor cursor = database.rawQuery("select * from app_choice_cache", null);
                        try {
                            if (cursor.moveToFirst()) {
                                do {
                                    dbAppNames.add(cursor.getString(0));
                                    zeroOrdersAmount += cursor.getInt(1);
                                } while (cursor.moveToNext());

                                // No order stored yet: number the rows in their current order.
                                if (zeroOrdersAmount == 0) {
                                    // For three rows A, B and C all stored with order 0 the sum is
                                    // 0, so they become A=0, B=1 and C=2; a single row with order
                                    // 0 is rewritten to 0 unchanged.
                                    int order = 0;
                                    for (String name : dbAppNames) {
                                        String updatePart =
                                                "update app_choice_cache set "
                                                        + AppChoiceColumn.KEY_ORDER.name()
                                                        + "=?"
                                                        + " where "
                                                        + AppChoiceColumn.KEY_NAME.name()
                                                        + "=?";
                                        // Order and name are bound as parameters rather than
                                        // joined into the SQL text, so names containing quotes
                                        // need no escaping.
                                        database.execSQL(
                                                updatePart,
                                                new Object[] {String.valueOf(order), String.valueOf(name)});
                                        order++;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // A read or update failure is only logged; the database is already
                            // assigned, so the later steps still run.
                            ErrorLogger.logException(ex);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            }
        }

        // A missing preference counts as first use, so a fresh install seeds the table.
        if (instance.firstUse == null) {
            instance.firstUse =
                    AppPreferences.getPreferences()
                            .getBoolean("app_choice_cache_first_use", true);
        }

        if (instance.firstUse) {
            // Empties the table before seeding so rows left from an earlier install do not mix
            // with the defaults.
            clearCache();

            instance.appNames = buildDefaultNames();
            instance.saveNames();

            // commit writes synchronously, so the flag is stored before this method goes on and a
            // restart right after does not seed again.
            AppPreferences.getPreferences()
                    .edit()
                    .putBoolean("app_choice_cache_first_use", false)
                    .commit();

            instance.firstUse = false;
        } else {
            instance.loadNames();
        }

        // This runs after the branch above as well; loadNames replaces the list, so the names are
        // those stored.
        instance.loadNames();
    }

    /**
     * Rebuilds appNames from the table sorted by the order column; if the query itself fails the
     * old list is kept, and a failure while reading rows leaves it partly filled, with the error
     * only logged.
     */
    private void loadNames() {
        synchronized (database) {
            Cursor cursor = null;
            try {
                cursor =
                        database.rawQuery(
                                "select * from app_choice_cache order by "
                                        + AppChoiceColumn.KEY_ORDER.name(),
                                null);
                appNames.clear();
                if (cursor.moveToFirst()) {
                    do {
                        appNames.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } catch (SQLiteCantOpenDatabaseException e) {
                ErrorLogger.logException(e);
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Runs the full initialization, including a fresh reload of the names, on every call and not
     * just the first.
     */
    public static AppChoiceCache getInstance() {
        ensureInitialized();
        return instance;
    }

    /**
     * Returns the stored order of the first row with exactly this name, or -1 when no row matches
     * or the read fails; a null name is looked up as the text "null".
     */
    public static int getOrder(String name) {
        ensureInitialized();

        int order = -1;

        String queryText =
                "select "
                        + AppChoiceColumn.KEY_ORDER.name()
                        + " from app_choice_cache where "
                        + AppChoiceColumn.KEY_NAME.name()
                        + "=? limit 1";

        Cursor cursor = database.rawQuery(queryText, new String[] {String.valueOf(name)});

        try {
            if (cursor.moveToFirst()) {
                order = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return order;
    }

    /**
     * Replaces the stored list with the apps of the given statuses; a null array changes nothing,
     * while an empty array leaves the table empty.
     */
    public static void saveAll(AppPerformanceStatus[] statuses) {
        if (statuses == null) {
            return;
        }

        // Wipes the table first, so the stored order is exactly the non-null statuses in array
        // order; the database is opened before that.
        ensureInitialized();
        clearCache();

        // Counts only stored entries, so null slots leave no gaps: for [A, null, B] the rows are
        // A=0 and B=1.
        int order = 0;
        for (int i = 0; i < statuses.length; i++) {
            if (statuses[i] != null) {
                String name = statuses[i].app.name;

                // getInstance reloads the list from the table, so it holds the names saved so far.
                getInstance().appNames.add(name);
                ContentValues values = new ContentValues();
                values.put(AppChoiceColumn.KEY_NAME.name(), name);
                values.put(AppChoiceColumn.KEY_ORDER.name(), order++);

                synchronized (database) {
                    getInstance();
                    // The name is unique and conflicts replace, so a repeated app keeps one row
                    // with its later order: [A, B, A] stores B=1 and A=2.
                    database.insertWithOnConflict(
                            "app_choice_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        }
    }

    /**
     * Deletes every row but leaves the in-memory list as it is; exceptions are logged, not thrown.
     */
    private static void clearCache() {
        try {
            synchronized (database) {
                if (database != null) {
                    database.execSQL("delete from app_choice_cache");
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    public static boolean contains(String appName) {
        // Reloads from the table first and then matches with String.equals, so the check is
        // case-sensitive and follows the stored rows.
        return getInstance().appNames.contains(appName);
    }

    /**
     * Writes appNames in list order with orders 0, 1, 2 and so on; existing rows are not deleted
     * here, so the first-use path clears the table before calling it.
     */
    private void saveNames() {
        int order = 0;
        for (String name : appNames) {
            ContentValues values = new ContentValues();
            values.put(AppChoiceColumn.KEY_NAME.name(), name);
            values.put(AppChoiceColumn.KEY_ORDER.name(), order++);
            synchronized (database) {
                if (database != null) {
                    database.insertWithOnConflict(
                            "app_choice_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        }
    }

    // Picks the configured apps found in the package list, topped up with the defaults.
    private static List<String> buildDefaultNames() {
        List<String> result = new ArrayList<>();
        // Configs are walked in the order the loader returns them, and those whose package is
        // among the launcher packages are kept until three are picked.
        List<AppConfig> configs = AppConfigLoader.getAppConfigs(Application.getContext());
        List<String> installedPackages = ViewUtils.getLauncherPackages();

        int addedCount = 0;

        for (AppConfig config : configs) {
            if (!installedPackages.contains(config.packageName)) {
                continue;
            }

            result.add(config.name);

            addedCount++;

            if (addedCount == DEFAULT_APPS.length) {
                break;
            }
        }

        // If only one configured app X is installed, the loop below adds Youtube and Facebook to
        // give [X, Youtube, Facebook]; if X is itself Youtube, it adds Facebook and WhatsApp
        // instead.
        if (addedCount < DEFAULT_APPS.length) {
            // Defaults are taken from the front, skipping any name already picked.
            for (int i = 0; i < DEFAULT_APPS.length && result.size() < DEFAULT_APPS.length; i++) {
                if (!result.contains(DEFAULT_APPS[i])) {
                    result.add(DEFAULT_APPS[i]);
                }
            }
        }

        return result;
    }

    /**
     * Column definitions for the table: each column reports its enum name as the column name, its
     * Java value type and a numeric code, and all of them are passed to DbUtils for the create and
     * alter statements.
     */
    public enum AppChoiceColumn implements ColumnDef {
        KEY_NAME(String.class, 1),
        KEY_ORDER(Integer.class, 2);

        final int id;
        final Class valueType;

        AppChoiceColumn(Class valueType, int id) {
            this.valueType = valueType;
            this.id = id;
        }

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final Class getTargetClass() {
            return valueType;
        }

        @Override
        public final int getCode() {
            return id;
        }

        /**
         * Delegates to DbUtils with every column in PLAIN mode; the parameter list puts the target
         * version before the source version.
         */
        public static List<String> migrationStatements(
                int toVersion, int fromVersion, String tableName) {
            return DbUtils.alterTableStatements(toVersion, fromVersion, tableName, values(), DbUtils.ColumnMode.PLAIN);
        }
    }

    /**
     * Opens a database file named like its table; at version 2 it creates the table on a fresh
     * install and runs the DbUtils alter statements when the stored version differs.
     */
    static final class AppChoiceCacheHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "app_choice_cache";
        private static final int DATABASE_VERSION = 2;

        AppChoiceCacheHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            String columnDefinitions = DbUtils.columnDefinitions(AppChoiceColumn.values(), DbUtils.ColumnMode.PLAIN);
            // The unique constraint on the name, with ON CONFLICT REPLACE, makes an insert of an
            // existing name replace that row rather than fail.
            String createQuery =
                    "create table "
                            + DATABASE_NAME
                            + " ("
                            + columnDefinitions
                            + ", UNIQUE("
                            + AppChoiceColumn.KEY_NAME
                            + ") ON CONFLICT REPLACE )";
            db.execSQL(createQuery);
        }

        @Override
        public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade runs the same statements as an upgrade, with the versions passed through
            // unchanged.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            List<String> statements =
                    AppChoiceColumn.migrationStatements(newVersion, oldVersion, DATABASE_NAME);

            for (String statement : statements) {
                db.execSQL(statement);
            }
        }
    }
}
