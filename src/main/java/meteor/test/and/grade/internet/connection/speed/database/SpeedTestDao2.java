package meteor.test.and.grade.internet.connection.speed.database;

import android.database.Cursor;

import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style data access for the `speed_test` table. Every query builds its result from one fixed
 * set of fifteen columns, so a column added to the table has to be added to the insert, to each
 * column lookup block and to each copy block.
 */
public final class SpeedTestDao2 implements SpeedTestDao {

  private final androidx.j.f database;

  private final androidx.j.c insertAdapter;

  private final androidx.j.b_2 deleteAdapter;

  private final androidx.j.j updateNameStatement;

  private final androidx.j.j updatePerformanceStatement;

  public SpeedTestDao2(final androidx.j.f database) {
    this.database = database;
    this.insertAdapter = new androidx.j.c(database) {

      @Override
      public final String a() {
        // nullif(?, 0) lets SQLite assign the id when the entity has none yet
        return "INSERT OR ABORT INTO `speed_test`(`id`,`name`,`time`,`latitude`,`longitude`,`connection_type`,`network_name_sim`,`network_name`,`latency`,`download_speed`,`upload_speed`,`public_ip`,`internal_ip`,`ssid`,`app_performance`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public final void a(androidx.k.a.f stmt, Object value) {
        SpeedTestResult entity = (SpeedTestResult) value;
        // A new entity must keep id 0 here for the database to assign the key.
        stmt.a(1, entity.id);
        if (entity.name == null) {
          stmt.a(2);
        } else {
          stmt.a(2, entity.name);
        }
        stmt.a(3, entity.time);
        stmt.a(4, entity.latitude);
        stmt.a(5, entity.longitude);
        stmt.a(6, entity.connectionType);
        if (entity.networkNameSim == null) {
          stmt.a(7);
        } else {
          stmt.a(7, entity.networkNameSim);
        }
        if (entity.networkName == null) {
          stmt.a(8);
        } else {
          stmt.a(8, entity.networkName);
        }
        stmt.a(9, entity.latency);
        stmt.a(10, entity.downloadSpeed);
        stmt.a(11, entity.uploadSpeed);
        if (entity.publicIp == null) {
          stmt.a(12);
        } else {
          stmt.a(12, entity.publicIp);
        }
        if (entity.internalIp == null) {
          stmt.a(13);
        } else {
          stmt.a(13, entity.internalIp);
        }
        if (entity.ssid == null) {
          stmt.a(14);
        } else {
          stmt.a(14, entity.ssid);
        }
        if (entity.appPerformance == null) {
          stmt.a(15);
        } else {
          stmt.a(15, entity.appPerformance);
        }
      }
    };
    this.deleteAdapter = new androidx.j.b_2(database) {

      @Override
      public final String a() {
        return "DELETE FROM `speed_test` WHERE `id` = ?";
      }

      @Override
      public final void a(androidx.k.a.f stmt, Object value) {
        // Only the id is bound, so the delete matches on id alone. An entity whose id is not in
        // the table deletes 0 rows.
        stmt.a(1, ((SpeedTestResult) value).id);
      }
    };
    this.updateNameStatement = new androidx.j.j(database) {
      @Override
      public final String a() {
        final String _query = "UPDATE speed_test SET name= ? WHERE id= ?";
        return _query;
      }
    };
    this.updatePerformanceStatement = new androidx.j.j(database) {
      @Override
      public final String a() {
        final String _query = "UPDATE speed_test SET app_performance= ? WHERE id= ?";
        return _query;
      }
    };
  }

  @Override
  public final long insert(SpeedTestResult speedTestResults) {
    // d() sits in finally so it runs on every path. e() is reached only after the adapter call
    // returns, so an exception skips it.
    this.database.c();
    try {
      // Whatever the adapter call returns is passed straight to the caller.
      long _result = insertAdapter.a(speedTestResults);
      this.database.e();
      return _result;
    } finally {
      this.database.d();
    }
  }

  @Override
  public final int delete(SpeedTestResult speedTestResults) {
    int _total = 0;
    this.database.c();
    try {
      // The count is the adapter's return value, 0 when nothing matched.
      _total += deleteAdapter.a(speedTestResults);
      this.database.e();
      return _total;
    } finally {
      this.database.d();
    }
  }

