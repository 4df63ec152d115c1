package meteor.test.and.grade.internet.connection.speed.util;

import android.text.format.DateUtils;

/**
 * Relative times ("5 minutes ago") and the periods the history and the checks count in.
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    /**
     * How long ago the time was, to the minute; a time less than a minute ago reads as now.
     */
    public static String format(long timeMillis) {
        // Times in the future come out as "in N minutes" rather than "ago".
        return DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public enum TimeUnit {
        HOUR(DateUtils.HOUR_IN_MILLIS),
        DAY(DateUtils.DAY_IN_MILLIS),
        WEEK(DateUtils.WEEK_IN_MILLIS),
        /**
         * A fixed 30 days, not a calendar month, and 90 days for three months. A result from 31
         * days ago falls outside MONTH.
         */
        MONTH(30 * DateUtils.DAY_IN_MILLIS),
        THREE_MONTHS(90 * DateUtils.DAY_IN_MILLIS),
        // Far enough back to take every result in, and small enough that now minus it can't
        // overflow.
        ALL_TIME(100 * DateUtils.YEAR_IN_MILLIS);

        /**
         * Long arithmetic, so MONTH is 30 * 86,400,000 = 2,592,000,000 ms without int overflow.
         */
        public final long durationMillis;

        TimeUnit(long durationMillis) {
            this.durationMillis = durationMillis;
        }
    }
}
