package meteor.test.and.grade.internet.connection.speed.util;

import android.util.Log;

/**
 * Logs errors that the app recovers from; nothing is reported anywhere else.
 */
public final class ErrorLogger {
    private static final String TAG = "Meteor";

    private ErrorLogger() {
    }

    public static void logException(Throwable throwable) {
        // getMessage() may be null, so the text "null" is logged instead. The throwable itself
        // must not be null.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
