/*
 * Immutable snapshot of UI-facing fields built from a MeasurementTranslator: Wi-Fi details, MCC,
 * time, connection type, network name, network generation, strength type and location. The
 * superclass adds the cell and signal fields. The constructor falls back to the SIM network name,
 * and it lets a service state of 1, 2 or 3 override the network type when choosing the generation.
 * Location comes from LocationFields rather than from the translator. In a Parcel the superclass
 * fields come first and this class's fields follow in a fixed order, which the Parcel constructor
 * and writeToParcel must share.
 */
package com.raltatia.datacollection.internal.uitranslators;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.raltatia.datacollection.fields.NetworkGenerations;
import com.raltatia.datacollection.fields.Util;
import com.raltatia.datacollection.measurements.cellinfo.CellInfoSnapshot;
import com.raltatia.datacollection.measurements.cellinfo.LocationFields;
import com.raltatia.datacollection.measurements.cellinfo.SignalStateMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.TimeFixedLocation;
import com.raltatia.datacollection.measurements.cellinfo.WifiDetails;

@Keep
public class UiFieldsForOs
        extends UiFieldsOfNeighbourCellsForOs
        implements Parcelable
{
    /**
     * CREATOR rebuilds the subclass, so data written by this class must be read through this
     * CREATOR rather than the superclass one.
     */
    public static final Creator<UiFieldsForOs> CREATOR = new Creator()
    {
        @Override
        public final Object[] newArray(int size)
        {
            return new UiFieldsForOs[size];
        }

        @Override
        public final Object createFromParcel(Parcel parcel)
        {
            return new UiFieldsForOs(parcel);
        }
    };
    private final String mCapabilities;
    private final String mMacAddress;
    private final int mMcc;
    private final NetworkGenerations.Generation mNetworkGeneration;
    private final int mNetworkConnectionType;
    private final String mNetworkName;
    private final NetworkGenerations.StrengthType mStrengthType;
    private final long mTime;
    private final int mWifiIP;
    private final String mWifiBSSID;
    private final String mWifiSSID;
    private final boolean mWifiConnected;
    private final double mLatitude;
    private final double mLongitude;
    private static final int INVALID_LOC_VALUE= -1;

    public UiFieldsForOs(MeasurementTranslator measurementTranslator)
    {
        // The translator serves as the superclass's NeighbourCellSource, so the cell fields are
        // filled first.
        super(measurementTranslator);
        mWifiSSID = measurementTranslator.getWifiValue(WifiDetails.WifiField.WF_SSID);
        mWifiBSSID = measurementTranslator.getWifiValue(WifiDetails.WifiField.WF_BSSID);
        // The IP is read as a raw value and converted with Util.asInt, unlike the string getters
        // around it.
        mWifiIP = Util.asInt(measurementTranslator.wifiDetails.getValue(WifiDetails.WifiField.WF_IP));
        mMacAddress = measurementTranslator.getWifiValue(WifiDetails.WifiField.WF_MAC_ADDRESS);
        mCapabilities = measurementTranslator.getWifiValue(WifiDetails.WifiField.WF_CAPABILITIES);
        mMcc = measurementTranslator.getMcc();
        mTime = measurementTranslator.timeInfo.timestamp;
        mNetworkConnectionType = measurementTranslator.networkInfo.connectionType;
        // A missing wifiConnected value counts as false.
        mWifiConnected = measurementTranslator.networkInfo.wifiConnected == null ? false : measurementTranslator.networkInfo.wifiConnected.booleanValue();
        // NETWORK_NAME is used when present; otherwise the value is read from NETWORK_NAME_SIM,
        // which may itself be null.
        mNetworkName = measurementTranslator.getCellValue(measurementTranslator.getCellValue(CellInfoSnapshot.CellField.NETWORK_NAME) != null ? CellInfoSnapshot.CellField.NETWORK_NAME : CellInfoSnapshot.CellField.NETWORK_NAME_SIM);
        Object networkType = measurementTranslator.cellInfo.getValue(CellInfoSnapshot.CellField.NETWORK_TYPE_INT);
        Object serviceState = measurementTranslator.signalInfo.getValue(SignalStateMeasurement.SignalStateField.SS_STATE);
        NetworkGenerations.Generation generation;
        // Generation is UNKNOWN if either the network type or the service state is missing.
        if (networkType != null && serviceState != null)
        {
            // The unboxing casts throw ClassCastException if either value is not an Integer.
            int networkTypeValue = (Integer) networkType;
            // a service state without a usable radio overrides the network type
            switch ((Integer) serviceState)
            {
                case 1:
                    generation = NetworkGenerations.Generation.OUT_OF_SERVICE;
                    break;
                case 2:
                    generation = NetworkGenerations.Generation.EMERGENCY_CALLS_ONLY;
                    break;
                case 3:
                    generation = NetworkGenerations.Generation.CELL_RADIO_OFF;
                    break;
                default:
                    // Example: service state 0, or any value other than 1 to 3, falls through to
                    // the generation from the network-type code, whereas state 2 yields
                    // EMERGENCY_CALLS_ONLY whatever the network type is.
                    generation = NetworkGenerations.fromCode(networkTypeValue);
                    break;
            }
        }
        else
        {
            generation = NetworkGenerations.Generation.UNKNOWN;
        }
        mNetworkGeneration = generation;
        // The strength type depends on the network type alone, not on the service state; a missing
        // type passes null to getStrengthType.
        mStrengthType = NetworkGenerations.getStrengthType((Integer) measurementTranslator.cellInfo.getValue(CellInfoSnapshot.CellField.NETWORK_TYPE_INT));
        TimeFixedLocation location = LocationFields.getLatestLocation();
        // With no latest location, both coordinates become -1.0.
        mLatitude = location != null ? location.latitude : -1.0D;
        mLongitude = location != null ? location.longitude : -1.0D;
    }

    public UiFieldsForOs(Parcel parcel)
    {
        // The superclass reads its fields first, matching writeToParcel, which calls super before
        // writing its own.
        super(parcel);
        // Longitude is read first and latitude last, the same split order writeToParcel uses.
        mLongitude = parcel.readDouble();
        mMacAddress = parcel.readString();
        mCapabilities = parcel.readString();
        mTime = parcel.readLong();
        mWifiBSSID = parcel.readString();
        mWifiSSID = parcel.readString();
        mWifiIP = parcel.readInt();
        mMcc = parcel.readInt();
        mNetworkConnectionType = parcel.readInt();
        mWifiConnected = parcel.readByte() != 0;
        mNetworkName = parcel.readString();
        // Enums are restored with valueOf from the names written by name(); an unknown name throws
        // IllegalArgumentException.
        mNetworkGeneration = NetworkGenerations.Generation.valueOf(parcel.readString());
        mStrengthType = NetworkGenerations.StrengthType.valueOf(parcel.readString());
        mLatitude = parcel.readDouble();
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    public double getLongitude()
    {
        return mLongitude;
    }

    public double getLatitude()
    {
        return mLatitude;
    }

    public String getWifiSsid()
    {
        return mWifiSSID;
    }

    public String getWifiBssid()
    {
        return mWifiBSSID;
    }

    public int getWifiIp()
    {
        return mWifiIP;
    }

    public String getWifiMac()
    {
        return mMacAddress;
    }

    public String getWifiCapabilities()
    {
        return mCapabilities;
    }

    public int getMcc()
    {
        return mMcc;
    }

    public long getTime()
    {
        return mTime;
    }

    public int getNetworkConnectionType()
    {
        return mNetworkConnectionType;
    }

    public boolean isWifiConnected()
    {
        return mWifiConnected;
    }

    public String getNetworkName()
    {
        return mNetworkName;
    }

    public NetworkGenerations.Generation getNetworkGeneration()
    {
        return mNetworkGeneration;
    }

    public NetworkGenerations.StrengthType getStrengthType()
    {
        return mStrengthType;
    }

    @Override
    public String toString()
    {
        return "UiFieldsForOs{mLongitude=" + mLongitude + ", mMacAddress='" + mMacAddress + '\'' + ", mCapabilities='" + mCapabilities + '\'' + ", mTime=" + mTime + ", mWifiBSSID='" + mWifiBSSID + '\'' + ", mWifiSSID='" + mWifiSSID + '\'' + ", mWifiIP=" + mWifiIP + ", mMcc=" + mMcc + ", mNetworkConnectionType=" + mNetworkConnectionType + ", mWifiConnected=" + mWifiConnected + ", mNetworkName='" + mNetworkName + '\'' + ", mNetworkGeneration=" + mNetworkGeneration + ", mStrengthType=" + mStrengthType + ", mLatitude=" + mLatitude + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // The superclass fields must precede this class's fields so the Parcel constructor reads
        // them back in step.
        super.writeToParcel(parcel, flags);
        parcel.writeDouble(mLongitude);
        parcel.writeString(mMacAddress);
        parcel.writeString(mCapabilities);
        parcel.writeLong(mTime);
        parcel.writeString(mWifiBSSID);
        parcel.writeString(mWifiSSID);
        parcel.writeInt(mWifiIP);
        parcel.writeInt(mMcc);
        parcel.writeInt(mNetworkConnectionType);
        parcel.writeByte((byte)(mWifiConnected ? 1 : 0));
        parcel.writeString(mNetworkName);
        // Enums are written by name, so the generation and strength type must be non-null at this
        // point.
        parcel.writeString(mNetworkGeneration.name());
        parcel.writeString(mStrengthType.name());
        parcel.writeDouble(mLatitude);
    }
}
