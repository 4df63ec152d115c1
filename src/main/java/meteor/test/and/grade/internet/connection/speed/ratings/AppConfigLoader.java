/*
 * Loads the bundled app performance config once into static state, then derives from it a status
 * per app and one set of overall requirements that merges every app's thresholds. The first
 * successful load builds both and fills the status lists; later calls reuse the loaded configs.
 * The returned status lists are the live static ones, cleared and refilled on each refresh.
 */
package meteor.test.and.grade.internet.connection.speed.ratings;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;
import meteor.test.and.grade.internet.connection.speed.result.AppPerformanceStatus;
import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppConfigLoader {
    private static List<AppConfig> apps;

    private static List<AppPerformanceStatus> appStatuses = new ArrayList<>();

    private static List<AppPerformanceStatus> sortedAppStatuses = new ArrayList<>();

    private static RatingRequirements overallRequirements;

    /**
     * loadConfigIfNeeded returns true only when it has just loaded, and that load already
     * refreshes, so the refresh here runs when the config was loaded earlier or the load failed.
     */
    public static List<AppPerformanceStatus> getSortedAppStatuses(Context context) {
        if (!loadConfigIfNeeded(context)) {
            refreshAppStatuses(context);
        }
        return sortedAppStatuses;
    }

    public static List<AppConfig> getAppConfigs(Context context) {
        loadConfigIfNeeded(context);
        return apps;
    }

    /**
     * Example: configs A (not installed), B and C (both installed) give [B, C, A]; B goes in at
     * index 0, C at index 1, and A stays at the end.
     */
    public static List<AppPerformanceStatus> refreshAppStatuses(Context context) {
        List<String> installedPackages = ViewUtils.getLauncherPackages();
        List<AppConfig> list = getAppConfigs(context);

        HashMap<Integer, AppPerformanceStatus> map = new HashMap<>();
        appStatuses.clear();
        int installedCount = 0;
        // Apps whose package is in the list go first, keeping their order
        for (AppConfig app : list) {
            AppPerformanceStatus status = new AppPerformanceStatus(app);
            if (!installedPackages.contains(status.app.packageName)
                    || installedCount > appStatuses.size()) {
                appStatuses.add(appStatuses.size(), status);
            } else {
                appStatuses.add(installedCount, status);
                installedCount++;
            }
            // Only apps found in AppChoiceCache with a real id are indexed; a later app with the
            // same id replaces the earlier one.
            if (status.inDatabase && status.databaseId != -1) {
                map.put(status.databaseId, status);
            }
        }

        sortedAppStatuses.clear();
        // Reads ids 0 to map size minus one in order; e.g. ids {0, 2} give [status 0, null], and
        // id 2 is left out.
        for (int k = 0; k < map.size(); k++) {
            sortedAppStatuses.add(map.get(k));
        }

        return appStatuses;
    }

    /**
     * Returns true after any attempt that throws nothing, including one that found a null or empty
     * JSON and left apps null, so a later call tries again; a thrown exception is logged and gives
     * false.
     */
    private static boolean loadConfigIfNeeded(Context context) {
        boolean configLoaded = false;
        if (apps == null) {
            try {
                JSONObject jsonObject = readConfigJson(context);
                if (context != null && jsonObject != null && jsonObject.length() != 0) {
                    apps = new ArrayList<>();

                    JSONArray jsonArray = jsonObject.getJSONArray("apps");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        apps.add(new AppConfig(jsonArray.getJSONObject(i)));
                    }

                    List<RatingRequirements> requirementsList = new ArrayList<>();
                    // apps is already set, so getAppConfigs returns it without loading again; this
                    // local shadows the static field.
                    List<AppConfig> apps = getAppConfigs(context);

                    if (apps.size() == 0) {
                        apps = getAppConfigs(context);
                    }

                    for (AppConfig app : apps) {
                        requirementsList.add(app.requirements);
                    }

                    overallRequirements = new RatingRequirements(requirementsList);

                    refreshAppStatuses(context);
                }

                configLoaded = true;
            } catch (IOException | JSONException e) {
                ErrorLogger.logException(e);
            }
        }

        return configLoaded;
    }

    private static JSONObject readConfigJson(Context context) throws IOException, JSONException {
        if (context == null) {
            return null;
        }
        InputStream inputStream =
                context.getResources().openRawResource(R.raw.app_performance_config);
        // Reads the raw resource as UTF-8 in 1024-char chunks and closes the stream in finally;
        // after a read error whatever was read is parsed, and empty text makes the JSONObject
        // constructor throw JSONException.
        char[] buffer = new char[1024];
        Writer stringWriter = new StringWriter();
        try {
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int count;
            while ((count = reader.read(buffer)) != -1) {
                stringWriter.write(buffer, 0, count);
            }
        } catch (IOException e) {
            ErrorLogger.logException(e);
        } finally {
            inputStream.close();
        }
        return new JSONObject(stringWriter.toString());
    }

    public static RatingRequirements getOverallRequirements(Context context) {
        loadConfigIfNeeded(context);
        return overallRequirements;
    }

    public static Rating getOverallRating(Context context, SpeedTestResult speedTestResult) {
        loadConfigIfNeeded(context);
        return AppConfig.computeRating(overallRequirements, speedTestResult);
    }

}
