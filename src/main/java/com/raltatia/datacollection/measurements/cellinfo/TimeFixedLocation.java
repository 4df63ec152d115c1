/*
 * Copies the fields of an Android Location into a plain Parcelable value. It stamps the copy with
 * a boot-relative time, so its age can be measured against SystemClock.elapsedRealtime. The
 * Location constructor reads every field once. The Parcel constructor and writeToParcel must
 * handle the fields in exactly the same order, and CREATOR rebuilds instances from a Parcel
 * through that constructor.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.location.Location;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public final class TimeFixedLocation implements Parcelable {

  public static final Parcelable.Creator<TimeFixedLocation> CREATOR =
    new Parcelable.Creator<TimeFixedLocation>() {
      @Override
      public TimeFixedLocation createFromParcel(final Parcel in) {
        return new TimeFixedLocation(in);
      }

      @Override
      public TimeFixedLocation[] newArray(final int size) {
        return new TimeFixedLocation[size];
      }
    };

  public String provider;
  public long elapsedRealtimeMillis = 0;
  public double latitude = 0;
  public double longitude = 0;
  public double altitude = 0;
  public float speed = 0;
  public float bearing = 0;
  public float accuracy = 0;
  /**
   * -1 marks a count the Location did not supply, either because it had no extras or because the
   * extras had no "satellites" entry.
   */
  public int satelliteCount = -1;
  public boolean isFromMockProvider;

  public TimeFixedLocation(final Location location) {
    provider = location.getProvider();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // Converts the fix's elapsed-realtime nanoseconds to milliseconds, dropping any remainder;
      // for example, 5,000,000,000 ns becomes 5,000 ms.
      elapsedRealtimeMillis = TimeUnit.MILLISECONDS.convert(
        location.getElapsedRealtimeNanos(), TimeUnit.NANOSECONDS);
    } else {
      // Older platforms give no fix timestamp, so the fix is stamped with the current time and
      // getAgeMillis starts near 0.
      elapsedRealtimeMillis = SystemClock.elapsedRealtime();
    }
    accuracy = location.getAccuracy();
    latitude = location.getLatitude();
    longitude = location.getLongitude();
    altitude = location.getAltitude();
    speed = location.getSpeed();
    bearing = location.getBearing();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      // Stays false on platforms without isFromMockProvider.
      isFromMockProvider = location.isFromMockProvider();
    }
    if (location.getExtras() != null) {
      satelliteCount = location.getExtras().getInt("satellites", -1);
    }
  }

  /**
   * Reads in exactly the order writeToParcel writes. Reordering either side shifts every field
   * that follows.
   */
  protected TimeFixedLocation(final Parcel in) {
    provider = in.readString();
    elapsedRealtimeMillis = in.readLong();
    latitude = in.readDouble();
    longitude = in.readDouble();
    altitude = in.readDouble();
    speed = in.readFloat();
    bearing = in.readFloat();
    accuracy = in.readFloat();
    satelliteCount = in.readInt();
    // The boolean travels as an int: 1 is true and any other value is false.
    isFromMockProvider = in.readInt() == 1;
  }

  /**
   * Leaves every numeric field at its default, including elapsedRealtimeMillis 0, so getAgeMillis
   * returns the full time since boot.
   */
  public TimeFixedLocation(final String provider) {
    this.provider = provider;
  }

  /**
   * Both values are milliseconds since boot, so wall-clock changes do not affect the result. A fix
   * stamped at 10,000 ms and checked at 12,500 ms is 2,500 ms old.
   */
  final long getAgeMillis() {
    long locationBoottimeMillis = elapsedRealtimeMillis;
    long nowBoottimeMillis = SystemClock.elapsedRealtime();
    return nowBoottimeMillis - locationBoottimeMillis;
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(final Parcel dest, final int flags) {
    dest.writeString(provider);
    dest.writeLong(elapsedRealtimeMillis);
    dest.writeDouble(latitude);
    dest.writeDouble(longitude);
    dest.writeDouble(altitude);
    dest.writeFloat(speed);
    dest.writeFloat(bearing);
    dest.writeFloat(accuracy);
    dest.writeInt(satelliteCount);
    dest.writeInt(isFromMockProvider ? 1 : 0);
  }

  @Override
  public final String toString() {
    return "TimeFixedLocation{" +
      "mProvider='" + provider + '\'' +
      ", mElapsedRealTimeMillis=" + elapsedRealtimeMillis +
      ", mLatitude=" + latitude +
      ", mLongitude=" + longitude +
      ", mAltitude=" + altitude +
      ", mSpeed=" + speed +
      ", mBearing=" + bearing +
      ", mAccuracy=" + accuracy +
      ", mSatelliteCount=" + satelliteCount +
      ", mIsFromMockProvider=" + isFromMockProvider +
      '}';
  }
}
