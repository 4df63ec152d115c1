/*
 * Holds one threshold per Rating and grades speed test values against them. It is built either
 * from one app's JSON array of thresholds or by merging several such sets into the strictest
 * combined set, which the loader uses as the overall requirements. Grading tries AWESOME,
 * VERY_GOOD, OK and POOR in that order and returns the first threshold met, with POOR as the
 * fallback.
 */
package meteor.test.and.grade.internet.connection.speed.ratings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RatingRequirements {
    /**
     * Multiplier applied to the merged AWESOME thresholds; it is fixed at 1.0 here.
     */
    private static float scale = 1.0F;

    private Map<Rating, RatingThreshold> requirements;

    /**
     * A later entry with the same rating replaces an earlier one; an array element that is not an
     * object is logged and skipped.
     */
    public RatingRequirements(JSONArray jsonArray) {
        requirements = new HashMap<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                RatingThreshold threshold = new RatingThreshold(jsonObject);
                requirements.put(threshold.rating, threshold);
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Precondition: the list is non-empty and every entry holds all four ratings, otherwise get
     * returns null and a NullPointerException follows. Example: AWESOME minDownload 10000 and
     * 20000 with maxLatency 100 and 60 merge to minDownload 20000 and maxLatency 60.
     */
    public RatingRequirements(List<RatingRequirements> requirementsList) {
        requirements = new HashMap<>();

        // Merge the requirements, keeping the strictest threshold per rating and metric
        for (RatingRequirements requirement : requirementsList) {
            for (Rating rating : Rating.values()) {
                RatingThreshold.RatingThresholdBuilder builder =
                        new RatingThreshold.RatingThresholdBuilder();

                for (int metric : RatingThreshold.Metric.values()) {
                    long threshold = requirement.requirements.get(rating).getThreshold(metric);
                    // The first list entry is taken as-is for each rating, into the builder too.
                    if (!requirements.containsKey(rating)) {
                        // This put happens on the first metric, so the later metrics of the same
                        // entry compare the value with itself and keep it.
                        requirements.put(rating, requirement.requirements.get(rating));
                        builder.rating = rating;
                        builder.setThreshold(metric, threshold);
                    } else {
                        builder.rating = rating;

                        long thresholdCurrent = requirements.get(rating).getThreshold(metric);

                        if (RatingThreshold.getDirection(metric)
                                == RatingThreshold.Direction.HIGHER_IS_BETTER) {
                            if (threshold > thresholdCurrent) {
                                builder.setThreshold(metric, threshold);
                            } else {
                                builder.setThreshold(metric, thresholdCurrent);
                            }
                        } else if (threshold < thresholdCurrent) {
                            builder.setThreshold(metric, threshold);
                        } else {
                            builder.setThreshold(metric, thresholdCurrent);
                        }
                    }
                }

                // The built threshold replaces the stored one, so each list entry is folded into
                // the running result.
                requirements.put(rating, builder.build());
            }
        }

        RatingThreshold threshold = requirements.get(Rating.AWESOME);

        RatingThreshold.RatingThresholdBuilder builder =
                new RatingThreshold.RatingThresholdBuilder();

        builder.rating = Rating.AWESOME;
        // With scale at 1.0 the values only pass through a float and Math.round.
        builder.minDownload = Math.round(threshold.minDownload * scale);
        builder.minUpload = Math.round(threshold.minUpload * scale);
        builder.maxLatency = Math.round(threshold.maxLatency * scale);

        requirements.put(Rating.AWESOME, builder.build());
    }

    public final RatingThreshold getRequirement(Rating rating) {
        return requirements.get(rating);
    }

    /**
     * Best-to-worst order that computeRating and getRatingForValue depend on; a rating missing
     * from the map appears as null.
     */
    public final List<RatingThreshold> getAllRequirements() {
        List<RatingThreshold> list = new ArrayList<>();

        list.add(getRequirement(Rating.AWESOME));
        list.add(getRequirement(Rating.VERY_GOOD));
        list.add(getRequirement(Rating.OK));
        list.add(getRequirement(Rating.POOR));

        return list;
    }

    /**
     * Example: a download of 800 against AWESOME minDownload 5 compares with 5000, fails, and
     * moves on to the next rating. Speeds pass at or above the threshold and latency at or below
     * it, so ties count, unlike the strict checks in AppConfig.computeRating.
     */
    public final Rating getRatingForValue(long value, int metric) {
        for (RatingThreshold threshold : getAllRequirements()) {
            boolean scaleIt;
            long threshold2 = threshold.getThreshold(metric);

            // Speed values below 1000 are compared against thresholds multiplied by 1000
            if (metric != RatingThreshold.Metric.LATENCY && value < 1000L) {
                scaleIt = true;
            } else {
                scaleIt = false;
            }
            if (scaleIt) {
                threshold2 *= 1000L;
            }
            if ((RatingThreshold.getDirection(metric) == RatingThreshold.Direction.HIGHER_IS_BETTER)) {
                if (value >= threshold2) {
                    return threshold.rating;
                }
            } else if (value <= 0L) {
                return Rating.POOR;
            } else {
                if (value <= threshold2) {
                    return threshold.rating;
                }
            }
        }

        return Rating.POOR;
    }

    public final Rating getDownloadRating(SpeedTestResult speedTestResult) {
        return speedTestResult == null
                ? null
                : getRatingForValue(
                speedTestResult.downloadSpeedTrimmed, RatingThreshold.Metric.DOWNLOAD);
    }

    public final Rating getUploadRating(SpeedTestResult speedTestResult) {
        return speedTestResult == null
                ? null
                : getRatingForValue(
                speedTestResult.uploadSpeedTrimmed, RatingThreshold.Metric.UPLOAD);
    }

    public final Rating getLatencyRating(SpeedTestResult speedTestResult) {
        if (speedTestResult == null) {
            return null;
        }
        long minMedianLatency = speedTestResult.minMedianLatency;
        if (minMedianLatency <= 0L) {
            return Rating.POOR;
        }
        return getRatingForValue(minMedianLatency, RatingThreshold.Metric.LATENCY);
    }

    @Override
    public final String toString() {
        return requirements != null ? requirements.toString() : "mRequirementMap NULL";
    }
}
