/*
 * Stores, updates and reads speed test records in a speed_test table through Room's low-level API,
 * mapping each of the fifteen columns to a field of SpeedTestResult. The constructor builds four
 * reusable statement holders tied to one database: an insertion adapter, a deletion adapter keyed
 * by id, and two shared UPDATE statements. Every write begins a transaction, marks it successful
 * only after its statement returns, and ends it in a finally block. Reads acquire a
 * RoomSQLiteQuery, run it, then close the cursor and release the query in a finally block.
 * Single-row reads can return null, and the scalar reads fall back to 0.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import android.database.Cursor;

import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SpeedTestDao with fixed SQL against one RoomDatabase; its only state is the five
 * final fields set once in the constructor.
 */
public final class SpeedTestDao_Impl implements SpeedTestDao {

  /**
   * Database that every statement and query in this class runs on, and whose transactions wrap
   * each write method.
   */
  private final androidx.room.RoomDatabase database;

  /**
   * Builds and binds the INSERT for a whole SpeedTestResult; only insert uses it.
   */
  private final androidx.room.EntityInsertionAdapter insertAdapter;

  /**
   * Deletes by id alone; no other field of the passed entity is read.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter deleteAdapter;

  /**
   * Shared UPDATE for the name column: acquire hands out a compiled statement and release returns
   * it for reuse, so each acquire must be paired with a release, as updateName does in its finally
   * block.
   */
  private final androidx.room.SharedSQLiteStatement updateNameStatement;

  /**
   * Shared UPDATE for the app_performance column, acquired and released the same way by
   * updateAppsPerformance.
   */
  private final androidx.room.SharedSQLiteStatement updatePerformanceStatement;

