/*
 * Collects the raw outcome of one speed test (per-host HTTP latency lists, cumulative download and
 * upload size/time samples, peak counters and connection details) and turns it into one
 * ContentValues row. Measurement code feeds it through the synchronized setters, which overwrite
 * the latest value field and also append to a sample list, and through hostResults and recordPeak.
 * toContentValues walks every SpeedField constant in declaration order and asks getValue for each
 * one. getValue either reads a field directly or derives a statistic: whole-run speeds, trimmed
 * interval speeds built by intervalSpeeds and percentile, or a per-host mean, median, min, max or
 * success rate. trafficType decides whether the OS-level or the buffer-level upload samples back
 * the upload speed columns.
 */
package com.raltatia.datacollection.measurements.speed;

import android.content.ContentValues;

import com.raltatia.datacollection.configurations.ServerConfig;
import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.results.ContentValuesProvider;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public final class SpeedMeasurementResult
        implements ContentValuesSource, ContentValuesProvider {
    /**
     * Sentinel written when a value cannot be derived, such as no time recorded, no successful
     * sample or too few samples; it is also the starting value of both tts fields, which are
     * written out unchanged.
     */
    private static final long NOT_SET = -1L;

    private final ArrayList<Float> latencySamples = new ArrayList<>();
    /**
     * One entry per latency target. The digit in an SP_HTTP_LAT_n_ field name indexes this list,
     * so position matters, and per-host fields for an index at or past its size come out null.
     */
    public List<ServerResult> hostResults = new CopyOnWriteArrayList<>();
    /** Only modified through setters */
    private final List<Long> downloadSizeSamples = new ArrayList<>();
    /** Only modified through setters */
    private final List<Long> downloadTimeSamples = new ArrayList<>();
    /**
     * The upload sizes and times form a pair filled by setUploadSize and setUploadTime, and the
     * two buffer lists below form a second pair; intervalSpeeds matches each size with a time by
     * position.
     */
    private final List<Long> uploadSizeSamples = new ArrayList<>();
    private final List<Long> uploadTimeSamples = new ArrayList<>();
    private final List<Long> uploadBufferSizeSamples = new ArrayList<>();
    private final List<Long> uploadBufferTimeSamples = new ArrayList<>();
    public int networkConnectionType;
    int networkType;
    /**
     * Latest cumulative values. Assigning these public fields directly skips the sample lists, so
     * the trimmed speeds would not see the value; the setters update both.
     */
    public long downloadSize;
    public long uploadSize;
    public long uploadBufferSize;
    int downloadThreads;
    int uploadThreads;
    public String downloadIp = "";
    public String uploadIp = "";
    public String downloadHost = "";
    public String uploadHost = "";
    /**
     * OS_TRAFFIC makes the plain upload lists feed the upload speed, estimate, file-size and times
     * columns; the other value switches them to the buffer lists. Its code is stored in
     * SP_UL_MONITOR_TYPE.
     */
    public TrafficType trafficType = TrafficType.OS_TRAFFIC;
    public long downloadTime;
    public long uploadTime;
    public long uploadBufferTime;
    public long uploadTts = NOT_SET;
    public long downloadTts = NOT_SET;
    public String uploadCdnName = "unknown";
    public String downloadCdnName = "unknown";

    /**
     * Raised only by recordPeak and never lowered.
     */
    public int latencyUnreliable;
    public int uploadUnreliable;
    public int downloadUnreliable;

    /**
     * downloadStale and uploadStale are cleared by the time setters; nothing in this class sets
     * any of these flags to true.
     */
    public boolean resultStale;
    public boolean uploadStale;
    public boolean downloadStale;

    public SpeedMeasurementResult() {
        resultStale = false;
    }

    public SpeedMeasurementResult(int networkConnectionType, int networkType) {
        super();
        this.networkConnectionType = networkConnectionType;
        this.networkType = networkType;
    }

    /**
     * Keeps the largest height seen for each type. For example, DOWNLOAD heights 3 then 1 leave
     * downloadUnreliable at 3.
     */
    final void recordPeak(int height, PeakType peakType) {
        switch (peakType) {
            case LATENCY:
                latencyUnreliable = Math.max(latencyUnreliable, height);
                break;
            case DOWNLOAD:
                downloadUnreliable = Math.max(downloadUnreliable, height);
                break;
            case UPLOAD:
                uploadUnreliable = Math.max(uploadUnreliable, height);
                break;
        }
    }

    /**
     * For p == 50 this returns the median. For any other p it returns a trimmed mean that drops
     * floor(n*p/100) samples from each end of a sorted copy. An empty list gives 0. Sorting a copy
     * leaves the caller's list order untouched, and static synchronized makes concurrent calls
     * wait on the class lock.
     */
    public static synchronized float percentile(List<Float> samples, int p) {

        if (samples.isEmpty()) {
            return 0;
        }
        int itemCount = samples.size();

        int startIndex, endIndex;
        float value = 0;
        int sampleCount = 0;
        Object[] sortedSamples = samples.toArray();
        Arrays.sort(sortedSamples);

        if (p == 50) {
            // With 4 items startIndex is 2 and the result averages sorted[1] and sorted[2]; with 5
            // items it is sorted[2].
            startIndex = (int) Math.floor(itemCount / 2f);
            if ((itemCount & 1) == 0) {
                value = ((Float) sortedSamples[startIndex - 1] + (Float) sortedSamples[startIndex]) / 2f;
            } else {
                value = (Float) sortedSamples[startIndex];
            }
        } else {
            //calculate the indexes that we are interested in
            startIndex = (int) Math.floor(itemCount * p / 100f);
            endIndex = itemCount - startIndex;
            //sum the values in the interval needed and count how many samples we have in the interval
            for (int i = startIndex; i < endIndex; i++) {
                value += (Float) sortedSamples[i];
                sampleCount++;
            }

            //compute the average for the interval. If the count is 0, assume worst result possible.
            value = sampleCount != 0 ? value / sampleCount : 0;
        }
        return (float) value;
    }

    /**
     * Last cumulative size times 8, divided by the last time, then rounded. For example, a size of
     * 1000 over a time of 80 gives 100. Returns NOT_SET when the time is 0.
     */
    public final long getDownloadSpeed() {
        if (downloadTime == 0) return NOT_SET;

        float downloadSpeed = (float) (downloadSize * 8) / (float) downloadTime;

        return Math.round(downloadSpeed);
    }

    /**
     * Averages the per-interval speeds after dropping the lowest and highest 10%, then applies the
     * same ×8 scaling as getDownloadSpeed. With no usable samples percentile gives 0, so this
     * returns 0 rather than NOT_SET.
     */
    public final long getDownloadSpeedTrimmed() {
        List<Float> intervalSpeeds = intervalSpeeds(downloadSizeSamples, downloadTimeSamples);
        float speed = percentile(intervalSpeeds, 10);

        return Math.round(speed * 8);
    }

    /**
     * Turns cumulative size/time samples into per-interval speeds. The first entry is
     * size[0]/time[0], skipped when time[0] is not positive. Each later entry is the bytes added
     * since the reference sample divided by the time elapsed since it. For example, sizes 100,
     * 300, 600 at times 10, 20, 30 give 10, 20, 30. Lists of unequal length are used up to the
     * shorter one, and any null element yields an empty list.
     */
    private static List<Float> intervalSpeeds(List<Long> sizeSamples, List<Long> timeSamples) {

        List<Float> speeds = new ArrayList<>();

        int sampleCount = sizeSamples.size();

        if (sizeSamples.contains(null) || timeSamples.contains(null)) return speeds;

        if (sampleCount == 0) return speeds;

        int timeCount = timeSamples.size();
        if (sampleCount != timeCount) {
            sampleCount = Math.min(sampleCount, timeCount);
        }

        if (sampleCount == 0) return speeds;

        long longDiff;

        float avgSpeed;
        if (timeSamples.get(0) > 0) {
            speeds.add((float) sizeSamples.get(0) / timeSamples.get(0));
        }

        if (sampleCount == 1) return speeds;

        // The reference starts at zero size and zero time. It stays there only while the
        // timestamps have not yet increased, so such speeds are measured from zero.
        longDiff = 0;
        long lastTaskTime = 0;
        long lastBytes = 0;

        for (int i = 1; i < sampleCount; i++) {
            // the reference sample only moves on when the timestamp has increased
            if (timeSamples.get(i) - timeSamples.get(i - 1) > 0) {
                lastTaskTime = timeSamples.get(i - 1);
                lastBytes = sizeSamples.get(i - 1);
            }
            // With times 10, 20, 20, the third speed is (size[2]-size[0])/(20-10), because the
            // repeated timestamp left the reference at sample 0.
            longDiff = sizeSamples.get(i) - lastBytes;

            avgSpeed = (float) longDiff / (float) (timeSamples.get(i) - lastTaskTime);

            speeds.add(avgSpeed);
        }

        return speeds;
    }

    /**
     * Fraction of samples above zero, so zero or negative entries count as failures. For example,
     * [5, -1, 0, 7] gives 0.5. Null or empty input gives NOT_SET.
     */
    public static float successRate(List<Float> samples) {

        if (samples == null) return NOT_SET;
        if (samples.isEmpty()) return NOT_SET;

        float successCount = 0;
        for (float sample : samples) {
            if (sample > 0) successCount++;
        }
        return successCount / ((float) samples.size());
    }

    /**
     * Each setter stores the latest value and appends it as a sample under the instance lock.
     * Sizes and times are paired by index in intervalSpeeds, so each step must set both of them,
     * in the same sequence.
     */
    public final synchronized void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
        downloadSizeSamples.add(downloadSize);
    }

    /**
     * Clears downloadStale, while setDownloadSize does not.
     */
    public final synchronized void setDownloadTime(long downloadTime) {
        this.downloadStale = false;
        this.downloadTime = downloadTime;
        downloadTimeSamples.add(downloadTime);
    }

    /**
     * Returns NOT_SET unless trafficType is OS_TRAFFIC, so SP_UL_SPEED holds -1 when the buffer
     * samples were used.
     */
    private long getUploadSpeed() {
        long uploadSpeed = NOT_SET;
        if (trafficType == TrafficType.OS_TRAFFIC) {
            uploadSpeed = computeUploadSpeed();
        }
        return uploadSpeed;
    }

    /**
     * Same formula as getDownloadSpeed, applied to the OS upload fields.
     */
    private long computeUploadSpeed() {
        long uploadSpeed = NOT_SET;
        if (uploadTime != 0) {
            uploadSpeed = Math.round(((float) (uploadSize * 8) / uploadTime));
        }
        return uploadSpeed;
    }

    public final long getUploadSpeedTrimmed() {
        List<Float> intervalSpeeds = intervalSpeeds(uploadSizeSamples, uploadTimeSamples);
        float speed = percentile(intervalSpeeds, 10);
        return Math.round(speed * 8);
    }

    /**
     * Same trimming as getUploadSpeedTrimmed, but over the buffer-level samples.
     */
    public final long getBufferedUploadSpeedTrimmed() {
        List<Float> intervalSpeeds = intervalSpeeds(uploadBufferSizeSamples, uploadBufferTimeSamples);
        float speed = percentile(intervalSpeeds, 10);
        return Math.round(speed * 8);
    }

    /**
     * Upload speed from the samples matching the traffic type; -1 when there are too few samples.
     */
    public final long getUploadSpeedEstimate() {
        if (trafficType == TrafficType.OS_TRAFFIC) {
            return estimateOsUploadSpeed();
        }
        return estimateBufferedUploadSpeed();
    }

    /**
     * Requires a buffered upload time above 50. From 10 size samples it returns the trimmed speed.
     * From 4 to 9 samples it returns the whole-run ratio with integer division: 5000 over 100
     * gives 400, truncated rather than rounded. Otherwise it returns NOT_SET. Only the size sample
     * count is checked.
     */
    private long estimateBufferedUploadSpeed() {
        if (uploadBufferTime > 50) {
            if (uploadBufferSizeSamples.size() >= 10) {
                return getBufferedUploadSpeedTrimmed();
            }
            if (uploadBufferSizeSamples.size() > 3) {
                return uploadBufferSize * 8 / uploadBufferTime;
            }
        }
        return NOT_SET;
    }

    /**
     * Same thresholds as estimateBufferedUploadSpeed, applied to the OS upload fields and lists.
     */
    private long estimateOsUploadSpeed() {
        if (uploadTime > 50) {
            if (uploadSizeSamples.size() >= 10) {
                return getUploadSpeedTrimmed();
            }
            if (uploadSizeSamples.size() > 3) {
                return uploadSize * 8 / uploadTime;
            }
        }
        return NOT_SET;
    }

    /**
     * Both upload time setters, OS and buffer, clear the same uploadStale flag.
     */
    public final synchronized void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
        uploadTimeSamples.add(uploadTime);
        uploadStale = false;
    }

    public final synchronized void setUploadSize(long uploadSize) {
        this.uploadSize = uploadSize;
        uploadSizeSamples.add(uploadSize);
    }

    public final synchronized void setUploadBufferTime(long uploadTime) {
        this.uploadBufferTime = uploadTime;
        uploadBufferTimeSamples.add(uploadTime);
        uploadStale = false;
    }

    public final synchronized void setUploadBufferSize(long uploadSize) {
        this.uploadBufferSize = uploadSize;
        uploadBufferSizeSamples.add(uploadSize);
    }

    /**
     * Maps one column to its value. It returns null for a per-host field whose index has no entry
     * in hostResults, and for a constant no case handles. Non-host fields are cast to SpeedField,
     * so only this enum's constants are expected.
     */
    private Object getValue(ColumnDef fieldRef) {

        //per-host latency fields carry the host index in their name
        if (fieldRef.toString().startsWith("SP_HTTP_LAT_")) {
            SpeedField speedField = (SpeedField) fieldRef;
            // For example, SP_HTTP_LAT_3_MEAN reads hostResults entry 3.
            Integer hostIndex = getHostIndexFromFieldName(speedField.toString());
            ServerResult serverResult = getServerResult(hostIndex);

            if (serverResult != null) {
                switch (speedField) {
                    case SP_HTTP_LAT_0_NAME:
                    case SP_HTTP_LAT_1_NAME:
                    case SP_HTTP_LAT_2_NAME:
                    case SP_HTTP_LAT_3_NAME:
                    case SP_HTTP_LAT_4_NAME:
                        return serverResult.target.name;
                    case SP_HTTP_LAT_0_URL:
                    case SP_HTTP_LAT_1_URL:
                    case SP_HTTP_LAT_2_URL:
                    case SP_HTTP_LAT_3_URL:
                    case SP_HTTP_LAT_4_URL:
                        return serverResult.target.url;
                    case SP_HTTP_LAT_0_MEAN:
                    case SP_HTTP_LAT_1_MEAN:
                    case SP_HTTP_LAT_2_MEAN:
                    case SP_HTTP_LAT_3_MEAN:
                    case SP_HTTP_LAT_4_MEAN:
                        // Averages strictly positive latencies only. For example, [10, -1, 20]
                        // gives 15, and a list with no positive entry gives -1.
                        float mean = 0;
                        long numSuccess = 0;
                        for (float dur : serverResult.latencies) {
                            if (dur > 0) {
                                mean += dur;
                                numSuccess++;
                            }
                        }
                        return (float) ((numSuccess == 0) ? NOT_SET : (float) mean / numSuccess);
                    case SP_HTTP_LAT_0_MEDIAN:
                    case SP_HTTP_LAT_1_MEDIAN:
                    case SP_HTTP_LAT_2_MEDIAN:
                    case SP_HTTP_LAT_3_MEDIAN:
                    case SP_HTTP_LAT_4_MEDIAN:
                        List<Float> latencies = serverResult.latencies;
                        // A null or empty list gives -1; otherwise the median is rounded but still
                        // returned as a Float.
                        if (latencies == null || latencies.size() == 0) return (float) NOT_SET;
                        return (float) Math.round(percentile(latencies, 50));
                    case SP_HTTP_LAT_0_SUCC:
                    case SP_HTTP_LAT_1_SUCC:
                    case SP_HTTP_LAT_2_SUCC:
                    case SP_HTTP_LAT_3_SUCC:
                    case SP_HTTP_LAT_4_SUCC:
                        return successRate(serverResult.latencies);
                    case SP_HTTP_LAT_0_MAX:
                    case SP_HTTP_LAT_1_MAX:
                    case SP_HTTP_LAT_2_MAX:
                    case SP_HTTP_LAT_3_MAX:
                    case SP_HTTP_LAT_4_MAX:
                        List<Float> latencies1 = serverResult.latencies;
                        // The maximum covers every entry, failures included. Math.round of the
                        // float gives an int, so [-1, 12.6] yields 13.
                        return Math.round(latencies1 == null || latencies1.size() == 0 ? NOT_SET : Collections.max(latencies1));
                    case SP_HTTP_LAT_0_MIN:
                    case SP_HTTP_LAT_1_MIN:
                    case SP_HTTP_LAT_2_MIN:
                    case SP_HTTP_LAT_3_MIN:
                    case SP_HTTP_LAT_4_MIN:
                        // Stays -1 when the list is empty or every latency is negative.
                        float min = NOT_SET;
                        //smallest non-negative latency
                        List<Float> latencies2 = serverResult.latencies;
                        if (null != latencies2 && latencies2.size() != 0) {
                            min = Float.MAX_VALUE;
                            for (float l : latencies2) {
                                // Zero is accepted as a minimum here, while the mean skips zeros.
                                if (l >= 0 && l < min) {
                                    min = l;
                                }
                            }
                            if (min == Float.MAX_VALUE) {
                                min = NOT_SET;
                            }
                        }
                        return Math.round(min);
                    case SP_HTTP_LAT_0_FULL:
                    case SP_HTTP_LAT_1_FULL:
                    case SP_HTTP_LAT_2_FULL:
                    case SP_HTTP_LAT_3_FULL:
                    case SP_HTTP_LAT_4_FULL:
                        // Returns the whole list as JSON text, or "" if the list changes while it
                        // is being copied.
                        return toJsonString(serverResult.latencies);
                    case SP_HTTP_LAT_0_NR:
                    case SP_HTTP_LAT_1_NR:
                    case SP_HTTP_LAT_2_NR:
                    case SP_HTTP_LAT_3_NR:
                    case SP_HTTP_LAT_4_NR:
                        // Counts every recorded attempt, failed ones included.
                        return serverResult.latencies.size();
                    case SP_HTTP_LAT_0_IP:
                    case SP_HTTP_LAT_1_IP:
                    case SP_HTTP_LAT_2_IP:
                    case SP_HTTP_LAT_3_IP:
                    case SP_HTTP_LAT_4_IP:
                        return serverResult.ip;
                    case SP_HTTP_LAT_0_HOST:
                    case SP_HTTP_LAT_1_HOST:
                    case SP_HTTP_LAT_2_HOST:
                    case SP_HTTP_LAT_3_HOST:
                    case SP_HTTP_LAT_4_HOST:
                        return serverResult.host;
                }
            }
        } else {
            switch ((SpeedField) fieldRef) {
                case SP_LAT_UNRELIABLE:
                    return latencyUnreliable;
                case SP_DL_TTS:
                    return downloadTts;
                case SP_CDN:
                    return downloadCdnName;
                case SP_DL_SPEED:
                    return getDownloadSpeed();
                case SP_DL_SPEED_TRIMMED:
                    return getDownloadSpeedTrimmed();
                case SP_DL_SIZE:
                    return downloadSize;
                case SP_DL_TIME:
                    // Latest download time sample, or null when none has been recorded.
                    return (downloadTimeSamples == null || downloadTimeSamples.size() == 0) ? null :
                            downloadTimeSamples.get(downloadTimeSamples.size() - 1);
                case SP_DL_FILESIZES:
                    return toJsonString(downloadSizeSamples);
                case SP_DL_TIMES:
                    return toJsonString(downloadTimeSamples);
                case SP_DL_IP:
                    return downloadIp;
                case SP_DL_HOST:
                    return downloadHost;
                case SP_DL_THREADS:
                    return downloadThreads;
                case SP_DL_UNRELIABLE:
                    return downloadUnreliable;
                case SP_UL_TTS:
                    return uploadTts;

                case SP_UL_SPEED:
                    return getUploadSpeed();
                case SP_UL_SPEED_TRIMMED:
                    // -1 unless trafficType is OS_TRAFFIC, mirroring getUploadSpeed.
                    long uploadSpeedTrimmed = NOT_SET;
                    if (trafficType == TrafficType.OS_TRAFFIC) {
                        uploadSpeedTrimmed = getUploadSpeedTrimmed();
                    }
                    return uploadSpeedTrimmed;
                case SP_UL_SPEED_BUFF:
                    // Whole-run buffered speed, computed whatever trafficType is.
                    return uploadBufferTime != 0 ? Math.round(((float) (uploadBufferSize * 8) / uploadBufferTime)) : NOT_SET;
                case SP_UL_SPEED_TRIMMED_BUFF:
                    return getBufferedUploadSpeedTrimmed();
                case SP_UL_SIZE:
                    return uploadSize;
                case SP_UL_TIME:
                    // Always reads the OS time list, whatever trafficType is.
                    return (uploadTimeSamples == null || uploadTimeSamples.size() == 0) ? null :
                            uploadTimeSamples.get(uploadTimeSamples.size() - 1);
                case SP_UL_FILESIZES:
                    // The file-size and times lists are chosen by trafficType.
                    return toJsonString(trafficType == TrafficType.OS_TRAFFIC
                            ? uploadSizeSamples : uploadBufferSizeSamples);
                case SP_UL_TIMES:
                    return toJsonString(trafficType == TrafficType.OS_TRAFFIC
                            ? uploadTimeSamples : uploadBufferTimeSamples);
                case SP_UL_IP:
                    return uploadIp;
                case SP_UL_HOST:
                    return uploadHost;
                case SP_UL_THREADS:
                    return uploadThreads;
                case SP_UL_CDN:
                    return uploadCdnName;
                case SP_UL_UNRELIABLE:
                    return uploadUnreliable;
                case SP_UL_MONITOR_TYPE:
                    return trafficType.code;
            }
        }

        return null;
    }

    /**
     * Only the upper bound is checked; indices come from a single regex digit, so they are never
     * negative.
     */
    private ServerResult getServerResult(Integer hostIndex) {
        ServerResult serverResult = null;
        if (hostIndex != null) {
            if (hostIndex < hostResults.size()) {
                serverResult = hostResults.get(hostIndex);
            }
        }
        return serverResult;
    }

    /**
     * Takes the first single digit wrapped in underscores. SP_HTTP_LAT_3_MEAN yields 3, and a name
     * without such a digit yields null. The pattern is compiled on every call.
     */
    private static Integer getHostIndexFromFieldName(String fieldName) {
        //the regex finds "_N_" (where N is a digit)
        Matcher matcher = Pattern.compile("_[0-9]_").matcher(fieldName.toString());
        Integer hostIndex = null;
        if (matcher.find()) {
            hostIndex = Integer.parseInt(matcher.group(0).replace("_", ""));
        }
        return hostIndex;
    }

    /**
     * If the list changes while JSONArray copies it, the resulting ConcurrentModificationException
     * becomes an empty string instead of aborting the whole row.
     */
    private static String toJsonString(List values) {
        try {
            return new JSONArray(values).toString();
        } catch (ConcurrentModificationException cme) {
            return "";
        }
    }

    @Override
    public final ContentValues toContentValues(ContentValues values) {
        // Writes one column per SpeedField constant, named by the constant's name, so renaming a
        // constant renames its column.
        for (ColumnDef fieldRef : SpeedField.values()) {
            DbUtils.putValue(values, fieldRef.getName(), getValue(fieldRef));
        }
        return values;
    }

    @Override
    public final ScheduleConstraints getScheduleConstraints() {
        // Results carry no scheduling constraints of their own.
        return ScheduleConstraints.EMPTY;
    }

    @Override
    public final ContentValues toContentValues(ContentValues contentValues, MeasurementTypes.ColumnSuffix suffix) {
        // Same as the single-argument version, except each column name gets the suffix appended.
        for (ColumnDef fieldRef : SpeedField.values()) {
            DbUtils.putValue(contentValues, fieldRef.getName() + suffix.suffix, getValue(fieldRef));
        }
        return contentValues;
    }

    @Override
    public final String toString() {
        // Calls both speed getters, so the text reflects the current field values.
        return "SpeedMeasurementResult{" +
                ", mNetworkConnectionType=" + networkConnectionType +
                ", mNetworkType=" + networkType +
                "mDownloadIp='" + downloadIp + '\'' +
                ", mDownloadCdnName='" + downloadCdnName + '\'' +
                ", mDownloadSpeed='" + getDownloadSpeed() + '\'' +
                ", mUploadIp='" + uploadIp + '\'' +
                ", mUploadCdnName='" + uploadCdnName + '\'' +
                ", mUploadSpeed='" + getUploadSpeed() + '\'' +
                "}";
    }

    /**
     * Selects which counter recordPeak raises.
     */
    enum PeakType {
        LATENCY, DOWNLOAD, UPLOAD
    }

    /**
     * One latency target's samples. The statistics in getValue treat entries at or below zero as
     * failures, except the minimum, which accepts zero.
     */
    public final static class ServerResult {

        public final List<Float> latencies = new CopyOnWriteArrayList<>();
        public String ip;
        public String host;
        /**
         * The configuration for the target server.
         */
        public ServerConfig target;

        public ServerResult(ServerConfig target) {
            this.target = target;
        }
    }

    /**
     * The code is what gets stored in the SP_UL_MONITOR_TYPE column.
     */
    public enum TrafficType {
        SENT_TO_BUFFER_OR_REC_FROM_BUFFER(0),
        OS_TRAFFIC(1);

        final int code;

        TrafficType(int code) {
            this.code = code;
        }
    }

    /**
     * Each constant is one column. getName returns the constant name, getTargetClass the declared
     * class and getCode the first constructor number. Declaration order sets the order in which
     * toContentValues writes columns. The per-host groups 0–4 must keep their _n_ digit, since
     * getHostIndexFromFieldName relies on it.
     */
    public enum SpeedField implements ColumnDef {
        SP_HTTP_LAT_0_NAME(3001000, String.class),
        SP_HTTP_LAT_0_URL(3001000, String.class),
        SP_HTTP_LAT_0_MEAN(3001000, Float.class),
        SP_HTTP_LAT_0_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_0_SUCC(3001000, Float.class),
        SP_HTTP_LAT_0_MAX(3001000, Integer.class),
        SP_HTTP_LAT_0_MIN(3001000, Integer.class),
        SP_HTTP_LAT_0_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_0_NR(3001000, Integer.class),
        SP_HTTP_LAT_0_IP(3001000, String.class),
        SP_HTTP_LAT_0_HOST(3001000, String.class),
        SP_HTTP_LAT_1_NAME(3001000, String.class),
        SP_HTTP_LAT_1_URL(3001000, String.class),
        SP_HTTP_LAT_1_MEAN(3001000, Float.class),
        SP_HTTP_LAT_1_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_1_SUCC(3001000, Float.class),
        SP_HTTP_LAT_1_MAX(3001000, Integer.class),
        SP_HTTP_LAT_1_MIN(3001000, Integer.class),
        SP_HTTP_LAT_1_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_1_NR(3001000, Integer.class),
        SP_HTTP_LAT_1_IP(3001000, String.class),
        SP_HTTP_LAT_1_HOST(3001000, String.class),
        SP_HTTP_LAT_2_NAME(3001000, String.class),
        SP_HTTP_LAT_2_URL(3001000, String.class),
        SP_HTTP_LAT_2_MEAN(3001000, Float.class),
        SP_HTTP_LAT_2_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_2_SUCC(3001000, Float.class),
        SP_HTTP_LAT_2_MAX(3001000, Integer.class),
        SP_HTTP_LAT_2_MIN(3001000, Integer.class),
        SP_HTTP_LAT_2_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_2_NR(3001000, Integer.class),
        SP_HTTP_LAT_2_IP(3001000, String.class),
        SP_HTTP_LAT_2_HOST(3001000, String.class),
        SP_HTTP_LAT_3_NAME(3001000, String.class),
        SP_HTTP_LAT_3_URL(3001000, String.class),
        SP_HTTP_LAT_3_MEAN(3001000, Float.class),
        SP_HTTP_LAT_3_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_3_SUCC(3001000, Float.class),
        SP_HTTP_LAT_3_MAX(3001000, Integer.class),
        SP_HTTP_LAT_3_MIN(3001000, Integer.class),
        SP_HTTP_LAT_3_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_3_NR(3001000, Integer.class),
        SP_HTTP_LAT_3_IP(3001000, String.class),
        SP_HTTP_LAT_3_HOST(3001000, String.class),
        SP_HTTP_LAT_4_NAME(3001000, String.class),
        SP_HTTP_LAT_4_URL(3001000, String.class),
        SP_HTTP_LAT_4_MEAN(3001000, Float.class),
        SP_HTTP_LAT_4_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_4_SUCC(3001000, Float.class),
        SP_HTTP_LAT_4_MAX(3001000, Integer.class),
        SP_HTTP_LAT_4_MIN(3001000, Integer.class),
        SP_HTTP_LAT_4_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_4_NR(3001000, Integer.class),
        SP_HTTP_LAT_4_IP(3001000, String.class),
        SP_HTTP_LAT_4_HOST(3001000, String.class),
        SP_LAT_UNRELIABLE(3002000, Integer.class),
        SP_DL_TTS(3002000, Integer.class),
        SP_DL_SPEED(3000000, Double.class),
        SP_DL_SPEED_TRIMMED(3000000, Double.class),
        SP_DL_SIZE(3000000, Integer.class),
        SP_DL_TIME(3000000, Integer.class),
        SP_DL_FILESIZES(3001000, JSONArray.class),
        SP_DL_TIMES(3001000, JSONArray.class),
        SP_DL_THREADS(3000000, String.class),
        SP_DL_IP(3000000, String.class),
        SP_DL_HOST(3000000, String.class),
        SP_CDN(3000000, String.class),
        SP_DL_UNRELIABLE(3002000, Integer.class),
        SP_UL_TTS(3002000, Integer.class),
        SP_UL_SPEED(3000000, Double.class),
        SP_UL_SPEED_TRIMMED(3000000, Double.class),
        SP_UL_SPEED_BUFF(3018000, Double.class),
        SP_UL_SPEED_TRIMMED_BUFF(3018000, Double.class),
        SP_UL_SIZE(3000000, Integer.class),
        SP_UL_TIME(3000000, Integer.class),
        SP_UL_FILESIZES(3001000, JSONArray.class),
        SP_UL_TIMES(3001000, JSONArray.class),
        SP_UL_THREADS(3000000, String.class),
        SP_UL_IP(3000000, String.class),
        SP_UL_HOST(3000000, String.class),
        SP_UL_CDN(3010000, String.class),
        SP_UL_UNRELIABLE(3002000, Integer.class),
        SP_UL_MONITOR_TYPE(3017000, Integer.class);

        final Class valueType;
        final int typeCode;

        SpeedField(int typeCode, Class valueType) {
            this.valueType = valueType;
            this.typeCode = typeCode;
        }

        @Override
        public final Class getTargetClass() {
            return valueType;
        }

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final int getCode() {
            return typeCode;
        }
    }
}
