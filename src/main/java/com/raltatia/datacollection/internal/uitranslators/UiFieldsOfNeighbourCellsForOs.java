/*
 * Immutable, Parcelable snapshot of cell fields copied once from a NeighbourCellSource: CID, LAC,
 * PSC, signal strength with its bars and percent, network id and detailed network type.
 * UiFieldsForOs extends it and appends its own fields after these eight in the Parcel.
 */
package com.raltatia.datacollection.internal.uitranslators;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class UiFieldsOfNeighbourCellsForOs
        implements Parcelable
{
    /**
     * Reads only these eight fields, so it cannot rebuild a UiFieldsForOs from that subclass's
     * Parcel.
     */
    public static final Creator<UiFieldsOfNeighbourCellsForOs> CREATOR = new Creator()
    {
        @Override
        public final Object[] newArray(int size)
        {
            return new UiFieldsOfNeighbourCellsForOs[size];
        }

        @Override
        public final Object createFromParcel(Parcel parcel)
        {
            return new UiFieldsOfNeighbourCellsForOs(parcel);
        }
    };
    private final String mNetworkId;
    private final String mNetworkTypeDetailed;
    private final int mOldCid;
    private final int mOldLac;
    private final int mOldPsc;
    private final int mSignalStrength;
    private final int mSignalStrengthBars;
    private final int mSignalStrengthPercent;

    public UiFieldsOfNeighbourCellsForOs(NeighbourCellSource source)
    {
        // Values are copied at construction, so later changes in the source are not reflected.
        mOldCid = source.getCid();
        mOldLac = source.getLac();
        mOldPsc = source.getPsc();
        mSignalStrength = source.getSignalStrength();
        mSignalStrengthBars = source.getStrengthBars();
        mSignalStrengthPercent = source.getStrengthPercent();
        mNetworkId = source.getNetworkId();
        mNetworkTypeDetailed = source.getNetworkTypeDetailed();
    }

    protected UiFieldsOfNeighbourCellsForOs(Parcel parcel)
    {
        // The read order differs from the field declaration order but matches writeToParcel:
        // network id, detailed type, bars, percent, LAC, PSC, CID, then strength.
        mNetworkId = parcel.readString();
        mNetworkTypeDetailed = parcel.readString();
        mSignalStrengthBars = parcel.readInt();
        mSignalStrengthPercent = parcel.readInt();
        mOldLac = parcel.readInt();
        mOldPsc = parcel.readInt();
        mOldCid = parcel.readInt();
        mSignalStrength = parcel.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public int getOldLac()
    {
        return mOldLac;
    }

    public int getOldPsc()
    {
        return mOldPsc;
    }

    public int getOldCid()
    {
        return mOldCid;
    }

    public int getSignalStrengthDbm()
    {
        return mSignalStrength;
    }

    public int getSignalStrengthPercent()
    {
        return mSignalStrengthPercent;
    }

    public int getStrengthBars()
    {
        return mSignalStrengthBars;
    }

    public String getNetworkTypeDetailed()
    {
        return mNetworkTypeDetailed;
    }

    public String getNetworkId()
    {
        return mNetworkId;
    }

    @Override
    public String toString()
    {
        return "UiFieldsOfNeighbourCellsForOs{mNetworkId='" + mNetworkId + '\'' + ", mNetworkTypeDetailed='" + mNetworkTypeDetailed + '\'' + ", mSignalStrengthBars=" + mSignalStrengthBars + ", mSignalStrengthPercent=" + mSignalStrengthPercent + ", mOldLac=" + mOldLac + ", mOldPsc=" + mOldPsc + ", mOldCid=" + mOldCid + ", mSignalStrength=" + mSignalStrength + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Must mirror the Parcel constructor's order; a subclass writes its own fields after
        // these.
        parcel.writeString(mNetworkId);
        parcel.writeString(mNetworkTypeDetailed);
        parcel.writeInt(mSignalStrengthBars);
        parcel.writeInt(mSignalStrengthPercent);
        parcel.writeInt(mOldLac);
        parcel.writeInt(mOldPsc);
        parcel.writeInt(mOldCid);
        parcel.writeInt(mSignalStrength);
    }
}
