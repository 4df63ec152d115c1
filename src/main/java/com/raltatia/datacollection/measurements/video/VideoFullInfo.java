/*
 * Plain holder of a second set of video quality figures. VideoMeasurementListener.onResultReady()
 * copies it into the stats when a result carries it.
 */
package com.raltatia.datacollection.measurements.video;

public final class VideoFullInfo {
    double initialBufferTime;
    double stallingRatio;
    double videoBitrate;
    int videoCode;
    int videoCodeProfile;
    double videoPlayDuration;
    int videoResolution;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("VideoFullInfo{");
        sb.append("initialBufferTime=");
        sb.append(this.initialBufferTime);
        sb.append(", stallingRatio=");
        sb.append(this.stallingRatio);
        sb.append(", videoPlayDuration=");
        sb.append(this.videoPlayDuration);
        sb.append(", videoBitrate=");
        sb.append(this.videoBitrate);
        sb.append(", videoResolution=");
        sb.append(this.videoResolution);
        sb.append(", videoCode=");
        sb.append(this.videoCode);
        sb.append(", videoCodeProfile=");
        sb.append(this.videoCodeProfile);
        sb.append('}');
        return sb.toString();
    }
}
