/*
 * Collects subscription details for each SIM the telephony provider exposes, plus one entry for
 * the provider's default telephony manager, on Lollipop MR1 and later. perform builds a SimInfo
 * for each TelephonyManager and stores it in a static map keyed by manager, then builds a separate
 * default SimInfo. getResult and getSources each call finish before handing these back. The map is
 * static, so every instance shares it and each perform refills it. Below Lollipop MR1, perform
 * changes nothing, so getResult returns whatever defaultResult already held, which is null on a
 * fresh instance.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.os.Build;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;
import com.raltatia.datacollection.measurements.results.TelephonyMeasurement;
import com.raltatia.datacollection.fields.TelephonyHolderHost;
import com.raltatia.datacollection.fields.TelephonyProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SimCellLocation extends BaseMeasurement implements TelephonyMeasurement,
  ResultMeasurement {

  /**
   * Keyed by TelephonyManager, so distinct manager objects get separate entries. getSources
   * returns this map itself, not a copy.
   */
  private static final Map<TelephonyManager, ContentValuesSource> simResults =
    new HashMap<TelephonyManager, ContentValuesSource>();
  private transient SimInfo defaultResult;

  @Override
  public final void perform(final MeasurementRequest request) {
    final TelephonyProvider telephonyProvider = TelephonyHolderHost.InstanceHolder.provider;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      // Cleared before refilling so that managers from an earlier run that are no longer listed do
      // not stay in the map.
      simResults.clear();
      final List<TelephonyManager> telephonyManagers = telephonyProvider
        .getTelephonyManagers();
      defaultResult = new SimInfo(telephonyProvider, telephonyProvider
        .getDefaultTelephonyManager());

      for (TelephonyManager telephonyManager : telephonyManagers) {
        SimInfo simInfo = new SimInfo(telephonyProvider, telephonyManager);
        simResults.put(telephonyManager, simInfo);
      }
    }
  }

  @Override
  public final MeasurementType getType() {
    return MeasurementType.CURRENT_CELL_LOC;
  }

  @Override
  public final int getTimeout() {
    return 0;
  }

  @Override
  public final ContentValuesSource getResult() {
    finish();
    return defaultResult;
  }

  @Override
  public final Map<TelephonyManager, ContentValuesSource> getSources() {
    finish();
    return simResults;
  }
}
