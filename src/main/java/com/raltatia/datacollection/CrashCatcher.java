package com.raltatia.datacollection;

import android.content.Context;

import com.raltatia.datacollection.fields.Prefs;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches the process's uncaught exceptions: the last one is kept in the SDK's preferences with
 * its time, then the previous handler runs as before. Nothing is sent to the crash-report address.
 */
public final class CrashCatcher implements Thread.UncaughtExceptionHandler {
    public static CrashCatcher instance;

    private final Thread.UncaughtExceptionHandler previous;

    public CrashCatcher(Context context, String sentryUrl) {
        // The previous handler is read before this one is installed; read afterwards, it would be
        // this catcher and would call itself forever.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        // commit, not apply, so the write ends before the process dies. Each crash overwrites the
        // last one.
        Prefs.getPreferences().edit()
                .putString("last_crash", trace.toString())
                .putLong("last_crash_time", System.currentTimeMillis())
                .commit();
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
