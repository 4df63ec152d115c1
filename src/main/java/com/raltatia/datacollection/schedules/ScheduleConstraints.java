package com.raltatia.datacollection.schedules;

/**
 * The state a measurement result reports to the schedule: which conditions hold right now. Paired
 * states name each other as their complement.
 */
public enum ScheduleConstraints {
    /**
     * EMPTY and SIGNIFICANT_LOCATION_AND_TIME_CHANGE are never paired, so their complement stays
     * null.
     */
    EMPTY,
    BATTERY_LOW,
    BATTERY_OKAY,
    CALL_STARTED,
    CALL_ENDED,
    WIFI_CONNECTED,
    WIFI_DISCONNECTED,
    WIFI_ON,
    WIFI_OFF,
    HAS_RECENT_LOCATION,
    LACKS_RECENT_LOCATION,
    INTENSIVE_DATA_TRANSFER_ON,
    INTENSIVE_DATA_TRANSFER_OFF,
    SIGNIFICANT_LOCATION_AND_TIME_CHANGE;

    /** The opposite state, or null for one that has none. */
    public ScheduleConstraints complement;

    static {
        // Runs once all constants exist, which is what lets a pair refer to both of its members.
        pair(BATTERY_LOW, BATTERY_OKAY);
        pair(CALL_STARTED, CALL_ENDED);
        pair(WIFI_CONNECTED, WIFI_DISCONNECTED);
        pair(WIFI_ON, WIFI_OFF);
        pair(HAS_RECENT_LOCATION, LACKS_RECENT_LOCATION);
        pair(INTENSIVE_DATA_TRANSFER_ON, INTENSIVE_DATA_TRANSFER_OFF);
    }

    /**
     * Sets both directions, so a.complement.complement is a again.
     */
    private static void pair(ScheduleConstraints a, ScheduleConstraints b) {
        a.complement = b;
        b.complement = a;
    }
}
