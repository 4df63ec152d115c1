/*
 * Flattens a SpeedMeasurementResult into a Parcelable summary. fromMeasurement chooses the upload
 * size and speed by traffic type and derives the lowest positive per-host median latency, the
 * worst unreliability and a sample-weighted HTTP success ratio. The Parcel constructor and
 * writeToParcel must read and write the same fields, with the same types, in the same order, so a
 * new field goes at the same position in both. Location, network names, IPs and ssid are left at
 * their defaults by fromMeasurement and are set through the public fields.
 */
package com.raltatia.datacollection.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatia.datacollection.measurements.speed.SpeedMeasurementResult;

import java.util.List;

public final class SpeedTestResult
        implements Parcelable
{
    /**
     * Android uses CREATOR to rebuild instances from a Parcel; because the Creator is raw, its
     * methods return Object.
     */
    public static final Creator<SpeedTestResult> CREATOR = new Creator()
    {
        @Override
        public final Object[] newArray(int size)
        {
            return new SpeedTestResult[size];
        }

        @Override
        public final Object createFromParcel(Parcel parcel)
        {
            return new SpeedTestResult(parcel);
        }
    };
    public double latitude;
    public double longitude;
    public int minMedianLatency;
    public String networkName;
    public String networkNameSim;
    public String networkType;
    public int networkConnectionTypeInt;
    public String publicIp;
    public String internalIp;
    public String ssid;
    public long trimmedDownloadSpeed;
    public long trimmedUploadSpeed;
    /**
     * Holds -1 when fromMeasurement judged the download time too short to give a speed.
     */
    private long downloadSpeed;
    private int networkConnectionType;
    private long uploadSpeed;
    private int overallUnreliability;
    private long downloadFileSize;
    private long uploadFileSize;
    private float httpSuccessRatio;
    private boolean hasReadUploadSpeed;
    private boolean hasReadDownloadSpeed;
    private boolean hasReadLatestLatency;

    public SpeedTestResult() {}

    /**
     * Reads in exactly the order writeToParcel writes; booleans come back from single bytes, and
     * any non-zero byte means true.
     */
    protected SpeedTestResult(Parcel parcel)
    {
        downloadSpeed = parcel.readLong();
        uploadSpeed = parcel.readLong();
        overallUnreliability = parcel.readInt();
        minMedianLatency = parcel.readInt();
        networkConnectionType = parcel.readInt();
        downloadFileSize = parcel.readLong();
        uploadFileSize = parcel.readLong();
        httpSuccessRatio = parcel.readFloat();
        hasReadUploadSpeed = parcel.readByte() != 0;
        hasReadDownloadSpeed = parcel.readByte() != 0;
        hasReadLatestLatency = parcel.readByte() != 0;
        trimmedDownloadSpeed = parcel.readLong();
        trimmedUploadSpeed = parcel.readLong();
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        networkName = parcel.readString();
        networkType = parcel.readString();
        networkNameSim = parcel.readString();
        publicIp = parcel.readString();
        internalIp = parcel.readString();
        ssid = parcel.readString();
        networkConnectionTypeInt = parcel.readInt();
    }

    public static SpeedTestResult fromMeasurement(SpeedMeasurementResult measurement)
    {
        SpeedTestResult result = new SpeedTestResult();
        result.downloadFileSize = measurement.downloadSize;
        // With OS_TRAFFIC the reported upload size is used, otherwise the buffer size; the trimmed
        // upload speed below makes the same choice.
        result.uploadFileSize = measurement.trafficType == SpeedMeasurementResult.TrafficType.OS_TRAFFIC
                ? measurement.uploadSize : measurement.uploadBufferSize;
        result.trimmedDownloadSpeed = measurement.getDownloadSpeedTrimmed();
        result.trimmedUploadSpeed = measurement.trafficType == SpeedMeasurementResult.TrafficType.OS_TRAFFIC
                ? measurement.getUploadSpeedTrimmed() : measurement.getBufferedUploadSpeedTrimmed();
        // A downloadTime above 60 gives the download speed; 60 or less gives -1. For example, 61
        // yields getDownloadSpeed() and 60 yields -1.
        result.downloadSpeed = measurement.downloadTime > 60L ? measurement.getDownloadSpeed() : -1L;
        result.uploadSpeed = measurement.getUploadSpeedEstimate();
        // Each stale flag maps to a hasRead flag; latest-latency comes from resultStale.
        result.hasReadDownloadSpeed = measurement.downloadStale;
        result.hasReadLatestLatency = measurement.resultStale;
        result.hasReadUploadSpeed = measurement.uploadStale;
        // The worst of the three unreliability values: for example, latency 1, download 3 and
        // upload 2 give 3.
        result.overallUnreliability = Math.max(Math.max(measurement.latencyUnreliable, measurement.downloadUnreliable),
                measurement.uploadUnreliable);
        // One slot per host, filled in host order.
        Float[] medians = new Float[measurement.hostResults.size()];
        List<SpeedMeasurementResult.ServerResult> hostResults = measurement.hostResults;
        int latencyCount = 0;
        int minMedian;
        if (hostResults != null && measurement.hostResults.size() != 0)
        {
            for (int i = 0; i < measurement.hostResults.size(); i++)
            {
                // The median is the 50th percentile of that host's latency samples; it may be
                // null, and the next loop skips null.
                medians[i] = SpeedMeasurementResult.percentile(measurement.hostResults.get(i).latencies, 50);
            }
            // lowest positive median latency across all hosts
            float lowest = Float.MAX_VALUE;
            for (Float median : medians)
            {
                // Null, zero and negative medians are ignored. For example, medians {null, 0,
                // 42.6, 30.2} leave lowest at 30.2, which rounds to 30.
                if (median != null && median < lowest && median > 0.0F)
                {
                    lowest = median;
                }
            }
            // If no host had a positive median, lowest is still MAX_VALUE and -1 is stored.
            minMedian = Math.round(lowest == Float.MAX_VALUE ? -1.0F : lowest);
        }
        else
        {
            // No hosts gives -1, the same value as no positive median.
            minMedian = -1;
        }
        result.minMedianLatency = minMedian;
        result.networkConnectionType = measurement.networkConnectionType;
        // success rate of each host weighted by its number of latency samples
        float weightedSuccess = 0.0F;
        for (SpeedMeasurementResult.ServerResult serverResult : measurement.hostResults)
        {
            latencyCount += serverResult.latencies.size();
            // Example: host A has 10 samples at 0.9 success and host B has 30 at 0.5, giving
            // weightedSuccess 9 + 15 = 24 over latencyCount 40, so the ratio is 0.6.
            weightedSuccess += serverResult.latencies.size() * SpeedMeasurementResult.successRate(serverResult.latencies);
        }
        // Zero samples give 0 instead of the NaN that 0/0 would produce.
        result.httpSuccessRatio = latencyCount > 0 ? weightedSuccess / latencyCount : 0.0F;
        return result;
    }

    @Override
    public final int describeContents()
    {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public final String toString()
    {
        return "SpeedTestResult{mDownloadSpeed=" + downloadSpeed + ", mUploadSpeed=" + uploadSpeed + ", mOverallUnreliability=" + overallUnreliability + ", mMinMedianLatency=" + minMedianLatency + ", mNetworkConnectionType=" + networkConnectionType + ", mDownloadFileSize=" + downloadFileSize + ", mUploadFileSize=" + uploadFileSize + ", mHttpSuccessRatio=" + httpSuccessRatio + ", mHasReadUploadSpeed=" + hasReadUploadSpeed + ", mHasReadDownloadSpeed=" + hasReadDownloadSpeed + ", mHasReadLatestLatency=" + hasReadLatestLatency + ", mTrimmedDownloadSpeed=" + trimmedDownloadSpeed + ", mTrimmedUploadSpeed=" + trimmedUploadSpeed + ", mLatitude=" + latitude + ", mLongitude=" + longitude + ", mNetworkName='" + networkName + '\'' + ", mNetworkType='" + networkType + '\'' + ", mNetworkNameSim='" + networkNameSim + '\'' + ", mPublicIp='" + publicIp + '\'' + ", mInternalIp=" + internalIp + ", mSsid='" + ssid + '\'' + ", mNetworkConnectionTypeInt=" + networkConnectionTypeInt + '}';
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
        // Must mirror the Parcel constructor field for field; reordering either one alone corrupts
        // every value read after it.
        parcel.writeLong(downloadSpeed);
        parcel.writeLong(uploadSpeed);
        parcel.writeInt(overallUnreliability);
        parcel.writeInt(minMedianLatency);
        parcel.writeInt(networkConnectionType);
        parcel.writeLong(downloadFileSize);
        parcel.writeLong(uploadFileSize);
        parcel.writeFloat(httpSuccessRatio);
        // Booleans travel as 1 or 0 bytes.
        parcel.writeByte((byte) (hasReadUploadSpeed ? 1 : 0));
        parcel.writeByte((byte) (hasReadDownloadSpeed ? 1 : 0));
        parcel.writeByte((byte) (hasReadLatestLatency ? 1 : 0));
        parcel.writeLong(trimmedDownloadSpeed);
        parcel.writeLong(trimmedUploadSpeed);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(networkName);
        parcel.writeString(networkType);
        parcel.writeString(networkNameSim);
        parcel.writeString(publicIp);
        parcel.writeString(internalIp);
        parcel.writeString(ssid);
        parcel.writeInt(networkConnectionTypeInt);
    }
}
