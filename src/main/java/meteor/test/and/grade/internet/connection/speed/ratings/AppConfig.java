/*
 * Parses one app's entry from the performance config JSON into its name, package, overall rating
 * requirements, per-activity requirements and icon path, and rates a SpeedTestResult against those
 * requirements. computeRating is static so the loader can also apply it to the merged overall
 * requirements; the per-metric ratings delegate to RatingRequirements.
 */
package meteor.test.and.grade.internet.connection.speed.ratings;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.util.ResourceLookup;
import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppConfig {
    public String name;
    public String packageName;
    public RatingRequirements requirements;
    public List<AppActivity> activities;
    private String iconPath;

    /**
     * Fields are read in this order, and a missing or mistyped key stops parsing there; for
     * example a missing overall_requirements leaves requirements, activities and iconPath null
     * while name and packageName stay set.
     */
    public AppConfig(JSONObject jsonObject) {
        try {
            packageName = jsonObject.getString("package");
            name = jsonObject.getString("name");
            JSONArray jsonArray1 = jsonObject.getJSONArray("overall_requirements");
            requirements = new RatingRequirements(jsonArray1);

            JSONArray jsonArray2 = jsonObject.getJSONArray("activities");
            parseActivities(jsonArray2);

            iconPath = jsonObject.getString("icon_path");
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * A bad array element is logged and skipped, so activities can be shorter than the JSON array
     * but is never null once this runs.
     */
    private void parseActivities(JSONArray jsonArray) {
        activities = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                activities.add(new AppActivity(jsonObject));
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
    }

    public final String getIconName() {
        // Example: a name of Video Chat gives icon_video_chat.
        return "icon_" + name.toLowerCase().replace(" ", "_");
    }

    public final int getIconResId(Context context) {
        return ResourceLookup.getResourceId(getIconName(), Drawable.class, context);
    }

    public final Rating getRating(SpeedTestResult speedTestResult) {
        return computeRating(requirements, speedTestResult);
    }

    public static Rating computeRating(
            RatingRequirements ratingRequirements, SpeedTestResult result
    ) {
        if (ratingRequirements != null && result != null) {
            // The first rating whose thresholds are all met wins
            for (RatingThreshold threshold : ratingRequirements.getAllRequirements()) {
                // Checks run AWESOME, VERY_GOOD, OK, POOR with strict comparisons; e.g. with
                // AWESOME at maxLatency 50, minDownload 20000, minUpload 5000, a result of 40,
                // 25000, 4000 fails on upload and moves to VERY_GOOD's test.
                if (result.minMedianLatency < threshold.maxLatency
                        && result.downloadSpeedTrimmed > threshold.minDownload
                        && result.uploadSpeedTrimmed > threshold.minUpload) {
                    return threshold.rating;
                }
            }
            return Rating.POOR;
        } else {
            return null;
        }
    }

    public final Rating getDownloadRating(SpeedTestResult result) {
        return requirements.getDownloadRating(result);
    }

    public final Rating getUploadRating(SpeedTestResult result) {
        return requirements.getUploadRating(result);
    }

    public final Rating getLatencyRating(SpeedTestResult result) {
        return requirements.getLatencyRating(result);
    }

    /**
     * A non-static inner class, so each instance holds its enclosing AppConfig; as in the outer
     * constructor, a JSON error is logged and the remaining fields stay null.
     */
    public final class AppActivity {
        public String key;

        public RatingRequirements requirements;

        public AppActivity(JSONObject jsonObject) {
            try {
                key = jsonObject.getString("key");
                JSONArray jsonArray = jsonObject.getJSONArray("requirements");
                requirements = new RatingRequirements(jsonArray);
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
    }
}
