/*
 * Decides when the STANDARD schedule may upload and maps measurement types to upload URLs.
 * shouldSend first requires an hour since the last logged attempt. It then takes the last
 * successful send from SendingDatabase, or a start time from SdkStatus, and asks conditionsMet
 * whether 12 to 72 hours have passed and the required device conditions hold. Between those bounds
 * the Wi-Fi and power requirements are dropped as time passes. A stored sending preference can add
 * or remove the Wi-Fi requirement. Attempt and send times are cached in statics shared by all
 * callers.
 */
package com.raltatia.datacollection.upload;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.fields.Prefs;
import com.raltatia.datacollection.fields.SdkStatus;
import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;
import com.raltatia.datacollection.schedules.ConditionChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class StandardUploadScheduler {
    private final List<ConditionChecker.Condition> conditions;
    /**
     * Cached time of the last successful STANDARD send; 0 means it is reloaded from the log.
     */
    private static long lastSendTime = 0;
    /**
     * Cached time of the last logged STANDARD attempt; loaded from the log only while it is 0.
     */
    private static long lastAttemptTime = 0;
    SendingPreference sendingPreference;

    private StandardUploadScheduler() {
        this.conditions = new ArrayList();
        // Order matters: conditionsMet drops conditions from the end, so power is relaxed before
        // Wi-Fi.
        this.conditions.add(ConditionChecker.Condition.WIFI_CONNECTED);
        this.conditions.add(ConditionChecker.Condition.POWER_CONNECTED);
        this.sendingPreference = SendingPreference.Holder.INSTANCE;
    }

    public static StandardUploadScheduler getInstance() {
        return SchedulerHolder.INSTANCE;
    }

    public static boolean isTestType(MeasurementType measurementType) {
        // True for the speed, report, UDP and video-test types; CORE_X_WIFISCAN and the types
        // outside CORE_X give false.
        return measurementType == MeasurementType.CORE_X_SPEED || measurementType == MeasurementType.CORE_X_REPORT || measurementType == MeasurementType.CORE_X_UDP || measurementType == MeasurementType.CORE_X_NETFLIX_MEDIA_PLAYER_VIDEOTEST || measurementType == MeasurementType.CORE_X_YOUTUBE_MEDIA_PLAYER_VIDEOTEST || measurementType == MeasurementType.CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST || measurementType == MeasurementType.CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST || measurementType == MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST || measurementType == MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST;
    }

    final boolean shouldSend() {
        if (SdkStatus.isDisabled()) {
            return false;
        }
        if (lastAttemptTime == 0) {
            lastAttemptTime = SendingDatabase.getInstance().getLastTime(DataUploader.Schedule.STANDARD);
        }
        // 3600000 ms is one hour: no send is allowed within an hour of the last logged attempt,
        // successful or not.
        if (System.currentTimeMillis() < lastAttemptTime + 3600000) {
            return false;
        }
        if (lastSendTime == 0) {
            lastSendTime = SendingDatabase.getInstance().getLastSuccessTime(DataUploader.Schedule.STANDARD);
        }
        // With no successful send logged, the start time from SdkStatus serves as the last send
        // time.
        if (lastSendTime == 0) {
            lastSendTime = SdkStatus.getInitialSendTime(AppContext.context);
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            // A stored success time later than now has its log rows moved to now; the cached value
            // itself is not changed here.
            if (lastSendTime > currentTimeMillis) {
                SendingDatabase.getInstance().updateLastSendTime(DataUploader.Schedule.STANDARD);
            }
        }
        // 43200000 ms is 12 hours and 259200000 ms is 72 hours since the last successful send.
        boolean met = conditionsMet(lastSendTime, 43200000, 259200000);
        if (met) {
            // Marks a send as taken now, so calls in the next ten seconds do not approve another.
            lastSendTime = System.currentTimeMillis();
            // The cached send time is dropped again after ten seconds so it is reloaded from the database.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    StandardUploadScheduler.lastSendTime = 0;
                    timer.cancel();
                }
            }, 10000);
        }
        return met;
    }

    /**
     * All times are in ms.
     */
    final boolean conditionsMet(long lastSend, long minimumGap, long maximumGap) {
        long currentTimeMillis = System.currentTimeMillis();
        // Before the minimum gap nothing is sent; after the maximum gap sending is allowed
        // whatever the conditions.
        if (lastSend + minimumGap > currentTimeMillis) {
            return false;
        }
        if (lastSend + maximumGap < currentTimeMillis) {
            return true;
        }
        // Between the minimum and maximum interval, conditions are dropped one by one from the end.
        long window = maximumGap - minimumGap;
        long threshold = lastSend + minimumGap;
        // E.g. 12 h and 72 h with two conditions give a 60 h window and 30 h steps. At 30 h since
        // the last send both are needed; at 50 h power is dropped and only Wi-Fi is needed.
        long step = this.conditions.size() > 0 ? window / ((long) this.conditions.size()) : 0;
        // Conditions are dropped from a copy, so the next check starts from the full list again.
        List<ConditionChecker.Condition> conditions = new ArrayList<>(this.conditions);
        while (conditions.size() > 0) {
            threshold += step;
            if (currentTimeMillis <= threshold) {
                break;
            }
            conditions.remove(conditions.size() - 1);
        }
        // Preference 0 always requires Wi-Fi and 1 never does; other values keep the time-based
        // list.
        if (this.sendingPreference.getValue() == 0 && !conditions.contains(ConditionChecker.Condition.WIFI_CONNECTED)) {
            conditions.add(ConditionChecker.Condition.WIFI_CONNECTED);
        } else if (this.sendingPreference.getValue() == 1 && conditions.contains(ConditionChecker.Condition.WIFI_CONNECTED)) {
            conditions.remove(ConditionChecker.Condition.WIFI_CONNECTED);
        }
        // Every remaining condition must hold; an empty list allows sending.
        for (ConditionChecker.Condition condition : conditions) {
            if (!isConditionMet(condition)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isConditionMet(ConditionChecker.Condition condition) {
        // Looks up the same constant by its name before asking ConditionChecker.
        return ConditionChecker.isMet(ConditionChecker.Condition.valueOf(condition.name()));
    }

    /**
     * Appends a type-specific path to the server URL; types not listed leave the path empty,
     * giving the bare base URL.
     */
    static String getUrl(MeasurementType measurementType) {
        String baseUrl = AppContext.getServerUrl();
        String path = "";
        switch (measurementType) {
            case DAILY:
                path = "daily";
                break;
            case CORE:
                path = "core";
                break;
            case CORE_SESSION:
                path = "session";
                break;
            case CORE_X_REPORT:
                path = "report";
                break;
            case CORE_X_SPEED:
                path = "speed";
                break;
            case CORE_X_WIFISCAN:
                path = "wifiscan";
                break;
            case CORE_X_NETFLIX_MEDIA_PLAYER_VIDEOTEST:
            case CORE_X_YOUTUBE_MEDIA_PLAYER_VIDEOTEST:
            case CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST:
            case CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST:
            case CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST:
            case CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST:
                path = "video";
                break;
            case CORE_X_UDP:
                path = "udp";
                break;
        }
        return baseUrl + path;
    }

    public static final class SendingPreference {
        public int value = -1;

        public final int getValue() {
            // Read from Prefs on first use and cached; a negative stored value is read again on
            // each call.
            if (value < 0) {
                value = Prefs.getSendingPreference();
            }
            return value;
        }

        public static final class Holder {
            public static final SendingPreference INSTANCE = new SendingPreference();
        }
    }

    static final class SchedulerHolder {
        public static final StandardUploadScheduler INSTANCE = new StandardUploadScheduler();
    }
}
