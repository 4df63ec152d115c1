/*
 * Snapshots one SIM subscription and the device's set of active subscriptions, then writes them
 * out as database columns. The constructor first reads the active-subscription count and a JSON
 * list of MCC/MNC strings from the SubscriptionManager. On Lollipop MR1 and later it then looks up
 * the SubscriptionInfo tied to the given TelephonyManager, along with its id. toContentValues
 * walks every Column constant and asks getFieldValue for each one, so a new constant needs a
 * matching case there or it falls to the default null. The default-role flags are computed when
 * values are written, not at construction.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.MeasurementTypes.ColumnSuffix;
import com.raltatia.datacollection.measurements.results.ContentValuesProvider;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.permissions.Permissions;
import com.raltatia.datacollection.schedules.ScheduleConstraints;
import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;
import com.raltatia.datacollection.fields.TelephonyProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class SimInfo implements ContentValuesSource, ContentValuesProvider {

  // Null when the provider returns no subscription for the manager or the platform is older than
  // Lollipop MR1. In that case every column that reads it writes null.
  private SubscriptionInfo subscriptionInfo;

  // Boxed so that an unknown id stays null instead of defaulting to 0.
  private Integer subscriptionId;
  private String mccMncList;
  // Stays 0 when there is no SubscriptionManager or READ_PHONE_STATE is not granted. Those cases
  // and having no active SIMs all write 0.
  private int activeCount;

  public SimInfo(final TelephonyProvider telephonyProvider, final TelephonyManager telephonyManager) {
    readSubscriptions(telephonyProvider.getSubscriptionManager());

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      subscriptionInfo = telephonyProvider.getSubscriptionInfo(telephonyManager);
      if (subscriptionInfo != null) {
        subscriptionId = subscriptionInfo.getSubscriptionId();
      }
    }
  }

  @SuppressWarnings("all") //permission check done already
  @SuppressLint("MissingPermission")
  @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
  private void readSubscriptions(final SubscriptionManager subscriptionManager) {
    if (subscriptionManager == null) {
      return;
    }

    // Without READ_PHONE_STATE, activeCount and mccMncList keep their defaults, so SB_ACTIVE_COUNT
    // writes 0 and SB_MCCMNC_LIST writes an empty string.
    if (!Permissions.Holder.getInstance().isGranted("android.permission.READ_PHONE_STATE")) {
      return;
    }

    activeCount = subscriptionManager.getActiveSubscriptionInfoCount();

    final List<SubscriptionInfo> subscriptionInfos = subscriptionManager
      .getActiveSubscriptionInfoList();

    if (subscriptionInfos == null) {
      return;
    }

    final List<String> mccMncStrings = new ArrayList<>();
    for (SubscriptionInfo info : subscriptionInfos) {
      // Joins MCC and MNC as plain numbers with no separator; for example, MCC 310 with MNC 26
      // gives "31026".
      mccMncStrings.add("" + info.getMcc() + info.getMnc());
    }

    // Only a non-empty list is stored. Two active SIMs give a string like ["31026","23415"], while
    // an empty list leaves mccMncList null.
    if (mccMncStrings.size() > 0) {
      final JSONArray jsonArray = new JSONArray(mccMncStrings);
      mccMncList = jsonArray.toString();
    }
  }

  @Override
  public final ContentValues toContentValues(final ContentValues dest) {
    for (final ColumnDef field : Column.values()) {
      DbUtils.putValue(dest, field.getName(), getFieldValue(field));
    }
    return dest;
  }

  @Override
  public final ContentValues toContentValues(final ContentValues dest,
                                             final ColumnSuffix affixGroup) {
    for (final ColumnDef field : Column.values()) {
      // Appends the group's suffix to each key, so SB_ID with a suffix "_x" becomes "SB_ID_x".
      // This lets values for several subscriptions sit in one ContentValues without key clashes.
      DbUtils.putValue(dest, field.getName() + affixGroup.suffix, getFieldValue(field));
    }
    return dest;
  }

  @Override
  public final ScheduleConstraints getScheduleConstraints() {
    return ScheduleConstraints.EMPTY;
  }

  // Casts to Column, so a ColumnDef from any other enum throws ClassCastException.
  private Object getFieldValue(final ColumnDef field) {
    switch ((Column) field) {
      case SB_ID:
        return subscriptionId;
      case SB_IS_DEFAULT_SIM:
        // The four default-role flags use static SubscriptionManager getters that need API 24.
        // Below that, or with no subscription id, they write null rather than false.
        if (hasApi24()) {
          if (subscriptionId == null) {
            return null;
          }
          // subscriptionId is unboxed here, so ids are compared by value; a default id of 1 and a
          // subscriptionId of 1 give true.
          return SubscriptionManager.getDefaultSubscriptionId() == subscriptionId;
        } else {
          return null;
        }
      case SB_IS_VOICE_SIM:
        if (hasApi24()) {
          if (subscriptionId == null) {
            return null;
          }
          return SubscriptionManager.getDefaultVoiceSubscriptionId() == subscriptionId;
        } else {
          return null;
        }
      case SB_IS_DATA_SIM:
        if (hasApi24()) {
          if (subscriptionId == null) {
            return null;
          }
          return SubscriptionManager.getDefaultDataSubscriptionId() == subscriptionId;
        } else {
          return null;
        }
      case SB_IS_SMS_SIM:
        if (hasApi24()) {
          if (subscriptionId == null) {
            return null;
          }
          return SubscriptionManager.getDefaultSmsSubscriptionId() == subscriptionId;
        } else {
          return null;
        }
      case SB_DATA_ROAMING:
        if (subscriptionInfo == null) {
          return null;
        }
        return subscriptionInfo.getDataRoaming();
      case SB_CARRIER_NAME:
        if (subscriptionInfo == null) {
          return null;
        }
        return subscriptionInfo.getCarrierName();
      case SB_DISPLAY_NAME:
        if (subscriptionInfo == null) {
          return null;
        }
        return subscriptionInfo.getDisplayName();
      case SB_NETWORK_ID:
        if (subscriptionInfo == null) {
          return null;
        }
        // Joins the digits the same way readSubscriptions does.
        return "" + subscriptionInfo.getMcc() + subscriptionInfo.getMnc();
      case SB_SLOT_INDEX:
        if (subscriptionInfo == null) {
          return null;
        }
        return subscriptionInfo.getSimSlotIndex();
      case SB_ACTIVE_COUNT:
        // Written even when readSubscriptions returned early, in which case it is 0.
        return activeCount;
      case SB_MCCMNC_LIST:
        return mccMncList == null ? "" : mccMncList;
      default:
        return null;
    }
  }

  private static boolean hasApi24() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
  }

  // toContentValues writes keys in this declaration order, and each constant's name is its column
  // key.
  public enum Column implements ColumnDef {

    // Build whole JsonArray to show entire mccMncSet list

    // ActiveSubscriptionInfoList
    SB_ACTIVE_COUNT(3000000, Integer.class),
    SB_MCCMNC_LIST(3000000, JSONObject.class),

    // Per subscription; the default SIM flags use SubscriptionManager.getDefault(Sms | Voice | Data)SubscriptionId() on API 24+
    SB_ID(3021000, Integer.class), // subscriptionId
    SB_IS_DEFAULT_SIM(3021000, Boolean.class),
    SB_IS_VOICE_SIM(3021000, Boolean.class),
    SB_IS_DATA_SIM(3021000, Boolean.class),
    SB_IS_SMS_SIM(3021000, Boolean.class),
    SB_DATA_ROAMING(3021000, Integer.class),
    SB_CARRIER_NAME(3021000, String.class),
    SB_DISPLAY_NAME(3021000, String.class),
    SB_NETWORK_ID(3021000, String.class),
    SB_SLOT_INDEX(3021000, Integer.class);

    final int code;
    final Class valueClass;

    /**
     * The first argument is stored as code and returned by getCode. The two list-level columns
     * share one code and the per-subscription columns share another.
     */
    Column(final int firstSupportedFormatVersion,
           Class valueClass) {
      this.code = firstSupportedFormatVersion;
      this.valueClass = valueClass;
    }

    @Override
    public final String getName() {
      return name();
    }

    @Override
    public final Class getTargetClass() {
      return valueClass;
    }

    @Override
    public final int getCode() {
      return code;
    }
  }
}