  /**
   * No SQL runs here; each holder only supplies its query text and, for the adapters, a bind step,
   * which run when a DAO method uses them.
   */
  public SpeedTestDao_Impl(final androidx.room.RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new androidx.room.EntityInsertionAdapter(database) {

      @Override
      public final String createQuery() {
        // nullif(?, 0) lets SQLite assign the id when the entity has none yet
        return "INSERT OR ABORT INTO `speed_test`(`id`,`name`,`time`,`latitude`,`longitude`,`connection_type`,`network_name_sim`,`network_name`,`latency`,`download_speed`,`upload_speed`,`public_ip`,`internal_ip`,`ssid`,`app_performance`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public final void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Object value) {
        // The cast expects every value handed to this adapter to be a SpeedTestResult; anything
        // else throws ClassCastException before any binding.
        SpeedTestResult entity = (SpeedTestResult) value;
        // Index 1 feeds the nullif placeholder, so an id of 0 becomes NULL: a new entity with id 0
        // gets a fresh id, while one with id 7 is inserted with id 7.
        stmt.bindLong(1, entity.id);
        // Each nullable string is bound with bindNull when null, because bindString does not take
        // null; the primitive fields always get a value.
        if (entity.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.name);
        }
        // Positions 2 to 15 must follow the column list in createQuery one for one; reordering
        // either side alone writes values into the wrong columns.
        stmt.bindLong(3, entity.timeMillis);
        stmt.bindDouble(4, entity.latitude);
        stmt.bindDouble(5, entity.longitude);
        stmt.bindLong(6, entity.networkConnectionType);
        if (entity.simNetworkName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.simNetworkName);
        }
        if (entity.networkOperator == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, entity.networkOperator);
        }
        stmt.bindLong(9, entity.minMedianLatency);
        stmt.bindLong(10, entity.downloadSpeedTrimmed);
        stmt.bindLong(11, entity.uploadSpeedTrimmed);
        if (entity.publicIp == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.publicIp);
        }
        if (entity.internalIp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.internalIp);
        }
        if (entity.ssid == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, entity.ssid);
        }
        if (entity.appsPerformanceJson == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, entity.appsPerformanceJson);
        }
      }
    };
    this.deleteAdapter = new androidx.room.EntityDeletionOrUpdateAdapter(database) {

      @Override
      public final String createQuery() {
        // One placeholder, filled from the entity id in bind below.
        return "DELETE FROM `speed_test` WHERE `id` = ?";
      }

      @Override
      public final void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Object value) {
        // Because only the id is read, an object with just its id set is enough to delete the
        // matching row.
        stmt.bindLong(1, ((SpeedTestResult) value).id);
      }
    };
    this.updateNameStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public final String createQuery() {
        // Placeholder 1 is the new name and placeholder 2 the id, matching the bind order in
        // updateName.
        final String _query = "UPDATE speed_test SET name= ? WHERE id= ?";
        return _query;
      }
    };
    this.updatePerformanceStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public final String createQuery() {
        // Placeholder 1 is the JSON text and placeholder 2 the id, matching the bind order in
        // updateAppsPerformance.
        final String _query = "UPDATE speed_test SET app_performance= ? WHERE id= ?";
        return _query;
      }
    };
  }

  @Override
  public final long insert(SpeedTestResult speedTestResults) {
    // endTransaction sits in finally so it runs on every path. setTransactionSuccessful is reached
    // only after the adapter call
    // returns, so an exception skips it.
    this.database.beginTransaction();
    try {
      // The returned value is the SQLite row id of the new row; because of OR ABORT, a constraint
      // conflict throws instead of replacing a row, and the transaction is rolled back when it
      // ends unmarked.
      long _result = insertAdapter.insertAndReturnId(speedTestResults);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Removes the row whose id equals the entity's id and returns how many rows were removed.
   */
  @Override
  public final int delete(SpeedTestResult speedTestResults) {
    int _total = 0;
    this.database.beginTransaction();
    try {
      // handle returns the count of deleted rows, so the result is 0 when no row has that id.
      _total += deleteAdapter.handle(speedTestResults);
      this.database.setTransactionSuccessful();
      return _total;
    } finally {
      this.database.endTransaction();
    }
  }

  /** Sets the name of the test with the given id and returns the number of updated rows. */
  @Override
  public final int updateName(int id, String name) {
    // The statement taken here is released in the finally block, after endTransaction,
    // even when the update throws.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = this.updateNameStatement.acquire();
    this.database.beginTransaction();
    try {
      // A null name is stored as SQL NULL rather than rejected.
      if (name == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, name);
      }
      // The id is bound as a long into placeholder 2 of the WHERE clause.
      _stmt.bindLong(2, id);
      // executeUpdateDelete returns the number of changed rows, so an id with no row yields 0 and
      // nothing is written.
      final int _result = _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
      this.updateNameStatement.release(_stmt);
    }
  }

  /** Sets the app performance value of the test with the given id. */
  @Override
  public final void updateAppsPerformance(int id, String appsPerformanceJson) {
    // The statement is released in finally after endTransaction, so it is returned whether or not
    // execution succeeds.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = this.updatePerformanceStatement.acquire();
    this.database.beginTransaction();
    try {
      // A null argument clears the column to SQL NULL.
      if (appsPerformanceJson == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, appsPerformanceJson);
      }
      _stmt.bindLong(2, id);
      // The changed-row count is discarded, so an id with no row changes nothing and the caller
      // gets no sign of it.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.updatePerformanceStatement.release(_stmt);
    }
  }

  /**
   * Reads the row with the given id, or returns null if there is none; reads run outside any
   * explicit transaction.
   */
  @Override
  public final SpeedTestResult getById(int id) {
    // IN with a single bound value works as an equality test on id.
    final String _sql = "SELECT * FROM speed_test WHERE id IN (?)";
    // The second argument is the placeholder count and must match the single bindLong below.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = this.database.query(_statement);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter; a missing
      // column throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfConnectionType = _cursor.getColumnIndexOrThrow("connection_type");
      final int _cursorIndexOfNetworkNameSim = _cursor.getColumnIndexOrThrow("network_name_sim");
      final int _cursorIndexOfNetworkName = _cursor.getColumnIndexOrThrow("network_name");
      final int _cursorIndexOfLatency = _cursor.getColumnIndexOrThrow("latency");
      final int _cursorIndexOfDownloadSpeed = _cursor.getColumnIndexOrThrow("download_speed");
      final int _cursorIndexOfUploadSpeed = _cursor.getColumnIndexOrThrow("upload_speed");
      final int _cursorIndexOfPublicIp = _cursor.getColumnIndexOrThrow("public_ip");
      final int _cursorIndexOfInternalIp = _cursor.getColumnIndexOrThrow("internal_ip");
      final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
      final int _cursorIndexOfAppPerformance = _cursor.getColumnIndexOrThrow("app_performance");
      final SpeedTestResult _result;
      // Only the first row is mapped; when no row has the id, moveToFirst fails and null is
      // returned.
      if(_cursor.moveToFirst()) {
        _result = new SpeedTestResult();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.timeMillis = _cursor.getLong(_cursorIndexOfTime);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.networkConnectionType = _cursor.getInt(_cursorIndexOfConnectionType);
        _result.simNetworkName = _cursor.getString(_cursorIndexOfNetworkNameSim);
        _result.networkOperator = _cursor.getString(_cursorIndexOfNetworkName);
        _result.minMedianLatency = _cursor.getLong(_cursorIndexOfLatency);
        _result.downloadSpeedTrimmed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
        _result.uploadSpeedTrimmed = _cursor.getLong(_cursorIndexOfUploadSpeed);
        _result.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
        _result.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
        _result.ssid = _cursor.getString(_cursorIndexOfSsid);
        _result.appsPerformanceJson = _cursor.getString(_cursorIndexOfAppPerformance);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released, and both steps run even if
      // reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the row with the largest id, or null when the table is empty.
   */
  @Override
  public final SpeedTestResult getLatest() {
    // On an empty table max(id) is NULL, the comparison matches no row and null comes back;
    // otherwise this picks the largest id, which need not hold the largest time.
    final String _sql = "SELECT * FROM speed_test WHERE id= (SELECT max(id) FROM speed_test)";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = this.database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfConnectionType = _cursor.getColumnIndexOrThrow("connection_type");
      final int _cursorIndexOfNetworkNameSim = _cursor.getColumnIndexOrThrow("network_name_sim");
      final int _cursorIndexOfNetworkName = _cursor.getColumnIndexOrThrow("network_name");
      final int _cursorIndexOfLatency = _cursor.getColumnIndexOrThrow("latency");
      final int _cursorIndexOfDownloadSpeed = _cursor.getColumnIndexOrThrow("download_speed");
      final int _cursorIndexOfUploadSpeed = _cursor.getColumnIndexOrThrow("upload_speed");
      final int _cursorIndexOfPublicIp = _cursor.getColumnIndexOrThrow("public_ip");
      final int _cursorIndexOfInternalIp = _cursor.getColumnIndexOrThrow("internal_ip");
      final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
      final int _cursorIndexOfAppPerformance = _cursor.getColumnIndexOrThrow("app_performance");
      final SpeedTestResult _result;
      // Same field-by-field mapping as getById; a change to the columns must be made in every read
      // method.
      if(_cursor.moveToFirst()) {
        _result = new SpeedTestResult();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.timeMillis = _cursor.getLong(_cursorIndexOfTime);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.networkConnectionType = _cursor.getInt(_cursorIndexOfConnectionType);
        _result.simNetworkName = _cursor.getString(_cursorIndexOfNetworkNameSim);
        _result.networkOperator = _cursor.getString(_cursorIndexOfNetworkName);
        _result.minMedianLatency = _cursor.getLong(_cursorIndexOfLatency);
        _result.downloadSpeedTrimmed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
        _result.uploadSpeedTrimmed = _cursor.getLong(_cursorIndexOfUploadSpeed);
        _result.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
        _result.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
        _result.ssid = _cursor.getString(_cursorIndexOfSsid);
        _result.appsPerformanceJson = _cursor.getString(_cursorIndexOfAppPerformance);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /** Returns the test with the highest combined download and upload speed. */
  @Override
  public final SpeedTestResult getFastest() {
    // With a single max aggregate, SQLite fills the bare columns of SELECT * from the row that
    // gave the maximum, so this yields one whole record: for rows with speeds 10 plus 5 and 8 plus
    // 9, the second wins with 17 over 15. When two rows tie, one of them is returned. The extra
    // aggregate column is in the cursor but never read.
    final String _sql = "SELECT *, max(download_speed + upload_speed) FROM speed_test";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = this.database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfConnectionType = _cursor.getColumnIndexOrThrow("connection_type");
      final int _cursorIndexOfNetworkNameSim = _cursor.getColumnIndexOrThrow("network_name_sim");
      final int _cursorIndexOfNetworkName = _cursor.getColumnIndexOrThrow("network_name");
      final int _cursorIndexOfLatency = _cursor.getColumnIndexOrThrow("latency");
      final int _cursorIndexOfDownloadSpeed = _cursor.getColumnIndexOrThrow("download_speed");
      final int _cursorIndexOfUploadSpeed = _cursor.getColumnIndexOrThrow("upload_speed");
      final int _cursorIndexOfPublicIp = _cursor.getColumnIndexOrThrow("public_ip");
      final int _cursorIndexOfInternalIp = _cursor.getColumnIndexOrThrow("internal_ip");
      final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
      final int _cursorIndexOfAppPerformance = _cursor.getColumnIndexOrThrow("app_performance");
      final SpeedTestResult _result;
      // An aggregate query returns a row even on an empty table, with every column NULL, so this
      // branch is taken then as well.
      if(_cursor.moveToFirst()) {
        _result = new SpeedTestResult();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.timeMillis = _cursor.getLong(_cursorIndexOfTime);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.networkConnectionType = _cursor.getInt(_cursorIndexOfConnectionType);
        _result.simNetworkName = _cursor.getString(_cursorIndexOfNetworkNameSim);
        _result.networkOperator = _cursor.getString(_cursorIndexOfNetworkName);
        _result.minMedianLatency = _cursor.getLong(_cursorIndexOfLatency);
        _result.downloadSpeedTrimmed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
        _result.uploadSpeedTrimmed = _cursor.getLong(_cursorIndexOfUploadSpeed);
        _result.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
        _result.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
        _result.ssid = _cursor.getString(_cursorIndexOfSsid);
        _result.appsPerformanceJson = _cursor.getString(_cursorIndexOfAppPerformance);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /** Returns the test with the lowest combined download and upload speed. */
  @Override
  public final SpeedTestResult getSlowest() {
    // Same bare-column rule with min: for rows with speeds 10 plus 5 and 8 plus 9, the first is
    // returned, since 15 is below 17.
    final String _sql = "SELECT *, min(download_speed + upload_speed) FROM speed_test";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = this.database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfConnectionType = _cursor.getColumnIndexOrThrow("connection_type");
      final int _cursorIndexOfNetworkNameSim = _cursor.getColumnIndexOrThrow("network_name_sim");
      final int _cursorIndexOfNetworkName = _cursor.getColumnIndexOrThrow("network_name");
      final int _cursorIndexOfLatency = _cursor.getColumnIndexOrThrow("latency");
      final int _cursorIndexOfDownloadSpeed = _cursor.getColumnIndexOrThrow("download_speed");
      final int _cursorIndexOfUploadSpeed = _cursor.getColumnIndexOrThrow("upload_speed");
      final int _cursorIndexOfPublicIp = _cursor.getColumnIndexOrThrow("public_ip");
      final int _cursorIndexOfInternalIp = _cursor.getColumnIndexOrThrow("internal_ip");
      final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
      final int _cursorIndexOfAppPerformance = _cursor.getColumnIndexOrThrow("app_performance");
      final SpeedTestResult _result;
      if(_cursor.moveToFirst()) {
        _result = new SpeedTestResult();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.timeMillis = _cursor.getLong(_cursorIndexOfTime);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.networkConnectionType = _cursor.getInt(_cursorIndexOfConnectionType);
        _result.simNetworkName = _cursor.getString(_cursorIndexOfNetworkNameSim);
        _result.networkOperator = _cursor.getString(_cursorIndexOfNetworkName);
        _result.minMedianLatency = _cursor.getLong(_cursorIndexOfLatency);
        _result.downloadSpeedTrimmed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
        _result.uploadSpeedTrimmed = _cursor.getLong(_cursorIndexOfUploadSpeed);
        _result.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
        _result.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
        _result.ssid = _cursor.getString(_cursorIndexOfSsid);
        _result.appsPerformanceJson = _cursor.getString(_cursorIndexOfAppPerformance);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row stored strictly after the given time, newest id first.
   */
  @Override
  public final List<SpeedTestResult> getSince(long time) {
    // The comparison is strict, so a row whose time equals the argument is excluded; ORDER BY id
    // DESC puts the highest id first.
    final String _sql = "SELECT * FROM speed_test WHERE time > ? ORDER BY id DESC";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, time);
    final Cursor _cursor = this.database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfConnectionType = _cursor.getColumnIndexOrThrow("connection_type");
      final int _cursorIndexOfNetworkNameSim = _cursor.getColumnIndexOrThrow("network_name_sim");
      final int _cursorIndexOfNetworkName = _cursor.getColumnIndexOrThrow("network_name");
      final int _cursorIndexOfLatency = _cursor.getColumnIndexOrThrow("latency");
      final int _cursorIndexOfDownloadSpeed = _cursor.getColumnIndexOrThrow("download_speed");
      final int _cursorIndexOfUploadSpeed = _cursor.getColumnIndexOrThrow("upload_speed");
      final int _cursorIndexOfPublicIp = _cursor.getColumnIndexOrThrow("public_ip");
      final int _cursorIndexOfInternalIp = _cursor.getColumnIndexOrThrow("internal_ip");
      final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
      final int _cursorIndexOfAppPerformance = _cursor.getColumnIndexOrThrow("app_performance");
      // The list is presized by the row count; when no row matches, an empty list is returned,
      // never null.
      final List<SpeedTestResult> _result = new ArrayList<SpeedTestResult>(_cursor.getCount());
      // A fresh cursor sits before the first row, so moveToNext visits every row, the first
      // included.
      while(_cursor.moveToNext()) {
        final SpeedTestResult _item;
        _item = new SpeedTestResult();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.timeMillis = _cursor.getLong(_cursorIndexOfTime);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.networkConnectionType = _cursor.getInt(_cursorIndexOfConnectionType);
        _item.simNetworkName = _cursor.getString(_cursorIndexOfNetworkNameSim);
        _item.networkOperator = _cursor.getString(_cursorIndexOfNetworkName);
        _item.minMedianLatency = _cursor.getLong(_cursorIndexOfLatency);
        _item.downloadSpeedTrimmed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
        _item.uploadSpeedTrimmed = _cursor.getLong(_cursorIndexOfUploadSpeed);
        _item.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
        _item.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
        _item.ssid = _cursor.getString(_cursorIndexOfSsid);
        _item.appsPerformanceJson = _cursor.getString(_cursorIndexOfAppPerformance);
        // Each row gets its own new SpeedTestResult, so list entries share no object.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the number of rows in speed_test.
   */
  @Override
  public final long getCount() {
    // count(*) yields one row even on an empty table, so the else branch guards only an empty
    // cursor.
    final String _sql = "SELECT count(*) FROM speed_test";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = this.database.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        // Index 0 is read because the query has one unnamed column.
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /** Counts the distinct places tests were run at, on a grid of 1/50 degree. */
  @Override
  public final long getPlaceCount() {
    // Each coordinate is scaled by 50 and truncated to an integer, and each distinct pair is one
    // place: latitudes 52.361 and 52.379 give 2618.05 and 2618.95, both truncating to 2618, so
    // they share a cell, while 52.381 gives 2619 and is a new cell. Truncation goes toward zero,
    // so latitudes -0.01 and 0.01 both map to cell 0.
    final String _sql = "SELECT count(*) FROM (select cast(latitude * 50 as integer), cast(longitude * 50 as integer) FROM speed_test GROUP BY 1,2)";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = this.database.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        // The outer count reads how many groups the inner GROUP BY produced.
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /** Returns the time of the first stored test, or 0 if there is none. */
  @Override
  public final long getFirstTime() {
    // An empty table returns no row, which sends the code to the else branch.
    final String _sql = "SELECT time FROM speed_test LIMIT 1";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = this.database.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        // 0 stands for no stored test, as the method comment states.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /** Counts the tests whose connection type is 0. */
  @Override
  public final long getMobileCount() {
    // Compares against the literal 0, so it counts rows whose networkConnectionType was bound as 0
    // by the insert adapter.
    final String _sql = "SELECT count(*) FROM speed_test WHERE connection_type=0";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = this.database.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        // count(*) is never NULL, so the value read is 0 or more.
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
