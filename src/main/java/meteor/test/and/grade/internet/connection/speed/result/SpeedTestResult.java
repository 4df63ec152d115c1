/*
 * Holds one speed test's figures, network details and location as public fields. It is built
 * either by copying the datacollection package's internal SpeedTestResult or at defaults by the
 * no-argument constructor. The copying constructor stamps the current time and derives a display
 * name from the connection type.
 */
package meteor.test.and.grade.internet.connection.speed.result;


import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public final class SpeedTestResult {
    public String appsPerformanceJson;
    public long downloadSpeedTrimmed;
    public double latitude;
    public double longitude;
    public long minMedianLatency;
    public int networkConnectionType;
    public String networkOperator;
    public String simNetworkName;
    public String name;
    public long timeMillis;
    public long uploadSpeedTrimmed;
    public String internalIp;
    public String publicIp;
    public String ssid;
    public int id;

    public SpeedTestResult(com.raltatia.datacollection.internal.SpeedTestResult result) {
        // The time is taken when this object is created, not copied from the source result.
        timeMillis = System.currentTimeMillis();
        latitude = result.latitude;
        longitude = result.longitude;
        networkConnectionType = result.networkConnectionTypeInt;
        networkOperator = result.networkName;
        simNetworkName = result.networkNameSim;
        downloadSpeedTrimmed = result.trimmedDownloadSpeed;
        uploadSpeedTrimmed = result.trimmedUploadSpeed;
        publicIp = result.publicIp;
        ssid = result.ssid;
        internalIp = result.internalIp;
        minMedianLatency = result.minMedianLatency;

        // name is still null in a fresh object, so this branch always runs: type 0 takes the
        // mobile_label string, any other type takes ssid, and a null ssid ends as an empty name.
        if (name == null || name.isEmpty()) {
            // Mobile connections get a generic label, others are named after the SSID
            String name =
                    (this.networkConnectionType == 0)
                            ? Application.getInstance().getString(R.string.mobile_label)
                            : ssid;
            if (name == null) {
                name = "";
            }
            this.name = name;
        }
    }

    /**
     * Leaves every field at its Java default: 0, 0.0 or null.
     */
    public SpeedTestResult() {
    }

    /**
     * Multiplies by 10, divides by 8 as a float and rounds to the nearest whole number; e.g. 800
     * gives 8000 / 8 = 1000.
     */
    public final long getScaledDownloadSpeed() {
        return Math.round(downloadSpeedTrimmed * 10L / 8.0F);
    }

    /**
     * Lists every field except networkOperator, using labels with an m prefix.
     */
    @Override
    public final String toString() {
        return "SpeedTestResult{mId="
                + id
                + ", mName='"
                + name
                + '\''
                + ", mTimeMillis="
                + timeMillis
                + ", mLatitude="
                + latitude
                + ", mLongitude="
                + longitude
                + ", mNetworkConnectionTypeInt="
                + networkConnectionType
                + ", mNetworkNameSim='"
                + simNetworkName
                + '\''
                + ", mMinMedianLatency="
                + minMedianLatency
                + ", mDownloadSpeedTrimmed="
                + downloadSpeedTrimmed
                + ", mUploadSpeedTrimmed="
                + uploadSpeedTrimmed
                + ", mPublicIp='"
                + publicIp
                + '\''
                + ", mInternalIp='"
                + internalIp
                + '\''
                + ", mSsid='"
                + ssid
                + '\''
                + ", mAppsPerformanceAsJsonString='"
                + appsPerformanceJson
                + '\''
                + '}';
    }
}
