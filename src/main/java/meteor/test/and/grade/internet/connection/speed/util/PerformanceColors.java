/*
 * Singleton holding color ints that callers fill in through its public fields. getColor maps a
 * Rating to one of the four background colors; a null or unmatched rating falls back to poorColor.
 * The text color fields are not read here. resolveColor reads a color from the current theme.
 */
package meteor.test.and.grade.internet.connection.speed.util;

import android.content.Context;
import android.util.TypedValue;

import meteor.test.and.grade.internet.connection.speed.ratings.Rating;

public enum PerformanceColors {
    INSTANCE;

    public int awesomeColor;
    public int veryGoodColor;
    public int okColor;
    public int poorColor;
    public int awesomeTextColor;
    public int veryGoodTextColor;
    public int okTextColor;
    public int poorTextColor;
    public int defaultColor;
    public int textColor;

    public final int getColor(Rating rating) {
        if (rating == null) {
            return poorColor;
        }
        switch (rating) {
            case AWESOME:
                return awesomeColor;
            case VERY_GOOD:
                return veryGoodColor;
            case OK:
                return okColor;
            case POOR:
                return poorColor;
            default:
                return poorColor;
        }
    }

    public static int resolveColor(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        // Passing true follows attribute references, so data holds the final value rather than a
        // reference id.
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.data;
    }
}