  /** Sets the name of the test with the given id and returns the number of updated rows. */
  @Override
  public final int countByNameAndType(int id, String name) {
    // The statement taken here is handed back through a(_stmt) in the finally block, after d(),
    // even when the update throws.
    final androidx.k.a.f _stmt = this.updateNameStatement.b();
    this.database.c();
    try {
      // A null name is bound as SQL NULL, which clears the column.
      if (name == null) {
        _stmt.a(1);
      } else {
        _stmt.a(1, name);
      }
      _stmt.a(2, id);
      // The return value is the adapter's row count. It is 0 when no row has this id.
      final int _result = _stmt.a();
      this.database.e();
      return _result;
    } finally {
      this.database.d();
      this.updateNameStatement.a(_stmt);
    }
  }

  /** Sets the app performance value of the test with the given id. */
  @Override
  public final void updateName(int id, String name) {
    // The statement is handed back in finally after d(), so it is returned whether or not
    // execution succeeds.
    final androidx.k.a.f _stmt = this.updatePerformanceStatement.b();
    this.database.c();
    try {
      // The second argument is written into app_performance, and null stores SQL NULL.
      if (name == null) {
        _stmt.a(1);
      } else {
        _stmt.a(1, name);
      }
      _stmt.a(2, id);
      // The changed-row count is dropped, so the caller cannot tell whether the id existed.
      _stmt.a();
      this.database.e();
    } finally {
      this.database.d();
      this.updatePerformanceStatement.a(_stmt);
    }
  }

  @Override
  public final SpeedTestResult getById(int id) {
    // IN with a single bound value behaves like `id = ?`. No match returns null.
    final String _sql = "SELECT * FROM speed_test WHERE id IN (?)";
    final androidx.j.i _statement = androidx.j.i.a(_sql, 1);
    int _argIndex = 1;
    _statement.a(_argIndex, id);
    final Cursor _cursor = this.database.a(_statement);
    try {
      // getColumnIndexOrThrow throws if the column is missing. A schema change shows up here
      // before any row is read.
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
      // Only the first row is read. Because id is looked up directly, at most one row can match.
      if(_cursor.moveToFirst()) {
        _result = new SpeedTestResult();
        // Numeric getters return 0 for a NULL column, so NULL and 0 read back the same.
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.time = _cursor.getLong(_cursorIndexOfTime);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.connectionType = _cursor.getInt(_cursorIndexOfConnectionType);
        _result.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
        _result.networkName = _cursor.getString(_cursorIndexOfNetworkName);
        _result.latency = _cursor.getLong(_cursorIndexOfLatency);
        _result.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
        _result.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
        _result.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
        _result.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
        _result.ssid = _cursor.getString(_cursorIndexOfSsid);
        _result.appPerformance = _cursor.getString(_cursorIndexOfAppPerformance);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before a() is called on the query object, and both steps run even if
      // reading a row throws.
      _cursor.close();
      _statement.a();
    }
  }

  @Override
  public final SpeedTestResult getLatest() {
    // On an empty table the subquery yields NULL, `id = NULL` matches nothing, and the method
    // returns null.
    final String _sql = "SELECT * FROM speed_test WHERE id= (SELECT max(id) FROM speed_test)";
    final androidx.j.i _statement = androidx.j.i.a(_sql, 0);
    final Cursor _cursor = this.database.a(_statement);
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
        _result.time = _cursor.getLong(_cursorIndexOfTime);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.connectionType = _cursor.getInt(_cursorIndexOfConnectionType);
        _result.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
        _result.networkName = _cursor.getString(_cursorIndexOfNetworkName);
        _result.latency = _cursor.getLong(_cursorIndexOfLatency);
        _result.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
        _result.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
        _result.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
        _result.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
        _result.ssid = _cursor.getString(_cursorIndexOfSsid);
        _result.appPerformance = _cursor.getString(_cursorIndexOfAppPerformance);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.a();
    }
  }

