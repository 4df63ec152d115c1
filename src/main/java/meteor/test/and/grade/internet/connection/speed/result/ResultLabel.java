/*
 * Binds a TextView to the AppPreferences.MapFilter entry it shows, holding both in public fields
 * for direct access.
 */
package meteor.test.and.grade.internet.connection.speed.result;

import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;

public final class ResultLabel {
    public AppPreferences.MapFilter entry;
    public TextView textView;

    public ResultLabel(TextView textView, AppPreferences.MapFilter entry) {
        this.textView = textView;
        this.entry = entry;
    }
}
