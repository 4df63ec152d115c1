package com.raltatia.datacollection;

/**
 * Marks that the crash catcher of this process is set up.
 */
public final class CrashCatcherHolder {
    /**
     * Null until assigned; nothing in this class sets it.
     */
    public static CrashCatcherHolder instance;

    public final CrashCatcher catcher;

    public CrashCatcherHolder(CrashCatcher catcher) {
        this.catcher = catcher;
    }
}