  /** Returns the test with the highest combined download and upload speed. */
  @Override
  public final SpeedTestResult getOldest() {
    // SQLite fills the bare `*` columns from the row that holds the maximum. When several rows
    // tie, any one of them may be returned. Rows where either speed is NULL have a NULL sum and
    // are skipped by max().
    final String _sql = "SELECT *, max(download_speed + upload_speed) FROM speed_test";
    final androidx.j.i _statement = androidx.j.i.a(_sql, 0);
    final Cursor _cursor = this.database.a(_statement);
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
        _result.time = _cursor.getLong(_cursorIndexOfTime);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.connectionType = _cursor.getInt(_cursorIndexOfConnectionType);
        _result.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
        _result.networkName = _cursor.getString(_cursorIndexOfNetworkName);
        _result.latency = _cursor.getLong(_cursorIndexOfLatency);
        _result.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
        _result.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
        _result.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
        _result.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
        _result.ssid = _cursor.getString(_cursorIndexOfSsid);
        _result.appPerformance = _cursor.getString(_cursorIndexOfAppPerformance);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.a();
    }
  }

  /** Returns the test with the lowest combined download and upload speed. */
  @Override
  public final SpeedTestResult getNewest() {
    // Same rules as the max() query: the bare columns come from the row with the smallest sum, and
    // ties pick any one row. An empty table gives one all-NULL row, not an empty cursor.
    final String _sql = "SELECT *, min(download_speed + upload_speed) FROM speed_test";
    final androidx.j.i _statement = androidx.j.i.a(_sql, 0);
    final Cursor _cursor = this.database.a(_statement);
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
        _result.time = _cursor.getLong(_cursorIndexOfTime);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.connectionType = _cursor.getInt(_cursorIndexOfConnectionType);
        _result.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
        _result.networkName = _cursor.getString(_cursorIndexOfNetworkName);
        _result.latency = _cursor.getLong(_cursorIndexOfLatency);
        _result.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
        _result.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
        _result.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
        _result.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
        _result.ssid = _cursor.getString(_cursorIndexOfSsid);
        _result.appPerformance = _cursor.getString(_cursorIndexOfAppPerformance);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.a();
    }
  }

  @Override
  public final List<SpeedTestResult> getSince(long time) {
    // The comparison is strict, so a row whose time equals the argument is left out. Rows come
    // back with the highest id first.
    final String _sql = "SELECT * FROM speed_test WHERE time > ? ORDER BY id DESC";
    final androidx.j.i _statement = androidx.j.i.a(_sql, 1);
    int _argIndex = 1;
    _statement.a(_argIndex, time);
    final Cursor _cursor = this.database.a(_statement);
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
      // The list is sized from the row count up front. An empty result gives an empty list, never
      // null.
      final List<SpeedTestResult> _result = new ArrayList<SpeedTestResult>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SpeedTestResult _item;
        _item = new SpeedTestResult();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.connectionType = _cursor.getInt(_cursorIndexOfConnectionType);
        _item.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
        _item.networkName = _cursor.getString(_cursorIndexOfNetworkName);
        _item.latency = _cursor.getLong(_cursorIndexOfLatency);
        _item.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
        _item.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
        _item.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
        _item.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
        _item.ssid = _cursor.getString(_cursorIndexOfSsid);
        _item.appPerformance = _cursor.getString(_cursorIndexOfAppPerformance);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.a();
    }
  }

  @Override
  public final long getCount() {
    final String _sql = "SELECT count(*) FROM speed_test";
    final androidx.j.i _statement = androidx.j.i.a(_sql, 0);
    final Cursor _cursor = this.database.a(_statement);
    try {
      final long _result;
      // count(*) always returns exactly one row. The 0 branch covers only a cursor that yields
      // none.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.a();
    }
  }

  /** Counts the distinct places tests were run at, on a grid of 1/50 degree. */
  @Override
  public final long getMinTime() {
    // cast(... as integer) truncates toward zero. For example, latitude 52.37 gives 2618.5, which
    // becomes cell 2618. Both -0.01 and 0.01 fall into cell 0, so the cells that touch zero are
    // twice as wide.
    final String _sql = "SELECT count(*) FROM (select cast(latitude * 50 as integer), cast(longitude * 50 as integer) FROM speed_test GROUP BY 1,2)";
    final androidx.j.i _statement = androidx.j.i.a(_sql, 0);
    final Cursor _cursor = this.database.a(_statement);
    try {
      final long _result;
      // The fallback 0 also matches what the query returns for an empty table.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.a();
    }
  }

  /** Returns the time of the first stored test, or 0 if there is none. */
  @Override
  public final long getMaxTime() {
    // No ORDER BY is given, so SQL does not fix which row counts as first. Add an ORDER BY if a
    // particular row is required.
    final String _sql = "SELECT time FROM speed_test LIMIT 1";
    final androidx.j.i _statement = androidx.j.i.a(_sql, 0);
    final Cursor _cursor = this.database.a(_statement);
    try {
      final long _result;
      // An empty table gives 0, and so does a row whose time column is NULL.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.a();
    }
  }

  /** Counts the tests whose connection type is 0. */
  @Override
  public final long getMaxId() {
    // Only rows whose connection_type equals 0 are counted. A NULL connection_type is never
    // counted.
    final String _sql = "SELECT count(*) FROM speed_test WHERE connection_type=0";
    final androidx.j.i _statement = androidx.j.i.a(_sql, 0);
    final Cursor _cursor = this.database.a(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.a();
    }
  }
}
