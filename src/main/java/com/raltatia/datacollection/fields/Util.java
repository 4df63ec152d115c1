/*
 * Static helpers shared by the collection code. They cover process and package lookups, HMAC
 * signing, weighted random choice, traffic arithmetic and formatting, URL decoding, app-context
 * setup, thread sleeping, device checks and small file writes. Most of them turn failures into
 * fallback values (0, -1, "", false) instead of throwing.
 */
package com.raltatia.datacollection.fields;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Base64;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.CrashCatcher;
import com.raltatia.datacollection.CrashCatcherHolder;
import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.crypto.ClientConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;

public final class Util {

    /**
     * Upper-case model names checked by isBlacklistedDevice; filled once by the static block
     * below.
     */
    private static List<String> KNOWN_MODELS = new ArrayList<>();

    static {
        KNOWN_MODELS.add("Z982");
        KNOWN_MODELS.add("N9560");
        KNOWN_MODELS.add("N9137");
        KNOWN_MODELS.add("ZTE BLADE A330");
    }

    /**
     * Returns "" for null or any non-String value rather than failing.
     */
    public static String asString(Object data) {
        return data instanceof String ? (String) data : "";
    }

    /**
     * Returns -1 for null or any value that is not an Integer.
     */
    public static int asInt(Object data) {
        return data instanceof Integer ? (Integer) data : -1;
    }

    /**
     * Finds the running process whose pid equals this one and returns true only if its name
     * contains "ndc_background". A missing ActivityManager or a null process list gives an empty
     * list, so the result is false.
     */
    public static boolean isCrashCatcherProcess(Context context) {

        int pid = Process.myPid();
        String processName = null;
        int id = 0;

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningProcesses;
        if (manager == null) {
            runningProcesses = new ArrayList<>();
        } else {
            runningProcesses = manager.getRunningAppProcesses();
            if (runningProcesses == null) {
                runningProcesses = new ArrayList<>();
            }
        }

        for (ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses) {
            if (runningProcess.pid == pid) {
                processName = runningProcess.processName;
                id = runningProcess.pid;
                break;
            }
        }

        return
                processName != null &&
                        id == pid &&
                        processName.contains("ndc_background");
    }

    /**
     * Returns the package's firstInstallTime, or 0 if the package lookup fails or something along
     * the chain is null.
     */
    public static long getInstallTime(Context context) {

        long result = 0;

        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            result = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException | NullPointerException ignore) {
        }

