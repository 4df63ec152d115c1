/*
 * Records the type of the active network connection in a ConnectionType. perform always creates a
 * fresh result first, then fills it from ConnectivityManager's active NetworkInfo. getResult calls
 * finish and returns that result.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;
import com.raltatia.datacollection.permissions.Permissions;

public final class WifiOnOffMeasurement extends BaseMeasurement implements ResultMeasurement {

  private ConnectionType result;

  @Override
  public final MeasurementType getType() {
    return MeasurementType.WIFI_ON_OFF;
  }

  @Override
  public final void perform(final MeasurementRequest instruction) {

    result = new ConnectionType();

    // The permission check runs only above Lollipop MR1. When it fails, the result is kept with no
    // connection type set.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 &&
      !Permissions.Holder.getInstance().isGranted("android.permission.ACCESS_NETWORK_STATE")) {
      return;
    }

    final ConnectivityManager cm = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo networkInfo = cm.getActiveNetworkInfo();

    if (networkInfo != null) {
      result.setConnectionType(networkInfo.getType());
    } else {
      // -1 records that there is no active network, which differs from NetworkInfo types such as
      // ConnectivityManager.TYPE_MOBILE (0) and TYPE_WIFI (1).
      result.setConnectionType(-1);
    }
  }

  @Override
  public final ContentValuesSource getResult() {
    finish();
    return result;
  }

  @Override
  public final int getTimeout() {
    return 0;
  }
}
