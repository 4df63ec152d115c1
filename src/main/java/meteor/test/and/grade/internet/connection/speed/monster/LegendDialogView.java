/*
 * Inflates the legend layout for the dialog with the application context and no parent, then
 * recolours both legend labels with the shared PerformanceColors text colour. Callers read
 * legendView after construction and place it themselves.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.util.PerformanceColors;

public final class LegendDialogView
{
   public View legendView;

    public LegendDialogView()
    {
        LayoutInflater mInflater = (LayoutInflater)Application.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both labels are cast to CircularTextView, so the layout must declare those ids with that
        // type, or the cast fails.
        legendView = mInflater.inflate(R.layout.monster_extension_dialog_legend, null);
        ((CircularTextView)legendView.findViewById(R.id.awesomeLegend)).setTextColor(PerformanceColors.INSTANCE.textColor);
        ((CircularTextView)legendView.findViewById(R.id.awesomeLegendReduced)).setTextColor(PerformanceColors.INSTANCE.textColor);
    }
}
