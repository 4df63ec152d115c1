/*
 * Static helpers for the screens. They cover dp conversion, screen size, location and network
 * checks, and version text. They also open system settings pages, show or hide the keyboard,
 * rework HTML links and pick the theme. buildPerformanceJson turns the sorted app statuses into
 * JSON. initDataCollection stores client credentials and queues the data-collection SDK's init
 * task. applyCollectionMode and stopDataCollection pass a mode number to the SDK. The only shared
 * state is the Random instance and the RandomDelayHolder statics.
 */
package meteor.test.and.grade.internet.connection.speed.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.ClientCredentials;
import com.raltatia.datacollection.crypto.ClientConfig;
import com.raltatia.datacollection.crypto.ConfigException;
import com.raltatia.datacollection.crypto.CredentialsCodec;
import com.raltatia.datacollection.crypto.CryptoException;
import com.raltatia.datacollection.crypto.KeyHolder;
import com.raltatia.datacollection.fields.Prefs;
import com.raltatia.datacollection.fields.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.result.AppPerformanceStatus;
import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfig;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfigLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ViewUtils {
    /**
     * One Random instance serves every caller through getRandom and randomOffset.
     */
    private static Random random = new Random();

    public static Random getRandom() {
        return random;
    }

    public static double randomOffset() {
        // Uniform in [-7.0e-5, 7.0e-5): nextDouble 0.0 gives -7.0e-5, 0.5 gives 0, and values near
        // 1 approach 7.0e-5.
        return 0.00014 * (random.nextDouble()) + (-7.0e-5);
    }

    public static float dpToPixelsFloat(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // No rounding here: 10 dp at density 2.75 gives 27.5f.
        return dpValue * scale;
    }

    public static int dpToPixels(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, plus 0.5 is 28.0, which gives 28.
        return (int) ((float) dpValue * scale + 0.5f);
    }

    public static int getScreenWidth() {
        // Reads the system display metrics, which do not depend on any activity's window or
        // configuration.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static boolean isLocationEnabled(Context context) {
        // From KitKat on, the single LOCATION_MODE setting decides; older releases fall back to
        // the list of allowed providers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                ErrorLogger.logException(e);
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }

        boolean providers = false;
        try {
            // Location counts as on when the provider list string is non-empty.
            providers = !TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return false;
        }
        return providers;
    }

    public static String getAppVersion(Context context) {
        // For example, name "2.1" and code 42 give "2.1 (42)"; if both lookups fail, the result is
        // "unknown (())".
        return getVersionName(context) + " (" + getVersionCode(context) + ")";
    }

    private static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.logException(e);
        } catch (NullPointerException e) {
            ErrorLogger.logException(e);
        }
        return "unknown";
    }

    private static String getVersionCode(Context context) {
        try {
            // Concatenating with "" turns the int versionCode into a string.
            return "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.logException(e);
        } catch (NullPointerException e) {
            ErrorLogger.logException(e);
        }
        return "()";
    }

    public static JSONObject buildPerformanceJson(SpeedTestResult speedTestResult) {
        List<Object> apps = new ArrayList<Object>();
        // Entries keep the order of the sorted statuses; null statuses are skipped.
        for (AppPerformanceStatus status : AppConfigLoader.getSortedAppStatuses(Application.getContext())) {
            if (status != null) {
                apps.add(status.app);
            }
        }
        // Returns null rather than an empty object when no statuses exist, so callers must check
        // for null.
        if (apps.isEmpty()) {
            return null;
        }
        JSONArray appList = new JSONArray();
        for (Object obj : apps) {
            // Only AppConfig values become entries, so "apps" can be an empty array even when the
            // list above was not empty.
            if (obj instanceof AppConfig) {
                AppConfig app = (AppConfig) obj;
                try {
                    JSONObject appJson = new JSONObject();
                    appJson.put("name", app.name.toString());
                    appJson.put("icon_id", app.getIconName());
                    appJson.put("performance", app.getRating(speedTestResult));
                    appList.put(appJson);
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        }

        // The result has the shape {"apps":[{"name":...,"icon_id":...,"performance":...}]}.
        JSONObject appsJson = new JSONObject();
        try {
            appsJson.put("apps", appList);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }

        return appsJson;
    }

    public static void showSpeed(Context context, Circle circle, float maxMiliseconds, long duration) {
        // Values under 1000 are shown in kbps, with the ceiling scaled up by 1000 to match. From
        // 1000 up they are shown in Mbps. For example, 2500 animates to 2.5 against
        // maxMiliseconds, while 800 animates to 800 against 1000 times maxMiliseconds.
        if (duration < 1000) {
            circle.setMaxValue(1000.0f * maxMiliseconds);
            circle.setUnit(context.getString(R.string.kbps));
            circle.animateValue((long) duration);
        } else {
            circle.setMaxValue(maxMiliseconds);
            circle.setUnit(context.getString(R.string.mbps));
            circle.animateValue(duration / 1000.0f);
        }
    }

    public static void applyTheme(Activity activity) {
        // The switch has no default, so any other value leaves the activity's theme as it was. The
        // theme must be set before the activity inflates its views to take effect.
        switch (AppPreferences.getInstance().getSelectedTheme()) {
            case NORMAL:
                activity.setTheme(R.style.AppTheme);
                break;
            case COLOR_BLIND_RED:
                activity.setTheme(R.style.AppTheme_ColorBlind_Red);
                break;
            case COLOR_BLIND_BLUE:
                activity.setTheme(R.style.AppTheme_ColorBlind_Blue);
                break;
            case COLOR_BLIND_GREEN:
                activity.setTheme(R.style.AppTheme_ColorBlind_Green);
                break;
            case COLOR_BLIND_MONOCHROME:
                activity.setTheme(R.style.AppTheme_ColorBlind_Mono);
        }
    }

    public static int[] getScreenLocation(View view) {
        int[] location = new int[2];
        // location[0] is x and location[1] is y, in screen pixels.
        view.getLocationOnScreen(location);
        return location;
    }

    public static void openDataUsageSettings(Context context) {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_MAIN, null);
            // Names the system Settings data usage screen by explicit class. Where that activity
            // does not exist, the ActivityNotFoundException is logged and nothing opens.
            intent.setComponent(new ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings$DataUsageSummaryActivity"
            ));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            ErrorLogger.logException(anf);
        } catch (IllegalStateException ise) {
            ErrorLogger.logException(ise);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (connectivityManager != null) {
            // Only the mobile network type is checked, so a Wi-Fi-only connection returns false.
            info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkActive(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (connectivityManager != null) {
            // Unlike isNetworkConnected, this accepts any active network type, and counts
            // connecting as well as connected.
            info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }

    public static List<String> getLauncherPackages() {
        PackageManager pm = Application.getContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Queries all launcher activities. An app with several launcher activities appears several
        // times, which the dedup below removes.
        return extractPackageNames(pm.queryIntentActivities(intent, 0));
    }

    private static List<String> extractPackageNames(List<ResolveInfo> resolveInfos) {
        List<String> result = new ArrayList<String>();
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            return result;
        }
        for (ResolveInfo info : resolveInfos) {
            if (info == null) continue;
            String packageName = info.activityInfo.packageName;
            if (packageName == null) continue;
            // Skips empty names and repeats, keeping the order of first occurrence.
            if (packageName.isEmpty() || result.contains(packageName)) continue;
            result.add(packageName);
        }
        return result;
    }

    private static InputMethodManager getInputMethodManager() {
        return (InputMethodManager) Application.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager lInputMethodManager = getInputMethodManager();
        if (lInputMethodManager != null) {
            // Flags 0 means no extra conditions on hiding.
            lInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0x0);
        }
    }

    public static void showKeyboard(View view) {
        InputMethodManager lInputMethodManager = getInputMethodManager();
        if (lInputMethodManager != null) {
            lInputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)
        );
        // FLAG_ACTIVITY_NEW_TASK opens the settings page in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static boolean isFragmentReady(androidx.fragment.app.Fragment fragment) {
        // True only while the fragment is added to an activity and not detached.
        return !fragment.isDetached() && fragment.isAdded();
    }

    public static void applyCollectionMode(Context context, AppPreferences.CollectionFrequency collectionFrequency) {
        // Maps LOW to 1, NORMAL to 2 and HIGH to 4; 2 is also the value for any other case.
        int collectionMode = 2;
        switch (collectionFrequency) {
            case LOW:
                collectionMode = 1;
                break;
            case NORMAL:
                collectionMode = 2;
                break;
            case HIGH:
                collectionMode = 4;
                break;
        }
        try {
            // Configuration errors from the SDK are logged, not rethrown.
            AppContext.startSync(context, collectionMode);
        } catch (ConfigException e) {
            ErrorLogger.logException(e);
        }
    }

    public static void stopDataCollection(Context context) {
        try {
            // Mode 0 is sent here, in contrast to the 1, 2 and 4 sent by applyCollectionMode.
            AppContext.startSync(context, 0);
        } catch (ConfigException e) {
            ErrorLogger.logException(e);
        }
    }

    // Stores the client credentials in the SDK preferences and starts its initialisation in the background.
    public static void initDataCollection(Context context, boolean doPermissionCheck) {
        try {
            KeyHolder keyHolder = new KeyHolder("jIKCPf10EWqiyg+PM07XjCuh71OSHPqxXboLlAwUVmGlR70Xx8paHe4xgxtbVCHwuQwTTzdYo0OicRGjrfEGnYsKw8XtB6JKD8/+NPqFuUs0Lc/x3eowPOOtPNe4/YbI2o4SpJ2to8zehdr7WLgG0hJb0Ey5xtc44rOEmAausKXHsAVNUWzb3qH6P6rfHSP805GzddBhaPF1oxr5VzSsUG76Ap4fyqVKLXBkiMfOSpYTVpEw2Etzsv2QNk/OZtkE9YTIDRTQ2mfXKN87uU79OlkpiiGXBXJcv4RSUGVW+bl1BTI2Dbr2uPWMx5QBeuRJkxGueoGW6jV4za4OhrKUVhO9/w9FElrNzNo5zdJbPEVVsyU8NS6rEJ1IX6lZO/xpITw56CeTKOJ8YcH21L97/RTluIQzVmEgBRQWy1uYoVNQRgSduswbsU7RIUCIcFPnly9d4PRBcwgycpyqZM++pLFRTzGAb3tdFdw/bewogT6zqY0gDgnUysnfClhBic1FoJBVpv85USjXL0LGcWuNkdaPtK4LbKolKzozoQSaF/OC9qXjcdKWV//OBQHKuDtswx15oM0wm+ar1UIb709o+2ZfKgQsQxglgbHrZatcUbj26T1Hmcc7ncNT6dei8oIKkBPo7JFqefYw/qo0z/mz6w==");
            // A null context raises ConfigException, which the catch below logs, so the method
            // returns without starting anything.
            if (context == null) {
                throw new ConfigException("Context is null. Use valid Application Context.");
            }
            if (context instanceof Activity) {
                // An Activity context is swapped for the application context before it goes into
                // the static AppContext.context field, so that field does not keep a single
                // activity alive.
                context = context.getApplicationContext();
            }
            AppContext.context = context;
            Util.doNothing();
            // In the crash-catcher process, the method stops after storing the context.
            if (Util.isCrashCatcherProcess(context)) {
                return;
            }
            // On a blacklisted device, no credentials are stored and no init task starts.
            if (!Util.isBlacklistedDevice()) {
                ClientCredentials credentials = ClientConfig.parseApiKey(keyHolder);
                String clientKey = CredentialsCodec.encodeCredentials(credentials);
                // commit writes synchronously, so each value is already stored when the init task
                // is queued below.
                Prefs.getPreferences().edit().putString("key_client_key", clientKey).commit();
                String sentryUrl = credentials.sentryUrl;
                Prefs.getPreferences().edit().putString("key_sentry_url", sentryUrl).commit();
                String clientCode = credentials.code;
                Prefs.getPreferences().edit().putString("client_code", clientCode).commit();
                AppContext.setInitErrorMessage("Oh no! Something went wrong during initialization. Please check that keys passed are valid.");
                // SERIAL_EXECUTOR runs AsyncTasks one at a time in the order they were submitted;
                // doPermissionCheck is handed to the task.
                new AppContext.InitTask(doPermissionCheck).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Bundle[0]);
            }
        } catch (ConfigException | CryptoException e) {
            ErrorLogger.logException(e);
        }
    }

    public static void startActivityAnimated(Context context, Intent intent) {
        ActivityOptions options =
                ActivityOptions.makeCustomAnimation(context, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
        context.startActivity(intent, options.toBundle());
    }

    public static Spannable makeLinksClickable(Spanned text, LinkTextHelper.LinkListener listener) {
        // The input is copied into a SpannableString because a Spanned cannot be modified.
        Spannable mutable = new SpannableString(text);
        URLSpan[] spans = mutable.getSpans(0, mutable.length(), URLSpan.class);

        for (URLSpan span : spans) {
            // Start, end and flags are read before removal, since span positions report -1 once a
            // span is removed.
            int start = mutable.getSpanStart(span);
            int end = mutable.getSpanEnd(span);
            int flags = mutable.getSpanFlags(span);
            mutable.removeSpan(span);
            // Clicks then reach the listener with the original URL, in place of URLSpan's default
            // of opening the link itself.
            LinkTextHelper clickableSpan = new LinkTextHelper(
                    span.getURL(),
                    listener
            );
            mutable.setSpan(clickableSpan, start, end, flags);
        }

        return mutable;
    }

    public static Spanned htmlToSpanned(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY on N and later matches the one-argument call used on older
            // releases.
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }

    /**
     * Holds delay values in public fields; the instance fields start at 0 and nothing in this
     * class changes them after construction.
     */
    public static final class RandomDelayHolder {
        public long lastLatency;
        public long maxDelay = 0L;
        public long minDelay = 0L;
        public long range = 0L;

        /**
         * These statics hold whatever value was set last, by any holder's constructor or by
         * outside code.
         */
        public static float upperVariance;
        public static float lowerVariance;

        /**
         * Every new instance resets both shared statics to 0.1. The lastLatency field starts at 0.
         */
        public RandomDelayHolder() {
            ViewUtils.RandomDelayHolder.lowerVariance = 0.1f;
            ViewUtils.RandomDelayHolder.upperVariance = 0.1f;
        }
    }

    public static int getMonsterIcon() {
        return R.drawable.monster;
    }
}
