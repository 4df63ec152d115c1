package com.raltatia.datacollection;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.raltatia.datacollection.configurations.ConfigDownloader;
import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.crypto.ConfigException;
import com.raltatia.datacollection.fields.Prefs;
import com.raltatia.datacollection.fields.SdkInitializer;
import com.raltatia.datacollection.measurements.deviceinfo.DeviceInfoProvider;
import com.raltatia.datacollection.permissions.Permissions;
import com.raltatia.datacollection.routines.RoutineService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The SDK's process-wide state and its entry points: the application context, the HTTP client,
 * the data server's address, and starting and stopping collection.
 */
public final class AppContext {
    /** The data server that the code names; the system property of this name points it elsewhere. */
    public static final String SERVER_URL_PROPERTY = "com.raltatia.datacollection.server";
    /**
     * Paths such as "config" are appended with no separator, so this address and any override must
     * end in "/".
     */
    static final String DEFAULT_SERVER_URL = "https://data-api.example/android/v3/";

    /**
     * InitTask reads this field, so it must be set, by startSync or otherwise, before the task
     * runs.
     */
    public static volatile Context context;
    public static volatile boolean autoExport;

    private AppContext() {
    }

    public static boolean isExportEnabled() {
        return autoExport;
    }

    /**
     * The base address of the config and the uploads, ending in "/".
     */
    public static String getServerUrl() {
        // The property is read on every call, so setting it later redirects later requests.
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
    }

    public static OkHttpClient getHttpClient() {
        return HttpClientHolder.CLIENT;
    }

    /**
     * Collects at the given speed from now on (1 low, 2 normal, 4 high); 0 stops collection.
     */
    public static void startSync(Context ctx, int mode) throws ConfigException {
        if (ctx == null) {
            throw new ConfigException("Context is null. Use valid Application Context.");
        }
        // The application context is stored, never the caller's, so this static field keeps no
        // Activity alive.
        context = ctx.getApplicationContext();
        DeviceInfoProvider.getInstance().setCollectionSpeed(mode);
        RoutineService.schedule(context, mode);
    }

    public static void stopSync(Context ctx) throws ConfigException {
        // This is startSync with speed 0, so a null context throws here too.
        startSync(ctx, 0);
    }

    /** Keeps the message to show when the SDK could not be initialised. */
    public static void setInitErrorMessage(String message) {
        // commit writes before returning, unlike apply, so the message is kept even if the process
        // ends next.
        Prefs.getPreferences().edit().putString("init_error_message", message).commit();
    }

    /**
     * Initialises the SDK, downloads its config and resumes collection at the stored speed; with
     * the permission check, only once location access is granted.
     */
    public static final class InitTask extends AsyncTask<Bundle, Void, Void> {
        private final boolean doPermissionCheck;

        public InitTask(boolean doPermissionCheck) {
            this.doPermissionCheck = doPermissionCheck;
        }

        @Override
        protected Void doInBackground(Bundle... bundles) {
            // Initialisation comes before the download; a second run for the same application
            // skips it (see SdkInitializer).
            SdkInitializer.initialize(context);
            ConfigDownloader.InstanceHolder.getInstance().download(context, ConfigManager.getInstance());
            // A stored speed of 0 or below resumes nothing.
            int speed = Prefs.getRunSpeed();
            // Without the permission check the stored speed resumes at once; with it, only once
            // location access is granted.
            if (speed > 0 && (!doPermissionCheck || Permissions.Holder.getInstance().hasLocationPermission())) {
                try {
                    startSync(context, speed);
                } catch (ConfigException e) {
                    // The failure is kept for display instead of thrown, since nothing awaits this
                    // background task.
                    setInitErrorMessage(e.getMessage());
                }
            }
            return null;
        }
    }

    private static final class HttpClientHolder {
        /**
         * Class initialisation builds the client once, on first use, without locks; the one shared
         * client keeps one connection pool and 10 s timeouts.
         */
        static final OkHttpClient CLIENT = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }
}