        return result;
    }

    /**
     * Returns the app's targetSdkVersion, or -1 when the package cannot be resolved.
     */
    public static int getTargetSdk(Context context) {

        int result = -1;

        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            result = packageInfo.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException | NullPointerException ignore) {
        }

        return result;
    }

    /**
     * Signs value with HMAC-SHA256 under key, using the platform default charset for both. It
     * returns the 32-byte MAC as Base64, or "" if the algorithm is unavailable or the key is
     * rejected.
     */
    public static String hmacSha256(String value, String key) {
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            byte[] keyBytes = key.getBytes();
            SecretKeySpec secret_key = new SecretKeySpec(keyBytes, "HmacSHA256");

            sha256_HMAC.init(secret_key);
            // trim() drops the trailing newline that Base64.DEFAULT appends.
            return new String(Base64.encode(sha256_HMAC.doFinal(value.getBytes()), Base64.DEFAULT)).trim();
        } catch (NoSuchAlgorithmException | InvalidKeyException ignore) {
            return "";
        }
    }

    public static void doNothing() {
        // Just do nothing!
    }

    /**
     * Picks an index with a chance equal to its percentage weight, using consecutive ranges over a
     * roll from 1 to 100. With {20, 30, 50}, rolls 1–20 give 0, 21–50 give 1 and 51–100 give 2.
     */
    public static int pickWeightedIndex(int[] weightPercents) {
        int n = 0;

        Random random = new Random();
        int roll = random.nextInt(100) + 1; // nextInt returns lower bound inclusive, upper bound exclusive and we don't want a weight chance of zero

        for (int i = 0; i < weightPercents.length; i++) {
            int weightPercent = weightPercents[i];
            if (roll > n && roll <= n + (weightPercent)) {
                return i;
            } else {
                n += weightPercent;
            }
        }

        // Reached when the weights sum to less than the roll; for example, {20, 30} with a roll of
        // 70 returns -1.
        return -1; // discard
    }

    /**
     * True only on API 26 or later and when the loaded configuration enables the feature;
     * ConfigManager is not consulted on older devices.
     */
    public static boolean isOreoFeatureEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && ConfigManager.getInstance()
            .config.isOreoFeatureEnabled();
    }

    /**
     * Creates the CrashCatcher and its holder at most once, with the URL from ClientConfig. An
     * existing CrashCatcher.instance is reused, and an existing holder makes the call return
     * immediately.
     */
    public static void initCrashCatcher(Context context) {
        boolean isInitialised = (null != CrashCatcherHolder.instance);
        if (isInitialised) {
            return;
        }
        String url = ClientConfig.getInstance().sentryUrl;
        if (null == CrashCatcher.instance) {
            CrashCatcher.instance = new CrashCatcher(context, url);
        }

        CrashCatcher catcher = CrashCatcher.instance;

        if (null == CrashCatcherHolder.instance) {
            CrashCatcherHolder.instance = new CrashCatcherHolder(catcher);
        }
    }

    /**
     * Subtracts component by component, so cumulative counters become the bytes transferred
     * between two snapshots.
     */
    public static LongPair diff(LongPair earlier, LongPair later) {

        long x = later.first - earlier.first;
        long y = later.second - earlier.second;

        return new LongPair(x, y);
    }

    /**
     * Format a pair of download and upload bytes as megabytes
     *
     * @param pair the pair of download and upload bytes
     * @return the given traffic pair formatted as
     * [DOWNLOAD] X MB - [UPLOAD] Y MB where X and Y
     * are the bytes converted to megabytes.
     */
    static String formatTraffic(LongPair pair) {
        // Locale.US keeps the decimal point regardless of device locale; for example, 1572864
        // download bytes print as 1.50 MB.
        return String.format(
                Locale.US,
                "[DOWNLOAD] %.02f MB - [UPLOAD] %.02f MB",
                pair.first / (1024D * 1024),
                pair.second / (1024D * 1024)
        );
    }

    /**
     * Produces a three-element array in the order download, upload, time.
     */
    public static JSONArray toJson(TrafficRecord record) {
        return new JSONArray()
                .put(record.snapshot.first)
                .put(record.snapshot.second)
                .put(record.time);
    }

    /**
     * Same check as TrafficStatsMonitor.isStopped: a missing thread or a set interrupt flag counts
     * as stopped.
     */
    public static boolean isThreadStoppedOrNull(Thread thread) {
        return thread == null || thread.isInterrupted();
    }

    /**
     * Each byte becomes two upper-case hex digits, high nibble first; for example, byte 0xAB gives
     * 'A' then 'B', so the output is twice the input length.
     */
    static char[] toHex(byte[] bytes) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        final char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return hexChars;
    }

    /**
     * Applies URL decoding exactly three times, so triple-encoded input is fully unwrapped; for
     * example, "%252520" becomes "%2520", then "%20", then " ".
     */
    public static String decodeUrlRepeated(String value, String enc) {
        String urlDecoded = value;
        for (int i = 0; i < 3; i++) {
            urlDecoded = decodeUrl(urlDecoded, enc);
        }

        return urlDecoded;
    }

    /**
     * On an unsupported encoding name, the input is returned unchanged.
     */
    private static String decodeUrl(String value, String enc) {
        String urlDecoded = value;
        try {
            urlDecoded = URLDecoder.decode(urlDecoded, enc);
        } catch (UnsupportedEncodingException ignore) {

        }

        return urlDecoded;
    }

    /**
     * Stores the application context in AppContext.context, which BroadcastRegistrar and other
     * callers read. An Application is stored as is; any other Context is replaced by its
     * application context.
     */
    public static void setContext(Context context) {
        AppContext.context = context instanceof Application ? context : context.getApplicationContext();
    }

    /**
     * Chosen over the Context overload when the argument's static type is Service; it always
     * stores the application context.
     */
    public static void setContext(Service context) {
        AppContext.context = context.getApplicationContext();
    }

    public static boolean isHttps(String url) {
        return url.startsWith("https://");
    }

    /**
     * Re-setting the interrupt flag lets the polling loops in ContinuousNetworkDetector and
     * TrafficStatsMonitor see the interrupt and stop.
     */
    public static void sleepQuietly(long sleepInMillis) {
        try {
            Thread.sleep(sleepInMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns true if an ExoPlayer instance can be built. NoClassDefFoundError is caught so that a
     * runtime without the player library yields false instead of crashing.
     */
    public static boolean initPlayer(Context context) {
        try {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            ExoPlayerFactory.newSimpleInstance(context, trackSelector);
            return true;
        } catch (NoClassDefFoundError | Exception e) {
        }
        return false;
    }

    /**
     * True only on Android release "7.1.1" when the upper-cased model is in KNOWN_MODELS or starts
     * with "TECNO"; for example, "zte blade a330" on 7.1.1 matches.
     */
    public static boolean isBlacklistedDevice() {
        String model = (Build.MODEL != null) ? Build.MODEL.toUpperCase() : "";
        boolean isBuggyNougat = Build.VERSION.RELEASE.equals("7.1.1");
        boolean isZTE = KNOWN_MODELS.contains(model);
        boolean isTecno = model.startsWith("TECNO");
        return isBuggyNougat && (isZTE || isTecno);
    }

    /**
     * Returns -1 when the package lookup fails or the context is null.
     */
    public static int getVersionCode(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException | NullPointerException ignore) {
        }
        return -1;
    }

    /**
     * @return true for no connection and unknown connection (i.e. in the case of airplane mode)
     */
    public static boolean isNoConnection() {
        com.raltatia.datacollection.measurements.deviceinfo.DeviceInfoProvider provider = com.raltatia.datacollection.measurements.deviceinfo.DeviceInfoProvider.getInstance();
        int collectionSpeed = provider.getCollectionSpeed();

        // Any other value, including other negative numbers, counts as having a connection.
        return (collectionSpeed == -1 || collectionSpeed == 0);
    }

    /**
     * MODE_PRIVATE replaces any existing file of that name in the app's files directory. The
     * result is false on an I/O error or null input, and the stream is closed in either case.
     */
    public static boolean writeFile(Context context, String fileName, String content) {
        boolean result = true;
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(content.getBytes());
        } catch (IOException | NullPointerException ignore) {
            result = false;
        } finally {
            IoUtils.closeQuietly(fos);
        }

        return result;
    }

    /**
     * Errors from createNewFile are ignored, and parent directories are not created, so a missing
     * parent leaves no file.
     */
    public static void createFileIfMissing(String path) {
        File f = new File(path);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
            }
        }
    }
}
