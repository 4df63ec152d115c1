/*
 * Stores one rating's limits: the highest latency and the lowest download and upload values that
 * it allows. Metrics and directions are plain int codes (download 1, upload 2, latency 3), which
 * getThreshold, getDirection and the builder map to fields. The builder lets RatingRequirements
 * assemble a threshold one metric at a time.
 */
package meteor.test.and.grade.internet.connection.speed.ratings;

import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

public final class RatingThreshold {
    Rating rating;
    public long maxLatency;
    public long minDownload;
    public long minUpload;

    public RatingThreshold(Rating rating, long maxLat, long minDownload, long minUpload) {
        maxLatency = 0L;
        this.minDownload = 0L;
        this.minUpload = 0L;
        this.rating = rating;
        maxLatency = maxLat;
        this.minDownload = minDownload;
        this.minUpload = minUpload;
    }

    /**
     * Fields are zeroed first and then read in order, so a missing key leaves 0 in that field and
     * the ones after it; an unknown perf name throws first, leaving rating null and all limits 0.
     */
    public RatingThreshold(JSONObject jsonObject) {
        maxLatency = 0L;
        minDownload = 0L;
        minUpload = 0L;
        try {
            rating = Rating.valueOf(jsonObject.getString("perf"));
            maxLatency = jsonObject.getLong("maxLat");
            minDownload = jsonObject.getLong("minDl");
            minUpload = jsonObject.getLong("minUl");
        } catch (JSONException | IllegalArgumentException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * An unknown metric code gives 0.
     */
    public final long getThreshold(int metric) {
        switch (metric) {
            case 3:
                return maxLatency;
            case 1:
                return minDownload;
            case 2:
                return minUpload;
            default:
                return 0L;
        }
    }

    /**
     * Unknown codes are treated as lower-is-better, the same as latency.
     */
    public static int getDirection(int metric) {
        switch (metric) {
            case 3:
                return Direction.LOWER_IS_BETTER;
            case 1:
                return Direction.HIGHER_IS_BETTER;
            case 2:
                return Direction.HIGHER_IS_BETTER;
            default:
                return Direction.LOWER_IS_BETTER;
        }
    }

    public static final class Direction {
        public static final int HIGHER_IS_BETTER = 1;
        public static final int LOWER_IS_BETTER = 2;
        private static final int[] VALUES = {1, 2};


        protected Direction() {
        }
    }

    public static final class Metric {
        public static final int DOWNLOAD = 1;
        public static final int LATENCY = 3;
        public static final int UPLOAD = 2;
        private static final int[] VALUES = {1, 2, 3};


        protected Metric() {
        }

        /**
         * Returns a copy so callers cannot change the shared code array.
         */
        public static int[] values() {
            return VALUES.clone();
        }
    }

    /**
     * Unset fields stay 0 and rating stays null until assigned; each build call makes a new
     * RatingThreshold from the current values.
     */
    public static final class RatingThresholdBuilder {
        Rating rating;
        long maxLatency;
        long minDownload;
        long minUpload;

        /**
         * Unknown codes are ignored; returning this lets calls be chained.
         */
        public final RatingThresholdBuilder setThreshold(int type, long threshold) {
            switch (type) {
                case 3:
                    maxLatency = threshold;
                    break;
                case 1:
                    minDownload = threshold;
                    break;
                case 2:
                    minUpload = threshold;
                    break;
                default:
                    break;
            }
            return this;
        }

        public final RatingThreshold build() {
            return new RatingThreshold(rating, maxLatency, minDownload, minUpload);
        }
    }
}
